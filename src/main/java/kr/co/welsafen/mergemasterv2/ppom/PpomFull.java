/*
 * Shows the bitmap held in PpomDetail.mBm full screen in a zoomable view, and finishes at once
 * when that bitmap is null. On destroy it releases the ad control and detaches the bitmap from the
 * view.
 */
package kr.co.welsafen.mergemasterv2.ppom;

import android.app.Activity;
import android.os.Bundle;

import kr.co.welsafen.mergemasterv2.R;
import kr.co.welsafen.mergemasterv2.common.AdControll;
import kr.co.welsafen.mergemasterv2.common.CustomZoomOut;

public class PpomFull extends Activity {

	private CustomZoomOut mImg;
	private AdControll mAdControl;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merge_layout_ppom_full);
		mImg = (CustomZoomOut)findViewById(R.id.ppom_full);
		mAdControl = new AdControll(this, 0); 
		if(PpomDetail.mBm!=null){
			mImg.setImageBitmap(PpomDetail.mBm);
		}else{
			finish();
		}
		mImg.zoomTransrate();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mAdControl!=null){
			mAdControl.destory();
		}
		if(mImg!=null){
			// The bitmap is only detached here, not recycled, because PpomDetail still holds it in
			// its static field.
			mImg.setImageBitmap(null);
		}
		System.gc();
	}
}
