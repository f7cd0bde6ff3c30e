/*
 * Lets the user place a face photo over a guide and send it to be merged with the current effect
 * image. The photo comes from the gallery, the camera, or the last saved file. FILE_PATH names one
 * working JPEG that every source writes to and that the upload reads, so checkDir must run before
 * anything reads FILE_PATH. The user moves, zooms or rotates the photo with the on-screen buttons
 * or the dpad, and modifyFlag chooses which of these the dpad does. mHandler receives both the
 * delayed self-messages (fit, guide swap, merge start) and the network replies, and it drives the
 * merge: sendMerge captures the layout, message 2008 calls mergeStart five seconds later, and
 * NETWORK_OK loads the merged result.
 */
package kr.co.welsafen.mergemasterv2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import kr.co.welsafen.mergemasterv2.common.AdControll;
import kr.co.welsafen.mergemasterv2.common.AusPref;
import kr.co.welsafen.mergemasterv2.common.Constants;
import kr.co.welsafen.mergemasterv2.common.ConstantsServer;
import kr.co.welsafen.mergemasterv2.common.CustomZoomOut;
import kr.co.welsafen.mergemasterv2.common.DownLoadImageDetail;
import kr.co.welsafen.mergemasterv2.common.StaticData;
import kr.co.welsafen.mergemasterv2.common.Util;
import kr.co.welsafen.mergemasterv2.net.MergeUpload;
import kr.co.welsafen.mergemasterv2.net.parser.CategoryAdCountPlus;
import kr.co.welsafen.mergemasterv2.net.parser.CategoryAdParser;
import kr.co.welsafen.mergemasterv2.net.parser.EffectFavoriteCountPlus;
import kr.co.welsafen.mergemasterv2.net.parser.EffectMergeCountPlus;
import kr.co.welsafen.mergemasterv2.net.parser.PointChange;

@SuppressLint("NewApi")
public class AtMergeFaceDetail extends Activity implements View.OnClickListener, View.OnTouchListener{
	/**
	 * What codes for delayed messages this activity posts to itself. They share the handler switch
	 * with the Constants network codes, so all of them must be different values.
	 */
	private final int FIT_XY = 6002;
	private final int FACE_GUIDE = 6003;
	
	private Button mMove, mZoom, mRotate, mLeftRotate, mRightRotate;
	private ImageButton mUp, mDown, mLeft, mRight;
	private ImageButton mPlusBig, mPlusSmall, mMinusSmall, mMinusBig;
	private ImageButton mRLBig, mRLSmall, mRRSmall, mRRBig;
	private ImageView mMyImg, mFaceGuide, mFaceLine, mEffect_thumbs, mDpad, mDetailFullImg;
	private LinearLayout mFaceImgLayout;
	private CustomZoomOut mFaceImg;
	/**
	 * FILE_PATH is empty at first. checkDir sets it to the directory and then to the absolute path
	 * of face_picture.jpg. MERGE_FILE_URL stays empty until a merge succeeds.
	 */
	private String FILE_PATH = "", MERGE_FILE_URL = "";
	private AusPref mPref;
	private AdControll mAdControl;
	/**
	 * isPicture is true once a photo has been loaded. sendMerge clears it, and the upload reply or
	 * error sets it again. rotate does nothing while it is false.
	 */
	private boolean isPicture = false;
	/**
	 * Dpad mode: 0 moves, 1 zooms, 2 rotates. It is set by the move, zoom and rotate buttons.
	 */
	private int modifyFlag = 0;
	private String mImgName;
	/**
	 * mMyPic is the working bitmap. Each decode, rotate and resize replaces it, and onDestroy
	 * recycles it.
	 */
	private Bitmap mMyPic;
	/**
	 * mCaptureView holds the drawing cache of the face layout, taken when the merge starts.
	 * mergeStart refuses to upload while it is null.
	 */
	private Bitmap mCaptureView = null;
	private int mMCate;	//현재 이펙트의 카테고리 (광고 매칭용)
	private int mRandom = 10;
	private int mButtonCount = 0;
	private ProgressBar mCircle, mImageDownProgressbar;
	
	private DownLoadImageDetail mDownLoadDetailImg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_merge_face_detail);
		isPicture = false;
		mPref = new AusPref(this.getApplicationContext());
		
		// The current effect's file name and category come from preferences that an earlier screen
		// set.
		mImgName = mPref.getCurrentImg();
		mMCate = mPref.getCurrentImgMcate();
		
		// finish() does not return, so even with a missing name the ad setup below still runs.
		// init is skipped, though, so the view fields stay null.
		if(mImgName == null || mImgName.equals("")){
			Toast.makeText(this.getApplicationContext(), "데이터 에러!! CODE:900", Toast.LENGTH_SHORT).show();
			finish();
		}else{
			checkDir();
			init();
		}
		
		mAdControl = new AdControll(this, 0);
		
		//서버에서 배너 데이터 가져오는곳.
		if(!StaticData.mCategoryAdResult){
			new CategoryAdParser(mHandler);
		}else{
			mHandler.sendEmptyMessage(Constants.NETWORK_CATEGORY_AD_OK);
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Whenever this screen becomes visible while StaticData.mIsPPomList is set, it closes
		// itself.
		if(StaticData.mIsPPomList){
			finish();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Scans the cached ads for the first one whose m_cate equals this effect's category. It shows
	 * the ad button with that ad's title and replaces the button's click listener. The break means
	 * later matches are ignored. If nothing matches, the button keeps its layout visibility. On
	 * click, only adType 1000 does anything: it sends a count request with the ad's no and opens
	 * its URL.
	 */
	private void detailAdSetting(){
		for(int i=0; i<StaticData.mCategoryAd.size(); i++){
			if(StaticData.mCategoryAd.get(i).getM_cate() == mMCate){
				findViewById(R.id.detail_ad_btn).setVisibility(View.VISIBLE);
				
				((TextView)findViewById(R.id.detail_ad_text)).setText(StaticData.mCategoryAd.get(i).getTitle());
				final int adType = StaticData.mCategoryAd.get(i).getAdType();
				final int adIndex = i;
				findViewById(R.id.detail_ad_btn).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(adType == 1000){
							HashMap<String, Object> params = new HashMap<String, Object>();
							params.put("no", StaticData.mCategoryAd.get(adIndex).getNo());
							new CategoryAdCountPlus(params);
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(StaticData.mCategoryAd.get(adIndex).getUrl())); 
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
						
					}
				});
				
				break;
			}
		}
	}
	
	/**
	 * Reloads the saved working photo. The empty placeholder that checkDir creates has length 0
	 * and is skipped. FIT_XY is posted in either case, so the face view is refitted after 500 ms.
	 */
	private void setPrevImage(){
		File mFile = new File(FILE_PATH);
		if(mFile.isFile() && mFile.length() > 0){
			mMyPic = BitmapFactory.decodeFile(FILE_PATH);
			mMyImg.setImageBitmap(mMyPic);
			mFaceImg.setImageBitmap(mMyPic);
			isPicture = true;
			// A photo reloaded from disk is marked unchanged, so sendMerge will not overwrite the
			// file with a capture unless the user adjusts it first.
			mFaceImg.setChange(false);
		}
		mHandler.sendEmptyMessageDelayed(FIT_XY, 500);
	}
	
	/**
	 * Makes sure the camera directory and face_picture.jpg exist, creating an empty file if
	 * needed, then points FILE_PATH at that file and returns it. On any exception it returns null,
	 * and both camera paths stop when they get null.
	 */
	private File checkDir(){
		File mFile = null;
		
		try{
			FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/welsafen/.nomedia/merge/camera/";
			mFile = new File(FILE_PATH);
			if(!mFile.isDirectory()){
				mFile.mkdirs();
			}
			
			mFile = new File(FILE_PATH, "face_picture.jpg");
			if(!mFile.isFile()){
				FileOutputStream fos = new FileOutputStream(mFile);
				fos.write("".getBytes());
				fos.close();
			}
			
			FILE_PATH = mFile.getAbsolutePath();
			return mFile;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	private void init(){
		mEffect_thumbs = (ImageView)findViewById(R.id.effect_thumbs);
		mMyImg = (ImageView)findViewById(R.id.mypicture);
		mDetailFullImg = (ImageView)findViewById(R.id.detail_full_img);
		
		mFaceGuide = (ImageView)findViewById(R.id.faceguide);
		mFaceLine = (ImageView)findViewById(R.id.face_line);
		mFaceImg = (CustomZoomOut)findViewById(R.id.detail_face_img);	
		mDpad = (ImageView)findViewById(R.id.dpad);
		mFaceImg.setMatrixFlag(true);
		
		//합성버튼을 눌렀을때 주는 capture view
		mFaceImgLayout = (LinearLayout)findViewById(R.id.detail_face_img_layout);
		// Measures the face layout with UNSPECIFIED specs and lays it out at that natural size, so
		// it has dimensions before the window's first layout pass.
		mFaceImgLayout.buildDrawingCache(true);
		mFaceImgLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		mFaceImgLayout.layout(0, 0, mFaceImgLayout.getMeasuredWidth(), mFaceImgLayout.getMeasuredHeight());
		
		mLeftRotate = (Button)findViewById(R.id.rotate_left);
		mRightRotate = (Button)findViewById(R.id.rotate_right);
		
		mCircle = (ProgressBar)findViewById(R.id.detail_circle_progress);
		mImageDownProgressbar = (ProgressBar)findViewById(R.id.detail_img_down_progress);
		
		mUp = (ImageButton)findViewById(R.id.up_btn);
		mDown = (ImageButton)findViewById(R.id.down_btn);
		mLeft = (ImageButton)findViewById(R.id.left_btn);
		mRight = (ImageButton)findViewById(R.id.right_btn);
		
		mPlusBig = (ImageButton)findViewById(R.id.plus_big_btn);
		mPlusSmall = (ImageButton)findViewById(R.id.plus_small_btn);
		mMinusSmall = (ImageButton)findViewById(R.id.minus_small_btn);
		mMinusBig = (ImageButton)findViewById(R.id.minus_big_btn);
	
		mRLBig = (ImageButton)findViewById(R.id.rotate_left_big_btn);
		mRLSmall = (ImageButton)findViewById(R.id.rotate_left_small_btn);
		mRRSmall = (ImageButton)findViewById(R.id.rotate_right_small_btn);
		mRRBig = (ImageButton)findViewById(R.id.rotate_right_big_btn);
		
		mMove = (Button)findViewById(R.id.move);
		mZoom = (Button)findViewById(R.id.zoom);
		mRotate = (Button)findViewById(R.id.rotate);
	
		mUp.setOnClickListener(this);
		mDown.setOnClickListener(this);
		mLeft.setOnClickListener(this);
		mRight.setOnClickListener(this);
		
		mPlusBig.setOnClickListener(this);
		mPlusSmall.setOnClickListener(this);
		mMinusSmall.setOnClickListener(this);
		mMinusBig.setOnClickListener(this);
	
		mRLBig.setOnClickListener(this);
		mRLSmall.setOnClickListener(this);
		mRRSmall.setOnClickListener(this);
		mRRBig.setOnClickListener(this);
		
		mMove.setOnClickListener(this);
		mZoom.setOnClickListener(this);
		mRotate.setOnClickListener(this);

		findViewById(R.id.bt_bottom_1).setOnClickListener(this);
		findViewById(R.id.bt_bottom_2).setOnClickListener(this);
		findViewById(R.id.bt_bottom_3).setOnClickListener(this);
		findViewById(R.id.bt_bottom_4).setOnClickListener(this);
		findViewById(R.id.merge_effect_up).setOnClickListener(this);
		findViewById(R.id.detail_ad_btn).setOnClickListener(this);
		
		
		//화살표 버튼 터치시 줌 업 다운 라이트 레프트 조절가능하게
		mDpad.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Splits the dpad into a 3x3 grid using integer thirds, and only the four
				// edge-middle cells act. Example: a 300x300 view and a touch at (150, 50) gives x
				// in 100..200 and y at most 100, so "up". A touch at (100, 100) also fits "left",
				// but the "up" test runs first and wins. Corner and centre touches do nothing.
				int allWidth = v.getWidth();
				int allHeight = v.getHeight();
				int x = (int)event.getX();
				int y = (int)event.getY();
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					//down 위
					if(x >= allWidth/3 && x <= allWidth/3*2 && y <= allHeight/3){
						mDpad.setImageResource(R.drawable.dpad_up);
						// Up does up / zoomPlus / rotateRight for modes 0 / 1 / 2. Down does down
						// / zoomMinus / rotateLeft. Left does left / zoomMinusDetail /
						// rotateLeftSmall. Right does right / zoomPlusDetail / rotateRightSmall.
						switch (modifyFlag) {
						case 0:
							if(mFaceImg != null)
							mFaceImg.up();
							break;
						case 1:
							if(mFaceImg != null)
							mFaceImg.zoomPlus();
							break;
						case 2:
							mFaceImg.rotateRight();
							break;
						}
						
						//down 아래
					}else if(x >= allWidth/3 && x <= allWidth/3*2 && y >= allHeight/3*2){
						mDpad.setImageResource(R.drawable.dpad_down);
						
						switch (modifyFlag) {
						case 0:
							if(mFaceImg != null)
							mFaceImg.down();
							break;
						case 1:
							if(mFaceImg != null)
							mFaceImg.zoomMinus();
							break;
						case 2:
							mFaceImg.rotateLeft();
							break;
						}
						
						//down 왼쪽
					}else if(y >= allHeight/3 && y <= allHeight/3*2 && x <= allWidth/3){
						mDpad.setImageResource(R.drawable.dpad_left);
						
						switch (modifyFlag) {
						case 0:
							if(mFaceImg != null)
							mFaceImg.left();
							break;
						case 1:
							if(mFaceImg != null)
							mFaceImg.zoomMinusDetail();
							break;
						case 2:
							mFaceImg.rotateLeftSmall();
							break;
						}
						
						//down 오른쪽
					}else if(y >= allHeight/3 && y <= allHeight/3*2 && x >= allWidth/3*2){
						mDpad.setImageResource(R.drawable.dpad_right);
						
						switch (modifyFlag) {
						case 0:
							if(mFaceImg != null)
							mFaceImg.right();
							break;
						case 1:
							if(mFaceImg != null)
							mFaceImg.zoomPlusDetail();
							break;
						case 2:
							mFaceImg.rotateRightSmall();
							break;
						}
					}
					
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					switch (modifyFlag) {
					case 0:
						mDpad.setImageResource(R.drawable.dpad_none_move);
						break;
					case 1:
						mDpad.setImageResource(R.drawable.dpad_none_zoom);
						break;
					case 2:
						mDpad.setImageResource(R.drawable.dpad_none_rotate);
						break;
					}
				}
				
				// Returning true consumes the DOWN, so this listener also receives the matching
				// UP.
				return true;
			}
		});
		
		//썸네일셋팅
		String mFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/welsafen/.nomedia/merge/newthum/";
		String extStorageState = Environment.getExternalStorageState();
		// The effect thumbnail is read only when external storage is mounted and the file has
		// content. A decoded bitmap one pixel wide is not shown.
		if(extStorageState.equals(Environment.MEDIA_MOUNTED)){
			File mFile = new File(mFolderPath+mImgName);
			
			if(mFile.isFile() && mFile.length() > 0){
				Bitmap mBm = BitmapFactory.decodeFile(mFolderPath+mImgName);
				if(mBm != null && mBm.getWidth() > 1)
					mEffect_thumbs.setImageBitmap(mBm);
			}
		}
		
		findViewById(R.id.detail_backgroud).setOnClickListener(this);
		mLeftRotate.setOnClickListener(this);
		mRightRotate.setOnClickListener(this);
		mDetailFullImg.setOnClickListener(this);
		
		// After 1.5 s the FACE_GUIDE message hides the guide and shows the face line.
		mHandler.sendEmptyMessageDelayed(FACE_GUIDE, 1500);
	}
	
	/**
	 * Decodes the saved file again rather than reusing mMyPic, rotates it by 90 degrees, and
	 * writes it back. Repeated presses therefore build on each other on disk, and four presses
	 * return to the start.
	 */
	private void rotate(boolean left){
		File file = null;
		if(isPicture){
			file = new File(FILE_PATH);
			if(file.isFile()){
				try{
					mMyPic = BitmapFactory.decodeFile(FILE_PATH);
					if(left) imgRotate(-90);
					else imgRotate(90);
					
					mMyImg.setImageBitmap(mMyPic);
					mFaceImg.setImageBitmap(mMyPic);
					bitmapToFile();
				}catch(Exception e){
					
				}
			}
		}
	}
	
	private void imgRotate(int mDegree){	//이미지 로테이션
		int mWidth = mMyPic.getWidth();
		int mHeight = mMyPic.getHeight();
		
		// Rotating through createBitmap swaps the dimensions, e.g. 800x600 becomes 600x800, and
		// filtering smooths the result.
		Matrix mMatrix = new Matrix();
		mMatrix.postRotate(mDegree);
		mMyPic = Bitmap.createBitmap(mMyPic, 0, 0, mWidth, mHeight, mMatrix, true);
	}
	
	final int REQUEST_CODE_GALLERY = 1000;
	final int REQUEST_CODE_CAMERA = 1001;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Canceled picks and captures return here without changes.
		if(resultCode != RESULT_OK) return;
		switch (requestCode) {
		case REQUEST_CODE_GALLERY:
			if(data == null) return;
			
			Uri originalUri = data.getData();
			
			Cursor  cursor =  getContentResolver().query(Uri.parse(originalUri.toString()), null, null, null, null);
			if(cursor == null){
				Toast.makeText(getApplicationContext(), "기본 갤러리를 이용해주세요", Toast.LENGTH_SHORT).show();
				return;
			}
			String mPath = Util.firstFilePath(cursor);
			// The old bitmap is kept so it can be restored if the picked item will not decode.
			Bitmap mBefore = mMyPic;
			
			// Photos above 3 megapixels are decoded at a quarter of each side. Example: 4000x3000
			// becomes 1000x750, which resizeBitmapImage then cuts to 800x600.
			if(isImage3mPixelOver(mPath)){
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 4;
				mMyPic = BitmapFactory.decodeFile(mPath, options);
			}else{
				mMyPic = BitmapFactory.decodeFile(mPath);
			}
			// No file path or no picture in it (a document or cloud item): the picture stays as it was.
			if(mMyPic == null){
				mMyPic = mBefore;
				Toast.makeText(getApplicationContext(), "기본 갤러리를 이용해주세요", Toast.LENGTH_SHORT).show();
				return;
			}
			
			resizeBitmapImage(800);
			
			// Saving to FILE_PATH makes the picked photo what both "previous image" and the upload
			// read. setChange(true) tells sendMerge to replace that file with the framed capture.
			bitmapToFile();
			
			isPicture =  true;
			mFaceImg.setChange(true);
			mMyImg.setImageBitmap(mMyPic);
			mFaceImg.setImageBitmap(mMyPic);
			break;

		case REQUEST_CODE_CAMERA:
			// The camera wrote its full-size shot straight to FILE_PATH through EXTRA_OUTPUT. That
			// shot is reduced here and written back over itself.
			if(isImage3mPixelOver(FILE_PATH)){
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 4;
				mMyPic = BitmapFactory.decodeFile(FILE_PATH, options);
			}else{
				mMyPic = BitmapFactory.decodeFile(FILE_PATH);
			}
			resizeBitmapImage(800);
			
			bitmapToFile();
			
			mMyImg.setImageBitmap(mMyPic);
			mFaceImg.setImageBitmap(mMyPic);
			mFaceImg.setChange(true);
			isPicture = true;
			break;

		default:
			break;
		}
		// Shown after the gallery branch, the camera branch and unknown request codes alike. The
		// early returns above skip it.
		Toast.makeText(getApplicationContext(), "얼굴을 두손으로 멀티터치 하시면 \n얼굴크기 조정가능합니다!!", Toast.LENGTH_SHORT).show();
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Overwrites FILE_PATH with mMyPic as a quality-100 JPEG.
	 */
	private void bitmapToFile(){
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(FILE_PATH);
			mMyPic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
		} catch (Exception e) {
			e.getStackTrace();
		} 
	}
	
	//3메가픽셀 넘는지 여부 판단
	private boolean isImage3mPixelOver(String mPath){
		// A bounds-only decode reads just the header size and allocates no pixels. Exactly
		// 3,000,000 is not over; 2048x1536 = 3,145,728 is. A file that cannot be decoded reports
		// -1 for both sides, giving 1 pixel, so it counts as not over.
		boolean isOver = false;
		int mPixel = 0;
		int mWidth = 0, mHeight = 0;
		BitmapFactory.Options mOp = new BitmapFactory.Options();
		mOp.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mPath, mOp);
		mWidth = mOp.outWidth;
		mHeight = mOp.outHeight;
		mPixel = mWidth * mHeight;
		isOver = mPixel > 3000000 ? true : false;
		return isOver;
	}
	
	/**
	 * The argument caps the longer side, and aspect ratio is kept. Example:
	 * 816x612 gives ratio 800/816, so 800x600; 600x1000 gives ratio 0.8, so 480x800. A square
	 * image takes the height branch. Images whose longer side is 800 or less are copied at their
	 * own size.
	 */
	public void resizeBitmapImage(int maxSide){		//이미지크기 조정
		int mOriginWidth = mMyPic.getWidth();
		int mOriginHeight = mMyPic.getHeight();
		int mResizeWidth = 0;
		int mResizeHeight = 0;
		
		if(mOriginWidth > mOriginHeight){
			if(maxSide < mOriginWidth){
				float mRatio = (float)maxSide / mOriginWidth;
				mResizeWidth = maxSide;
				mResizeHeight = (int)(mOriginHeight * mRatio);
			}else{
				mResizeWidth = mOriginWidth;
				mResizeHeight = mOriginHeight;
			}
		}else{
			if(maxSide < mOriginHeight){
				float mRatio = (float)maxSide / mOriginHeight;
				mResizeWidth = (int)(mOriginWidth * mRatio);
				mResizeHeight = maxSide;
			}else{
				mResizeWidth = mOriginWidth;
				mResizeHeight = mOriginHeight;
			}
		}
		// Sizes are truncated by the int cast, e.g. 1000x333 gives ratio 0.8, so 800x266.
		mMyPic  = Bitmap.createScaledBitmap(mMyPic, mResizeWidth, mResizeHeight, true);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// mAdControl is created in onCreate even on the early-finish path, so it exists here.
		mAdControl.reStart();
	}
	
	@Override
	protected void onDestroy() {
		if(mAdControl != null) mAdControl.destory();
		// The preview is cleared before mMyPic is recycled, so that view no longer draws the
		// recycled bitmap.
		if(mMyImg != null) mMyImg.setImageBitmap(null);
		
		if(mMyPic!=null) mMyPic.recycle();
		if(mCaptureView!=null) mCaptureView.recycle();
		
		mMyPic = null;
		mCaptureView = null;
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * Clears isPicture, shows the spinner and hides any earlier result while the merge runs.
	 * getDrawingCache needs the cache enabled, which both callers do just before this call and
	 * undo right after it.
	 */
	private void sendMerge(){
		isPicture = false;
		mCircle.setVisibility(View.VISIBLE);
		mDetailFullImg.setVisibility(View.GONE);
		mCaptureView = mFaceImgLayout.getDrawingCache();
		
		//캡쳐해서 크롭된 파일을 강제로 저장한다.
		if(mFaceImg.isChange()){
			try {
				FileOutputStream fos = new FileOutputStream(FILE_PATH);
				mCaptureView.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
				mFaceImg.setChange(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		//합성 시작
		mHandler.sendEmptyMessageDelayed(2008, 5000);
	}
	
	/**
	 * With no capture, it shows an error and sends nothing. Otherwise it uploads FILE_PATH with
	 * pic_num set to the effect name with every ".jpg" removed, e.g. "123.jpg" becomes "123".
	 * MergeUpload replies to mHandler. Two count requests follow, and the point request is sent
	 * only when a stored ID is non-empty.
	 */
	private void mergeStart(){
		if(mCaptureView == null){
			Toast.makeText(getApplicationContext(), "ERROR_CODE > 808", Toast.LENGTH_LONG).show();
		}else{
			Map<String, Object> mParams = new HashMap<String, Object>();
			mParams.put("pic_num", mImgName.replace(".jpg", ""));
			mParams.put("p_img", FILE_PATH);
			
			new MergeUpload(mHandler, mParams);
			
			//이펙트 합성 카운트 추가.
			Map<String, Object> mEffectMergeParams = new HashMap<String, Object>();
			mEffectMergeParams.put("no", mPref.getCurrentImgNo());
			mEffectMergeParams.put("mcate", mPref.getCurrentImgMcate());
			new EffectMergeCountPlus(mEffectMergeParams);
			
			//합성포인트 카운트 추가.
			if(!mPref.getPpomID().equals("")) new PointChange(mPref.getPpomID(), 5001);
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		//갤러리
		case R.id.bt_bottom_1:
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType(android.provider.MediaStore.Images.Media.CONTENT_TYPE);
			startActivityForResult(intent, REQUEST_CODE_GALLERY);
			break;
			
		//카메라
		case R.id.bt_bottom_2:
			Intent cameraIntent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
			// checkDir runs again so the output file exists before the camera is given its Uri.
			File camera = checkDir();
			if(camera == null) break;
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Util.shareUri(this, camera));
			startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);
			break;
			
		//이전사진
		case R.id.bt_bottom_3:
				setPrevImage();
				break;
				
		// A recommendation counts once per effect number. The preference is set before the count
		// request, so a second tap only shows the "already recommended" toast.
		case R.id.merge_effect_up:
			HashMap<String, Object> mParams = new HashMap<String, Object>();
			mParams.put("no", mPref.getCurrentImgNo());
			
			if(!mPref.getEffectUp(mPref.getCurrentImgNo())){
				mPref.insertEffectUp(mPref.getCurrentImgNo(), true);
				new EffectFavoriteCountPlus(mParams);
				Toast.makeText(getApplicationContext(), "효과를 추천 하셨습니다.", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(getApplicationContext(), "이미 효과를 추천 하셨습니다.", Toast.LENGTH_SHORT).show();
			}
			break;
			
		case R.id.detail_full_img:
			Intent mDetailFullIntent = new Intent(this, AtMergeDetailFull.class);
			// MERGE_FILE_URL is still empty here until a merge reply has arrived.
			mDetailFullIntent.putExtra("fileUrl", MERGE_FILE_URL);
			mDetailFullIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mDetailFullIntent);
			break;
			
			
		case R.id.bt_bottom_4:
			
			// Merging needs a loaded bitmap. Without one, only a toast is shown.
			if(mMyPic == null){
				Toast.makeText(getApplicationContext(), "이미지를 선택해 주세요!", Toast.LENGTH_SHORT).show();
				return;
			}
			mFaceImgLayout.setDrawingCacheEnabled(true);
			sendMerge();
			mFaceImgLayout.setDrawingCacheEnabled(false);
			break;
			
		case R.id.detail_backgroud:
		case R.id.menu_btn:
			openOptionsMenu();
			break;
			
		case R.id.up_btn:
			if(mFaceImg != null)
			mFaceImg.up();
			break;
		case R.id.down_btn:
			if(mFaceImg != null)
			mFaceImg.down();
			break;
		case R.id.left_btn:
			if(mFaceImg != null)
			mFaceImg.left();
			break;
		case R.id.right_btn:
			if(mFaceImg != null)
			mFaceImg.right();
			break;
			
		case R.id.plus_big_btn:
			if(mFaceImg != null)
			mFaceImg.zoomPlus();
			break;
		case R.id.plus_small_btn:
			if(mFaceImg != null)
			mFaceImg.zoomPlusDetail();
			break;
		case R.id.minus_small_btn:
			if(mFaceImg != null)
			mFaceImg.zoomMinusDetail();
			break;
		case R.id.minus_big_btn:
			if(mFaceImg != null)
			mFaceImg.zoomMinus();
			break;
			
		// These buttons turn the photo inside the face view. rotate_left and rotate_right below
		// instead rotate the saved file by 90 degrees.
		case R.id.rotate_left_big_btn:
			mFaceImg.rotateLeft();
			break;
		case R.id.rotate_left_small_btn:	
			mFaceImg.rotateLeftSmall();
			break;
		case R.id.rotate_right_small_btn:
			mFaceImg.rotateRightSmall();
			break;
		case R.id.rotate_right_big_btn:
			mFaceImg.rotateRight();
			break;
			
		case R.id.rotate_left:
			rotate(true);
			break;
		case R.id.rotate_right:
			rotate(false);
			break;
		
		// Changing the mode resets the dpad's idle image and moves the highlight to the chosen
		// button.
		case R.id.zoom:
			modifyFlag = 1;
			mDpad.setImageResource(R.drawable.dpad_none_zoom);
			setFlagBtn(1);
			break;
		case R.id.move:
			modifyFlag = 0;
			mDpad.setImageResource(R.drawable.dpad_none_move);
			setFlagBtn(0);
			break;
		case R.id.rotate:
			modifyFlag = 2;
			mDpad.setImageResource(R.drawable.dpad_none_rotate);
			setFlagBtn(2);
			break;
		case R.id.detail_ad_btn:
			break;
		}
	}
	
	/**
	 * Gives the chosen mode button the box_pressed background and the other two the normal
	 * selector. Any other value changes nothing.
	 */
	private void setFlagBtn(int mFlag){
		switch (mFlag) {
		case 0:
			mZoom.setBackgroundResource(R.drawable.button_selector);
			mRotate.setBackgroundResource(R.drawable.button_selector);
			mMove.setBackgroundResource(R.drawable.box_pressed);
			break;	
		case 1:
			mMove.setBackgroundResource(R.drawable.button_selector);
			mRotate.setBackgroundResource(R.drawable.button_selector);
			mZoom.setBackgroundResource(R.drawable.box_pressed);
			break;
		case 2:
			mMove.setBackgroundResource(R.drawable.button_selector);
			mZoom.setBackgroundResource(R.drawable.button_selector);
			mRotate.setBackgroundResource(R.drawable.box_pressed);
			break;
		}
	}
	
	/**
	 * Created on the main thread with no looper given, so its messages run on that thread and may
	 * touch views.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FIT_XY:
				mFaceImg.fitxy();
				Toast.makeText(getApplicationContext(), "얼굴을 두손으로 멀티터치 하시면 \n얼굴크기 조정가능합니다!!", Toast.LENGTH_SHORT).show();
				break;
				
			//합성 시작
			case 2008:
				mergeStart();
				break;
			//합성 완료
			case Constants.NETWORK_OK:
				isPicture = true;
				mCircle.setVisibility(View.GONE);
				
				if(msg.obj != null){
					// The reply string must contain at least one "/". The part after the first "/"
					// is appended to the server path, e.g. "x/abc.jpg" gives HOST +
					// "MergeEffect/tempUpload/abc.jpg".
					String[] mUrl = msg.obj.toString().split("/");
					MERGE_FILE_URL = ConstantsServer.HOST+"MergeEffect/tempUpload/"+mUrl[1];
					mDownLoadDetailImg = new DownLoadImageDetail("");
					// Passes the result URL, the full-image view and the download progress bar to
					// DownLoadImageDetail.
					mDownLoadDetailImg.downLoad(mHandler, mDetailFullImg, (ProgressBar)findViewById(R.id.detail_img_down_progress), mImageDownProgressbar, MERGE_FILE_URL, true, true);
					
					Toast.makeText(getApplicationContext(), "합성된 이미지를 터치해주세요!!", Toast.LENGTH_SHORT).show();
				}
				else Toast.makeText(getApplicationContext(), "에러!!! 새로 합성해주세요!!.", Toast.LENGTH_SHORT).show();
				
				break;
			//네트워크 에러
			case Constants.NETWORK_ERROR:
				isPicture = true;
				mCircle.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "네트워크 에러!! WIFI, 3G, LTE 상태를 확인해주세요", Toast.LENGTH_SHORT).show();
				break;
				
			//얼굴 페이스 가이드 제거
			case FACE_GUIDE:
				mFaceGuide.setVisibility(View.GONE);
				mFaceLine.setVisibility(View.VISIBLE);
				break;
			case Constants.NETWORK_CATEGORY_AD_OK:
				//디테일 팝업으로 주는 광고 셋팅
				detailAdSetting();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Handles the bottom buttons at the touch level and swaps their pressed and normal
	 * backgrounds. Gallery, previous image and merge act on DOWN; camera acts on UP.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		//갤러리
		case R.id.bt_bottom_1:
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				findViewById(R.id.bt_bottom_1).setBackgroundResource(R.drawable.bottom_press);
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType(android.provider.MediaStore.Images.Media.CONTENT_TYPE);
				startActivityForResult(intent, REQUEST_CODE_GALLERY);
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				findViewById(R.id.bt_bottom_1).setBackgroundResource(R.drawable.bottom_normal);
			}	
			break;
			
		//카메라
		case R.id.bt_bottom_2:
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				findViewById(R.id.bt_bottom_2).setBackgroundResource(R.drawable.bottom_press);
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				findViewById(R.id.bt_bottom_2).setBackgroundResource(R.drawable.bottom_normal);
				Intent cameraIntent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
				File camera = checkDir();
				if(camera == null) break;
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Util.shareUri(this, camera));
				startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);
			}
			
			break;
			
		//이전사진
		case R.id.bt_bottom_3:
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				findViewById(R.id.bt_bottom_3).setBackgroundResource(R.drawable.bottom_press);
				setPrevImage();
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				findViewById(R.id.bt_bottom_3).setBackgroundResource(R.drawable.bottom_normal);
			}
			break;
			
		case R.id.bt_bottom_4:
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				findViewById(R.id.bt_bottom_4).setBackgroundResource(R.drawable.bottom_press);
				
				// Returns true only when there is no picture. Every other path returns false.
				if(mMyPic == null){
					Toast.makeText(getApplicationContext(), "이미지를 선택해 주세요!", Toast.LENGTH_SHORT).show();
					return true;
				}
				mFaceImgLayout.setDrawingCacheEnabled(true);
				sendMerge();
				mFaceImgLayout.setDrawingCacheEnabled(false);
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				findViewById(R.id.bt_bottom_4).setBackgroundResource(R.drawable.bottom_normal);
			}
			break;
			
		case R.id.detail_ad_btn:
			break;
		}
		return false;
	}
}
