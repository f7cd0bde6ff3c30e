/*
 * Fetches the notice list on a background thread started by the constructor and stores the parsed
 * notices in AtMain.mNoticelist. It then tells the Handler NETWORK_NOTICE_OK, or
 * NETWORK_NOTICE_ERROR on failure.
 */
package kr.co.welsafen.mergemasterv2.net.parser;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import kr.co.welsafen.mergemasterv2.AtMain;
import kr.co.welsafen.mergemasterv2.common.Constants;
import kr.co.welsafen.mergemasterv2.common.ConstantsServer;
import kr.co.welsafen.mergemasterv2.net.JsonCall;
import kr.co.welsafen.mergemasterv2.net.KbiURLConn;

public class NoticeParser {
	String mUrl = "";
	private Handler mHandler;

	public NoticeParser(Handler handler) {
		mHandler = handler;
		mUrl = ConstantsServer.URL_MERGE_HOST + "MergeBoard/notice.php";
		new GridParserThread().start();
		
	}

	private  class GridParserThread extends Thread {
		@Override
		public void run() {

			try{
				KbiURLConn conn = new KbiURLConn();
				Map params = new HashMap();
				int rst = conn.KbiUrlConn(mUrl, 10, params);

				// Only a 200 result is parsed. Any other code, or an exception from the request or
				// JsonCall, sends the error message instead.
				if (rst == 200) {
					JsonCall jCall = new JsonCall(conn.getInputStreamToString());
					AtMain.mNoticelist = jCall.getNotice();
					mHandler.sendEmptyMessage(Constants.NETWORK_NOTICE_OK);
				}else{
					mHandler.sendEmptyMessage(Constants.NETWORK_NOTICE_ERROR);
				}
			}catch(Exception e){
				e.getStackTrace();
				mHandler.sendEmptyMessage(Constants.NETWORK_NOTICE_ERROR);
			}
			super.run();
		}
	}



}
