/*
 * Lets the user pick a photo from the gallery or camera, keep it as one JPEG on external storage,
 * rotate it, crop it to the current effect's shape and upload it to be merged with that effect.
 * The working file at FILE_PATH and the bitmap mMyPic are shared by every step: each gallery or
 * camera result is decoded, scaled so its longest side is at most 500 pixels, and written back to
 * FILE_PATH. The merge button opens a crop activity. Its result is copied over FILE_PATH, and five
 * seconds later message 2008 on mHandler calls mergeStart. The upload's NETWORK_OK reply builds
 * MERGE_FILE_URL and downloads the result into mDetailFullImg, and tapping that image opens the
 * full view.
 */
package kr.co.welsafen.mergemasterv2;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import kr.co.welsafen.mergemasterv2.common.DownLoadImageDetail;
import kr.co.welsafen.mergemasterv2.common.StaticData;
import kr.co.welsafen.mergemasterv2.common.Util;
import kr.co.welsafen.mergemasterv2.net.MergeUpload;
import kr.co.welsafen.mergemasterv2.net.parser.CategoryAdCountPlus;
import kr.co.welsafen.mergemasterv2.net.parser.CategoryAdParser;
import kr.co.welsafen.mergemasterv2.net.parser.EffectFavoriteCountPlus;
import kr.co.welsafen.mergemasterv2.net.parser.EffectMergeCountPlus;
import kr.co.welsafen.mergemasterv2.net.parser.PointChange;

public class AtMergeFrameDetail extends Activity implements
		View.OnClickListener, View.OnTouchListener {

	private AusPref mPref;

	private ImageView mEffect_thumbs;
	private ImageView mMyImg;
	private ImageView mDetailFullImg;

	private ProgressBar mCircle;
	private Button mLeftRotate, mRightRotate;

	/**
	 * File name of the current effect image from preferences; it locates the thumbnail under
	 * newthum/ and, with ".jpg" removed, becomes pic_num in the upload.
	 */
	private String mImgName;
	/**
	 * Set by checkDir to the absolute path of camera_picture.jpg; the camera output, rotation,
	 * crop copy and upload all use this single file.
	 */
	private String FILE_PATH = "";
	private String MERGE_FILE_URL = "";

	/**
	 * True once a user picture is in mMyPic and FILE_PATH; rotate requires it, and it is reset to
	 * false when a crop finishes and when a merge starts.
	 */
	private boolean isPicture = false;

	/**
	 * Current picture, replaced by each decode, rotation and scaling; the merge button refuses to
	 * start while it is null, and onDestroy recycles it.
	 */
	private Bitmap mMyPic;

	/**
	 * Request codes that onActivityResult uses to tell gallery, camera and crop results apart.
	 */
	final int REQUEST_CODE_GALLERY = 1000;
	final int REQUEST_CODE_CAMERA = 1001;
	final int REQUEST_CODE_CROP = 1002;

	/**
	 * Category of the current effect, matched against the category ad list in detailAdSetting.
	 */
	private int mMCate;

	private AdControll mAdControl;

	private int mRandom = 10;

	private int mButtonCount = 0;
	private ProgressBar mImageDownProgressbar;
	private DownLoadImageDetail mDownLoadDetailImg;

	private void setPrevImage() {
		File prevFile = new File(FILE_PATH);
		if (prevFile.isFile() && prevFile.length() > 0) {
			mMyPic = BitmapFactory.decodeFile(FILE_PATH);
			mMyImg.setImageBitmap(mMyPic);

			isPicture = true;
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_merge_frame_detail);

		mRandom = (int) (Math.random() * Constants.AD_RANDOM) + 1;

		mPref = new AusPref(getApplicationContext());

		mImgName = mPref.getCurrentImg();
		mMCate = mPref.getCurrentImgMcate();

		// finish() does not return from onCreate, so the ad setup below still runs even when views
		// were never bound.
		if (mImgName == null || mImgName.equals("")) {
			Toast.makeText(getApplicationContext(), "데이터 에러!! CODE:900",
					Toast.LENGTH_SHORT).show();
			finish();
		} else {
			checkDir();
			init();
		}

		mAdControl = new AdControll(this, 0);

		// The category ad list is fetched once per process. When it is already loaded, posting
		// NETWORK_CATEGORY_AD_OK sends it through the same path as a fresh parse.
		if (!StaticData.mCategoryAdResult) {
			new CategoryAdParser(mHandler);
		} else {
			mHandler.sendEmptyMessage(Constants.NETWORK_CATEGORY_AD_OK);
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Finds the first category ad whose m_cate equals mMCate and shows its button with the ad's
	 * title; if no ad matches, the button keeps its layout state. Only ads of type 1000 react to a
	 * click: they report the click with the ad's number and open its URL in another app.
	 */
	private void detailAdSetting() {
		for (int i = 0; i < StaticData.mCategoryAd.size(); i++) {
			if (StaticData.mCategoryAd.get(i).getM_cate() == mMCate) {
				findViewById(R.id.detail_ad_btn).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.detail_ad_text)).setText(
						StaticData.mCategoryAd.get(i).getTitle());

				// The anonymous listener needs final copies; at click time it reads the list again
				// by this index.
				final int thisNum = i;
				final int typeNum = StaticData.mCategoryAd.get(i).getAdType();
				findViewById(R.id.detail_ad_btn).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (typeNum == 1000) {
									HashMap<String, Object> params = new HashMap<String, Object>();
									params.put("no",
											StaticData.mCategoryAd.get(thisNum)
													.getNo());
									new CategoryAdCountPlus(params);

									Intent intent = new Intent(Intent.ACTION_VIEW,
											Uri.parse(StaticData
													.mCategoryAd.get(thisNum)
													.getUrl()));
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
								}
							}
						});
				// Stops at the first match, so only one ad is ever bound.
				break;
			}
		}
	}

	/**
	 * Receives the upload result, the category ad signal and the delayed merge start, all handled
	 * on the main thread.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {

			switch (msg.what) {
            case Constants.NETWORK_OK: // merge upload finished
                mCircle.setVisibility(View.GONE);

                if (msg.obj != null) {
                    // Only the segment after the first "/" is kept: a reply of "dir/abc.jpg" gives
                    // HOST + "MergeEffect/tempUpload/abc.jpg".
                    final String[] fileNames = msg.obj.toString().split("/");
                    MERGE_FILE_URL = ConstantsServer.HOST + "MergeEffect/tempUpload/" + fileNames[1];

                    // Loads the merged result from MERGE_FILE_URL into mDetailFullImg, with the
                    // download progress bar.
                    mDownLoadDetailImg = new DownLoadImageDetail("");
                    mDownLoadDetailImg.downLoad(mHandler, mDetailFullImg,
                            (ProgressBar) findViewById(R.id.detail_img_down_progress),
                            mImageDownProgressbar,
                            MERGE_FILE_URL, true, true);

                    Toast.makeText(getApplicationContext(), "합성된 이미지를 터치해주세요!!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "에러!!! 사진주소 없음!!!", Toast.LENGTH_SHORT).show();
                }
                break;

            case Constants.NETWORK_ERROR: // merge upload failed
                mCircle.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(),
                        "네트워크 에러!! WIFI, 3G, LTE 상태를 확인해주세요",
                        Toast.LENGTH_SHORT).show();
                break;
            case Constants.NETWORK_CATEGORY_AD_OK: // category ads ready
                detailAdSetting();
                break;
            // Posted with a five-second delay after a crop result arrives.
            case 2008: // start merge upload
                mergeStart();
                break;
            default:
                break;
            }

			super.handleMessage(msg);
		}

	};

	/**
	 * Creates the camera directory if needed, creates camera_picture.jpg with zero bytes only if
	 * it does not exist yet (so an earlier picture survives), and points FILE_PATH at it. Any
	 * exception returns null: onCreate ignores the return value, and the camera buttons then skip
	 * launching the camera.
	 */
	private File checkDir() {
		FileOutputStream fos;
		try {
			final String root = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/welsafen/.nomedia/merge/camera/";
			// FILE_PATH holds the directory path until the file step succeeds, so an exception
			// leaves it there.
			FILE_PATH = root;

			final File newPath = new File(root);

			if (!newPath.isDirectory()) {
				newPath.mkdirs();
			}

			final File file = new File(root, "camera_picture.jpg");
			if (!file.isFile()) {
				fos = new FileOutputStream(file);
				fos.write("".getBytes());

				fos.close();
			}

			FILE_PATH = file.getAbsolutePath();

			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Binds the views and click listeners, then shows the effect thumbnail newthum/<mImgName>. It
	 * does so only when storage is mounted, the file is non-empty and it decodes to a bitmap wider
	 * than 1 pixel; otherwise the layout's image stays.
	 */
	private void init() {
		mEffect_thumbs = (ImageView) findViewById(R.id.effect_thumbs);
		mMyImg = (ImageView) findViewById(R.id.mypicture);
		mDetailFullImg = (ImageView) findViewById(R.id.detail_full_img);
		mLeftRotate = (Button) findViewById(R.id.rotate_left);
		mRightRotate = (Button) findViewById(R.id.rotate_right);
		mCircle = (ProgressBar) findViewById(R.id.detail_circle_progress);
		mImageDownProgressbar = (ProgressBar) findViewById(R.id.detail_img_down_progress);

		findViewById(R.id.menu_btn).setOnClickListener(this);
		findViewById(R.id.detail_backgroud).setOnClickListener(this);
		findViewById(R.id.bt_bottom_1).setOnClickListener(this);
		findViewById(R.id.bt_bottom_2).setOnClickListener(this);
		findViewById(R.id.bt_bottom_3).setOnClickListener(this);
		mLeftRotate.setOnClickListener(this);
		mRightRotate.setOnClickListener(this);
		mDetailFullImg.setOnClickListener(this);
		findViewById(R.id.merge_effect_up).setOnClickListener(this);

		String storageState = Environment.getExternalStorageState();
		String effectThumbRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + "/welsafen/.nomedia/merge/newthum/";
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			File f = new File(effectThumbRoot + mImgName);
			if (f.isFile() && f.length() > 0) {
				Bitmap b = BitmapFactory.decodeFile(effectThumbRoot + mImgName);
				if (b != null && b.getWidth() > 1) {
					mEffect_thumbs.setImageBitmap(b);
				}
			}
		}
	}

	/**
	 * Decodes the picture again from FILE_PATH rather than using mMyPic, turns it 90 degrees,
	 * shows it and writes it back, so the file stays the source for crop and upload. Nothing
	 * happens without a picture; exceptions are swallowed.
	 */
	private void rotate(final boolean isLeft) {
		File target = new File(FILE_PATH);
		if (target.isFile() && isPicture) {
			try {
				mMyPic = BitmapFactory.decodeFile(FILE_PATH);

				if (isLeft) {
					imgRotate(-90);
				} else {
					imgRotate(90);
				}
				mMyImg.setImageBitmap(mMyPic);
				bitmapToFile();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Rotation about the origin through a Matrix with filtering; a 90-degree turn of a 400x300
	 * bitmap yields 300x400.
	 */
	private void imgRotate(final int degress) {
		final int width = mMyPic.getWidth();
		final int height = mMyPic.getHeight();
		final Matrix matrix = new Matrix();

		matrix.postRotate(degress);
		mMyPic = Bitmap.createBitmap(mMyPic, 0, 0, width, height, matrix, true);
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// 결과가 없다면
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case REQUEST_CODE_GALLERY: {
			if (data == null) {
				return;
			}

			final Uri imgUri = data.getData();

			// A null cursor means the picking app's URI cannot be queried, so the user is told to
			// use the default gallery.
			final Cursor c = getContentResolver().query(
					Uri.parse(imgUri.toString()), null, null, null, null);

			if (c == null) {
				Toast.makeText(getApplicationContext(), "기본 갤러리를 이용해주세요",
						Toast.LENGTH_SHORT).show();
				return;
			}

			final String path = Util.firstFilePath(c);
			// Keeps the previous bitmap so that a failed decode below can restore it.
			final Bitmap before = mMyPic;

			// Images over 2,000,000 pixels are decoded at inSampleSize 4, a quarter of each side:
			// 4000x3000 becomes 1000x750.
			if (isImage2mPixelOver(path)) {
				final BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 4;

				mMyPic = BitmapFactory.decodeFile(path, options);
			} else {
				mMyPic = BitmapFactory.decodeFile(path);
			}
			// No file path or no picture in it (a document or cloud item): the picture stays as it was.
			if (mMyPic == null) {
				mMyPic = before;
				Toast.makeText(getApplicationContext(), "기본 갤러리를 이용해주세요",
						Toast.LENGTH_SHORT).show();
				return;
			}

			// Caps the longest side at 500 and overwrites FILE_PATH, so rotation and crop work on
			// this smaller copy.
			resizeBitmapImage(500);
			bitmapToFile();

			isPicture = true;
			mMyImg.setImageBitmap(mMyPic);

			break;
		}

		case REQUEST_CODE_CAMERA: {
			// The camera wrote straight to FILE_PATH through EXTRA_OUTPUT in onClick, so the file
			// is decoded in the same way as a gallery pick.
			if (isImage2mPixelOver(FILE_PATH)) {
				final BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 4;

				mMyPic = BitmapFactory.decodeFile(FILE_PATH, options);
			} else {
				mMyPic = BitmapFactory.decodeFile(FILE_PATH);
			}

			resizeBitmapImage(500);
			bitmapToFile();

			isPicture = true;
			mMyImg.setImageBitmap(mMyPic);

			isPicture = true;

			break;
		}

		case REQUEST_CODE_CROP:
			// The crop app wrote into the MediaStore row created in cropStart; its file path mPath
			// is copied over FILE_PATH, and then the temporary file is deleted.
			Util.fileCopy(mPath, FILE_PATH);

			try {
				new File(mPath).delete();
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "error Code : 770",
						Toast.LENGTH_SHORT).show();
			}

			// Blocks rotation, shows the spinner and hides the old result until message 2008
			// starts the upload five seconds later.
			isPicture = false;
			mCircle.setVisibility(View.VISIBLE);
			mDetailFullImg.setVisibility(View.GONE);

			mHandler.sendEmptyMessageDelayed(2008, 5000);

			break;

		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * File path of the MediaStore row that cropStart made as the crop output; it is null if that
	 * lookup failed.
	 */
	String mPath;

	/**
	 * Shares FILE_PATH through Util.shareUri and inserts a private MediaStore image row as the
	 * crop output. It asks for a crop whose aspect and output size equal the effect's stored width
	 * and height: 600 by 800 gives a 3:4 crop saved at 600x800.
	 */
	private void cropStart() {
		Uri targetUri = Util.shareUri(this, new File(FILE_PATH));

		ContentValues values = new ContentValues();

		values.put(MediaStore.MediaColumns.TITLE, "User_t_Image");
		values.put(MediaStore.Images.Media.BUCKET_ID, "User-T");
		values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
				"image_t");
		values.put(MediaStore.Images.Media.IS_PRIVATE, 1);

		final String sImageNormalUri = getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values).toString();

		final Intent intent = new Intent("com.android.camera.action.CROP");


		// From Android N on, the crop app needs a read grant on the content URI.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}

		intent.setDataAndType(targetUri, "image/*");
		
		intent.putExtra("crop", true);
		intent.putExtra("return-data", false);

		int w = mPref.getCurrentImgWdith();
		int h = mPref.getCurrentImgHeight();

		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG);
		intent.putExtra("scale", true);

		intent.putExtra("aspectX", w);
		intent.putExtra("aspectY", h);

		intent.putExtra("outputX", w);
		intent.putExtra("outputY", h);
		intent.putExtra("output", Uri.parse(sImageNormalUri));
		intent.putExtra("noFaceDetection", true);

		// The output row is resolved to a file path before launching, so that the crop result
		// handler can copy it.
		mPath = getRealImagePath(Uri.parse(sImageNormalUri));

		startActivityForResult(intent, REQUEST_CODE_CROP);
	}

	/**
	 * Reads the DATA column of the first row for the URI; any exception (no cursor, no such
	 * column, no row) returns null. managedQuery leaves the cursor's lifetime to the activity.
	 */
	public String getRealImagePath(final Uri uriWithContentScheme) {
		String result;
		try {
			final String[] filePathColumn = { MediaStore.MediaColumns.DATA };
			final Cursor cursor = managedQuery(uriWithContentScheme,
					filePathColumn, null, null, null);
			final int columnIndex = cursor
					.getColumnIndexOrThrow(filePathColumn[0]);
			cursor.moveToFirst();
			result = cursor.getString(columnIndex);
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	/**
	 * Overwrites FILE_PATH with mMyPic as a quality-100 JPEG; exceptions are swallowed, so on
	 * failure the file keeps its earlier content.
	 */
	private void bitmapToFile() {
		try {
			final FileOutputStream out = new FileOutputStream(FILE_PATH);

			mMyPic.compress(Bitmap.CompressFormat.JPEG, 100, out);

			out.close();
		} catch (Exception e) {
			e.getStackTrace();
		}
	}

	/**
	 * Decodes the bounds only, without allocating pixels, and compares width times height with
	 * 2,000,000. An unreadable file reports -1 for both, so the product is 1 and the result is
	 * false.
	 */
	private boolean isImage2mPixelOver(final String path) {
		final int[] bigSize = { 0, 0 };

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(path, options);

		bigSize[0] = options.outWidth;
		bigSize[1] = options.outHeight;

		return ((bigSize[0] * bigSize[1]) > 2000000);
	}

	/**
	 * Scales mMyPic so its longest side is at most nWidth while keeping its ratio: 1000x750
	 * becomes 500x375, 750x1000 becomes 375x500, 800x800 becomes 500x500, and 300x200 is left as
	 * it is.
	 */
	public void resizeBitmapImage(int nWidth) {
		int nHeight;

		final int w = mMyPic.getWidth();
		final int h = mMyPic.getHeight();

		if (w > h) {
			if (nWidth < w) {
				nHeight = (int) (h * ((float) nWidth / w));
			} else {
				nWidth = w;
				nHeight = h;
			}
		} else {
			if (nWidth < h) {
				nHeight = nWidth;
				nWidth = (int) (w * ((float) nWidth / h));

			} else {
				nWidth = w;
				nHeight = h;
			}
		}

		mMyPic = Bitmap.createScaledBitmap(mMyPic, nWidth, nHeight, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAdControl.reStart();
	}

	@Override
	protected void onDestroy() {

		// The ImageView is cleared before the bitmap is recycled, so it never draws a recycled
		// bitmap.
		if (mMyImg != null) {
			mMyImg.setImageBitmap(null);
		}

		if (mMyPic != null) {
			mMyPic.recycle();
		}
		mMyPic = null;

		if (mAdControl != null) {
			mAdControl.destory();
		}

		System.gc();

		super.onDestroy();
	}

	private void sendMerge() {
		cropStart();
	}

	/**
	 * Uploads FILE_PATH with pic_num set to the effect name minus ".jpg" ("123.jpg" becomes
	 * "123"); the reply arrives at mHandler as NETWORK_OK or NETWORK_ERROR. It also reports the
	 * merge with the effect's number and category. PointChange is sent only when getPpomID is
	 * non-empty.
	 */
	private void mergeStart() {
		isPicture = false;

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pic_num", mImgName.replace(".jpg", ""));
		params.put("p_img", FILE_PATH);
		new MergeUpload(mHandler, params);

		Map<String, Object> params2 = new HashMap<String, Object>();
		params2.put("no", mPref.getCurrentImgNo());
		params2.put("mcate", mPref.getCurrentImgMcate());
		new EffectMergeCountPlus(params2);

		if (!mPref.getPpomID().equals("")) {
			new PointChange(mPref.getPpomID(), 5001);
		}
	}

	private void clickStart(final int mType) {
		closeOptionsMenu();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_btn:
		case R.id.detail_backgroud:
			openOptionsMenu();
			break;
		case R.id.rotate_left:
			rotate(true);
			break;
		case R.id.rotate_right:
			rotate(false);
			break;
		// MERGE_FILE_URL stays empty until a NETWORK_OK message arrives.
		case R.id.detail_full_img:
			Intent goFull = new Intent(this, AtMergeDetailFull.class);
			goFull.putExtra("fileUrl", MERGE_FILE_URL);
			goFull.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(goFull);
			break;
		case R.id.bt_bottom_1:
			Intent intent1 = new Intent(Intent.ACTION_PICK);
			intent1.setType(android.provider.MediaStore.Images.Media.CONTENT_TYPE);
			startActivityForResult(intent1, REQUEST_CODE_GALLERY);
			break;
		case R.id.bt_bottom_2:
			Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

			// checkDir makes sure the target file exists and resets FILE_PATH before its share URI
			// is passed to the camera as the output.
			final File camera = checkDir();
			if (camera == null) {
				break;
			}
			intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Util.shareUri(this, camera));
			startActivityForResult(intent, REQUEST_CODE_CAMERA);
			break;
		case R.id.bt_bottom_3:
			// A merge needs a picture; the old result is hidden and the crop starts, and the crop
			// result leads on to the upload.
			if (mMyPic == null) {
				Toast.makeText(getApplicationContext(), "이미지를 선택해 주세요!", Toast.LENGTH_SHORT).show();
				return;
			}
			mDetailFullImg.setVisibility(View.GONE);
			sendMerge();
			break;
		case R.id.merge_effect_up:
		    HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("no", mPref.getCurrentImgNo());

		    // An effect can be recommended once per effect number, as recorded in preferences;
		    // later taps only show a toast.
		    if(!mPref.getEffectUp(mPref.getCurrentImgNo())){
                mPref.insertEffectUp(mPref.getCurrentImgNo(), true);
		        new EffectFavoriteCountPlus(params);
                Toast.makeText(getApplicationContext(), "효과를 추천 하셨습니다.", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(getApplicationContext(), "이미 효과를 추천 하셨습니다.", Toast.LENGTH_SHORT).show();
            }
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId())

		{
		case R.id.bt_bottom_1:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				findViewById(R.id.bt_bottom_1).setBackgroundResource(R.drawable.bottom_press);

				Intent intent1 = new Intent(Intent.ACTION_PICK);
				intent1.setType(android.provider.MediaStore.Images.Media.CONTENT_TYPE);
				startActivityForResult(intent1, REQUEST_CODE_GALLERY);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				findViewById(R.id.bt_bottom_1).setBackgroundResource(R.drawable.bottom_normal);
			}
			break;
		case R.id.bt_bottom_2:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				findViewById(R.id.bt_bottom_2).setBackgroundResource(R.drawable.bottom_press);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				findViewById(R.id.bt_bottom_2).setBackgroundResource(R.drawable.bottom_normal);
				Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				final File camera = checkDir();
				if (camera == null) {
					break;
				}
				intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Util.shareUri(this, camera));
				startActivityForResult(intent, REQUEST_CODE_CAMERA);
			}
			break;
		case R.id.bt_bottom_3:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				findViewById(R.id.bt_bottom_3).setBackgroundResource(R.drawable.bottom_press);

				if (mMyPic == null) {
					Toast.makeText(getApplicationContext(), "이미지를 선택해 주세요!", Toast.LENGTH_SHORT).show();
					return true;
				}

				mDetailFullImg.setVisibility(View.GONE);

				sendMerge();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				findViewById(R.id.bt_bottom_3).setBackgroundResource(R.drawable.bottom_normal);
			}
			break;
		}

		return true;
	}

}
