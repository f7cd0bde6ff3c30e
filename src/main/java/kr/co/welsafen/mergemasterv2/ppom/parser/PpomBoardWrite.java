/*
 * Uploads a new board post from a background thread started by the constructor. If p_img names an
 * existing regular file, the params go as multipart with that file under uploadFile1; otherwise
 * they go as a plain request with the fixed argument 15. The handler then gets NETWORK_OK on HTTP
 * 200 and NETWORK_ERROR otherwise.
 */
package kr.co.welsafen.mergemasterv2.ppom.parser;

import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import kr.co.welsafen.mergemasterv2.common.Constants;
import kr.co.welsafen.mergemasterv2.net.KbiURLConn;
import kr.co.welsafen.mergemasterv2.common.ConstantsServer;

public class PpomBoardWrite {
	
	Handler mHandler;
	private final String UPLOAD_URL = ConstantsServer.URL_CLUB_HOST + "ppom_write.php";
	Map<String, Object> mParams;
	
	public PpomBoardWrite(Handler pHandler, Map<String, Object> params){
		
		this.mHandler = pHandler;
		this.mParams = params;
		DatabaseDownThread thread = new DatabaseDownThread();
		thread.start();
	}
	
	private class DatabaseDownThread extends Thread{		
		public void run(){
			KbiURLConn mKbiConn = new KbiURLConn();
			
			int resultCode = 0;
			
			Map fileInfo = new HashMap<>();
			
			try {
				// If p_img is missing, file is null; a path that is a directory or does not exist
				// fails isFile. Both cases fall back to the plain request, and p_img is still sent
				// there as an ordinary param.
				File file = mParams.get("p_img") != null ? new File(mParams.get("p_img").toString()) : null;
				if ( file != null && file.isFile() ) {

					// 이미지 파일이 있으면 멀티파트로 업로드
					fileInfo.put("uploadFile1", mParams.get("p_img"));

					resultCode = mKbiConn.KbiUrlConn(new URL(UPLOAD_URL),mParams, fileInfo);

				}else{
					resultCode = mKbiConn.KbiUrlConn(UPLOAD_URL, 15, mParams);
				}
				
				if(resultCode == 200){
					
					mHandler.sendEmptyMessage(Constants.NETWORK_OK);
				}else{
					mHandler.sendEmptyMessage(Constants.NETWORK_ERROR);
				}
			} catch (MalformedURLException e) {

				// Only these two checked exceptions are caught, so a runtime exception ends the
				// thread without sending the handler any message.
				e.printStackTrace();
				mHandler.sendEmptyMessage(Constants.NETWORK_ERROR);
			} catch (IOException e) {

				e.printStackTrace();
				mHandler.sendEmptyMessage(Constants.NETWORK_ERROR);
			}
			
			super.run();
		}
	}

}
