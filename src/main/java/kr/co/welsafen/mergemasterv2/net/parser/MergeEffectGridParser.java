/*
 * Requests one page of the merge effect board list on a background thread and appends the parsed
 * entries to AtMergeEffectList.mEffectList. It then sends the Handler a Message with NETWORK_OK or
 * NETWORK_LISTLODING_ERROR in what and a Boolean flag in obj.
 */
package kr.co.welsafen.mergemasterv2.net.parser;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.co.welsafen.mergemasterv2.AtMergeEffectList;
import kr.co.welsafen.mergemasterv2.common.Constants;
import kr.co.welsafen.mergemasterv2.common.ConstantsServer;
import kr.co.welsafen.mergemasterv2.net.JsonCall;
import kr.co.welsafen.mergemasterv2.net.KbiURLConn;

public class MergeEffectGridParser {
	int mCount;
	int mType;
	int mEndNo;
	private Handler mHandler;
	public MergeEffectGridParser(Handler handler, int count, int endno, int pageType) {
		mEndNo = endno;
		mCount = count;
		mHandler = handler;
		mType = pageType;
		new GridParserThread().start();
	}	
	private  class GridParserThread extends Thread {
		@Override
		public void run() {
			Message msg = new Message();
			try{
				KbiURLConn conn = new KbiURLConn();
				Map tparam = new HashMap();
				tparam.put("endNo", mEndNo);			
				// Types 2 and 3 request 100 items regardless of the given count.
				if(mType==2||mType==3){
					mCount = 100;
				}
				tparam.put("count", mCount);			
				tparam.put("type", mType);			
				int rst = conn.KbiUrlConn(ConstantsServer.URL_MERGE_HOST+"MergeBoard/boardList.php", 10, tparam);

				if (rst == 200) {
					JsonCall jCall = new JsonCall(conn.getInputStreamToString());
					// The shared list is created on first use and appended to, not replaced, so
					// successive pages accumulate.
					if(AtMergeEffectList.mEffectList==null){
						AtMergeEffectList.mEffectList = new ArrayList<>();
					} 
					ArrayList templist = jCall.getEffectBoardList();
					for(int i=0; i<templist.size(); i++){
						((ArrayList) AtMergeEffectList.mEffectList).add(templist.get(i));
					}
					// A full page (20 requested, 20 returned) sets obj to false. A short page such
					// as 7 of 20, an error, or type 2 or 3 sets it to true.
					if(templist.size() == mCount){
						msg.obj = false;
					}else{
						msg.obj = true;
					}
					if(mType==2||mType==3){
						msg.obj = true;
					}
					msg.what = Constants.NETWORK_OK;

				}else{
					msg.obj = true;
					msg.what = Constants.NETWORK_LISTLODING_ERROR;
				}
				mHandler.sendMessage(msg);
			}catch(Exception e){
				msg.what = Constants.NETWORK_LISTLODING_ERROR;
				msg.obj = true;
				mHandler.sendMessage(msg);
			}
			super.run();
		}	
	}



}
