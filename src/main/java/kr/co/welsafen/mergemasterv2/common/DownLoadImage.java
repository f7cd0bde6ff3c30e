/*
 * Shows images by name in an ImageView, with a TextView placeholder. It looks first in a static
 * memory cache of soft-referenced drawables, then in a file under the external storage cache
 * directory, and last fetches host plus name over HTTP. The fetch runs on its own thread, writes
 * the file, and sends message 200 to a handler on the thread that built this object; the handler
 * decodes the file into the cache and shows it. The per-name view maps are plain HashMaps that
 * only downLoad and the handler touch.
 */
package kr.co.welsafen.mergemasterv2.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import kr.co.welsafen.mergemasterv2.adapter.MergeKorGridAdapter;
import kr.co.welsafen.mergemasterv2.ppom.adapter.MergePpomGridAdapter;

public class DownLoadImage {
	private static final int HARD_CACHE_CAPACITY = 10;
	String mUrlHost;

	MergeKorGridAdapter mGridAdapter;
	MergePpomGridAdapter mPpomAdapter;

	/**
	 * Static, so every instance of this class reads and fills the same cache. The garbage
	 * collector may clear a soft reference under memory pressure, and isCache then drops that
	 * entry.
	 */
	public static final ConcurrentHashMap<String, SoftReference<Drawable>> imageCache =
		    new ConcurrentHashMap<String, SoftReference<Drawable>>(HARD_CACHE_CAPACITY / 2);
	
	/**
	 * Maps a name to the one view waiting for it; a second view asking for the same name replaces
	 * the first.
	 */
	HashMap<String, ImageView> imgBox;
	HashMap<String, TextView> progressBox;
	/**
	 * Only the presence of a key matters here. A present key means a download for that name is
	 * running. Download threads change it too, so it is a concurrent map.
	 */
	ConcurrentHashMap<String, Boolean> downloading;

    final int FILE_DOWN_SUCCESS = 11000;
    final int FILE_DOWN_FAIL = 12000;
    
    String mSdcard;
	public DownLoadImage(String host){

		mUrlHost = host;
		imgBox = new HashMap<String, ImageView>();
		progressBox = new HashMap<String, TextView>();
		downloading = new ConcurrentHashMap<String, Boolean>();
		mSdcard = Environment.getExternalStorageDirectory().getAbsolutePath()+Constants.PATH_DOWN_IMAGE_CACHE;
	}
	
	public DownLoadImage(String host,MergeKorGridAdapter adapter) {

		mUrlHost = host;
		imgBox = new HashMap<String, ImageView>();
		progressBox = new HashMap<String, TextView>();
		downloading = new ConcurrentHashMap<String, Boolean>();
		mGridAdapter = adapter;
		mSdcard = Environment.getExternalStorageDirectory().getAbsolutePath()+Constants.PATH_DOWN_IMAGE_CACHE;
	}
	
	public DownLoadImage(String host,MergePpomGridAdapter adapter){
		mUrlHost = host;
		imgBox = new HashMap<String, ImageView>();
		progressBox = new HashMap<String, TextView>();
		downloading = new ConcurrentHashMap<String, Boolean>();
		mPpomAdapter = adapter;
		mSdcard = Environment.getExternalStorageDirectory().getAbsolutePath()+Constants.PATH_DOWN_IMAGE_CACHE;
	}
	/**
	 * Only names whose text after the last dot is exactly jpg, jpeg or png are handled. For
	 * example "a.jpg" splits to [a, jpg] and is shown, while "a.JPG" or "a" is ignored and its
	 * views are left as they were.
	 */
	public void downLoad(ImageView img,TextView textview, String pName)
	{
		String[] picExt;
		picExt = pName.split("\\.");
		if(picExt.length > 0){
			String ext = picExt[picExt.length-1];
			if(ext != null){
				if(ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png")){
					img.setVisibility(View.GONE);
					textview.setVisibility(View.VISIBLE);
					// A recycled view no longer shows the name it was given before.
					imgBox.values().remove(img);
					imgBox.put(pName, img);
					progressBox.put(pName, textview);
					settingImg(pName);
				}
			}
		}
		
	}

    /**
     * Tries memory, then the stored file, then the network, in that order. The second branch
     * checks the cache again after setCache, since the new soft reference could already be
     * cleared.
     */
    private void settingImg(String pName){
		if(isCache(pName)){
			setImageSetting(getCache(pName), pName);	
			progressGone(pName);
		}else if(isFile(pName) && setCache(pName) && isCache(pName)){
			progressGone(pName);
			setImageSetting(getCache(pName), pName);
		}else if(!isDownloading(pName)){
			progressVisible(pName);
			// Marked before the thread starts, so another call for the same name during the fetch
			// starts no second thread.
			downloading.put(pName, false);
			new DownloadFileTask().start(mUrlHost+pName);	
		}
	}
     
    private boolean isDownloading(String fileName){
		if(downloading.get(fileName) == null){
			return false;
		}else{
			return true;
		}
	}

	/**
	 * Both maps must hold the name; downLoad puts it in them before settingImg runs, and the
	 * handler checks imgBox first.
	 */
	private void progressGone(String fileName)
	{
		imgBox.get(fileName).setVisibility(View.VISIBLE);
		progressBox.get(fileName).setVisibility(View.GONE);
		imgBox.get(fileName).invalidate();
	}
	
	private void progressVisible(String fileName)
	{
		imgBox.get(fileName).setVisibility(View.GONE);
		progressBox.get(fileName).setVisibility(View.VISIBLE);
	}
    
    private boolean isFile(String fileName)
	{
		if(android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
		{
			File file = new File(mSdcard+fileName);
			// A zero-length file, such as one just created before any bytes arrive, counts as
			// absent.
			if(file!=null && file.isFile() && file.length() > 0 && !isDownloading(fileName)){
			   return true;
			}else{
			   return false;
			}
		}else{
			return false;
		}
	}
	
	/**
	 * A present entry whose drawable has been reclaimed is removed, so the caller falls through to
	 * the file or a download.
	 */
	private boolean isCache(String fileName)
	{
		if(imageCache.get(fileName)!=null){
			if(imageCache.get(fileName).get() != null){
				return true;
			}else{
				imageCache.remove(fileName);
				return false;
			}
		}else{
			return false;
		}
	}

	private SoftReference<Drawable> getCache(String fileName)
	{
		return imageCache.get(fileName);	
	}
	
	private boolean setCache(String fileName)
	{
		// Decodes the stored file; a null result or a bitmap one pixel wide or less counts as
		// failure, and nothing is cached.
		Bitmap bitmap = BitmapFactory.decodeFile(mSdcard+fileName);		
		if(bitmap!=null && bitmap.getWidth() > 1 ){
			Drawable drawable = new BitmapDrawable(bitmap); 
			imageCache.put(fileName, new SoftReference<Drawable>(drawable));
			return true;
		}else{
			return false;
		}
	}
	
	private void setImageSetting(SoftReference<Drawable> softRef,String fileName)
	{
		imgBox.get(fileName).setImageDrawable(softRef.get());
	}
	
	/**
	 * Fetches one URL on its own thread and saves it under the last path segment in mSdcard. On a
	 * non-200 status or an exception it removes the mark so a later call can retry.
	 */
	private class DownloadFileTask extends Thread{
		
		private String fileUrl;
		private String mFileName;
		@Override
		public void run() 
		{
			  
			String arFileName[] = fileUrl.split("/");
			
			mFileName = arFileName[arFileName.length - 1];
			
			URL myFileUrl =  null;          
			  
			try {
				myFileUrl = new URL(fileUrl);
				HttpURLConnection conn = (HttpURLConnection)myFileUrl.openConnection();
				conn.setConnectTimeout(10000);
				conn.setDoInput(true);
				conn.connect();

				if(conn.getResponseCode()==conn.HTTP_OK){
					InputStream is = conn.getInputStream();    
			
					File file = new File(mSdcard);
					if(!file.exists())
					{  
						file.mkdirs();  
					}
			
					File nf = new File(mSdcard,mFileName);
					if(!nf.exists()){
						nf.createNewFile();
					}
			   
					try (is; FileOutputStream fos = new FileOutputStream(nf)) {
			
						byte[] buf = new byte[1024];
	  
						while(true){
		  		
							int read = is.read(buf);

							// read returns -1 at end of stream and never 0 with this non-empty
							// buffer, so the loop stops only at the end.
							if(read > 0){
								fos.write(buf,0,read);
							}else{
									break;
							}
						}
					}
					
					downloading.put(fileUrl, true);

					Message msg = new Message();
					msg.what = 200;
					msg.obj	= mFileName;
				    mHnadler.sendMessage(msg);
					
				}else{
					// No picture to show; a later call for the name tries again.
					downloading.remove(mFileName);
				}
			} catch (Exception e) {
				// A partly written file is deleted so isFile cannot later pick it up.
				File nf = new File(mSdcard,mFileName);
				if(nf.isFile())
				{
					nf.delete();
				}
				downloading.remove(mFileName);
			}finally{
				// Thread.run does nothing here, since no Runnable was passed to this thread.
				super.run();
			}
		}	

		public void start(String fileUrl)
		{
			this.fileUrl = fileUrl;
			super.start();
		}
	}
	  /**
	   * This handler is built without a Looper argument, so it runs on the thread that created
	   * this object, and that thread must have a Looper. The new file is shown only when it decodes
	   * and a view still waits for that name; one that does not decode is not fetched again here.
	   */
	  Handler mHnadler = new Handler(){

		  @Override  
		  public void handleMessage(Message msg) {  
			if(msg.what == 200){
				  String fileName = msg.obj.toString();
				  // Clearing the mark lets isFile accept the file and lets a later call start a
				  // new fetch.
				  downloading.remove(fileName);
				  
				  if(setCache(fileName) && imgBox.get(fileName) != null){
					  settingImg(fileName);
				  }
			}
			super.handleMessage(msg);  
		  }    
	  };  
}
