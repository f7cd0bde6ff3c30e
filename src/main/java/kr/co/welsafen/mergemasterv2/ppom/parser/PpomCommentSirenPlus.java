/*
 * Posts the caller's map to the comment siren script on a background thread started by the
 * constructor, as fire and forget: no handler is taken, the status code is discarded and
 * exceptions are only printed.
 */
package kr.co.welsafen.mergemasterv2.ppom.parser;

import java.util.Map;

import kr.co.welsafen.mergemasterv2.net.KbiURLConn;
import kr.co.welsafen.mergemasterv2.common.ConstantsServer;

public class PpomCommentSirenPlus {
	private final String UPLOAD_URL = ConstantsServer.URL_CLUB_HOST + "ppom_comment_siren.php";
	Map<String, Object> mParams;

	public PpomCommentSirenPlus(Map<String, Object> params) {


		this.mParams = params;
		DatabaseDownThread thread = new DatabaseDownThread();
		thread.start();
	}

	private class DatabaseDownThread extends Thread {
		public void run() {
			KbiURLConn mKbiConn = new KbiURLConn();
			try {
				mKbiConn.KbiUrlConn(UPLOAD_URL,
						15, mParams);

			} catch (Exception e) {

				e.printStackTrace();
			}

			super.run();
		}
	}
}
