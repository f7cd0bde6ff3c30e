/*
 * Displays a grid of board posts that PpomListParser fetches in batches, under a notice flipper,
 * with three bottom tabs (types 0, 100 and 200), scroll-triggered loading of further posts, and a
 * cache-clearing dialog. Requests start in dataCall or onScroll and report back as messages on
 * mHandler, which refreshes the grid and releases the request guard. The adapter and this activity
 * share the static mPpomlishList, so every tab switch or refresh clears it before asking for new
 * data. mIsThread keeps a second request from starting while one is running, and mIsLast stops
 * scroll loading once a result marks the last batch.
 */
package kr.co.welsafen.mergemasterv2.ppom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.co.welsafen.mergemasterv2.AtMain;
import kr.co.welsafen.mergemasterv2.AtNoticeRead;
import kr.co.welsafen.mergemasterv2.R;
import kr.co.welsafen.mergemasterv2.common.AdControll;
import kr.co.welsafen.mergemasterv2.common.AusPref;
import kr.co.welsafen.mergemasterv2.common.CacheClear;
import kr.co.welsafen.mergemasterv2.common.Constants;
import kr.co.welsafen.mergemasterv2.common.StaticData;
import kr.co.welsafen.mergemasterv2.net.parser.NoticeCountPlus;
import kr.co.welsafen.mergemasterv2.net.parser.NoticeParser;
import kr.co.welsafen.mergemasterv2.ppom.adapter.MergePpomGridAdapter;
import kr.co.welsafen.mergemasterv2.ppom.info.PpomBoardInfo;
import kr.co.welsafen.mergemasterv2.ppom.parser.PpomListParser;

public class AtPpomList extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener {

	AdControll mAdControll;

	/* 바로 위 메뉴 타입.. */
	int mType;

	/**
	 * Passed as the count argument of every PpomListParser request made here.
	 */
	private int mDataCount = 100;

	/* 스레드 작동 가능 여부.. */
	private boolean mIsThread = false;

	/* 마지막 페이지 인지.. */
	private boolean mIsLast = false;

	private RelativeLayout mLoding, mRetry;
	private GridView mGrid;

	private MergePpomGridAdapter mAdapter;
	private AusPref mPref;

	/**
	 * Static, so the list outlives any single activity instance; the adapter built in init reads
	 * this same object, which is why it is cleared in place rather than replaced.
	 */
	public static ArrayList<PpomBoardInfo> mPpomlishList = new ArrayList<PpomBoardInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_ppom_list);
		// A new instance must not show posts left in the static list by an earlier one.
		if (mPpomlishList != null)
			mPpomlishList.clear();
		mPref = new AusPref(this);
		// init must come before any message can reach mHandler, because the list-result branch
		// calls mAdapter without a null check.
		init();
		// If notices are already loaded, post NETWORK_NOTICE_OK to build the flipper without a second request.
		if (AtMain.mNoticelist.size() <= 0) {
			new NoticeParser(mHandler);
		} else {
			// 공지 목록이 이미 있으면 바로 설정
			mHandler.sendEmptyMessage(Constants.NETWORK_NOTICE_OK);
		}

		mAdControll = new AdControll(this, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A one-shot flag set elsewhere: it clears the list, reloads the first tab, then resets
		// itself so later resumes do not reload again.
		if (StaticData.mIsPPomListRefresh) {
			if (mPpomlishList != null)
				mPpomlishList.clear();
			dataCall(0);
			StaticData.mIsPPomListRefresh = false;
		}
	}

	/**
	 * Only messages NETWORK_NOTICE_OK (notice setup) and 7777 (cache cleared) are unrelated to the list request,
	 * so every other message ends a fetch: it hides the loading and retry views and clears
	 * mIsThread so scrolling can fetch again.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what != Constants.NETWORK_NOTICE_OK && msg.what != 7777) {
				if (mRetry != null)
					mRetry.setVisibility(View.GONE);
				if (mLoding != null)
					mLoding.setVisibility(View.GONE);
				mIsThread = false;
			}

			switch (msg.what) {
			// msg.obj is read as a Boolean; when it is null, mIsLast keeps its previous value, so
			// further scroll loading continues.
			case Constants.NETWORK_PPOM_LISTLOADING_OK:
				/* 무한 스크롤을 위한 다운로드 마지막 Flag 설정.. */
				if (msg.obj != null)
					mIsLast = (Boolean) msg.obj;
				mAdapter.notifyDataSetChanged();
				break;
			case Constants.NETWORK_LISTLODING_ERROR:
				// 네트워크 오류
				if (mRetry != null)
					mRetry.setVisibility(View.VISIBLE);
				Toast.makeText(AtPpomList.this, "서버접속이 원활하지 않습니다!", Toast.LENGTH_SHORT).show();
				break;

			// The cache-clear thread is started with mHandler, and this branch removes the
			// non-cancelable progress dialog shown while it runs.
			case 7777:
				// 캐시 삭제 완료
				dismissDialog(DIALOG_CLEAR_LODING);
				break;

			case Constants.NETWORK_NOTICE_OK:
				noticeSetting();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 데이터 호출
	 * 
	 * @param mCalltype
	 */
	private void dataCall(int mCalltype) {
		// Set before the request starts, so onScroll returns early until mHandler clears the flag.
		mIsThread = true;
		if (mLoding != null)
			mLoding.setVisibility(View.VISIBLE);

		switch (mCalltype) {
		// Each tab case removes the click listener from its own button and gives it the pressed
		// background, so tapping the active tab again does nothing while the other two stay
		// clickable.
		case 0:
			// Unlike the other tabs, the first tab requests with mType instead of a fixed type
			// value; the third argument 0 asks for the first batch.
			new PpomListParser(mHandler, mDataCount, 0, mType);

			findViewById(R.id.bt_at_main_bottom_1).setOnClickListener(null);
			findViewById(R.id.bt_at_main_bottom_2).setOnClickListener(AtPpomList.this);
			findViewById(R.id.bt_at_main_bottom_3).setOnClickListener(AtPpomList.this);

			findViewById(R.id.bt_at_main_bottom_1).setBackgroundResource(R.drawable.bottom_press);
			findViewById(R.id.bt_at_main_bottom_2).setBackgroundResource(R.drawable.bottom_selector);
			findViewById(R.id.bt_at_main_bottom_3).setBackgroundResource(R.drawable.bottom_selector);

			break;
		case 100:
			new PpomListParser(mHandler, mDataCount, 0, 100);

			findViewById(R.id.bt_at_main_bottom_1).setOnClickListener(AtPpomList.this);
			findViewById(R.id.bt_at_main_bottom_2).setOnClickListener(null);
			findViewById(R.id.bt_at_main_bottom_3).setOnClickListener(AtPpomList.this);

			findViewById(R.id.bt_at_main_bottom_1).setBackgroundResource(R.drawable.bottom_selector);
			findViewById(R.id.bt_at_main_bottom_2).setBackgroundResource(R.drawable.bottom_press);
			findViewById(R.id.bt_at_main_bottom_3).setBackgroundResource(R.drawable.bottom_selector);

			break;
		case 200:
			new PpomListParser(mHandler, mDataCount, 0, 200);

			findViewById(R.id.bt_at_main_bottom_1).setOnClickListener(AtPpomList.this);
			findViewById(R.id.bt_at_main_bottom_2).setOnClickListener(AtPpomList.this);
			findViewById(R.id.bt_at_main_bottom_3).setOnClickListener(null);

			findViewById(R.id.bt_at_main_bottom_1).setBackgroundResource(R.drawable.bottom_selector);
			findViewById(R.id.bt_at_main_bottom_2).setBackgroundResource(R.drawable.bottom_selector);
			findViewById(R.id.bt_at_main_bottom_3).setBackgroundResource(R.drawable.bottom_press);
			break;
		}
	}

	private void init() {
		mLoding = (RelativeLayout) findViewById(R.id.rl_at_ppom_list_loding);
		mRetry = (RelativeLayout) findViewById(R.id.rl_at_ppom_list_retry);

		mGrid = (GridView) findViewById(R.id.gr_at_ppom_list_grid);

		// The adapter receives the shared static list directly, so the notifyDataSetChanged calls
		// are enough to show changes to it.
		mAdapter = new MergePpomGridAdapter(AtPpomList.this, R.layout.at_gird_row, mPpomlishList);
		mGrid.setAdapter(mAdapter);

		mGrid.setOnItemClickListener(AtPpomList.this);
		mGrid.setOnScrollListener(AtPpomList.this);

		findViewById(R.id.menu_call).setOnClickListener(this);
		findViewById(R.id.bt_at_ppom_list_retry).setOnClickListener(this);
		findViewById(R.id.bt_at_main_bottom_4).setOnClickListener(this);

	}

	public void onClick(View mOnclick) {

		switch (mOnclick.getId()) {

		case R.id.bt_at_main_bottom_1:
			// Clearing first means the grid shows only the newly chosen tab's posts once its
			// result arrives.
			if (mPpomlishList != null) {
				mPpomlishList.clear();
			}
			dataCall(0);
			break;
		case R.id.bt_at_main_bottom_2:
			if (mPpomlishList != null) {
				mPpomlishList.clear();
			}
			dataCall(100);
			break;
		case R.id.bt_at_main_bottom_3:
			if (mPpomlishList != null) {
				mPpomlishList.clear();
			}
			dataCall(200);
			break;

		case R.id.bt_at_ppom_list_retry:
			break;
		
		case R.id.bt_at_main_bottom_4:

			Intent mInte = new Intent(AtPpomList.this, AtPpomPyTop50.class);
			// SINGLE_TOP with CLEAR_TOP reuses an existing instance of the target activity rather
			// than stacking a new one.
			mInte.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mInte);
			break;

		case R.id.menu_call:
			showDialog(DIALOG_CLEAR_SHOW);
			break;
		}
	}

	/*
	 * 클릭된 아이템 이동..
	 * 
	 * @see
	 * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
	 * .AdapterView, android.view.View, int, long)
	 */
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Only logged-in users open the detail screen; everyone else is sent to the login screen.
		if (mPref.getCheckLogin()) {
			final Intent mPpomDe = new Intent(AtPpomList.this, PpomDetail.class);
			// The detail activity gets the grid position as "info_num", not the post itself, so
			// the position must still match mPpomlishList when it opens.
			mPref.insertCurrentImg(mPpomlishList.get(position).getImgUrl());
			mPpomDe.putExtra("info_num", position);
			mPpomDe.putExtra("ppom_type", Constants.PPOM_MERGE_LIST);
			mPpomDe.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mPpomDe);
			// Refreshes the grid one second after the detail screen starts.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					mAdapter.notifyDataSetChanged();
				}
			}, 1000);
		} else {
			Intent mInte = new Intent(AtPpomList.this, PpomLogin.class);
			mInte.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mInte);
		}
	}

	/*
	 * 탑 살핌...
	 * 
	 * @see
	 * android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView
	 * , int, int, int)
	 */
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		if (mIsThread)
			return;

		// count is the index from which the last screenful begins; with 100 items and 12 visible,
		// count is 88, so loading starts once the first visible item reaches 88.
		int count = totalItemCount - visibleItemCount;

		// An empty list triggers a fresh first-tab load; because dataCall sets mIsThread, the
		// paging check below is then skipped on this call.
		if (mPpomlishList.size() == 0) {
			if (!mIsThread) {
				mIsThread = true;
				dataCall(0);
			}
		}

		// loop padding
		if (firstVisibleItem >= count && totalItemCount != 0 && !mIsThread && !mIsLast) {
			// The guard is raised before the request so later scroll callbacks in the same gesture
			// return early.
			mIsThread = true;
			if (mLoding != null)
				mLoding.setVisibility(View.VISIBLE);
			// 해당 서비스에 글자가 없는 경우에 마지막 인덱스가 - 가 나옴... 예외처리
			if (mPpomlishList != null && mPpomlishList.size() > 0)
				new PpomListParser(mHandler, mDataCount, mPpomlishList.get(mPpomlishList.size() - 1).getNo(), mType);
		}
	}

	/*
	 * 스크롤시....
	 * 
	 * @see
	 * android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android
	 * .widget.AbsListView, int)
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// The adapter reads this flag while the grid is moving.
		mAdapter.mIsScrolling = (scrollState == SCROLL_STATE_IDLE ? false : true);
		// 현재 스크롤 중이 아닐때만 새로 붙인다.

		// 리스트뷰가 정지되는 순간에 모든 아이템뷰가 재 출력 되도록 강제함.
		// 가장 첫번째에 보여지는 아이템의 인덱스
		int firstPosition = mGrid.getFirstVisiblePosition();
		int newStatus = scrollState;
		// 현재 보여지는 아이템 수
		int visibleItemCount = mGrid.getChildCount();

		// 멈춘 상태 이거나, 전체 아이템 중 마지막 아이템이 보여졌을때
		if (newStatus == SCROLL_STATE_IDLE || firstPosition + visibleItemCount > mAdapter.getCount())
			mAdapter.notifyDataSetChanged();
	}

	/*
	 * 공통공지
	 */

	/**
	 * 상단 공지 설정된 항목 Setting
	 */
	private void noticeSetting() {
		// An empty notice list hides the whole notice area instead of leaving an empty flipper.
		if (AtMain.mNoticelist.size() == 0) {
			findViewById(R.id.at_notice).setVisibility(View.GONE);
		} else {
			ViewFlipper mVi = (ViewFlipper) findViewById(R.id.at_main_notice_vf);

			for (int i = 0; i < AtMain.mNoticelist.size(); i++) {
				// One single-line white TextView per notice is added to the flipper; its tag holds
				// the notice URL.
				TextView mText = new TextView(this);
				mText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				mText.setText(AtMain.mNoticelist.get(i).getTitle());
				mText.setTag(AtMain.mNoticelist.get(i).getUrl());
				mText.setSingleLine(true);
				mText.setEllipsize(TextUtils.TruncateAt.END);
				mText.setTextColor(Color.WHITE);
				mText.setTextSize(16);
				// Copied into final locals so the click listener can use this iteration's index
				// and type.
				final int listNum = i;
				final int noticeType = AtMain.mNoticelist.get(i).getType();

				mText.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Map<String, Object> params = new HashMap<String, Object>();
						switch (noticeType) {
						// Type 1000 opens the in-app notice reader by list index, and type 1002
						// opens the notice URL with an ACTION_VIEW intent; both then send the
						// notice number through NoticeCountPlus, and any other type does nothing
						// on click.
						case 1000:
							Intent noticeIntent = new Intent(getApplicationContext(), AtNoticeRead.class);
							noticeIntent.putExtra("listNum", listNum);
							noticeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(noticeIntent);

							params.put("no", AtMain.mNoticelist.get(listNum).getNo());
							new NoticeCountPlus(params);

							break;
						case 1002:
							Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AtMain.mNoticelist.get(listNum).getUrl()));
							// NEW_TASK lets the outside viewer run in its own task.
							linkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(linkIntent);

							params.put("no", AtMain.mNoticelist.get(listNum).getNo());
							new NoticeCountPlus(params);
							break;
						}
					}
				});

				mVi.addView(mText);
			}
		}
	}

	/*
	 * 캐시폴더 삭제
	 */
	final int DIALOG_CLEAR_SHOW = 4321;
	/**
	 * Ids for the managed dialogs built in onCreateDialog: the confirmation and the progress
	 * dialog shown while the cache is cleared.
	 */
	final int DIALOG_CLEAR_LODING = 1234;

	// 옵션 메뉴 생성 핸들러
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Item id 0 opens the same confirmation dialog as the menu_call button.
		menu.add(Menu.NONE, 0, Menu.NONE, "캐시삭제").setIcon(R.drawable.trashcan);

		return super.onCreateOptionsMenu(menu);
	}

	// 메뉴 아이템 선택 핸들러
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case 0:
			showDialog(DIALOG_CLEAR_SHOW);
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(AtPpomList.this);

		switch (id) {
		case DIALOG_CLEAR_SHOW:

			builder.setTitle("캐시폴더 삭제");
			builder.setMessage("리스트 이미지가 뜨지 않으시면 캐시폴더를 삭제해주세요.");
			builder.setPositiveButton("삭제", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The progress dialog is shown before the clearing thread starts, so it is
					// already up when the 7777 message dismisses it.
					showDialog(DIALOG_CLEAR_LODING);

					new CacheClear().start(mHandler);
				}
			});
			builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					return;
				}
			});

			break;
		case DIALOG_CLEAR_LODING:
			Dialog mDialog = new Dialog(AtPpomList.this, R.style.Dialog);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.dialog_progress_circle, null);
			TextView message = (TextView) layout.findViewById(R.id.message);
			message.setText("스마트폰 성능에 따라 1~10분 걸릴수 있습니다.");

			mDialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// Not cancelable, so it stays until the handler dismisses it.
			mDialog.setCancelable(false);
			mDialog.setContentView(layout);

			return mDialog;

		}

		// Ids other than the progress dialog return the builder's dialog; only DIALOG_CLEAR_SHOW
		// gives it a title and buttons.
		return builder.create();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
		// Releases the ad controller created at the end of onCreate.
		mAdControll.destory();
	}
}
