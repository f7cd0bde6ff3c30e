/*
 * Sends one merge request to the server on a worker thread and reports the outcome through an
 * Android Handler. The constructor stores the handler and params and starts the thread
 * immediately. The thread picks a multipart or form-encoded request through KbiURLConn and sends
 * NETWORK_OK or NETWORK_ERROR back.
 */
package kr.co.welsafen.mergemasterv2.net;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import kr.co.welsafen.mergemasterv2.common.Constants;
import kr.co.welsafen.mergemasterv2.common.ConstantsServer;
import kr.co.welsafen.mergemasterv2.common.Util;

public class MergeUpload {

	private final String UPLOAD_URL	= ConstantsServer.HOST + "MergeEffect/mobileProcess.php";

	Handler mHandler;
	Map<String,Object> mParams;
	
	/**
	 * The upload starts on a background thread as soon as the object is built. A 200 response
	 * sends NETWORK_OK with the body string. Any other outcome sends NETWORK_ERROR and then calls
	 * Util.hostTogelChange().
	 */
	public MergeUpload(Handler handler, Map<String,Object> avParams) {
		mHandler = handler;
		mParams = avParams;
		
		DatabaseDownThread worker = new DatabaseDownThread();
		worker.start();
	}
	
	private class DatabaseDownThread extends Thread {
		@Override
		public void run() {
			KbiURLConn mKbiURLConn = new KbiURLConn();
			
	    	try {
    			File file = new File(String.valueOf(mParams.get("p_img")));
    			Map<String, Object> fileNames = new HashMap<String, Object>();

    			int respCode = -1;
    			
    			// Multipart is used only when p_img names an existing file. A null p_img becomes
    			// the path text "null", and this null check sends it to the form-encoded POST. The
    			// p_img entry is still sent as a plain field either way.
    			if(mParams.get("p_img") != null && file.isFile()) {
    				fileNames.put("uploadFile1", mParams.get("p_img"));

    				respCode = mKbiURLConn.KbiUrlConn(new URL(UPLOAD_URL), mParams, fileNames);
	        	} else {
	        		respCode = mKbiURLConn.KbiUrlConn(UPLOAD_URL, 15, mParams);
	        	}
	        	
	        	// Only 200 counts as success. A 302, whose body KbiURLConn does read, still
	        	// reports NETWORK_ERROR.
	        	if(respCode == 200) { //웹 서버 접속성공
	    			Message msg = new Message();
	    			msg.what = Constants.NETWORK_OK;
	    			msg.obj = mKbiURLConn.getInputStreamToString(); 
	    			mHandler.sendMessage(msg);
	        	} else {
		        	mHandler.sendEmptyMessage(Constants.NETWORK_ERROR);
		        	Util.hostTogelChange();
				}
	        	
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(Constants.NETWORK_ERROR);
				Util.hostTogelChange();
			}    		

			super.run();
		}
	}
}
