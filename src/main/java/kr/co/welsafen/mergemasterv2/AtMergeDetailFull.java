package kr.co.welsafen.mergemasterv2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;

import kr.co.welsafen.mergemasterv2.common.AdControll;
import kr.co.welsafen.mergemasterv2.common.CustomZoomOut;

/**
 * Shows the last merged picture full screen, zoomable. The face and frame screens pass the merged
 * file's address as "fileUrl" (empty until a merge has come back); DownLoadImageDetail has already
 * saved that download as merge/detail/merge_cache.jpg, so the picture is read from there.
 */
public class AtMergeDetailFull extends Activity {

	private CustomZoomOut mImg;
	private AdControll mAdControl;
	private Bitmap mBm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_merge_detail_full);
		mImg = (CustomZoomOut)findViewById(R.id.full_image);
		mAdControl = new AdControll(this, 0);

		String fileUrl = getIntent().getStringExtra("fileUrl");
		if(fileUrl != null && !fileUrl.equals("")){
			mBm = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/welsafen/.nomedia/merge/detail/merge_cache.jpg");
		}
		if(mBm != null){
			mImg.setImageBitmap(mBm);
		}else{
			finish();
		}
		mImg.zoomTransrate();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mAdControl != null){
			mAdControl.destory();
		}
		if(mImg != null){
			mImg.setImageBitmap(null);
		}
		System.gc();
	}
}
