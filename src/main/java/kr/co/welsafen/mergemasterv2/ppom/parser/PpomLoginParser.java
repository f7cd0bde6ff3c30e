/*
 * Logs a member in from a background thread started by the constructor, posting name and passwd to
 * the login script. On HTTP 200 the JSON is parsed into register records, and an empty result
 * sends NETWORK_PPOM_LOGIN_FAIL. Otherwise the first record's nickname, email, sex, picture, memo
 * and dismiss values are written to the given AusPref, and then NETWORK_PPOM_LOGIN_OK is sent.
 */
package kr.co.welsafen.mergemasterv2.ppom.parser;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.co.welsafen.mergemasterv2.common.AusPref;
import kr.co.welsafen.mergemasterv2.common.Constants;
import kr.co.welsafen.mergemasterv2.net.JsonCall;
import kr.co.welsafen.mergemasterv2.net.KbiURLConn;
import kr.co.welsafen.mergemasterv2.ppom.info.PpomRegisterInfo;
import kr.co.welsafen.mergemasterv2.common.ConstantsServer;

public class PpomLoginParser {
	private Handler mHandler;
	String mUrl = "";
	String mId = "";
	String mPasswd = "";
	AusPref mPref;
	
	public PpomLoginParser(Handler pHandler,String pId ,String pPasswd,AusPref pref)
	{
		this.mId = pId;
		this.mPasswd = pPasswd;
		this.mHandler =pHandler;
		
		mUrl = ConstantsServer.URL_CLUB_HOST + "member/login.php";
        // mPref is assigned before the thread starts, since run reads it.
        mPref  = pref;
		GridParserThread thread = new GridParserThread();
        thread.start();	
	}
	
	private class GridParserThread extends Thread {
		public void run() {
	
			Message msg = new Message();
			try {
				KbiURLConn mKbiConn = new KbiURLConn();
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("name", mId);
				params.put("passwd", mPasswd);
				
				int resultCode = mKbiConn.KbiUrlConn(mUrl,
						10, params);

				if (resultCode == 200) {
					
					JsonCall mCall = new JsonCall(mKbiConn.getInputStreamToString());
					
					ArrayList <PpomRegisterInfo>mPInfo = mCall.getPpomLogin();
						// Only the first record is used if several come back, and obj stays null
						// both on this path and on success.
						if(mPInfo.size() < 1 ){
							msg.what = Constants.NETWORK_PPOM_LOGIN_FAIL;
						}else{
							mPref.insertPpomID(mPInfo.get(0).getNickname());
							mPref.insertPpomEmail(mPInfo.get(0).getEmail());
							mPref.insertPpomSex(mPInfo.get(0).getSex());
							mPref.insertPpomIdThumbnail(mPInfo.get(0).getMyPic());
							mPref.insertPpomIntro(mPInfo.get(0).getMemo());
							mPref.insertPpomDismiss(mPInfo.get(0).getDismiss());
							msg.what = Constants.NETWORK_PPOM_LOGIN_OK;
							
						}
					
				}else {
					msg.obj = true;
					msg.what = Constants.NETWORK_PPOM_LOGIN_FAIL;
				}
				
				mHandler.sendMessage(msg);
				
			} catch (Exception e) {
				e.getStackTrace();
				// An exception, including one thrown while saving preferences, gives LOGIN_ERROR,
				// which is separate from the FAIL sent for a non-200 status or an empty result.
				// Preferences written before the exception remain stored.
				msg.what = Constants.NETWORK_PPOM_LOGIN_ERROR;
				msg.obj = true;
				mHandler.sendMessage(msg);
			}
			
			super.run();
		}
	}
}
