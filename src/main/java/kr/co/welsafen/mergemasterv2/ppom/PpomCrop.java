/*
 * Lets the user frame a cached image in a zoomable view sized to a screen-wide square, saves what
 * the view shows as a JPEG, and moves on to PpomWrite. onCreate prepares the capture file with
 * checkDir, sizes the view and loads merge_cache.jpg into it. The done button renders the view's
 * drawing cache into FILE_PATH and starts PpomWrite for a result. When PpomWrite returns
 * RESULT_OK, this activity reports success, sets StaticData.mIsPPomList and finishes with
 * RESULT_OK.
 */
package kr.co.welsafen.mergemasterv2.ppom;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

import kr.co.welsafen.mergemasterv2.R;
import kr.co.welsafen.mergemasterv2.common.AdControll;
import kr.co.welsafen.mergemasterv2.common.CustomZoomOut;
import kr.co.welsafen.mergemasterv2.common.StaticData;

public class PpomCrop extends Activity implements View.OnClickListener {

	private CustomZoomOut mImg; // 자를이미지

	private ViewGroup.LayoutParams CropViewParam;

	private Bitmap mCaptureView;

	/**
	 * Request code that onActivityResult matches against PpomWrite's result.
	 */
	private final int UPLOAD = 1000;
	
	private AdControll mAdControl ;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merge_layout_ppom_crop);
		checkDir();
		init();
		// setCropViewSize needs the layout params fetched in init, so init must run first.
		setCropViewSize();
		setCropImage();
	}
	private File mFile ;
	private void setCropImage() {
		mFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/welsafen/.nomedia/merge/detail/merge_cache.jpg");
		Bitmap bitmap = BitmapFactory.decodeFile(mFile.getPath());
		mImg.setImageBitmap(bitmap);
	}

	private void init() {
		mImg = (CustomZoomOut) findViewById(R.id.ppom_crop);
		findViewById(R.id.ppom_done_btn).setOnClickListener(this);
		findViewById(R.id.ppom_cancle_btn).setOnClickListener(this);
		CropViewParam = mImg.getLayoutParams();
		mImg.setMatrixFlag(true);
		mAdControl = new AdControll(this, 0);
	}

	/**
	 * checkDir sets this to the absolute path of ppom_capture.jpg, and the done button writes the
	 * cropped JPEG there.
	 */
	private String FILE_PATH = "";

	private void gotoPpomMemo() {
		Intent intent = new Intent(PpomCrop.this, PpomWrite.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, UPLOAD);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as a cancelled write, leaves this screen open so the user can
		// crop again.
		if (requestCode == UPLOAD) {
			if (resultCode == RESULT_OK) {
				Toast.makeText(PpomCrop.this, "업로드가 완료 되었습니다.\n뽐내기 리스트에서 확인하세요.", Toast.LENGTH_SHORT).show();
				PpomCrop.this.setResult(RESULT_OK);
				StaticData.mIsPPomList = true;
				finish();
			}
		}
	}

	// the crop area is a square as wide as the screen
	private void setCropViewSize() {
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		// Only the height is changed, to the display width in pixels; for example, a width of 1080
		// makes the view 1080 pixels tall.
		int width = display.getWidth();
		CropViewParam.height = width;
		mImg.setLayoutParams(CropViewParam);
	}

	@Override
	protected void onDestroy() {
		mImg.setImageBitmap(null);
		if (mAdControl != null) {
			mAdControl.destory();
		}
		System.gc();
		super.onDestroy();
	}

	/**
	 * Makes sure the camera directory and ppom_capture.jpg exist, creates the file empty if it is
	 * missing, and returns it; on any exception the stack trace is printed and null is returned.
	 */
	private File checkDir() {

		File file;
		try {
			FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/welsafen/.nomedia/merge/camera/";

			File directory = new File(FILE_PATH);
			if (!directory.isDirectory())
				directory.mkdir();

			file = new File(FILE_PATH, "ppom_capture.jpg");

			if (!file.isFile()) {
				FileOutputStream fos = new FileOutputStream(file);
				fos.write("".getBytes());
				fos.close();
			}
			FILE_PATH =  file.getAbsolutePath();
			return file;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ppom_cancle_btn:
			finish();
			break;
		case R.id.ppom_done_btn:
	             	
			// The drawing cache holds the view's current on-screen image, so the saved JPEG, at
			// quality 100, is exactly the zoomed and panned square the user sees.
			mImg.setDrawingCacheEnabled(true);

			mCaptureView = mImg.getDrawingCache();

			try (FileOutputStream fos = new FileOutputStream(FILE_PATH)) {
				mCaptureView.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				mCaptureView.recycle();
				mCaptureView = null;
				fos.close();

				// PpomWrite is started only after the file is written; an exception skips it and
				// leaves this screen open.
				mImg.setDrawingCacheEnabled(false);				
				gotoPpomMemo();			
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		default:
			break;
		}
	}
}
