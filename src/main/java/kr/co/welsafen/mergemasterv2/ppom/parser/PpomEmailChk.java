/*
 * Checks an email against the member email script on a background thread started by the
 * constructor. On HTTP 200 the raw response body is sent as the Message obj with
 * NETWORK_JOIN_EMAIL_OK, and the handler must interpret it. Otherwise an empty
 * NETWORK_JOIN_EMAIL_FAIL is sent.
 */
package kr.co.welsafen.mergemasterv2.ppom.parser;

import android.os.Handler;
import android.os.Message;

import java.util.Map;

import kr.co.welsafen.mergemasterv2.common.Constants;
import kr.co.welsafen.mergemasterv2.net.KbiURLConn;
import kr.co.welsafen.mergemasterv2.common.ConstantsServer;

public class PpomEmailChk {
	
	Handler mHandler;
	private final String UPLOAD_URL = ConstantsServer.URL_CLUB_HOST + "member/chkEmail.php";
	Map<String, Object> mParams;
	
	public PpomEmailChk(Handler pHandler, Map<String, Object> params){
		
		this.mHandler = pHandler;
		this.mParams = params;
		DatabaseDownThread thread = new DatabaseDownThread();
		thread.start();
	}
	
	private class DatabaseDownThread extends Thread{		
		public void run(){
			KbiURLConn mKbiConn = new KbiURLConn();
			try{ 
				int resultCode = mKbiConn.KbiUrlConn(UPLOAD_URL,
						15, mParams);
				if(resultCode == 200){
					Message m = new Message();
					m.what = Constants.NETWORK_JOIN_EMAIL_OK;
					m.obj = mKbiConn.getInputStreamToString();
					mHandler.sendMessage(m);
				}else{
					mHandler.sendEmptyMessage(Constants.NETWORK_JOIN_EMAIL_FAIL);
				}
				
			}catch(Exception e){
				
				e.printStackTrace();
				// A failure while reading the body also lands here, so the handler then sees FAIL
				// rather than OK with a partial result.
				mHandler.sendEmptyMessage(Constants.NETWORK_JOIN_EMAIL_FAIL);
			}
			
			super.run();
		}
	}

}
