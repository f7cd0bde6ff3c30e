/*
 * Main menu screen: it starts requests for categories, favorite board images and notices, then
 * fills the screen when results come back through mHandler. Each request is made by creating a
 * parser object that later posts a message code to mHandler. The handler then builds the category
 * rows, the notice flipper, or three flippers holding three favorite images each. The downloaded
 * data is kept in static lists that outlive the activity, so notices already loaded are reused
 * instead of requested again. Taps open other screens, and the gallery button turns a picked image
 * into a cache file before opening the photo editor.
 */
package kr.co.welsafen.mergemasterv2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.co.welsafen.mergemasterv2.common.AdControll;
import kr.co.welsafen.mergemasterv2.common.AusPref;
import kr.co.welsafen.mergemasterv2.common.Constants;
import kr.co.welsafen.mergemasterv2.common.ConstantsServer;
import kr.co.welsafen.mergemasterv2.common.DownLoadImage;
import kr.co.welsafen.mergemasterv2.common.DownLoadImageCache;
import kr.co.welsafen.mergemasterv2.common.StaticData;
import kr.co.welsafen.mergemasterv2.common.Util;
import kr.co.welsafen.mergemasterv2.info.CategoryInfo;
import kr.co.welsafen.mergemasterv2.info.NoticeInfo;
import kr.co.welsafen.mergemasterv2.net.parser.CategoryParser;
import kr.co.welsafen.mergemasterv2.net.parser.NoticeCountPlus;
import kr.co.welsafen.mergemasterv2.net.parser.NoticeParser;
import kr.co.welsafen.mergemasterv2.photoedit.PhotoEdit;
import kr.co.welsafen.mergemasterv2.ppom.AtPpomList;
import kr.co.welsafen.mergemasterv2.ppom.PpomDetail;
import kr.co.welsafen.mergemasterv2.ppom.PpomLogin;
import kr.co.welsafen.mergemasterv2.ppom.PpomPpompy;
import kr.co.welsafen.mergemasterv2.ppom.info.PpomBoardInfo;
import kr.co.welsafen.mergemasterv2.ppom.parser.PpomFavoriteListParser;

public class AtMain extends Activity implements View.OnClickListener, View.OnTouchListener{
	private AusPref mPref;
	private LinearLayout mCategoryRow;
	// **카테고리추가관련
	public static ArrayList<PpomBoardInfo> mMainPpomlist = new ArrayList<PpomBoardInfo>();
	public static ArrayList<CategoryInfo> mCategorylist = new ArrayList<CategoryInfo>();
	public static ArrayList<NoticeInfo> mNoticelist = new ArrayList<NoticeInfo>();
	private DownLoadImage mImageDown;
	private Uri mImageCaptureUri;
	/**
	 * Starts out pointing at the profile image host, but categorySetting replaces it with a
	 * category-host cache for each category that has an image URL.
	 */
	private DownLoadImageCache mDownLoadImageCache = new DownLoadImageCache(
			ConstantsServer.URL_CLUB_HOST + "member/profileimg/");
	/**
	 * True while a favorite-list request is in flight, so favoritePpomCall starts no second one;
	 * every handler message resets it.
	 */
	private boolean mIsThread = false;
	AlertDialog.Builder builder;
	AlertDialog agreementDiag;
	// AD
	private AdControll mAdControll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_main);
		mPref = new AusPref(this);
		mImageDown = new DownLoadImage(ConstantsServer.URL_CLUB_HOST + "boardImage/");
		init();
		// Notices are fetched only when the static list is empty; otherwise the stored list is
		// rendered at once by posting the same success code the parser would send.
		if (mNoticelist.size() <= 0)
			new NoticeParser(mHandler);
		else{
			mHandler.sendEmptyMessage(Constants.NETWORK_NOTICE_OK);
		}

		// 광고
		mAdControll = new AdControll(AtMain.this, 0);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The flag is cleared before the list screen is opened, so the redirect happens only once
		// and not on every later start.
		if(StaticData.mIsPPomList==true){
			StaticData.mIsPPomList = false;
			Intent intent = new Intent(this, AtPpomList.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);						
			return;
		}
	}

	// 초기화
	private void init() {
		mCategoryRow = (LinearLayout) findViewById(R.id.at_main_mid_row);
		findViewById(R.id.bt_at_main_bottom_1).setOnClickListener(this);
		findViewById(R.id.bt_at_main_bottom_2).setOnClickListener(this);
		findViewById(R.id.bt_at_main_bottom_3).setOnClickListener(this);
		findViewById(R.id.bt_at_main_bottom_4).setOnClickListener(this);
		findViewById(R.id.bt_at_main_bottom_5).setOnClickListener(this);
		findViewById(R.id.bt_at_main_bottom_6).setOnClickListener(this);
		categoryCall();
		favoritePpomCall();
	}

	// 즐겨찾기
	private void favoritePpomCall() {
		// After a load error the handler clears the flag and calls this again, so a failed request
		// is retried with no limit.
		if (!mIsThread) {
			if (mMainPpomlist != null) {
				mMainPpomlist.clear();
				mMainPpomlist = new ArrayList<PpomBoardInfo>();
			}
			mIsThread = true;
			// Nine entries are requested, matching the three flippers of three images that
			// favoriteImageSetting fills.
			new PpomFavoriteListParser(mHandler, 9);
		}
	}

	// 즐겨찾기 이미지 설정
	private void favoriteImageSetting() {
		// 각 페이지당 3이미지
		final int CNT = 3;

		// Entries are laid out in order, three per flipper: flipper 0 holds entries 0-2, flipper 1
		// holds 3-5 and flipper 2 holds 6-8. The list must hold at least nine entries, or get
		// throws.
		int[] vFls = { R.id.iv_favorite_1, R.id.iv_favorite_2, R.id.iv_favorite_3 };
		int infoPosition = 0;
		for (int i = 0; i < vFls.length; i++) {
			ViewFlipper vf = (ViewFlipper) findViewById(vFls[i]);
			for (int j = 0; j < CNT; j++) {
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
				ImageView iv = new ImageView(this);
				// The tag stores the entry index plus 100, and onTouchFavoriteImageEvent subtracts
				// 100 again. For example, the middle image of the second flipper has infoPosition
				// 4 and tag 104.
				iv.setTag(Integer.valueOf(infoPosition + 100));
				iv.setLayoutParams(params);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				vf.addView(iv);
				
				// The TextView is created only to satisfy the download call and is never added to
				// the layout.
				mImageDown.downLoad(iv, new TextView(getApplicationContext()), mMainPpomlist.get(infoPosition).getP_imgUrl());
				infoPosition++;
			}
			// The listener is set on the flipper, not on each image, so onTouch receives the
			// flipper and reads its currently shown child.
			findViewById(vFls[i]).setOnTouchListener(this);
		}
		findViewById(R.id.at_main_top_prog).setVisibility(View.GONE);
	}

	// 카테고리
	private void categoryCall() {
		mCategorylist.clear();
		mCategorylist = new ArrayList<CategoryInfo>();
		new CategoryParser(mHandler);
	}

	// 카테고리 설정
	private void categorySetting() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Old rows are removed first, so a second success message rebuilds the list instead of
		// adding it twice.
		mCategoryRow.removeAllViews();

		for (int i = 0; i < mCategorylist.size(); i++) {
			View v = inflater.inflate(R.layout.at_main_mid_cate, null);
			ImageView img = (ImageView) v.findViewById(R.id.mid_cate_img);

			TextView tv = (TextView) v.findViewById(R.id.mid_cate_title);
			tv.setText(mCategorylist.get(i).getName());
			// A count of -1 or less hides the line; 0 or more is shown.
			if (mCategorylist.get(i).getPic_count() > -1)
				((TextView) v.findViewById(R.id.mid_cate_pic_count))
						.setText("효과수 : "
								+ mCategorylist.get(i).getPic_count());
			else
				v.findViewById(R.id.mid_cate_pic_count).setVisibility(View.GONE);

			if (mCategorylist.get(i).getMerge_count() > -1)
				((TextView) v.findViewById(R.id.mid_cate_merge_count))
						.setText("합성수 : "
								+ mCategorylist.get(i).getMerge_count());
			else
				v.findViewById(R.id.mid_cate_merge_count).setVisibility(View.GONE);

			// Only URLs longer than two characters are treated as real images. Otherwise the first
			// three positions get fixed icons and every later one gets the profile icon.
			if (mCategorylist.get(i).getUrl() != null
					&& mCategorylist.get(i).getUrl().toString().length() > 2) {
				mDownLoadImageCache = new DownLoadImageCache(ConstantsServer.HOST_CATEGORY_IMG);
				mDownLoadImageCache.downLoad(img, mCategorylist.get(i).getUrl());
			} else {
				if (i == 0)
					img.setImageResource(R.drawable.icon_all);
				else if (i == 1)
					img.setImageResource(R.drawable.icon_new);
				else if (i == 2)
					img.setImageResource(R.drawable.icon_favorite);
				else
					img.setImageResource(R.drawable.profile);
			}

			// Even and odd rows alternate between two backgrounds, so row 0 uses line_bg_01 and
			// row 1 uses line_bg_02.
			if (i % 2 == 0)
				v.findViewById(R.id.mid_cate_layout).setBackgroundResource(R.drawable.line_bg_01);
			else
				v.findViewById(R.id.mid_cate_layout).setBackgroundResource(R.drawable.line_bg_02);

			v.findViewById(R.id.mid_cate_layout).setOnClickListener(this);
			// The tag carries the category code that onClick casts to Integer and passes on as
			// "type".
			v.findViewById(R.id.mid_cate_layout).setTag(mCategorylist.get(i).getM_cate());
			mCategoryRow.addView(v);
		}
		// Hidden after the loop, so an empty list hides the spinner as well.
		findViewById(R.id.at_main_mid_prog).setVisibility(View.GONE);
		
		
	}

	// 공지 설정
	private void noticeSetting() {
		// With no notices, the whole notice area is hidden.
		if(mNoticelist.size()==0){
			findViewById(R.id.at_notice).setVisibility(View.GONE);
		}else{
            ViewFlipper vf = (ViewFlipper)findViewById(R.id.at_main_notice_vf);
            for(int i = 0; i < mNoticelist.size(); i++){
                    
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(    ViewGroup.LayoutParams.FILL_PARENT,
                                                                                                    ViewGroup.LayoutParams.FILL_PARENT);
                    TextView tv = new TextView(this);
                    tv.setLayoutParams(params);
                    tv.setText(mNoticelist.get(i).getTitle());
                    tv.setTag(mNoticelist.get(i).getUrl());
                    tv.setSingleLine(true);
                    tv.setEllipsize(TextUtils.TruncateAt.END);
                    tv.setTextColor(Color.WHITE);
                    tv.setTextSize(16);
            		// The index and type are copied into final locals so each listener keeps the
            		// values of its own loop pass.
            		final int listNum = i;
            		final int noticeType = mNoticelist.get(i).getType();
            		
            		tv.setOnClickListener(new View.OnClickListener() {
            			//메인 노티스 리스트 중 한번클릭했을 경우 그 항목에 해당하는 이미지,컨텐츠를 AtNoticeRead 로 넘겨줌


            			@Override
            			public void onClick(View v) {
            				Map<String, Object> param = new HashMap<String, Object>();
            				// Type 1000 opens the in-app reader with the list index, and type 1002
            				// opens the notice URL in an external viewer. Both then post a
            				// view-count increase for the notice number, and any other type
            				// ignores the tap.
            				switch (noticeType) {
            				case 1000:
            					Intent i = new Intent(getApplicationContext(),
            							AtNoticeRead.class);
            					i.putExtra("listNum", listNum);
            					i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
            							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
            					startActivity(i);
            					// 노티스 카운트 실행
            					param.put("no", mNoticelist.get(listNum).getNo());
            					new NoticeCountPlus(param);
            					break;
            				case 1002:
            					Intent it = new Intent(Intent.ACTION_VIEW,
            							Uri.parse(mNoticelist.get(listNum).getUrl()));
            					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            					startActivity(it);

            					// 노티스 카운트 실행
            					param.put("no", mNoticelist.get(listNum).getNo());
            					new NoticeCountPlus(param);

            					break;
            				default:
            					break;
            				}

            			}
            		});    
                    vf.addView(tv);
            }  
		}
	}
	

	@Override
	public void onBackPressed() {
		finish();
	}

	// 화면 전환 이벤트
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Every category row shares this id, so the row is identified by its tag and title text
		// instead.
		case R.id.mid_cate_layout:
			intent = new Intent(this, AtMergeEffectList.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("type", (Integer) v.getTag());
			intent.putExtra("name", ((TextView) v.findViewById(R.id.mid_cate_title))
					.getText().toString());
			startActivity(intent);
			break;
		case R.id.bt_at_main_bottom_2:
			intent = new Intent(this, AtPpomList.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);			
			startActivity(intent);
			break;
		// The user's own board page needs a login; without one, the login screen opens instead.
		case R.id.bt_at_main_bottom_3:
			if (mPref.getCheckLogin()) {
				intent = new Intent(this, PpomPpompy.class);
				intent.putExtra("receive_id", mPref.getPpomID());
				intent.putExtra("pic_string", mPref.getPpomPpomIdThumbnail());
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				intent = new Intent(this, PpomLogin.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			break;
		case R.id.bt_at_main_bottom_6:
			// Opening the activity again with SINGLE_TOP and CLEAR_TOP removes any screens above
			// this one.
			intent = new Intent(this, AtMain.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.bt_at_main_bottom_1:

			// Request code 9999 sends the picked image to the 9999 branch of onActivityResult.
			intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, 9999);

			break;
		}
	}

	// 즐겨찾기 터치 이벤트
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the finger-up action is handled, but true is returned for every action, so the
		// flippers consume all their touch events.
		if (event.getAction() == MotionEvent.ACTION_UP)
			switch (v.getId()) {
			case R.id.iv_favorite_1:
			case R.id.iv_favorite_2:
			case R.id.iv_favorite_3:
				if (mPref.getCheckLogin()) {
					onTouchFavoriteImageEvent((ViewFlipper) v);
				} else {
					Intent intent = new Intent(this, PpomLogin.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				break;
			}
		return true;
	}

	// 즐겨찾기 터치이벤트 핸들러
	private void onTouchFavoriteImageEvent(ViewFlipper v) {
		// The shown child's tag minus 100 gives the index into mMainPpomlist, for example tag 107
		// gives entry 7.
		int number = (Integer) v.getCurrentView().getTag() - 100;
		Intent intent = new Intent(AtMain.this, PpomDetail.class);
		// The image URL is stored in preferences before the detail screen is started, and the
		// screen itself receives only the index and the list type.
		mPref.insertCurrentImg(mMainPpomlist.get(number).getImgUrl());
		intent.putExtra("info_num", number);
		intent.putExtra("ppom_type", Constants.PPOM_MAIN_MERGE_LIST);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	// 액티비티 결과처리
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks are ignored, so data is read only when a result came back.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		// Request codes 9999 and 1 run the same steps.
		case 9999: {
			data.getData();
			mImageCaptureUri = data.getData();
			// 갤러리 이미지를 URI에 담음
			Cursor c = getContentResolver().query(
					Uri.parse(mImageCaptureUri.toString()), null, null, null,
					null);
			// A null cursor means the returned URI could not be queried, so the user is asked to
			// use the default gallery.
			if (c == null) {
				Toast.makeText(getApplicationContext(), "기본 갤러리를 이용해주세요",
						Toast.LENGTH_SHORT).show();
				return;
			}
			String absolutePath = Util.firstFilePath(c);
			Bitmap m_bitmap = null;
			// Large images are decoded at a sample size of 4, which keeps a quarter of each side.
			// For example, 4000x3000 becomes 1000x750, about one sixteenth of the pixels.
			if (Util.isImage3mPixelOver(absolutePath)) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 4;
				m_bitmap = BitmapFactory.decodeFile(absolutePath, options);				
			} else {
				m_bitmap = BitmapFactory.decodeFile(absolutePath);
			}

			try {
				// The decoded bitmap is written to a fixed cache path, and the editor intent
				// carries no extras, so the file is the only thing handed over. If writing throws,
				// the editor is not opened and the stack trace is printed.
				Util.bitmapToFile(
						m_bitmap,
						new File(Environment.getExternalStorageDirectory()
								.getAbsolutePath()
								+ "/welsafen/.nomedia/merge/detail//merge_cache.jpg"));
				Intent intent = new Intent(this, PhotoEdit.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			break;
		case 1: {
			mImageCaptureUri = data.getData();
			// 갤러리 이미지를 URI에 담음
			Cursor c = getContentResolver().query(
					Uri.parse(mImageCaptureUri.toString()), null, null, null,
					null);
			if (c == null) {
				Toast.makeText(getApplicationContext(), "기본 갤러리를 이용해주세요",
						Toast.LENGTH_SHORT).show();
				return;
			}
			String absolutePath = Util.firstFilePath(c);
			Bitmap m_bitmap = null;
			if (Util.isImage3mPixelOver(absolutePath)) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 4;
				m_bitmap = BitmapFactory.decodeFile(absolutePath, options);
			} else {
				m_bitmap = BitmapFactory.decodeFile(absolutePath);
			}

			try {
				Util.bitmapToFile(
						m_bitmap,
						new File(Environment.getExternalStorageDirectory()
								.getAbsolutePath()
								+ "/welsafen/.nomedia/merge/detail//merge_cache.jpg"));
				Intent intent = new Intent(this, PhotoEdit.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			break;
		}

	}

	// 카테고리, 공지, 즐겨찾기 쓰레드 핸들러
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Clearing the flag on every message code, not just favorite results, lets a later
			// favorite request start.
			mIsThread = false;
			switch (msg.what) {
			case Constants.NETWORK_OK:
				categorySetting();
				break;
			case Constants.NETWORK_NOTICE_OK:
				noticeSetting();
				break;
			case Constants.NETWORK_LISTLODING_ERROR:
				// A list-loading error triggers a new favorite request at once.
				favoritePpomCall();
				break;
			case Constants.NETWORK_PPOM_LISTLOADING_OK:
				favoriteImageSetting();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The ad control is released after the platform teardown.
		System.gc();
		mAdControll.destory();
	}

	private void showAgreementMsg(){
		builder = new AlertDialog.Builder(this);
		builder.setTitle("사용약관");
		builder.setMessage(getResources().getString(R.string.agreement));
		builder.setPositiveButton ("확인", null);
		// The dialog is kept in a field but is only created and shown here.
		agreementDiag = builder.show ();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// There is a single menu item, so onOptionsItemSelected opens the terms dialog for any
		// selection without checking which item was chosen.
		menu.add("사용약관");
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		showAgreementMsg();
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Ads are restarted each time the screen returns to the foreground, matching the release
		// in onDestroy.
		mAdControll.reStart();		
	}
}
