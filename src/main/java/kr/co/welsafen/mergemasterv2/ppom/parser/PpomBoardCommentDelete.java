/*
 * Deletes a comment by posting the caller's parameter map to the comment-delete script on a
 * background thread. The outcome reaches the given Handler as an empty message carrying the
 * comment-delete OK or error constant.
 */
package kr.co.welsafen.mergemasterv2.ppom.parser;

import android.os.Handler;
import android.util.Log;

import java.util.Map;

import kr.co.welsafen.mergemasterv2.common.Constants;
import kr.co.welsafen.mergemasterv2.net.KbiURLConn;
import kr.co.welsafen.mergemasterv2.common.ConstantsServer;

public class PpomBoardCommentDelete {

	Handler mHandler;
	private final String UPLOAD_URL = ConstantsServer.URL_CLUB_HOST + "ppom_my_comment_del.php";
	Map<String, Object> mParams;

	public PpomBoardCommentDelete(Handler pHandler, Map<String, Object> params) {

		this.mHandler = pHandler;
		this.mParams = params;
		// Constructing the object is what sends the request, so the handler and params must be
		// ready before construction.
		DatabaseDownThread thread = new DatabaseDownThread();
		thread.start();
	}

	private class DatabaseDownThread extends Thread {
		public void run() {
			KbiURLConn mKbiConn = new KbiURLConn();
			try {
				int resultCode = mKbiConn.KbiUrlConn(UPLOAD_URL,
						15, mParams);

				// The response body is read and logged under the kbi tag before the status check,
				// whatever the status.
				Log.e("kbi", mKbiConn.getInputStreamToString());
				if (resultCode == 200) {

					mHandler.sendEmptyMessage(Constants.NETWORK_COMMENT_DEL_OK);
				} else {
					mHandler.sendEmptyMessage(Constants.NETWORK_COMMENT_DEL_ERROR);
				}

			} catch (Exception e) {

				e.printStackTrace();
				// An exception, including one raised while reading the body, ends in the same
				// error message as a non-200 status.
				mHandler.sendEmptyMessage(Constants.NETWORK_COMMENT_DEL_ERROR);
			}

			super.run();
		}
	}
}
