/*
 * Posts the params to member/visitCount.php on a worker thread that the constructor starts. It
 * takes no Handler, so no caller is told the outcome.
 */
package kr.co.welsafen.mergemasterv2.ppom.parser;

import java.util.Map;

import kr.co.welsafen.mergemasterv2.net.KbiURLConn;
import kr.co.welsafen.mergemasterv2.common.ConstantsServer;

public class PpomPpompyCountPlus {

	private final String UPLOAD_URL = ConstantsServer.URL_CLUB_HOST + "member/visitCount.php";
	Map<String, Object> mParams;

	public PpomPpompyCountPlus(Map<String, Object> params) {

		this.mParams = params;
		DatabaseDownThread thread = new DatabaseDownThread();
		thread.start();
	}

	// 방문수만 올리고 결과는 알리지 않는다
	private class DatabaseDownThread extends Thread {
		public void run() {
			KbiURLConn mKbiConn = new KbiURLConn();
			try {
				mKbiConn.KbiUrlConn(UPLOAD_URL, 15, mParams);

			} catch (Exception e) {

				// A failed request is only logged, with no retry and no callback.
				e.printStackTrace();
			}

			super.run();
		}
	}
}
