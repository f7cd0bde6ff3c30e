/*
 * Loads one page of comments for a post from a background thread started by the constructor,
 * sending endNo, count and o_no to the comment-list script. Parsed comments are appended to the
 * static PpomDetail.mCommentListInfo, which is created if null. The handler then gets one Message
 * whose obj Boolean tells whether paging is finished.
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
import kr.co.welsafen.mergemasterv2.ppom.PpomDetail;
import kr.co.welsafen.mergemasterv2.common.ConstantsServer;

public class PpomCommentParser {
	private Handler mHandler;
	String mUrl = "";
	int mType = 0;
	int mEndNo = 0;
	int mCount = 0;
	int mOno = 0;
	
	
	public PpomCommentParser(Handler pHandler,int pCount ,int pEndNo, int pOno)
	{
		this.mEndNo = pEndNo;
		this.mCount = pCount;
		this.mHandler =pHandler;
		this.mOno = pOno;
		
		mUrl = ConstantsServer.URL_CLUB_HOST + "ppom_comment_list.php";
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
				params.put("o_no", mOno);
				
				
				int resultCode = mKbiConn.KbiUrlConn(mUrl,
						10, params);

				if (resultCode == 200) {
					
					JsonCall mCall = new JsonCall(mKbiConn.getInputStreamToString());
					
					// This list is only ever appended to here and never cleared, so a fresh load
					// depends on the caller resetting it first.
					if (PpomDetail.mCommentListInfo == null) {
						PpomDetail.mCommentListInfo =  new ArrayList<>();
					}
					
					ArrayList mCMInfo = mCall.getPpomComment();
					
					for(int lp =0;lp<mCMInfo.size(); lp++){
						((ArrayList) PpomDetail.mCommentListInfo).add(mCMInfo.get(lp));
					}
					
					// 요청한 개수만큼 받았으면 더 불러올 항목이 남아 있음
					if(mCMInfo.size() == mCount){
						// For example, with count 20, 20 rows give false; 7 rows give true, and so
						// do a non-200 status and any exception.
						msg.obj = false; 
					}
					else {
						msg.obj = true;
					}
					
					msg.what = Constants.NETWORK_COMMENT_OK;
					
				}else {
					msg.obj = true;
					msg.what = Constants.NETWORK_COMMENT_ERROR;
				}
				
				mHandler.sendMessage(msg);
				
			} catch (Exception e) {
				msg.what = Constants.NETWORK_COMMENT_ERROR;
				msg.obj = true;
				mHandler.sendMessage(msg);
			}
			
			super.run();
		}
	}
}
