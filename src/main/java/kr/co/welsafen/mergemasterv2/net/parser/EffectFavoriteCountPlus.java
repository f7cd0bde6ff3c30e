/*
 * Posts the caller's parameters to the effect favorite count endpoint from a background thread
 * that the constructor starts, so constructing the object sends the request.
 */
package kr.co.welsafen.mergemasterv2.net.parser;

import java.util.Map;

import kr.co.welsafen.mergemasterv2.common.ConstantsServer;
import kr.co.welsafen.mergemasterv2.net.KbiURLConn;

public class EffectFavoriteCountPlus {
	private final String UPLOAD_URL = ConstantsServer.URL_MERGE_HOST + "MergeBoard/effect_favorite_ct.php";
	Map<String, Object> mParams;
	public EffectFavoriteCountPlus(Map<String, Object> params){
		mParams = params;
		new DatabaseDownThread().start();		
	}
	private class DatabaseDownThread extends Thread{
		@Override
		public void run() {
			KbiURLConn conn = new KbiURLConn();
			try {				
				// The returned code is discarded and exceptions are only printed.
				conn.KbiUrlConn(UPLOAD_URL, 15, mParams);
			} catch (Exception e) {
				e.printStackTrace();
			}

			super.run();
		}	
	}
}
