/*
 * Shows the photo saved at a fixed path under external storage next to a memo box, and on the done
 * button posts the memo, the stored ID and password, and that file's path through PpomBoardWrite.
 * onCreate must run init() before setImage(), because setImage() draws into the ImageView that
 * init() looks up. PpomBoardWrite answers through mHandler: an error re-enables the send button
 * for another try, and success runs PointChange, returns RESULT_OK and closes. onDestroy frees the
 * bitmap and deletes the captured file.
 */
package kr.co.welsafen.mergemasterv2.ppom;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;

import kr.co.welsafen.mergemasterv2.R;
import kr.co.welsafen.mergemasterv2.common.AdControll;
import kr.co.welsafen.mergemasterv2.common.AusPref;
import kr.co.welsafen.mergemasterv2.common.Constants;
import kr.co.welsafen.mergemasterv2.net.parser.PointChange;
import kr.co.welsafen.mergemasterv2.ppom.parser.PpomBoardWrite;

public class PpomWrite extends Activity implements View.OnClickListener{

	private ImageView mImage;
	private File mFile;
	private Bitmap mBm;
	private Button mSend;
	private ImageView mSetting;
	private TextView mNickName;
	private AusPref mPref;
	private AdControll mAdControl;
	private ProgressBar mCircle;
	private EditText mEdit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merge_layout_ppom_write);
		mPref = new AusPref(PpomWrite.this);
		init();
		setImage();
		mNickName.setText("현재 나의 ID : " + mPref.getPpomID());
	}
	
	private void setImage() {
		// BitmapFactory.decodeFile returns null if the file is missing or cannot be decoded, so
		// the ImageView is then left empty rather than failing.
		mFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/welsafen/.nomedia/merge/camera/ppom_capture.jpg"); 
		mBm = BitmapFactory.decodeFile(mFile.getPath()); 
		mImage.setImageBitmap(mBm);
	}
	
	private void init() {
		mSend = (Button)findViewById(R.id.ppom_done_btn);
		mSend.setOnClickListener(this);
		findViewById(R.id.ppom_cancle_btn).setOnClickListener(this);
		mNickName = (TextView)findViewById(R.id.nickname);
		mImage = (ImageView)findViewById(R.id.cropedImage);
		mCircle = (ProgressBar)findViewById(R.id.detail_circle_progress);
		mAdControl = new AdControll(PpomWrite.this, 0);
		mEdit = (EditText)findViewById(R.id.memoEdit);
		// Puts the cursor at the start of the memo field.
		mEdit.setSelection(0);
		mSetting = (ImageView)findViewById(R.id.setting);
		mSetting.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		// Detaching the bitmap before recycle() keeps the ImageView from drawing a recycled
		// bitmap.
		if(mBm != null) {
			mImage.setImageBitmap(null);
			mBm.recycle();
		}
		mBm = null;
		mImage = null;
		// The captured file is deleted whenever the screen closes, whether the post was sent or
		// cancelled.
		mFile.delete();
		if(mAdControl != null)
			mAdControl.destory();
		System.gc();
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ppom_cancle_btn :
			finish();
			break;
		case R.id.ppom_done_btn :		// write
			// A suspension flag of 1 stops posting before the memo is checked or any request is
			// built.
			if(mPref.getPpomDismiss() == 1) {
				Toast.makeText(getApplicationContext(), "뿜내기 사용 정지 사용자 이십니다.!!", Toast.LENGTH_SHORT).show();
				return;
			}
			if(mEdit.getText().length() > 0) {
				// Stops repeat taps while the request runs; only the NETWORK_ERROR branch makes
				// the button clickable again.
				mSend.setClickable(false);
				mCircle.setVisibility(View.VISIBLE);
				// The subject is sent empty, category and mediatype are both 0, and p_img carries
				// the local file path rather than image bytes.
				HashMap<String, Object> p = new HashMap<String, Object>();
				p.put("name", mPref.getPpomID());
				p.put("subject", "");
				p.put("memo", mEdit.getText().toString());
				p.put("category", 0);
				p.put("mediatype", 0);
				p.put("passwd", mPref.getPpomPassWord());
				p.put("p_img", mFile.getPath());
				// The Handler field was created without a Looper, so it is bound to the thread
				// that built this activity, and its replies arrive there.
				new PpomBoardWrite(mHandler, p);
			} else {
				Toast.makeText(PpomWrite.this, "내용을 써주세요.", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
	
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// NETWORK_ERROR hides the progress bar and keeps the screen open for another try.
			// NETWORK_OK grants the post's points (only for a non-empty ID), reports success to the
			// caller and closes.
			case Constants.NETWORK_ERROR : { // request failed
				mCircle.setVisibility(View.GONE);
				mSend.setClickable(true);
				Toast.makeText(getApplicationContext(), "네트워크 에러!! WIFI, 3G, LTE 상태를 확인해주세요", Toast.LENGTH_SHORT).show();
				break;
			}
			case Constants.NETWORK_OK : { // 게시물 등록 완료.
				if(!mPref.getPpomID().equals("")) {
					new PointChange(mPref.getPpomID(), 5002);
				}
				// Set before finish() so the caller sees RESULT_OK; the cancel path sets no
				// result.
				setResult(RESULT_OK);
				finish();
				break;
			}
			}
			super.handleMessage(msg);
		}
	};
}
