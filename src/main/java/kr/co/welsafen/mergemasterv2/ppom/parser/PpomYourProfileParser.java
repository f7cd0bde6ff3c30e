/*
 * Loads one member's profile by posting the name to member/profile.php on a background thread that
 * the constructor starts. On HTTP 200 the body goes through JsonCall.getPpomYourProfile, and the
 * result travels in msg.obj with NETWORK_PPOM_MEMBER_PROFILE_OK. Any other status or any exception
 * sends NETWORK_PPOM_MEMBER_PROFILE_ERROR with obj left empty.
 */
package kr.co.welsafen.mergemasterv2.ppom.parser;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import kr.co.welsafen.mergemasterv2.common.Constants;
import kr.co.welsafen.mergemasterv2.net.JsonCall;
import kr.co.welsafen.mergemasterv2.net.KbiURLConn;
import kr.co.welsafen.mergemasterv2.common.ConstantsServer;

public class PpomYourProfileParser {
	private Handler mHandler;
	String mUrl = "";
	String mName = "";
	
	public PpomYourProfileParser(Handler pHandler, String pName)
	{
		this.mHandler = pHandler;
		this.mName = pName;
		
		mUrl = ConstantsServer.URL_CLUB_HOST + "member/profile.php";
		GridParserThread thread = new GridParserThread();
        thread.start();	
	}
	
	private class GridParserThread extends Thread {
		public void run() {

			Message msg = new Message();

			try {
				KbiURLConn mKbiConn = new KbiURLConn();
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("name", mName);
				
				int resultCode = mKbiConn.KbiUrlConn(mUrl,
						10, params);

				if (resultCode == 200) {

					JsonCall mCall = new JsonCall(mKbiConn.getInputStreamToString());
					// Nothing is stored statically here, unlike the SMS list. The handler must
					// take the profile out of obj and cast it to the type that getPpomYourProfile
					// returns.
					msg.obj = mCall.getPpomYourProfile();
					msg.what = Constants.NETWORK_PPOM_MEMBER_PROFILE_OK;

				}else {
					msg.what = Constants.NETWORK_PPOM_MEMBER_PROFILE_ERROR;
				}

				mHandler.sendMessage(msg);

			} catch (Exception e) {
				e.printStackTrace();
				msg.what = Constants.NETWORK_PPOM_MEMBER_PROFILE_ERROR;
				mHandler.sendMessage(msg);
			}
			
			super.run();
		}
	}
}
