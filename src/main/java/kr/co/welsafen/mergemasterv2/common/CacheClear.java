/*
 * Deletes the download folder under external storage on a background thread, then sends message
 * 7777 to the Handler passed to start(Handler). It sends the message whether the deletion finished
 * or threw.
 */
package kr.co.welsafen.mergemasterv2.common;

import android.os.Environment;
import android.os.Handler;

import java.io.File;

public class CacheClear extends Thread{
	Handler mHandler;
	
	@Override
	public void run() {
		try {
			
			String path = Environment.getExternalStorageDirectory().getAbsolutePath();

			DeleteDir(path+Constants.PATH_DOWN_IMAGE_ROOT);

			mHandler.sendEmptyMessage(7777);
		} catch (Exception e) {
			e.getStackTrace();
			mHandler.sendEmptyMessage(7777);
		}
		super.run();
	}
	
	public synchronized void start(Handler handler) {
		mHandler = handler;
		super.start();
	}
	
	/**
	 * Works depth-first, emptying each subfolder before deleting it, because File.delete removes
	 * only empty directories.
	 */
	void DeleteDir(String path){ 
		File dir = new File(path); 

		File[] childFileList = dir.listFiles(); 

		for(File childFile : childFileList){ 
			if(childFile.isDirectory()) { 
				DeleteDir(childFile.getAbsolutePath()); 
			}else{ 
				childFile.delete();
			} 
 		} 

		dir.delete(); 
	}
}
