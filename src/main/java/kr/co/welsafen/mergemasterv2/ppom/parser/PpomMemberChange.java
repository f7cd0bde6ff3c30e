/*
 * Posts the caller's params to member/passwdChange.php on a worker thread that the constructor
 * starts, so building the object is the call. Exactly one Message comes back through the given
 * Handler. It is NETWORK_OK only on HTTP 200 and NETWORK_ERROR otherwise, and it carries the reply
 * body as obj either way.
 */
package kr.co.welsafen.mergemasterv2.ppom.parser;

import android.os.Handler;
import android.os.Message;

import java.util.Map;

import kr.co.welsafen.mergemasterv2.common.Constants;
import kr.co.welsafen.mergemasterv2.net.KbiURLConn;
import kr.co.welsafen.mergemasterv2.common.ConstantsServer;

public class PpomMemberChange {
	
	Handler mHandler;
	private final String UPLOAD_URL = ConstantsServer.URL_CLUB_HOST + "member/passwdChange.php";
	Map<String, Object> mParams;
	
	public PpomMemberChange(Handler pHandler, Map<String, Object> params){
		
		this.mHandler = pHandler;
		this.mParams = params;
		DatabaseDownThread thread = new DatabaseDownThread();
		thread.start();
	}
	
	private class DatabaseDownThread extends Thread{		
		public void run(){
			KbiURLConn mKbiConn = new KbiURLConn();
			// 받는 쪽에서 msg.obj.toString()을 먼저 읽으므로 obj는 항상 채워서 보낸다
			Message m = new Message();
			try{ 
				int resultCode = mKbiConn.KbiUrlConn(UPLOAD_URL,
						15, mParams);
				// The body is read whatever the status, so a non-200 reply still passes the
				// server's text along to the receiver.
				String result = mKbiConn.getInputStreamToString();
				m.obj = result != null ? result : "";
				if(resultCode == 200){
					m.what = Constants.NETWORK_OK;
				}else{
					m.what = Constants.NETWORK_ERROR;
				}
				
			}catch(Exception e){
				
				e.printStackTrace();
				m.what = Constants.NETWORK_ERROR;
				m.obj = "";
			}
			// sendMessage is called on this worker thread, and the Handler delivers the Message on
			// its own looper's thread, so any UI work belongs in the receiver.
			mHandler.sendMessage(m);
			
			super.run();
		}
	}

}
