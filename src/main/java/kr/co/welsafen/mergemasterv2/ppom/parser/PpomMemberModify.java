/*
 * Uploads the params to member/profileUpload.php on a worker thread that the constructor starts,
 * always as multipart with "p_img" under uploadFile1. Success needs status 200 and a reply that
 * splits on "/" into at least two parts with "success" first; the Message then carries the whole
 * split array as obj. Every other outcome sends an empty NETWORK_ERROR.
 */
package kr.co.welsafen.mergemasterv2.ppom.parser;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import kr.co.welsafen.mergemasterv2.common.Constants;
import kr.co.welsafen.mergemasterv2.net.KbiURLConn;
import kr.co.welsafen.mergemasterv2.common.ConstantsServer;

public class PpomMemberModify {
	
	Handler mHandler;
	private final String UPLOAD_URL = ConstantsServer.URL_CLUB_HOST + "member/profileUpload.php";
	Map<String, Object> mParams;
	
	public PpomMemberModify(Handler pHandler, Map<String, Object> params){
		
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
				// 프로필 이미지는 멀티파트로 업로드
				fileInfo.put("uploadFile1", mParams.get("p_img"));

				resultCode = mKbiConn.KbiUrlConn(new URL(UPLOAD_URL),mParams, fileInfo);
				
				// 서버 응답 : success/새 프로필 파일명
				String result = mKbiConn.getInputStreamToString();
				String temp[] = result != null ? result.split("/") : null;
				
				// For a reply of "success/x.jpg", temp is ["success", "x.jpg"] and the new name
				// sits at index 1. A bare "success" splits into one part and counts as an error.
				if(resultCode == 200 && temp != null && temp.length > 1 && temp[0].equals("success")){
					Message m = new Message();
					m.what = Constants.NETWORK_OK;
					m.obj = temp;
					mHandler.sendMessage(m);
				}else{
					mHandler.sendEmptyMessage(Constants.NETWORK_ERROR);
				}
			} catch (MalformedURLException e) {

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
