/*
 * Shows one member's profile header and a paged grid of that member's posted pictures. onCreate
 * resets the shared static list, and init binds views from the launching intent's "receive_id" and
 * "pic_string" extras and starts the first-page and profile requests, both of which answer on
 * mHandler. The handler clears the mIsThread busy flag, hides the progress bar, and either fills
 * the header or refreshes the grid. onScroll then asks for further pages, keyed by the last item's
 * number, until a reply marks the list as finished. Tapping a picture opens PpomDetail with its
 * position when logged in, otherwise PpomLogin.
 */
package kr.co.welsafen.mergemasterv2.ppom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import kr.co.welsafen.mergemasterv2.R;
import kr.co.welsafen.mergemasterv2.common.AdControll;
import kr.co.welsafen.mergemasterv2.common.AusPref;
import kr.co.welsafen.mergemasterv2.common.Constants;
import kr.co.welsafen.mergemasterv2.common.DownLoadImageCache;
import kr.co.welsafen.mergemasterv2.common.DownLoadImageDetail;
import kr.co.welsafen.mergemasterv2.common.StaticData;
import kr.co.welsafen.mergemasterv2.common.Util;
import kr.co.welsafen.mergemasterv2.ppom.adapter.MergePpomGridAdapter;
import kr.co.welsafen.mergemasterv2.ppom.info.PpomBoardInfo;
import kr.co.welsafen.mergemasterv2.ppom.info.PpomMessageInfo;
import kr.co.welsafen.mergemasterv2.ppom.info.PpomRegisterInfo;
import kr.co.welsafen.mergemasterv2.ppom.parser.PpomHomPyListParser;
import kr.co.welsafen.mergemasterv2.ppom.parser.PpomPpompyCountPlus;
import kr.co.welsafen.mergemasterv2.ppom.parser.PpomYourProfileParser;
import kr.co.welsafen.mergemasterv2.common.ConstantsServer;

public class PpomPpompy extends Activity implements AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener, View.OnClickListener {

	private int mCurrentNum = 0;

	private ProgressBar mProgress;

	AusPref mPref;
	private MergePpomGridAdapter mAdapter;
	private AdControll mAdControl;
	private GridView mGrid;
	private TextView mNoList;
	/**
	 * True while a list request is outstanding. listCall and onScroll set it before constructing a
	 * parser, and every handler message clears it, so requests never overlap.
	 */
	private boolean mIsThread = false;
	/**
	 * Set from the obj of a list-loaded message; once true, onScroll stops requesting pages.
	 */
	private boolean mIsLast = false;

	private ImageView mUserPic;
	private String mNickName;
	private String mNickPic;

	private ImageView mSetting;
	/**
	 * Page size sent with every list request.
	 */
	private final int mDataCount = 30;

	/**
	 * Public static list the grid adapter is built over. The adapter holds this very object, so it
	 * is only replaced before init creates the adapter and is only cleared afterwards.
	 */
	public static ArrayList<PpomBoardInfo> mPpomlishList = new ArrayList<PpomBoardInfo>();
	private PpomMessageInfo mInfo;
	DownLoadImageDetail mDownImg;

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every message code, including unknown ones, so an error still re-enables
			// requests and removes the spinner.
			mProgress.setVisibility(View.GONE);
			mIsThread = false;

			switch (msg.what) {
			case Constants.NETWORK_LISTLODING_ERROR:
				Toast.makeText(getApplicationContext(), "서버접속이 원활하지 않습니다!",
						Toast.LENGTH_SHORT).show();
				break;
			case Constants.NETWORK_PPOM_LISTLOADING_OK:
				// A null obj leaves mIsLast as it was.
				if (msg.obj != null)
					mIsLast = (Boolean) msg.obj;
				mAdapter.notifyDataSetChanged();
				// A list still empty after a successful load means the member has no posts, so the
				// grid is swapped for an explanatory text.
				if(mPpomlishList.size() == 0){
					mGrid.setVisibility(View.GONE);
					mNoList.setVisibility(View.VISIBLE);
					mNoList.setText(mNickName + "님의 뽐내기에는 아직 등록된 사진이 없습니다.");
				}
				break;
			case Constants.NETWORK_PPOM_MEMBER_PROFILE_OK:
				PpomRegisterInfo info = (PpomRegisterInfo) msg.obj;
				((TextView) findViewById(R.id.ppompy_user_intro)).setText(info
						.getMemo());
				((TextView) findViewById(R.id.ppompy_user_read)).setText("방문수 : "
						+ info.getPpompyRead());
				((TextView) findViewById(R.id.ppompy_user_point)).setText("P : "
						+ info.getPoint());
				((TextView) findViewById(R.id.user_level)).setText(""
						+ Util.Level(info.getLevel()));
				break;
			}
			super.handleMessage(msg);
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merge_layout_ppom_ppompy);
		// A list left by an earlier instance is replaced before init builds the adapter on it; an
		// already empty one is kept.
		if (mPpomlishList.size() > 0)
			mPpomlishList = new ArrayList<PpomBoardInfo>();
		mCurrentNum = getIntent().getIntExtra("info_num", 0);
		init();
		// Sent after init because init sets mNickName from the intent.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("name", mNickName);
		new PpomPpompyCountPlus(map);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// On the user's own page, the intro and thumbnail stored in preferences replace the server
		// values, and this repeats on each resume.
		if (mPref.getPpomID().equals(mNickName)) {
			((TextView) findViewById(R.id.ppompy_user_intro)).setText(mPref
					.getPpomIntro());
			// Thumbnail names of two characters or fewer count as no picture and fall back to the
			// default profile drawable.
			if (mPref.getPpomPpomIdThumbnail().length() > 2) {
				DownLoadImageCache il = new DownLoadImageCache(
						ConstantsServer.URL_CLUB_HOST + "member/profileimg/");
				il.downLoad(mUserPic, mPref.getPpomPpomIdThumbnail());
			} else {
				mUserPic.setImageResource(R.drawable.profile);
			}
		}
		mAdapter.notifyDataSetChanged();

		// Clearing first makes listCall's empty check pass, so page one is fetched again if no
		// request is running; the flag is reset so this happens once per raise.
		if (StaticData.mIsPPomListRefresh) {
			mPpomlishList.clear();
			listCall();
			StaticData.mIsPPomListRefresh=false;
		}
	}

	private void init() {
		mAdControl = new AdControll(this, 0);
		mPref = new AusPref(getApplicationContext());
		mProgress = (ProgressBar) findViewById(R.id.detail_circle_progress);
		// Stays visible until the first handler message arrives.
		mProgress.setVisibility(View.VISIBLE);
		mUserPic = (ImageView) findViewById(R.id.user_pic);
		mNoList = (TextView) findViewById(R.id.nolist);
		
		mSetting = (ImageView) findViewById(R.id.setting);
		mSetting.setOnClickListener(this);

		mNickName = getIntent().getStringExtra("receive_id");
		mNickPic = getIntent().getStringExtra("pic_string");

		// The "pic_string" extra must be present, since length() is called on it; the same
		// two-character threshold as in onResume selects the default drawable.
		if (mNickPic.length() > 2) {
			DownLoadImageCache il = new DownLoadImageCache(
					ConstantsServer.URL_CLUB_HOST + "member/profileimg/");
			il.downLoad(mUserPic, mNickPic);

		} else {
			mUserPic.setImageResource(R.drawable.profile);
		}

		((TextView) findViewById(R.id.ppompy_user_nick)).setText(mNickName);
		mGrid = (GridView) findViewById(R.id.ppompy_gridview);
		mAdapter = new MergePpomGridAdapter(this, R.layout.at_gird_row,
				mPpomlishList);
		mGrid.setAdapter(mAdapter);

		mGrid.setOnItemClickListener(this);
		mGrid.setOnScrollListener(this);
		listCall();

		new PpomYourProfileParser(mHandler, mNickName);
	}

	private void listCall() {
		// Only starts the first page, at offset 0, and only when the list is empty and no request
		// is running.
		if (mPpomlishList.size() == 0 && !mIsThread) {
			mIsThread = true;
			new PpomHomPyListParser(mHandler, mDataCount, 0, mNickName);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting:
			Intent i = new Intent(getApplicationContext(), PpomMyHapdal.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			break;
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mPref.getCheckLogin()) {
			Intent i = new Intent(getApplicationContext(), PpomDetail.class);
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// The clicked image URL is saved in preferences, and its position is passed together
			// with the PPOM_PPOMPY_LIST type.
			mPref.insertCurrentImg(mPpomlishList.get(position).getImgUrl());
			i.putExtra("info_num", position);
			i.putExtra("ppom_type", Constants.PPOM_PPOMPY_LIST);
			mNickName = getIntent().getStringExtra("receive_id");
			mNickPic = getIntent().getStringExtra("pic_string");
			startActivity(i);
		} else {
			Intent i = new Intent(getApplicationContext(), PpomLogin.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: 30 items with 10 visible gives count 20, so the next page is requested once the
		// first visible index reaches 20. The totalItemCount != 0 check keeps an empty grid from
		// triggering a request.
		int count = totalItemCount - visibleItemCount;
		if (firstVisibleItem >= count && totalItemCount != 0 && !mIsThread
				&& !mIsLast) {
			mIsThread = true;
			if (mProgress != null) {
				mProgress.setVisibility(View.VISIBLE);
			}
			// The next page is located by the last loaded item's getNo(), not by a position.
			new PpomHomPyListParser(mHandler, mDataCount,
					mPpomlishList.get(mPpomlishList.size() - 1).getNo(),
					mNickName);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	protected void onDestroy() {
		// Drops the profile drawable and destroys the ad control before the activity goes away.
		if (mUserPic != null) {
			mUserPic.setImageDrawable(null);
			mUserPic = null;
		}
		if (mAdControl != null)
			mAdControl.destory();
		System.gc();
		super.onDestroy();
	}
}
