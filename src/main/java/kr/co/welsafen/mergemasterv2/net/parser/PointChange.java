/*
 * Posts a member name and type to the club host's point update endpoint on a background thread
 * started by the constructor.
 */
package kr.co.welsafen.mergemasterv2.net.parser;

import java.util.HashMap;
import java.util.Map;

import kr.co.welsafen.mergemasterv2.net.KbiURLConn;
import kr.co.welsafen.mergemasterv2.common.ConstantsServer;

public class PointChange {
	private final String UPLOAD_URL = ConstantsServer.URL_CLUB_HOST + "member_point_up.php";
	Map<String, Object> mParams;
	String mName;
	int mType;
	public PointChange(String name, int type){
		mName = name;
		mType = type;
		mParams = new HashMap<String, Object>();
		new DatabaseDownThread().start();		
	}
	private class DatabaseDownThread extends Thread{
		@Override
		public void run() {
			KbiURLConn conn = new KbiURLConn();
			try {
				// The map is filled on the worker thread just before the request; the response
				// code is ignored and failures are only printed.
				mParams.put("name", mName);
				mParams.put("type", mType);				
				conn.KbiUrlConn(UPLOAD_URL, 15, mParams);
			} catch (Exception e) {
				e.printStackTrace();
			}

			super.run();
		}	
	}
}
