package kr.co.welsafen.mergemasterv2.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

public class Util {
	public static int mDataSize;
	
	/**
	 * 비트맵 변환
	 * @param is
	 * @return
	 */
	public static Bitmap decodeStream(InputStream is ) {
	    // The wrapper makes skip() keep going until it has skipped the full count, which the
	    // decoder relies on.
	    return BitmapFactory.decodeStream(new FlushedInputStream(is)) ;
	}

	/**
	 * 비트맵 변환
	 * @param is
	 * @param outPadding
	 * @param opts
	 * @return
	 */
	public static Bitmap decodeStream(InputStream is , Rect outPadding, BitmapFactory.Options opts ) {
	    return BitmapFactory.decodeStream(new FlushedInputStream(is), outPadding, opts) ;
	}

	/**
	 * Stream Flush
	 * @param inputStream
	 */
	static class FlushedInputStream extends FilterInputStream {
	    public FlushedInputStream(InputStream inputStream) {
	        super(inputStream);
	    }

	    @Override
	    public long skip(long n) throws IOException {
	        long totalBytesSkipped = 0L;
	        // The wrapped stream may skip fewer bytes than asked for, so the loop repeats until n
	        // is reached or the stream ends.
	        while (totalBytesSkipped < n) {
	            long bytesSkipped = in.skip(n - totalBytesSkipped);
	            // If nothing was skipped, one byte is read to tell a stalled stream from end of
	            // stream.
	            if (bytesSkipped == 0L) {
	                int byte_ = read();
	                if (byte_ < 0) {
	                    break;  // we reached EOF
	                } else {
	                    bytesSkipped = 1; // we read one byte
	                }
	            }
	            totalBytesSkipped += bytesSkipped;
	        }
	        // This is less than n only when the stream ended first.
	        return totalBytesSkipped;
	    }
	}
    

	/**
	 * 스트림 종료
	 * @param closeable
	 */
	public static void closeSilently(Closeable closeable) {
	    if (closeable == null) {
	        return;
	    }
	
	    try {
	        closeable.close();
	      }
	      catch (Throwable t) {
	      }
	}


	/**
	 * 이미지 캐시 주소
	 * @return
	 */
    public static String getAUCachePath() 
	{
		// Ends with a slash so callers can append a file name directly, as isFile does.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/welsafen/img/.nomedia/";
	}


	/**
	 * 인터넷 연결 판별
	 * @param ctx
	 * @return
	 */
    public static boolean isInternet(Context ctx) 
	{
				
		final ConnectivityManager cm =  (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean ret = false;
		
		// Network types 0 and 1 are mobile and Wi-Fi; any other connected network type returns
		// false. A device without one of them has no info for it.
		if( cm.getNetworkInfo(0) != null && cm.getNetworkInfo(0).getState() == NetworkInfo.State.CONNECTED )
		{
			// Mobile 네트워크 접속중
			ret = true;
		}
		else if( cm.getNetworkInfo(1) != null && cm.getNetworkInfo(1).getState() == NetworkInfo.State.CONNECTED )
		{
			// WiFi 네트워크 접속중
			ret = true;
		}
		
		return ret;
	}
    

	/**
	 * 디렉토리 삭제
	 * @param path
	 */
	public static boolean deleteFolder(String path) 
	{
	    File file = new File(path);
	     
	    // File.delete() removes only an empty directory, so a folder with files in it returns
	    // false.
	    if(!file.isDirectory())
	    	return false;
	    else
	    	return file.delete(); 
    }


	/**
	 * 캐시 파일 존재 판별
	 * @param path
	 * @return
	 */
	public static boolean isFile(String path) {
		// If external storage is not mounted, this returns false without touching the path.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return false;
		}
		
		File file = new File(Util.getAUCachePath() + path);
		// A zero-length file counts as missing.
		if (file.isFile() && file.length() > 0) {
			return true;
		} else {
			return false;
		}
	}
    

	/**
	 * 경로 변환
	 * @param path
	 * @return
	 */
	public static String pathBuild(String path)
	{
		// The path is appended as is, so it must begin with a separator, for example "/welsafen/x".
		return  Environment.getExternalStorageDirectory().getAbsolutePath() + path;
	}
	
	
	/**
	 * 호스트 지정
	 * @param host
	 */
	public static void hostChange(boolean host)
	{
		// HOST_TOGLE records which server HOST points at, so the two fields must always change
		// together.
		if(host){
			ConstantsServer.HOST_TOGLE = true;
			ConstantsServer.HOST = ConstantsServer.URL_SERVER1;
		}
		else{
			ConstantsServer.HOST_TOGLE = false;
			ConstantsServer.HOST = ConstantsServer.URL_SERVER2;
		}
		
	}


	/**
	 * 호스트 전환
	 */
	public static void hostTogelChange()
	{
		// Switches to whichever server is not currently selected.
		if(!ConstantsServer.HOST_TOGLE){
			ConstantsServer.HOST_TOGLE = true;
			ConstantsServer.HOST = ConstantsServer.URL_SERVER1;
		}
		else{
			ConstantsServer.HOST_TOGLE = false;
			ConstantsServer.HOST = ConstantsServer.URL_SERVER2;
		}
		
	}

	
	/**
	 * The Uri under which another app (camera, installer) is handed one of the app's files: the
	 * FileProvider's from Android 7 on, where a file Uri is refused.
	 */
	public static Uri shareUri(Context context, File file) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
				? FileProvider.getUriForFile(context, "kr.co.WelsaFen.MergeMasterV2.fileprovider", file) : Uri.fromFile(file);
	}

	/**
	 * The file path in the DATA column of a picked item's first row, or null when there is no row
	 * or no such column (a document or cloud item). Closes the cursor.
	 */
	public static String firstFilePath(Cursor c) {
		int column = c.moveToNext() ? c.getColumnIndex(MediaStore.MediaColumns.DATA) : -1;
		String path = column < 0 ? null : c.getString(column);
		c.close();
		return path;
	}

	/**
	 * 미디어 스캐너 갱신
	 * @param context
	 * @param path
	 */
	public static void mediaScanner(Context context,String path){
		
		// The path is relative to the mergemaster folder on external storage.
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE , 
								Uri.parse("file://"+Environment.getExternalStorageDirectory()+Constants.PATH_DOWN_IMG_DOWN+path)));
		
	}
	
	
	/**
	 * 파일 복사
	 * @param source
	 * @param target
	 * @param mergeName
	 */
	public static void copyFile(String source, String target , String mergeName) {

		String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        InputStream inputStream = null;
        OutputStream outputStream = null;
        
        try {
        	int read = 0;
            byte[] bytes = new byte[1024];
             
            File file = new File(rootPath + source);
            File folder = new File(rootPath+ target);
            if(!folder.exists()) folder.mkdirs();
            
            inputStream = new FileInputStream(file);
            // target and mergeName are joined with no separator, so target must end with one.
            outputStream = new FileOutputStream(new File(rootPath+target+mergeName));
            while ((read = inputStream.read(bytes)) > 0) {
            	outputStream.write(bytes, 0, read);
            }
             
            inputStream.close();
            outputStream.close();
    	 
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // Failures are only printed, so the caller gets no sign that the copy did not happen.
            e.printStackTrace();
        } finally {
            closeSilently(inputStream);
            closeSilently(outputStream);
        }
	}
	
	
	/**
	 * 파일 복사
	 * @param flocation
	 * @param tolocation
	 * @return
	 */
	public static boolean fileCopy(String flocation, String tolocation){
		
		File fSrc;
		File fDest;
		FileInputStream fis = null;
		FileOutputStream fos = null;
	   
		try {
				fSrc = new File(flocation);
				fDest = new File(tolocation);
				 
				fis = new FileInputStream(fSrc);
				fos = new FileOutputStream(fDest);
				FileChannel fcin = fis.getChannel();
				FileChannel fcout = fos.getChannel();
				fcin.transferTo(0, fcin.size(), fcout);
				fcout.close();
				fcin.close();
				fos.close();
				fis.close();
				return true;
				
		} catch (Exception e) {
			// Any failure, including a missing source file, returns false.
			return false;
		} finally {
			// Closing the streams closes their channels too.
			closeSilently(fis);
			closeSilently(fos);
		}
	}

	public static String MD5(String s) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes(), 0, s.length());
			// The result has no leading zeros, so the hex string can be shorter than 32
			// characters.
			return new BigInteger(1, digest.digest()).toString(16);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		// Reached only when MD5 is unavailable.
		return null;
		
	}

	public static int Level(int alldata) {
		// Integer division: 5500 gives 5, and anything below 2000 gives 1.
		int level = alldata / 1000;
		if (level > 1)
			level = level * 1;
		else
			level = 1;
		return level;
	}
	
	public static boolean isImage3mPixelOver(String path) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// Reads only the image size, without loading any pixels.
		opt.inJustDecodeBounds = true;
		
		BitmapFactory.decodeFile(path, opt);
		
		int width = opt.outWidth;
		int height = opt.outHeight;
		
		// For example, 2048 x 1536 = 3,145,728, which returns true. A file that cannot be decoded
		// leaves both sizes at -1, so the product is 1 and the result is false.
		if ( ( width * height ) > 3000000 ) return true;
		else return false;
	}
	
	public static void bitmapToFile(Bitmap bitmap, File file) {
		
		OutputStream fOut = null; 
		try { 
			file.getParentFile().mkdirs();
			file.createNewFile();
	        fOut = new FileOutputStream(file); 
	        
	        // Always writes JPEG at quality 100, whatever the file name says, replacing any
	        // earlier content.
	        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut); 
	 
	    } catch (Exception e) { e.printStackTrace(); } 
		finally {
	        try {
				if (fOut != null) {
					fOut.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
        
	}
	
	/**
	 * Returns without doing anything when the link intent is unavailable. The exception comes from
	 * looking up this app's own package info.
	 */
	public static void sendAppData(Activity activity) throws PackageManager.NameNotFoundException {
        
        ArrayList<Map<String, String>> metaInfoList = new ArrayList<Map<String, String>>();
        // Hashtable rejects null values; every value put here is a constant.
        Map<String, String> metaInfo = new Hashtable<String, String>(1);
        
        metaInfo.put("os", "android");
        metaInfo.put("devicetype", "phone");
        metaInfo.put("installurl", "market://details?id=kr.co.WelsaFen.MergeMasterV2");
        metaInfo.put("executeurl", "welsafen://MergeMasterV2");
        metaInfoList.add(metaInfo);
        
        KakaoLink kakaoLink = KakaoLink.getLink(activity);
        if (!kakaoLink.isAvailableIntent()) {
            return;
        }
        
        kakaoLink.openKakaoAppLink(
                activity, 
                "market://details?id=kr.co.WelsaFen.MergeMasterV2", 
                "간단히 " +
                "몇번의 클릭으로 " +
                "재미있는 합성 사진을 얻을 수 있어요!" +
                " 내 사진, 친구사진을 멋지게 재미있게 합성해 보세요~ " , 
                activity.getPackageName(), 
                activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName, 
                "합성의달인2 재밌는 사진합성 앱!",
                "UTF-8", 
                metaInfoList);
    }
}
