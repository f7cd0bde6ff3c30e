/*
 * Shows one large image at a time from a full URL in an ImageView, with a spinner and an optional
 * download bar. Each call first drops the static soft-referenced bitmap. It then decodes a stored
 * file named after the URL's last path segment if one exists, or else starts a thread that fetches
 * the URL through one shared HttpClient into a fixed file. That thread posts progress to the
 * caller's handler and sends 200 to mImageHnadler, which decodes and shows the file; the caller's
 * handler gets 0 once an image is shown and 404 on a failed fetch.
 */
package kr.co.welsafen.mergemasterv2.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import kr.co.welsafen.mergemasterv2.net.KbiURLConn;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

public class DownLoadImageDetail {
	/**
	 * When true, a finished download also sends a delete request for the file name, with ".jpg"
	 * removed, to the server.
	 */
	private boolean mIsDel = false;
	/**
	 * Static, so all instances share one bitmap slot. clear and settingImgFullUrl set it to null,
	 * so readers check for null or recreate an empty reference first.
	 */
	public static SoftReference<Bitmap> imageCache = new SoftReference<Bitmap>(null);
	
	Handler mHandler;
	
	ProgressBar progressBox;
	ProgressBar progressDownbar;
	ImageView imgBox;
	/**
	 * Only one fetch per instance at a time: while true, a new downLoad call starts none, and the
	 * running fetch's result goes to whichever views were stored last.
	 */
	Boolean downloading = false;
	String mUrlHost;

	String mName;
	
	String mSdcard;
	
	/**
	 * Runs on the thread that created this object. On 200 it resets the download bar to 0, decodes
	 * the fixed file into the shared reference and shows it.
	 */
	Handler mImageHnadler = new Handler(){

		@Override  
		public void handleMessage(Message msg) {
			if(msg.what == 200){
				String fileName = msg.obj.toString();
				downloading = false;
				if(progressDownbar!=null){
					progressDownbar.setProgress(0);
				}
				setCache(fileName);
				progressGone(fileName);
				setImageSetting(fileName);
			}
			super.handleMessage(msg);
		}    
	};
	
	public DownLoadImageDetail(String host){
		mUrlHost = host;
		mSdcard = Environment.getExternalStorageDirectory().getAbsolutePath()+Constants.PATH_DOWN_IMAGE_DETAIL_CACHE;
		clientPool = SHARED_CLIENT;
	}
	

	public void clear(){

		if(imageCache!=null){

			imageCache.clear();
			
		}
		imageCache = null;
		System.gc();
	}
	
	/**
	 * img and progress must be non-null; progressbar and hHandler may be null. The views replace
	 * those of any earlier call, so only the latest image is tracked.
	 */
	public void downLoad(Handler hHandler,ImageView img,ProgressBar progress,ProgressBar progressbar, String pName, boolean mThumnail,boolean isDel)
	{
		mHandler = hHandler;
		
		mIsDel = isDel;

		if(pName==null || pName.equals("nomedia")){
			img.setVisibility(View.GONE);
			progress.setVisibility(View.GONE);
			return;
		}

		String[] pathParts;
		pathParts = pName.split("/");
		if(pathParts.length > 0){
			String lastSegment = pathParts[pathParts.length-1];
			if(lastSegment != null){
				img.setVisibility(View.GONE);
				progress.setVisibility(View.VISIBLE);
				
				imgBox = img;
				progressBox = progress;
				progressDownbar = progressbar;
				settingImgFullUrl(pName);	
			}
		}
	}


	/**
	 * Drops the previous bitmap reference first and asks for garbage collection, so only the new
	 * image is held.
	 */
	private void settingImgFullUrl(String pName){
		if(imageCache!=null){
			imageCache.clear();
			imageCache = null;
			System.gc();
		}
		// isFile also sets mName, which the following setCache and isCache read; when isFile is
		// false, && skips both.
		if(isFile(pName) && setCache(mName) && isCache(mName)){
			setImageSetting(pName);	
			progressGone(pName);
		}else if(!downloading){			 
			progressVisible(pName);
			downloading = true;
			new DownloadFileTask().start(pName);
		}	
	}

	private void progressGone(String fileName)
	{
		if(imgBox!=null){
			imgBox.setVisibility(View.VISIBLE);
		}
		if(progressBox!=null){
			progressBox.setVisibility(View.GONE);
		}
		if(progressDownbar!=null){
			progressDownbar.setVisibility(View.GONE);
		}
		
		if(imgBox!=null){
			imgBox.invalidate();
		}
		
		if(mHandler!=null){
			mHandler.sendEmptyMessage(0);
		}
	}

	private void progressVisible(String fileName)
	{
		imgBox.setVisibility(View.GONE);
		if(progressBox!=null){
			progressBox.setVisibility(View.VISIBLE);
		}
		if(progressDownbar!=null){
			progressDownbar.setVisibility(View.VISIBLE);
		}
		
	}

	private boolean isFile(String fileName)
	{
		String arFileName[] = fileName.split("/");
		mName = arFileName[arFileName.length - 1];
		
		// drop any query string from the file name
		try{
			String[] arr=mName.split("\\?");
			mName = arr[0];
		}catch(Exception ex){
			
		}
		
		if(android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
		{
			File file = new File(mSdcard+mName);
			if(file!=null && file.isFile()){
				if(file!=null && file.isFile() && file.length() > 0 && !downloading){
					return true;
				}else{
					return false;
				}
			}else{
				return false;
			}
		}else{
			return false;
		}
	}

	private boolean isCache(String fileName)
	{
		if(imageCache == null){
			imageCache = new SoftReference<Bitmap>(null);
		}
		
		if(imageCache.get()!=null){
			return true;
		}else{
			return false;
		}
	}


	/**
	 * Decodes mSdcard plus the name into the static reference. A missing file, a failed decode or
	 * a bitmap one pixel wide or less returns false and keeps the old reference.
	 */
	private boolean setCache(String fileName)
	{	
		Bitmap bitmap = null;
		try {
			File file = new File(mSdcard+fileName);
			if(file!=null && file.isFile()){
				bitmap = BitmapFactory.decodeFile(mSdcard+fileName);
				if(bitmap!=null && bitmap.getWidth() > 1 ){
					imageCache = new SoftReference<Bitmap>(bitmap);
					return true;
				}else{
					return false;
				}
			}else{
				return false;
			}
		} catch (Exception e) {
			return false;						
		}catch(OutOfMemoryError  e){
			if(bitmap!=null){
				bitmap.recycle();
			}
			imgBox.setImageBitmap(null);
			clear();
			System.gc();
			return false;
		}
	}


	/**
	 * With no cache object, this decodes from the file and calls itself once. The second call
	 * finds a non-null reference, so the recursion stops there. A failed decode leaves the view
	 * empty; running out of memory has already emptied it and dropped the cache object, so then
	 * there is no second call.
	 */
	private void setImageSetting(String fileName)
	{
		if(imgBox!=null){
			if(imageCache!=null){
				imgBox.setImageBitmap(imageCache.get());
			}else{
				imageCache = new SoftReference<Bitmap>(null);
				setCache(fileName);
				if(imageCache!=null){
					setImageSetting(fileName);
				}
			}
		}
	}

	public static Bitmap decodeStream (InputStream inputStream, Rect outPadding, BitmapFactory.Options opts) {
		return BitmapFactory.decodeStream(new Util.FlushedInputStream(inputStream), outPadding, opts);
	}

	public static Bitmap decodeStream (InputStream inputStream) {
		return BitmapFactory.decodeStream(new Util.FlushedInputStream(inputStream));
	}

	int inSampleSize = 1;

	public static void closeSilently(Closeable c) {
		if (c == null) return;
		try {
			c.close();
		} catch (Throwable t) {
			// do nothing
		}
	}
	
	private static final HttpClientPool SHARED_CLIENT = new SingleClient();
	private final HttpClientPool clientPool;
	
	/**
	 * Rebuilds the plain client's connection manager as a ThreadSafeClientConnManager with the
	 * same parameters and scheme registry, so several threads can use one client. getHttpClient
	 * ignores its URL.
	 */
	private static class SingleClient implements HttpClientPool{
		
		private final HttpClient client;

		SingleClient(){
			
			HttpClient client = new DefaultHttpClient();
			ClientConnectionManager mgr = client.getConnectionManager();
			
			if(!(mgr instanceof ThreadSafeClientConnManager)){
				HttpParams params = client.getParams();
				client = new DefaultHttpClient(
						new ThreadSafeClientConnManager(
								params,mgr.getSchemeRegistry()),
								params
						);
			}
			this.client = client;
		}
		@Override
		public HttpClient getHttpClient(URL url) { 
			return client;
		}
	};

	
	
	private class DownloadFileTask extends Thread{
		
		
		private String fileUrl;
		private String mFileName;
		
		@Override
		public void run() 
		{		    
			HttpEntity entity = null;
			// Every download writes to this one fixed file, replacing the last, and the handler
			// decodes that file.
			mFileName = "merge_cache.jpg";
			URI uri = null;
			
			try{ 
				// Spaces are stripped only here. A malformed URI ends the thread with 404.
				uri = URI.create(fileUrl.replace(" ", ""));
			}catch(Exception ex){
				downloading = false;
				if(mHandler!=null){
					mHandler.sendEmptyMessage(404);
				}
				return;
			}
			final HttpGet getRequest = new HttpGet(uri);
		    try {
		        // A URL that java.net.URL rejects throws MalformedURLException, an IOException, so
		        // the outer catch reports 404.
		        HttpResponse response = clientPool.getHttpClient(new URL(fileUrl)).execute(getRequest);
		        // Any status other than 200 is reported to the caller as 404. Aborting the request
		        // gives its connection back to the shared manager.
		        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) { 
		        	getRequest.abort();
		        	downloading = false;
		        	if(mHandler!=null){
		        		mHandler.sendEmptyMessage(404);
		        	}
		        	return;
		        }
		        try{
			        entity = response.getEntity();

		        	// A length of 2,500,000 bytes gives a bar maximum of 2441, and 1,048,576 bytes
		        	// read gives progress 1024; an unknown length of -1 gives maximum 0.
		        	final int totalSize = (int)entity.getContentLength();
					InputStream is = entity.getContent();
			
					File file = new File(mSdcard);
					if(!file.exists())
					{  
						file.mkdirs();  
					}
			
					File nf = new File(mSdcard,mFileName);
					if(!nf.exists()){
						nf.createNewFile();
					}
			   
					try (FileOutputStream fos = new FileOutputStream(nf)) {
			
						byte[] buf = new byte[1024];
	  
						long current_cnt = 0;
						while(true){
		  		
							int read = is.read(buf);

							if(read > 0){
								fos.write(buf,0,read);
								current_cnt+=read;
							
								// A final copy for the Runnable. Each read posts one update, which
								// runs on the caller's handler thread.
								final int downloaded = (int)current_cnt;
								if(mHandler!=null){
									mHandler.post(new Runnable() { 
								        public void run() { 
								        	if(progressDownbar!=null){
								        		progressDownbar.setMax(totalSize/1024);
								        		progressDownbar.setProgress(downloaded/1024);
								        	}
								        } 
									});  					
								}
							}else{
								break;
							}
						}
					}
					
					downloading = false;
					Message msg = new Message();
					msg.what = 200;
					msg.obj	= mFileName;
				    if(mImageHnadler!=null){
					   mImageHnadler.sendMessage(msg);
				    }
				    
				    // Query strings are not stripped here: "a.jpg" becomes "a", and any error in
				    // the request is ignored.
				    try{
						String imgName = null;					
						String arImgName[] = fileUrl.split("/");
						imgName = arImgName[arImgName.length - 1];
						
						KbiURLConn mUrlConn;
						mUrlConn = new KbiURLConn();
						
						Map<String, Object> map = new HashMap<String, Object>();
						
						map.put("file" ,imgName.replace(".jpg", ""));
						
						if(mIsDel){
							mUrlConn.KbiUrlConn(ConstantsServer.HOST+ConstantsServer.HOST_APP_NAME+"deletefile.php", 10, map);
						}
				    }catch(Exception ex){}
		        }catch (IOException e) {
		        	// The outer catch reports it as 404.
		        	throw e;
		        }finally {
		            // Consuming the entity returns the connection to the shared manager; a failure
		            // here is only printed.
		            if (entity != null) {
		                try {  
		                	entity.consumeContent();  
		                } catch (IOException e) {
		                	e.printStackTrace();
		                }
		            }
		        }
		    }catch(IOException e) {
	        	e.printStackTrace();
	        	downloading = false;
	        	if(mHandler!=null){
	        		mHandler.sendEmptyMessage(404);
	        	}
		    }finally{
		        super.run();
			}
	}
	
	
		
		

		public void start(String fileUrl)
		{
			this.fileUrl = fileUrl;
			super.start();
		}
	}
}
