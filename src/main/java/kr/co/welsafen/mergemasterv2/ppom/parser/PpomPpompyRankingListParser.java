/*
 * Fetches a ranking from member/ranking.php on a worker thread that the constructor starts,
 * posting the count and type it was given. On HTTP 200 the body goes through
 * JsonCall.getPpomTop50, and the rows are appended in order to the static list
 * AtPpomPyTop50.mMainPpomRanklist. The Handler then gets NETWORK_OK with no obj, so the receiver
 * reads that list itself.
 */
package kr.co.welsafen.mergemasterv2.ppom.parser;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.co.welsafen.mergemasterv2.common.Constants;
import kr.co.welsafen.mergemasterv2.net.JsonCall;
import kr.co.welsafen.mergemasterv2.net.KbiURLConn;
import kr.co.welsafen.mergemasterv2.ppom.AtPpomPyTop50;
import kr.co.welsafen.mergemasterv2.ppom.info.PpomRegisterInfo;
import kr.co.welsafen.mergemasterv2.common.ConstantsServer;

public class PpomPpompyRankingListParser {
	private Handler mHandler;
	String mUrl = "";
	int mCount = 0;
	int mType = 0;
	
	public PpomPpompyRankingListParser(Handler pHandler, int pCount, int pType)
	{
		this.mHandler = pHandler;
		this.mCount = pCount;
		this.mType = pType;
		
		mUrl = ConstantsServer.URL_CLUB_HOST + "member/ranking.php";
		GridParserThread thread = new GridParserThread();
        thread.start();	
	}
	
	private class GridParserThread extends Thread {
		public void run() {

			Message msg = new Message();

			try {
				KbiURLConn mKbiConn = new KbiURLConn();
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("count", mCount);
				params.put("type", mType);
				
				int resultCode = mKbiConn.KbiUrlConn(mUrl,
						10, params);

				if (resultCode == 200) {

					JsonCall mCall = new JsonCall(mKbiConn.getInputStreamToString());
					// The list is created when null but never emptied here, so a second fetch adds
					// its rows after the first. A caller that wants a fresh ranking has to clear
					// the list before fetching.
					if (AtPpomPyTop50.mMainPpomRanklist == null) {
						AtPpomPyTop50.mMainPpomRanklist = new ArrayList<PpomRegisterInfo>();
					}

					ArrayList<PpomRegisterInfo> mRankInfo = mCall.getPpomTop50();

					for(int lp =0;lp<mRankInfo.size(); lp++){
						AtPpomPyTop50.mMainPpomRanklist.add(mRankInfo.get(lp));
					}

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
