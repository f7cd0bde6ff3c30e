/*
 * Downloads the category ad list on a background thread and parses it with JsonCall into
 * StaticData.mCategoryAd. It then sets mCategoryAdResult and notifies the Handler with
 * NETWORK_CATEGORY_AD_OK or NETWORK_CATEGORY_AD_ERROR. The constructor starts the request, so the
 * handler must be ready before construction.
 */
package kr.co.welsafen.mergemasterv2.net.parser;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import kr.co.welsafen.mergemasterv2.common.Constants;
import kr.co.welsafen.mergemasterv2.common.ConstantsServer;
import kr.co.welsafen.mergemasterv2.common.StaticData;
import kr.co.welsafen.mergemasterv2.net.JsonCall;
import kr.co.welsafen.mergemasterv2.net.KbiURLConn;

public class CategoryAdParser {
	String mUrl = "";
	private Handler mHandler;

	public CategoryAdParser(Handler handler) {
		mHandler = handler;
		mUrl = ConstantsServer.URL_MERGE_HOST + "MergeBoard/categoryAdList.php";
		new GridParserThread().start();
		
	}

	private  class GridParserThread extends Thread {
		@Override
		public void run() {

			try{
				KbiURLConn conn = new KbiURLConn();
				Map params = new HashMap();
				int rst = conn.KbiUrlConn(mUrl, 10, params);

				// Only a result of 200 leads to parsing. Any other code, or an exception during
				// the request or parsing, sends the error code instead.
				if (rst == 200) {
					JsonCall jCall = new JsonCall(conn.getInputStreamToString());
					StaticData.mCategoryAd = jCall.getCategoryAd();
					StaticData.mCategoryAdResult = true;
					mHandler.sendEmptyMessage(Constants.NETWORK_CATEGORY_AD_OK);
				}else{
					mHandler.sendEmptyMessage(Constants.NETWORK_CATEGORY_AD_ERROR);
				}
			}catch(Exception e){
				e.getStackTrace();
				mHandler.sendEmptyMessage(Constants.NETWORK_CATEGORY_AD_ERROR);
			}
			super.run();
		}
	}



}
