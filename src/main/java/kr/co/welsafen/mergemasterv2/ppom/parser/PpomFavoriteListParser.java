/*
 * Loads favorite board posts from a background thread started by the constructor, sending only
 * count to the favorite-list script. Posts parsed by JsonCall are appended to the static
 * AtMain.mMainPpomlist, which is created if null, and the handler gets an empty
 * NETWORK_PPOM_LISTLOADING_OK. A non-200 status or any exception gives NETWORK_LISTLODING_ERROR.
 */
package kr.co.welsafen.mergemasterv2.ppom.parser;

import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.co.welsafen.mergemasterv2.AtMain;
import kr.co.welsafen.mergemasterv2.common.Constants;
import kr.co.welsafen.mergemasterv2.net.JsonCall;
import kr.co.welsafen.mergemasterv2.net.KbiURLConn;
import kr.co.welsafen.mergemasterv2.common.ConstantsServer;

public class PpomFavoriteListParser {
	private Handler mHandler;
	String mUrl = "";
	int mCount = 0;
	
	
	public PpomFavoriteListParser(Handler pHandler,int pCount )
	{
		this.mCount = pCount;
		this.mHandler =pHandler;
		
		mUrl = ConstantsServer.URL_CLUB_HOST + "ppom_board_list_favorite.php";
		GridParserThread thread = new GridParserThread();
        thread.start();	
	}
	
	private class GridParserThread extends Thread {
		public void run() {
	
			try {
				KbiURLConn mKbiConn = new KbiURLConn();
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("count", mCount);
				
				int resultCode = mKbiConn.KbiUrlConn(mUrl,
						10, params);

				if (resultCode == 200) {
					
					JsonCall mCall = new JsonCall(mKbiConn.getInputStreamToString());
					// Nothing here clears the list, so each call adds to whatever earlier calls
					// left unless the caller resets it.
					if (AtMain.mMainPpomlist == null) {
						AtMain.mMainPpomlist =  new ArrayList<>();
					}
					ArrayList mPpomInfo = mCall.getPpomBoard();
					
					for(int lp =0;lp<mPpomInfo.size(); lp++){
						((ArrayList) AtMain.mMainPpomlist).add(mPpomInfo.get(lp));
					}
					
					// Unlike the paged list loaders, this sends no Boolean obj, so the handler
					// gets no end-of-list flag.
					mHandler.sendEmptyMessage(Constants.NETWORK_PPOM_LISTLOADING_OK);
				}else {
					mHandler.sendEmptyMessage(Constants.NETWORK_LISTLODING_ERROR);
				}
				
			} catch (Exception e) {
				e.getStackTrace();
				mHandler.sendEmptyMessage(Constants.NETWORK_LISTLODING_ERROR);
			}
			
			super.run();
		}
	}
}
