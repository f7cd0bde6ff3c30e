package kr.co.welsafen.mergemasterv2.common;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Starts a background download as soon as it is constructed. It reports to the handler with what =
 * HANDLER_UPDATE_PROGRESS for progress in KB, NETWORK_OK when done (obj holds the absolute file
 * path) and NETWORK_ERROR on failure.
 */
public class DownLoader {
    private String mFilename;
    private String mSdcard;
    Handler mHandler = null;
    
    public DownLoader(String donwloadAddress, String downloadFileName,
            String fullPath, Handler handler) {

        super();
        // The handler is stored before the thread starts, because run() sends messages through it.
        this.mHandler = handler;

        mFilename = downloadFileName;
        mSdcard = Util.pathBuild(fullPath);
        FileDownThread downThread = new FileDownThread();
        // The thread starts inside the constructor, so the download begins as soon as the object
        // exists.
        downThread.start(donwloadAddress);
    }
    

    private class FileDownThread extends Thread {
        String fileHostandFileName;

        /**
         * The address is stored before Thread.start() so run() sees it on the new thread.
         */
        public synchronized void start(String name) {
            fileHostandFileName = name;
            super.start();
        }

        @Override
        public void run() {
            try {
                URL url = new URL(fileHostandFileName);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(10000);// 网络连接：10s
                conn.setReadTimeout(10000);// 数据读取：10s
                conn.setDoInput(true);// 输入数据
                conn.connect();
                // Only status 200 writes a file; any other status sends NETWORK_ERROR and nothing
                // is written.
                if (conn.getResponseCode() == 200) {
                    // This is -1 when the server sends no length, which makes arg2 equal to 0
                    // after integer division.
                    int length = conn.getContentLength();
                    long total = 0;
                    InputStream is = conn.getInputStream();
                    File dir = new File(mSdcard);
                    if (!dir.exists()) 
                    	dir.mkdirs();
                    File file = new File(mSdcard, mFilename);
                    if(!file.exists())
                    	file.createNewFile();

                    // This opens the file in truncating mode, so an earlier file with the same
                    // name is replaced. The block closes both streams, also when a read or write fails.
                    try (is; FileOutputStream fos = new FileOutputStream(file)) {
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        while ((len = is.read(buffer)) > 0) {
                            fos.write(buffer, 0, len);
                            total += len;
                        
                            // 진행 상황 (KB)
                            Message msg = new Message();
                        	msg.what = Constants.HANDLER_UPDATE_PROGRESS;
                        	// For example, 5000 bytes received gives arg1 = 4, since the division
                        	// truncates.
                        	msg.arg1 = (int)total / 1024;
                        	msg.arg2 = length / 1024;
                        	mHandler.sendMessage(msg);
                    	
                        }

                        // 完成数据读取，关闭文件
                        fos.close();
                    }

                	Message donemsg = new Message();
                	donemsg.what = Constants.NETWORK_OK;
                	donemsg.obj = file.getAbsolutePath();
                	mHandler.sendMessage(donemsg);
                } else {
                	mHandler.sendEmptyMessage(Constants.NETWORK_ERROR);
                }
            } catch (Exception e) {
            	// Any exception, including a malformed address or a read timeout, ends in the same
            	// NETWORK_ERROR message.
            	mHandler.sendEmptyMessage(Constants.NETWORK_ERROR);
            }
            // No Runnable was given to this thread, so Thread.run() does nothing here.
            super.run();
        }
    }

}
