/*
 * Fetches a member's received SMS list from member/sms_list.php on a background thread that the
 * constructor starts at once, posting name and passwd as form values. On HTTP 200 the body is
 * parsed by JsonCall, and the result replaces the static PpomReceivedMsgList.mListInfo_ArrayList
 * before the Handler gets NETWORK_OK. Any other status, or any exception, sends NETWORK_ERROR and
 * leaves that static list as it was.
 */
package kr.co.welsafen.mergemasterv2.ppom.parser;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import kr.co.welsafen.mergemasterv2.common.Constants;
import kr.co.welsafen.mergemasterv2.net.JsonCall;
import kr.co.welsafen.mergemasterv2.net.KbiURLConn;
import kr.co.welsafen.mergemasterv2.ppom.PpomReceivedMsgList;
import kr.co.welsafen.mergemasterv2.common.ConstantsServer;

public class PpomSmsListParser {
	private Handler mHandler;
	String mUrl = "";
	String mName = "";
	String mPasswd = "";
	
	public PpomSmsListParser(Handler pHandler, String pName, String pPasswd)
	{
		this.mHandler = pHandler;
		this.mName = pName;
		this.mPasswd = pPasswd;
		
		mUrl = ConstantsServer.URL_CLUB_HOST + "member/sms_list.php";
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
				params.put("passwd", mPasswd);
				
				int resultCode = mKbiConn.KbiUrlConn(mUrl,
						10, params);

				if (resultCode == 200) {

					JsonCall mCall = new JsonCall(mKbiConn.getInputStreamToString());

					// 받는 화면은 목록을 비우지 않고 삭제 후 다시 부르므로 받은 목록으로 통째로 바꾼다
					PpomReceivedMsgList.mListInfo_ArrayList = mCall.getPpomMessageList();

					// The list is assigned before the message goes out, so the handler can already
					// read the new list when NETWORK_OK arrives.
					msg.what = Constants.NETWORK_OK;

				}else {
					msg.what = Constants.NETWORK_ERROR;
				}

				mHandler.sendMessage(msg);

			} catch (Exception e) {
				e.printStackTrace();
				msg.what = Constants.NETWORK_ERROR;
				mHandler.sendMessage(msg);
			}
			
			super.run();
		}
	}
}
