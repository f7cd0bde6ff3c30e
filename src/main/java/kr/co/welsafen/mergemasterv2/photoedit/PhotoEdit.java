/*
 * A photo-merge editor screen: a face photo loaded from a cache file sits under eight overlay
 * layers of custom image views, and a horizontal thumbnail gallery picks the drawable shown on the
 * active overlay layer. A category button sets currentList, swaps the adapter's thumbnail array,
 * moves focus to the matching layer and restores that category's remembered position; the
 * gallery's selection listener then draws the matching large drawable into focusView. Zoom, rotate
 * and mirror buttons act on whichever layer holds focus, while the photo rotate buttons always act
 * on the face layer. Done and save flatten the layer container's drawing cache into a JPEG; done
 * then opens the crop or login screen, and save also copies the JPEG under a timestamped name and
 * requests a media scan.
 */
package kr.co.welsafen.mergemasterv2.photoedit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kr.co.welsafen.mergemasterv2.R;
import kr.co.welsafen.mergemasterv2.common.AdControll;
import kr.co.welsafen.mergemasterv2.common.AusPref;
import kr.co.welsafen.mergemasterv2.common.Util;
import kr.co.welsafen.mergemasterv2.ppom.PpomCrop;
import kr.co.welsafen.mergemasterv2.ppom.PpomLogin;

public class PhotoEdit extends Activity implements View.OnClickListener {
	/**
	 * Layer view ids. setFocusView walks this whole array and casts each view to MyImageView, so
	 * every id here must be a MyImageView in the layout.
	 */
	private int[] myImageView_List = { R.id.iv_face, R.id.iv_hair,
			R.id.iv_nosehair, R.id.iv_libs, R.id.iv_eyes, R.id.iv_nose,
			R.id.iv_sticker, R.id.iv_galsses, R.id.iv_dress,

	};
	/**
	 * Each thumbnail array (_m) fills the gallery, and the selection listener uses the same
	 * gallery position to index the _Big array of that category. So item i must match in both
	 * arrays, and the _Big array must be at least as long as its thumbnail array. Index 0 is an
	 * empty drawable, so choosing position 0 clears the layer.
	 */
	private int[] hair_List = { R.drawable.empty_m, R.drawable.aa_hair_01_m,
			R.drawable.aa_hair_02_m, R.drawable.aa_hair_03_m,
			R.drawable.aa_hair_04_m, R.drawable.aa_hair_05_m,
			R.drawable.aa_hair_06_m, R.drawable.aa_hair_07_m,
			R.drawable.aa_hair_08_m, R.drawable.aa_hair_09_m,
			R.drawable.aa_hair_10_m, R.drawable.aa_hair_11_m,
			R.drawable.aa_hair_12_m };

	private int[] hair_List_Big = { R.drawable.empty, R.drawable.aa_hair_01,
			R.drawable.aa_hair_02, R.drawable.aa_hair_03,
			R.drawable.aa_hair_04, R.drawable.aa_hair_05,
			R.drawable.aa_hair_06, R.drawable.aa_hair_07,
			R.drawable.aa_hair_08, R.drawable.aa_hair_09,
			R.drawable.aa_hair_10, R.drawable.aa_hair_11,
			R.drawable.aa_hair_12, };

	private int[] nosehair_List = { R.drawable.empty_m,
			R.drawable.aa_nose_hair_01_m, R.drawable.aa_nose_hair_02_m,
			R.drawable.aa_nose_hair_03_m, R.drawable.aa_nose_hair_04_m,
			R.drawable.aa_nose_hair_05_m, R.drawable.aa_nose_hair_06_m,
			R.drawable.aa_nose_hair_06_m, };
	private int[] nosehair_List_Big = { R.drawable.empty,
			R.drawable.aa_nose_hair_01, R.drawable.aa_nose_hair_02,
			R.drawable.aa_nose_hair_03, R.drawable.aa_nose_hair_04,
			R.drawable.aa_nose_hair_05, R.drawable.aa_nose_hair_06,
			R.drawable.aa_nose_hair_07 };

	private int[] libs_List = { R.drawable.empty, R.drawable.aa_libs_01_m,
			R.drawable.aa_libs_02_m, R.drawable.aa_libs_03_m,
			R.drawable.aa_libs_04_m, R.drawable.aa_libs_05_m,
			R.drawable.aa_libs_06_m, };

	private int[] libs_List_Big = { R.drawable.empty, R.drawable.aa_libs_01,
			R.drawable.aa_libs_02, R.drawable.aa_libs_03,
			R.drawable.aa_libs_04, R.drawable.aa_libs_05,
			R.drawable.aa_libs_06, };
	private int[] eyes_List = { R.drawable.empty, R.drawable.aa_eyes_01_m,
			R.drawable.aa_eyes_02_m, R.drawable.aa_eyes_03_m,
			R.drawable.aa_eyes_04_m, R.drawable.aa_eyes_05_m,
			R.drawable.aa_eyes_06_m, R.drawable.aa_eyes_07_m,
			R.drawable.aa_eyes_08_m, R.drawable.aa_eyes_09_m, };

	private int[] eyes_List_Big = { R.drawable.empty, R.drawable.aa_eyes_01,
			R.drawable.aa_eyes_02, R.drawable.aa_eyes_03,
			R.drawable.aa_eyes_04, R.drawable.aa_eyes_05,
			R.drawable.aa_eyes_06, R.drawable.aa_eyes_07,
			R.drawable.aa_eyes_08, R.drawable.aa_eyes_09, };

	private int[] nose_List = { R.drawable.empty, R.drawable.aa_nose_01_m,
			R.drawable.aa_nose_02_m, R.drawable.aa_nose_03_m, };

	private int[] nose_List_Big = { R.drawable.empty, R.drawable.aa_nose_01,
			R.drawable.aa_nose_02, R.drawable.aa_nose_03, };

	private int[] sticker_List = { R.drawable.empty, R.drawable.aa_sticker_01_m,
			R.drawable.aa_sticker_02_m, R.drawable.aa_sticker_03_m,
			R.drawable.aa_sticker_04_m, R.drawable.aa_sticker_05_m,
			R.drawable.aa_sticker_06_m, };

	private int[] sticker_List_Big = { R.drawable.empty,
			R.drawable.aa_sticker_01, R.drawable.aa_sticker_02,
			R.drawable.aa_sticker_03, R.drawable.aa_sticker_04,
			R.drawable.aa_sticker_05, R.drawable.aa_sticker_06, };

	private int[] glasses_List = { R.drawable.empty, R.drawable.aa_glasses_01_m,
			R.drawable.aa_glasses_02_m, R.drawable.aa_glasses_03_m,
			R.drawable.aa_glasses_04_m, R.drawable.aa_glasses_05_m,
			R.drawable.aa_glasses_06_m, R.drawable.aa_glasses_07_m,
			R.drawable.aa_glasses_08_m, R.drawable.aa_glasses_09_m,
			R.drawable.aa_glasses_10_m, };

	private int[] glasses_List_Big = { R.drawable.empty,
			R.drawable.aa_glasses_01, R.drawable.aa_glasses_02,
			R.drawable.aa_glasses_03, R.drawable.aa_glasses_04,

			R.drawable.aa_glasses_05, R.drawable.aa_glasses_06,
			R.drawable.aa_glasses_07, R.drawable.aa_glasses_08,
			R.drawable.aa_glasses_09, R.drawable.aa_glasses_10, };

	private int[] dress_List = { R.drawable.empty, R.drawable.aa_dress_01_m,
			R.drawable.aa_dress_02_m, R.drawable.aa_dress_03_m,
			R.drawable.aa_dress_04_m, R.drawable.aa_dress_05_m,
			R.drawable.aa_dress_06_m, R.drawable.aa_dress_07_m,
			R.drawable.aa_dress_08_m, R.drawable.aa_dress_09_m,
			R.drawable.aa_dress_10_m, };

	private int[] dress_List_Big = { R.drawable.empty, R.drawable.aa_dress_01,
			R.drawable.aa_dress_02, R.drawable.aa_dress_03,
			R.drawable.aa_dress_04, R.drawable.aa_dress_05,
			R.drawable.aa_dress_06, R.drawable.aa_dress_07,
			R.drawable.aa_dress_08, R.drawable.aa_dress_09,
			R.drawable.aa_dress_10, };

	/**
	 * Last gallery position chosen per category. The selection listener writes these, and the
	 * category buttons pass them back to setSelection. All start at 0, the empty item.
	 */
	int curHair, curNoseHair, curLibs, curEyes, curNose, curSticker,
			curGlasses, curDress;
	Gallery gallery;
	ImageButton mZoomP, mZoomM, mLeft, mRight, mSymmetry, mHair, mNoseHair,
			mLibs, mEyes, mNose, mSticker, mGlasses, mDress, mDone, mSave;
	/**
	 * Layer that the zoom, rotate and mirror buttons and the gallery listener draw into; only
	 * setFocusView assigns it.
	 */
	MyImageView focusView;
	/**
	 * Face photo decoded from the detail cache file. It stays null when that file is absent, and
	 * imgRotate then throws, which rotate swallows.
	 */
	private Bitmap mFullImg;
	private Bitmap bitmap;

	int Degree = 0;
	// Image Gallery View 어답터
	ImageAdapter adapter = null;

	private AusPref mPref;
	private FrameLayout mCapture;
	// 광고 관련
	AdControll mAdControll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_edit);
		mPref = new AusPref(this);
		init();
		// The face layer must hold focus before getImageBitmap runs, because that method draws the
		// loaded photo into focusView. Focus then moves to the hair layer to match the initial
		// gallery category, code 1.
		setFocusView(R.id.iv_face, true);
		getImageBitmap();
		 // 썸네일 레이아웃 시작
		gellery_Init(1);
		setFocusView(R.id.iv_hair, true);
		mAdControll = new AdControll(this, 0);
	}

	/**
	 * Layout에 대한 초기화작업들입니다.
	 */
	private void init() {
		mCapture = (FrameLayout) findViewById(R.id.rl_container);

		mZoomP = (ImageButton) findViewById(R.id.zoom_plusbtn);
		mZoomM = (ImageButton) findViewById(R.id.zoom_minusbtn);

		mZoomP.setOnClickListener(this);
		mZoomM.setOnClickListener(this);

		mLeft = (ImageButton) findViewById(R.id.rotate_leftbtn);
		mRight = (ImageButton) findViewById(R.id.rotate_rightbtn);
		mLeft.setOnClickListener(this);
		mRight.setOnClickListener(this);

		mSymmetry = (ImageButton) findViewById(R.id.symmetry_btn);
		mSymmetry.setOnClickListener(this);

		mHair = (ImageButton) findViewById(R.id.hair_btn);

		mNoseHair = (ImageButton) findViewById(R.id.nose_hair_btn);

		mLibs = (ImageButton) findViewById(R.id.libs_btn);

		mEyes = (ImageButton) findViewById(R.id.eyes_btn);

		mNose = (ImageButton) findViewById(R.id.nose_btn);

		mSticker = (ImageButton) findViewById(R.id.sticker_btn);

		mGlasses = (ImageButton) findViewById(R.id.glasses_btn);

		mDress = (ImageButton) findViewById(R.id.dress_btn);

		mDone = (ImageButton) findViewById(R.id.done_btn);

		mSave = (ImageButton) findViewById(R.id.save_btn);

		mHair.setOnClickListener(this);
		mNoseHair.setOnClickListener(this);
		mLibs.setOnClickListener(this);
		mEyes.setOnClickListener(this);
		mNose.setOnClickListener(this);
		mSticker.setOnClickListener(this);
		mGlasses.setOnClickListener(this);
		mDress.setOnClickListener(this);
		mSave.setOnClickListener(this);
		mDone.setOnClickListener(this);

		findViewById(R.id.photo_left).setOnClickListener(this);
		findViewById(R.id.photo_right).setOnClickListener(this);
		gallery = (Gallery) findViewById(R.id.g_style_list);
		// The adapter starts on the hair thumbnails, in line with currentList starting at 1. The
		// listener registered next is what applies each selection to a layer.
		adapter = new ImageAdapter(getApplicationContext(), hair_List);
		gallery.setAdapter(adapter);
		gallery.setOnItemSelectedListener(gellerySelect);

	}

	/**
	 * 카메라 캐시 파일이 없으면 빈 파일을 만들고, 편집용 사진이 있으면 불러와
	 * 현재 포커스된 뷰에 표시합니다.
	 */
	private void getImageBitmap() {
		try {
			// Any failure while creating the camera folder or the empty cache file is only
			// printed, so the photo load below still runs.
			String path = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/welsafen/.nomedia/merge/camera/";
			File cameraDir = new File(path);
			if (!cameraDir.isDirectory()) {
				cameraDir.mkdir();
			}

			File mfile = new File(path, "merge_cache.jpg");

			if (!mfile.isFile()) {
				FileOutputStream bitMapStream = new FileOutputStream(mfile);
				bitMapStream.write(new byte[0]);
				bitMapStream.close();

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The photo is read from the detail folder, not the camera folder prepared above; the
		// doubled slash resolves to the same path. decodeFile returns null for a file it cannot
		// decode, and that null is then passed to the face layer.
		if (new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/welsafen/.nomedia/merge/detail//merge_cache.jpg").isFile()) {
			mFullImg = BitmapFactory.decodeFile(Environment
					.getExternalStorageDirectory().getAbsolutePath()
					+ "/welsafen/.nomedia/merge/detail//merge_cache.jpg");
			focusView.setImageBitmap(mFullImg);
		}

	}

	/**
	 * 선택된 image를 눌렀을 때 Touch이벤트가 발생할 수 있도록 설정
	 * 
	 * @param id
	 * @param isTouchable
	 */
	private void setFocusView(int id, boolean isTouchable) {
		// Every other layer in the list is disabled and made untouchable, so after a call with a
		// listed id exactly one layer is active. With an id outside the list, all layers are
		// disabled and focusView keeps its old value.
		for (int i = 0; i < myImageView_List.length; i++) {
			if (myImageView_List[i] == id) {
				focusView = (MyImageView) findViewById(id);
				focusView.setEnabled(true);
				focusView.setTouchMode(isTouchable);
			} else {
				findViewById(myImageView_List[i]).setEnabled(false);
				((MyImageView) findViewById(myImageView_List[i]))
						.setTouchMode(false);
			}
		}
	}
    /**
     * Image 파일을  좌,우로 Rotate 시킨다
     * @param isLeft - 좌,우 회전 처리.
     */
	private void rotate(boolean isLeft) {
		// Photo rotation always acts on the face layer. Afterwards focus returns to the layer
		// that was focused before, also when no photo was loaded and the exception is swallowed.
		int focused = focusView.getId();
		setFocusView(R.id.iv_face, true);
		try {
			if (isLeft) {
				imgRotate(-90);
			} else {
				imgRotate(90);
			}
			focusView.setImageBitmap(mFullImg);
		} catch (Exception e) {

		}
		setFocusView(focused, true);
	}

	/**
	 * Face Image 의 Rotate작업 처리
	 * 
	 * @param degree
	 */
	private void imgRotate(int degree) {
		// For ±90 degrees the result has swapped dimensions, for example 800x600 becomes 600x800.
		// mFullImg is replaced by the new bitmap, and the caller must show it again.
		int width = mFullImg.getWidth();
		int height = mFullImg.getHeight();

		Matrix matrix = new Matrix();
		matrix.postRotate(degree); // 회전각도

		mFullImg = Bitmap.createBitmap(mFullImg, 0, 0, width, height, matrix,
				true);
	}

	/**
	 * 버튼 클릭 처리
	 */
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.zoom_plusbtn:
			focusView.zoomIn();

			break;
		case R.id.zoom_minusbtn:
			focusView.zoomOut();
			break;
		case R.id.rotate_leftbtn:
			// The cast requires the focused layer's drawable to be a BitmapDrawable. The angle is
			// in degrees, so each press turns the layer one degree, and ratio 1 keeps the scale.
			// Each press rotates the already rotated bitmap, and the bounding box grows: an
			// 800x600 bitmap turned 1 degree comes back at about 810x614.
			bitmap = ((BitmapDrawable) (focusView.mDrawable)).getBitmap();
			bitmap = ImageRotate(bitmap, -1, 1);
			focusView.setImageBitmap(bitmap, true);
			break;
		case R.id.rotate_rightbtn:
			bitmap = ((BitmapDrawable) (focusView.mDrawable)).getBitmap();
			bitmap = ImageRotate(bitmap, 1, 1);
			focusView.setImageBitmap(bitmap, true);
			break;
		case R.id.symmetry_btn:
			// Mirrors left to right only; a second press restores the original orientation.
			bitmap = ((BitmapDrawable) (focusView.mDrawable)).getBitmap();
			bitmap = ImageSymmetry(bitmap, true, false, 1);
			focusView.setImageBitmap(bitmap, true);
			break;
		case R.id.hair_btn:
			// currentList is set before the adapter is swapped because the selection listener
			// reads it to pick the _Big array. focusThumbnailLayer then moves focusView to the
			// matching layer, since the listener draws into focusView. setSelection comes last,
			// with the remembered position.
			currentList = 1;
			gellery_Init(1);
			focusThumbnailLayer(1);
			gallery.setSelection(curHair);
			break;
		case R.id.nose_hair_btn:
			currentList = 2;
			gellery_Init(2);
			focusThumbnailLayer(2);
			gallery.setSelection(curNoseHair);
			break;
		case R.id.libs_btn:
			currentList = 3;
			gellery_Init(3);
			focusThumbnailLayer(3);
			gallery.setSelection(curLibs);
			break;
		case R.id.eyes_btn:
			currentList = 4;
			gellery_Init(4);
			focusThumbnailLayer(4);
			gallery.setSelection(curEyes);
			break;
		case R.id.nose_btn:
			currentList = 5;
			gellery_Init(5);
			focusThumbnailLayer(5);
			gallery.setSelection(curNose);
			break;
		case R.id.sticker_btn:
			currentList = 6;
			gellery_Init(6);
			focusThumbnailLayer(6);
			gallery.setSelection(curSticker);
			break;
		case R.id.glasses_btn:
			currentList = 7;
			gellery_Init(7);
			focusThumbnailLayer(7);
			gallery.setSelection(curGlasses);
			break;
		case R.id.dress_btn:
			currentList = 8;
			gellery_Init(8);
			focusThumbnailLayer(8);
			gallery.setSelection(curDress);
			break;
		case R.id.done_btn:
			// 저장시 로그인 처리를 해주어야 한다.
			if (mPref.getCheckLogin()) {
				mCapture.buildDrawingCache();
				bitmapToFile(
						mCapture.getDrawingCache(),
						new File(Environment.getExternalStorageDirectory()
								.getAbsolutePath()
								+ "/welsafen/.nomedia/merge/detail//merge_cache.jpg"));
				Intent intent = new Intent(this, PpomCrop.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

			} else {
				Intent intent = new Intent(this, PpomLogin.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			break;
		case R.id.save_btn:
			mCapture.buildDrawingCache();
			bitmapToFile(
					mCapture.getDrawingCache(),
					new File(Environment.getExternalStorageDirectory()
							.getAbsolutePath()
							+ "/welsafen/.nomedia/merge/detail//merge_cache.jpg"));
			// The name is auMerge followed by yyyy-MM-dd_HHmmss and .jpg, so it has one-second
			// resolution, and two saves within the same second produce the same name. The copy
			// source is the detail cache written just above.
			SimpleDateFormat dateformat = new SimpleDateFormat(
					"yyyy-MM-dd_HHmmss", Locale.KOREA);
			String filename = dateformat.format(new Date());

			Util.copyFile("/welsafen/.nomedia/merge/detail/merge_cache.jpg",
					"/mergemaster/",
					"auMerge" + filename + ".jpg");
			Util.mediaScanner(getApplicationContext(), "auMerge" + filename +
					".jpg" );
			
			// The toast is shown whether or not the write and copy succeeded, because bitmapToFile
			// only prints its errors.
			Toast.makeText(getApplicationContext(),
					"저장 완료!!(카카오톡에서 전송 가능 합니다)", Toast.LENGTH_SHORT)
					.show();
			break;
		case R.id.photo_left:
			// The photo buttons go through rotate, which turns the face layer whatever layer is
			// focused and then restores focus.
			rotate(true);
			break;
		case R.id.photo_right:
			rotate(false);
			break;
		}
	}

	/**
	 * Rotation and scaling are combined in one matrix and applied in a single createBitmap call
	 * without filtering. Each OutOfMemoryError retry raises ratio by one and starts again from the
	 * original image, until createBitmap succeeds.
	 */
	public Bitmap ImageRotate(Bitmap image, int angle, int ratio) {
		int width = image.getWidth();
		int height = image.getHeight();
		Matrix matrix = new Matrix();
		Bitmap resizedBitmap = null;

		matrix.postRotate(angle);
		try {
			// On OutOfMemoryError this retries with ratio + 1. The ratio scales the whole image
			// down. At ratio 2, an 800x600 bitmap comes back at 400x300.
			if (ratio < 1)
				ratio = 1;
			matrix.postScale(1f / ratio, 1f / ratio);
			resizedBitmap = Bitmap.createBitmap(image, 0, 0, width,
					height, matrix, false);
		} catch (OutOfMemoryError e) {
			resizedBitmap = ImageRotate(image, angle, ratio + 1);
		}
		return resizedBitmap;

	}

	/**
	 * A scale of -1 on x mirrors the image across its vertical axis, and createBitmap maps the
	 * result back into a bitmap of the same size. The ratio fallback on OutOfMemoryError works as
	 * in ImageRotate.
	 */
	public Bitmap ImageSymmetry(Bitmap image, boolean horizontal,
			boolean vertical, int ratio) {
		int width = image.getWidth();
		int height = image.getHeight();
		Matrix matrix = new Matrix();
		Bitmap resizedBitmap = null;
		matrix.setScale(horizontal ? -1 : 1, vertical ? -1 : 1);
		try {
			if (ratio < 1)
				ratio = 1;
			matrix.postScale(1f / ratio, 1f / ratio);
			resizedBitmap = Bitmap.createBitmap(image, 0, 0, width,
					height, matrix, false);
		} catch (OutOfMemoryError e) {
			resizedBitmap = ImageSymmetry(image, horizontal, vertical,
					ratio + 1);
		}
		return resizedBitmap;
	}

	/**
	 * The category code here is shared by onClick, gellery_Init, focusThumbnailLayer and the
	 * selection listener. The codes are 1 hair, 2 nosehair, 3 libs, 4 eyes, 5 nose, 6 sticker, 7
	 * glasses, 8 dress, and all four places must agree.
	 */
	int currentList = 1;

	/**
	 * The Gallery calls this when its selection changes, including after the adapter or selection
	 * is reset by a category button. position indexes the _Big array chosen by currentList; any
	 * code outside 1 to 8 does nothing. focusView must already be the matching layer, or the
	 * drawable lands on the wrong layer.
	 */
	AdapterView.OnItemSelectedListener gellerySelect = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			switch (currentList) {
			case 1:// 머리
				focusView.setImageResource(hair_List_Big[position], true);
				curHair = position;
				break;
			case 2:// 코밑
				focusView.setImageResource(nosehair_List_Big[position], true);
				curNoseHair = position;
				break;
			case 3:// 눈두덩이
				focusView.setImageResource(libs_List_Big[position], true);
				curLibs = position;
				break;
			case 4:// 눈
				focusView.setImageResource(eyes_List_Big[position], true);
				curEyes = position;
				break;
			case 5:// 코
				focusView.setImageResource(nose_List_Big[position], true);
				curNose = position;
				break;
			case 6:// 스티커
				focusView.setImageResource(sticker_List_Big[position], true);
				curSticker = position;
				break;
			case 7:// 안경
				focusView.setImageResource(glasses_List_Big[position], true);
				curGlasses = position;
				break;
			case 8:// 옷
				focusView.setImageResource(dress_List_Big[position], true);
				curDress = position;
				break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	/**
	 * 현재 레이아웃을 파일로 만든다.
	 * 
	 * @param bitmap
	 * @param file
	 */
	private void bitmapToFile(Bitmap bitmap, File file) {
		// createNewFile leaves any existing file in place, but FileOutputStream truncates it, so
		// old content is replaced. The JPEG is written at quality 100. Errors are printed and not
		// rethrown, and the stream is closed in finally even when compress throws.
		OutputStream out = null;
		try {
			file.createNewFile();
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 썸네일 종류에 맞는 이미지 뷰에 포커스를 준다
	 * 
	 * @param thumbNail
	 */
	private int[] focusThumbnailLayer(int thumbNail) {
		// Maps a category code to its layer view; the hair case uses the same layer onCreate
		// focuses. The returned array is always null, and callers ignore it.
		switch (thumbNail) {
		case 1:
			setFocusView(R.id.iv_hair, true);
			break;
		case 2:
			setFocusView(R.id.iv_nosehair, true);
			break;
		case 3:
			setFocusView(R.id.iv_libs, true);
			break;
		case 4:
			setFocusView(R.id.iv_eyes, true);
			break;
		case 5:
			setFocusView(R.id.iv_nose, true);
			break;
		case 6:
			setFocusView(R.id.iv_sticker, true);
			break;
		case 7:
			setFocusView(R.id.iv_galsses, true);
			break;
		case 8:
			setFocusView(R.id.iv_dress, true);
			break;
		}

		return null;
	}

	/**
	 * 갤러리 에니메이션.
	 * 
	 * @param thumbNail
	 */
	void gellery_Init(int thumbNail) {
		// The adapter is reused: its thumbnail array is replaced and then set on the gallery again
		// so the gallery rebuilds its items. Codes outside 1 to 8 keep the previous array. Finally
		// the gallery frame is shown and slides in.
		Animation push_left_in = AnimationUtils.loadAnimation(this,
				R.anim.push_left_in);
		switch (thumbNail) {
		case 1:// 머리
			adapter.setImageIds(hair_List);
			break;
		case 2:// 코밑
			adapter.setImageIds(nosehair_List);
			break;
		case 3:// 눈두덩이
			adapter.setImageIds(libs_List);
			break;
		case 4:// 눈
			adapter.setImageIds(eyes_List);
			break;
		case 5:// 코
			adapter.setImageIds(nose_List);
			break;
		case 6:// 스티커
			adapter.setImageIds(sticker_List);
			break;
		case 7:// 안경
			adapter.setImageIds(glasses_List);
			break;
		case 8:// 옷
			adapter.setImageIds(dress_List);
			break;
		}

		gallery.setAdapter(adapter);
		View v = findViewById(R.id.fl_gallery);
		v.setVisibility(View.VISIBLE);
		v.startAnimation(push_left_in);
	}

	/**
	 * Activity가 destroy될 때 호출
	 */
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
		// Ad resources are released after the Activity teardown; mAdControll is set in onCreate,
		// so it exists here.
		mAdControll.destory();
	}

	/**
	 * 액티비티가 실행될 때 호출
	 */
	protected void onResume() {
		super.onResume();
		// Restarts ads each time the screen returns to the foreground; the null check skips this
		// while the ad controller has not been created.
		if(mAdControll != null){
			mAdControll.reStart();
		}
	}
}
