/*
 * Loads one page of board posts of a given board type from a background thread started by the
 * constructor, posting endNo, count and boardtype to the board-list script. Parsed posts are
 * appended to the static AtPpomList.mPpomlishList, which is created if null. One Message carries
 * either NETWORK_PPOM_LISTLOADING_OK or NETWORK_LISTLODING_ERROR, together with a Boolean obj.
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
import kr.co.welsafen.mergemasterv2.ppom.AtPpomList;
import kr.co.welsafen.mergemasterv2.common.ConstantsServer;

public class PpomListParser {
	private Handler mHandler;
	String mUrl = "";
	int mType = 0;
	int mEndNo = 0;
	int mCount = 0;
	
	public PpomListParser(Handler pHandler,int pCount ,int pEndNo, int pType)
	{
		this.mEndNo = pEndNo;
		this.mCount = pCount;
		this.mHandler =pHandler;
		this.mType = pType;
		
		mUrl = ConstantsServer.URL_CLUB_HOST + "ppom_board_list.php";
		GridParserThread thread = new GridParserThread();
        thread.start();	
	}
	
	private class GridParserThread extends Thread {
		public void run() {

			Message msg = new Message();

			try {
				KbiURLConn mKbiConn = new KbiURLConn();
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("endNo", mEndNo);
				params.put("count", mCount);
				params.put("boardtype", mType);
				
				int resultCode = mKbiConn.KbiUrlConn(mUrl,
						10, params);

				if (resultCode == 200) {

					JsonCall mCall = new JsonCall(mKbiConn.getInputStreamToString());
					// Pages accumulate in this shared list; this class never clears it.
					if (AtPpomList.mPpomlishList == null) {
						AtPpomList.mPpomlishList =  new ArrayList<>();
					}

					ArrayList mPpomInfo = mCall.getPpomBoard();

					for(int lp =0;lp<mPpomInfo.size(); lp++){
						((ArrayList) AtPpomList.mPpomlishList).add(mPpomInfo.get(lp));
					}


					// 요청한 개수만큼 받았으면 더 불러올 항목이 남아 있음 (100, 200 타입은 추가 로딩 없음)
					if(mPpomInfo.size() == mCount){
						msg.obj = false;
						// Types 100 and 200 force true even on a full page, so for them obj is
						// true in every case. For example, count 20 with 20 posts gives false for
						// type 1 but true for type 100.
						if (mType == 100 || mType ==200)
							msg.obj = true;

					}
					else {
						msg.obj = true;
					}

					msg.what = Constants.NETWORK_PPOM_LISTLOADING_OK;

				}else {
					msg.obj = true;
					msg.what = Constants.NETWORK_LISTLODING_ERROR;
				}

				mHandler.sendMessage(msg);

			} catch (Exception e) {
				e.getStackTrace();
				msg.what = Constants.NETWORK_LISTLODING_ERROR;
				msg.obj = true;
				mHandler.sendMessage(msg);
			}
			
			super.run();
		}
	}
}
