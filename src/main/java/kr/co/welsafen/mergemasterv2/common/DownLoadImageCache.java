/*
 * Shows images by name in an ImageView from a static memory cache of soft-referenced drawables,
 * and fetches host plus name over HTTP when the name is not cached. The download thread decodes
 * the response straight into the cache, writing nothing to storage. It then sends message 200 to a
 * handler on the thread that built this object, which clears the mark and shows the cached
 * drawable. There is no placeholder view.
 */
package kr.co.welsafen.mergemasterv2.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class DownLoadImageCache {
	private static final int HARD_CACHE_CAPACITY = 10;
	String mUrlHost;

	/**
	 * Static and shared by every instance of this class; it is a separate map from the one in
	 * DownLoadImage.
	 */
	public static final ConcurrentHashMap<String, SoftReference<Drawable>> imageCache =
		    new ConcurrentHashMap<String, SoftReference<Drawable>>(HARD_CACHE_CAPACITY / 2);
	
	HashMap<String, ImageView> imgBox;
	// Download threads change it too, so it is a concurrent map.
	ConcurrentHashMap<String, Boolean> downloading;
	

    final int FILE_DOWN_SUCCESS = 11000;
    final int FILE_DOWN_FAIL = 12000;
    
    String mSdcard;
	public DownLoadImageCache(String host){

		mUrlHost = host;
		imgBox = new HashMap<String, ImageView>();
		downloading = new ConcurrentHashMap<String, Boolean>();
		mSdcard = Environment.getExternalStorageDirectory().getAbsolutePath()+Constants.PATH_DOWN_IMAGE_CACHE;
	}
	
	/**
	 * Same extension rule as DownLoadImage: only jpg, jpeg or png after the last dot. A second
	 * view for the same name replaces the first.
	 */
	public void downLoad(ImageView img, String pName)
	{
		String[] picExt;
		picExt = pName.split("\\.");
		if(picExt.length > 0){
			String ext = picExt[picExt.length-1];
			if(ext != null){
				if(ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png")){
					imgBox.put(pName, img);
					settingImg(pName);
				}
			}
		}
		
	}

    /**
     * A cache hit shows at once. Otherwise a fetch starts unless one for the name is marked, and
     * the view keeps whatever it showed.
     */
    private void settingImg(String pName){
		if(isCache(pName)){
			setImageSetting(getCache(pName), pName);	
		}else if(!isDownloading(pName)){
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
	
	
	private void setImageSetting(SoftReference<Drawable> softRef,String fileName)
	{
		imgBox.get(fileName).setImageDrawable(softRef.get());
	}
	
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
					
					// Decodes the response stream directly on this thread.
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					is.close();
					// A null result or a bitmap one pixel wide or less caches nothing, so the
					// handler then shows nothing.
					if(bitmap!=null && bitmap.getWidth() > 1 ){
						Drawable drawable = new BitmapDrawable(bitmap); 
						// Written here on the download thread and read on the handler thread.
						imageCache.put(mFileName, new SoftReference<Drawable>(drawable));
					}
					downloading.put(fileUrl, true);

					Message msg = new Message();
					msg.what = 200;
					msg.obj	= mFileName;
				    mHnadler.sendMessage(msg);
				}else{
					// Removing the mark lets a later call for the name fetch again; the same holds
					// after an exception below.
					downloading.remove(mFileName);
				}
			} catch (Exception e) {
				downloading.remove(mFileName);
			}finally{
				super.run();
			}
		}	

		/**
		 * Sets the URL before starting; run reads it first.
		 */
		public void start(String fileUrl)
		{
			this.fileUrl = fileUrl;
			super.start();
		}
	}
	  /**
	   * Runs on the thread that created this object. Removing the mark and calling settingImg
	   * again shows the cached drawable; content that cached nothing is not fetched again here.
	   */
	  Handler mHnadler = new Handler(){

		  @Override  
		  public void handleMessage(Message msg) {  
			if(msg.what == 200){
				  String fileName = msg.obj.toString();
				  downloading.remove(fileName);
				  
				  if(isCache(fileName)){
					  settingImg(fileName);
				  }
			}
			super.handleMessage(msg);  
		  }    
	  };  
}
