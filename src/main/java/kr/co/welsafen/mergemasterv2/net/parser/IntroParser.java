/*
 * Loads startup settings from the intro endpoint on a background thread and copies them from the
 * parsed IntroInfo into static fields of Constants and AdControll. It then signals the Handler
 * with NETWORK_OK. A non-200 result or an exception sends NETWORK_ERROR instead, and the fields
 * stay untouched unless the failure happens partway through copying.
 */
package kr.co.welsafen.mergemasterv2.net.parser;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import kr.co.welsafen.mergemasterv2.common.AdControll;
import kr.co.welsafen.mergemasterv2.common.Constants;
import kr.co.welsafen.mergemasterv2.common.ConstantsServer;
import kr.co.welsafen.mergemasterv2.info.IntroInfo;
import kr.co.welsafen.mergemasterv2.net.JsonCall;
import kr.co.welsafen.mergemasterv2.net.KbiURLConn;

public class IntroParser {
	String mUrl = "";
	private Handler mHandler;

	public IntroParser(Handler handler) {
		mHandler = handler;
		mUrl = ConstantsServer.URL_MERGE_HOST + "MergeBoard/intro.php";
		new GridParserThread().start();

	}

	private  class GridParserThread extends Thread {
		@Override
		public void run() {

			try{
				KbiURLConn conn = new KbiURLConn();
				Map params = new HashMap();
				int rst = conn.KbiUrlConn(mUrl, 10, params);

				if (rst == 200) {
					JsonCall jCall = new JsonCall(conn.getInputStreamToString());
					IntroInfo info = jCall.getIntro();
					// These static fields are written one by one on the worker thread before the
					// OK message is sent, so the handler can read them once it receives
					// NETWORK_OK.
					Constants.AD_APK_CHANGE = info.getEmergency();
					Constants.AD_APK_URL = info.getEmergency_url();
					Constants.AD_SERVER_VER_CODE = info.getAppVerCode();
					Constants.AD_TYPE_SERVER = info.getAdControll();
					Constants.AD_RANDOM = info.getRandom();
					Constants.AD_CLICK = info.getClick();
					AdControll.mID_ADAM = info.getAdKey();
					mHandler.sendEmptyMessage(Constants.NETWORK_OK);

				}else{
					mHandler.sendEmptyMessage(Constants.NETWORK_ERROR);
				}
			}catch(Exception e){
				e.getStackTrace();
				mHandler.sendEmptyMessage(Constants.NETWORK_ERROR);
			}
			super.run();
		}
	}



}
