/*
 * Shows one board post with its image, author details, recommend count and comment list, and lets
 * the user comment, recommend, report, delete and message the author. onCreate picks the post from
 * one of three static lists according to the "ppom_type" and "info_num" extras, and hands mHandler
 * to the comment loader. From then on, every network request is given mHandler, and the UI changes
 * in response to the handler's messages. NETWORK_COMMENT_OK rebuilds every comment row from the
 * static mCommentListInfo. init must run before fillTextViews and before any handler message,
 * because it looks up all views and creates the empty comment list.
 */
package kr.co.welsafen.mergemasterv2.ppom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import kr.co.welsafen.mergemasterv2.AtMain;
import kr.co.welsafen.mergemasterv2.R;
import kr.co.welsafen.mergemasterv2.common.AdControll;
import kr.co.welsafen.mergemasterv2.common.AusPref;
import kr.co.welsafen.mergemasterv2.common.Constants;
import kr.co.welsafen.mergemasterv2.common.DownLoadImageCache;
import kr.co.welsafen.mergemasterv2.common.DownLoadImageDetail;
import kr.co.welsafen.mergemasterv2.common.StaticData;
import kr.co.welsafen.mergemasterv2.common.Util;
import kr.co.welsafen.mergemasterv2.net.parser.PointChange;
import kr.co.welsafen.mergemasterv2.ppom.info.PpomBoardInfo;
import kr.co.welsafen.mergemasterv2.ppom.info.PpomCommentInfo;
import kr.co.welsafen.mergemasterv2.ppom.parser.PpomBoardCommentDelete;
import kr.co.welsafen.mergemasterv2.ppom.parser.PpomBoardDelete;
import kr.co.welsafen.mergemasterv2.ppom.parser.PpomBoardFavorite;
import kr.co.welsafen.mergemasterv2.ppom.parser.PpomCommentParser;
import kr.co.welsafen.mergemasterv2.ppom.parser.PpomCommentSirenPlus;
import kr.co.welsafen.mergemasterv2.ppom.parser.PpomCommentWrite;
import kr.co.welsafen.mergemasterv2.common.ConstantsServer;

public class PpomDetail extends Activity implements OnClickListener {

	private AdControll mAdControl;

	/**
	 * Rooted at the member profile-image path; init uses it for the post author's picture, and the
	 * comment rebuild replaces it with a new instance for each row.
	 */
	private DownLoadImageCache mDownLoadImageCache = new DownLoadImageCache(
			ConstantsServer.URL_CLUB_HOST + "member/profileimg/");

	private Button mSend, mDel;
	private ImageView mPic, mImg, mSetting;
	private TextView mUserName, mDate, mBoomUp, mReply, mPpomMemo, mBoomUpCnt,
			mReplyCnt, mNickName;
	private EditText mCommentEt;
	private ProgressBar mCircle, mImageDownProgressbar;
	private LinearLayout mRow;
	private AusPref mPref;
	private PpomBoardInfo mDetailInfo;
	private ScrollView mScroll;

	/**
	 * Filled from mImg's drawing cache when the post image is tapped, just before PpomFull starts;
	 * onDestroy recycles it and clears it to null.
	 */
	public static Bitmap mBm;
	/**
	 * Static, so a new instance replaces it in init with an empty list. The handler appends
	 * written comments to it, removes deleted ones, and draws every row from it.
	 */
	public static ArrayList<PpomCommentInfo> mCommentListInfo;
	private DownLoadImageDetail mDownLoadDetailImg;

	private String mUserNickName, mPicString;
	private String MERGE_FILE_URL;
	/**
	 * Server number of the comment whose delete icon was tapped; the DELETE_COMMENT dialog sends
	 * it when the user confirms.
	 */
	private int mCommentNum = 0;
	/**
	 * Index into mCommentListInfo that NETWORK_COMMENT_DEL_OK removes; set by the row delete icon
	 * and by the fifth-report path.
	 */
	private int mCommentRowNum = 0;
	/**
	 * Index of the post in the chosen static list, defaulting to 0; also forwarded as "info_num"
	 * when the setting icon opens PpomPpompy.
	 */
	private int mCurrentNumber;
	private int mType;

	/**
	 * Copies post fields into header views, so it needs init to have bound them first. The
	 * favorite count goes into two views, which NETWORK_PPOM_BOOMUP later overwrites with the
	 * incremented value.
	 */
	private void fillTextViews() {
		mUserName.setText(mDetailInfo.getName());
		mDate.setText(mDetailInfo.getDate());
		mBoomUp.setText("  " + mDetailInfo.getFavorite() + "  ");
		mPpomMemo.setText("  " + mDetailInfo.getMemo());
		mBoomUpCnt.setText("  " + mDetailInfo.getFavorite() + "명이 추천을 남겼습니다.");
		mNickName.setText("현재 나의 ID : " + mPref.getPpomID());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merge_layout_ppom_detail);

		mPref = new AusPref(this);

		// A value of 1 marks a suspended user: the screen shows a toast and closes before reading
		// any extras, and the return skips all setup.
		if (mPref.getPpomDismiss() == 1) {
			Toast.makeText(getApplicationContext(), "뽐내기 사용 정지 사용자 이십니다.!!",
					Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		mCurrentNumber = getIntent().getIntExtra("info_num", 0);

		mType = getIntent().getIntExtra("ppom_type", 0);

		mAdControl = new AdControll(this, 0);

		// Source list by type: PPOM_MERGE_LIST reads AtPpomList, PPOM_MAIN_MERGE_LIST reads
		// AtMain, and any other value reads PpomPpompy. A null or empty list finishes the activity
		// and leaves mDetailInfo null.
		if (mType == Constants.PPOM_MERGE_LIST) {

			if (AtPpomList.mPpomlishList != null
					&& AtPpomList.mPpomlishList.size() != 0) {
				mDetailInfo = AtPpomList.mPpomlishList.get(mCurrentNumber);
				// The comment loader receives mHandler and the post number, so its outcome can
				// arrive as handler messages.
				new PpomCommentParser(mHandler, 100, -1, mDetailInfo.getNo());

			} else {
				finish();
			}

		} else if (mType == Constants.PPOM_MAIN_MERGE_LIST) {

			if (AtMain.mMainPpomlist != null
					&& AtMain.mMainPpomlist.size() != 0) {
				mDetailInfo = AtMain.mMainPpomlist.get(mCurrentNumber);
				new PpomCommentParser(mHandler, 100, -1, mDetailInfo.getNo());

			} else {
				finish();
			}

		} else if (PpomPpompy.mPpomlishList != null
				&& PpomPpompy.mPpomlishList.size() != 0) {
			mDetailInfo = PpomPpompy.mPpomlishList.get(mCurrentNumber);
			new PpomCommentParser(mHandler, 100, -1, mDetailInfo.getNo());

		} else {
			finish();
		}

		// No post to show: the activity is already finishing
		if (mDetailInfo == null) {
			return;
		}

		// Order matters: init binds views and creates the comment list, and fillTextViews writes
		// into those views. Message 2001 is only queued here, so the image download starts after
		// onCreate returns.
		init();
		fillTextViews();
		mHandler.sendEmptyMessage(2001);
	}

	/**
	 * Created on the main thread, so every case below runs on the UI thread and can touch views
	 * directly; network classes report back by sending messages here.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 2001:
				// The image file name comes from the preference store's current image, not from
				// mDetailInfo.
				MERGE_FILE_URL = ConstantsServer.URL_CLUB_HOST + "boardImage/"
						+ mPref.getCurrentImg();
				mDownLoadDetailImg = new DownLoadImageDetail("");
				// Both progress-bar arguments resolve to the same view id,
				// detail_img_down_progress.
				mDownLoadDetailImg.downLoad(mHandler, mImg,
						(ProgressBar) findViewById(R.id.detail_img_down_progress),
						mImageDownProgressbar, MERGE_FILE_URL, true, false);

				break;

			// Removes the row at mCommentRowNum, then re-sends NETWORK_COMMENT_OK to redraw. If
			// remove throws, the catch swallows it and the redraw message is not sent.
			case Constants.NETWORK_COMMENT_DEL_OK:
				Toast.makeText(getApplicationContext(), "삭제 성공",
						Toast.LENGTH_SHORT).show();
				try {
					mCommentListInfo.remove(mCommentRowNum);
					mHandler.sendEmptyMessage(Constants.NETWORK_COMMENT_OK);
				} catch (Exception e) {
				}
				break;

			case Constants.NETWORK_COMMENT_DEL_ERROR:
				Toast.makeText(getApplicationContext(), "삭제 실패",
						Toast.LENGTH_SHORT).show();
				break;

			// Shows a toast, sets the shared StaticData refresh flag and closes this screen.
			case 52425:
				Toast.makeText(getApplicationContext(), "삭제 성공",
						Toast.LENGTH_SHORT).show();
				StaticData.mIsPPomListRefresh = true;
				finish();
				break;

			case 52426:
				Toast.makeText(getApplicationContext(), "삭제 실패",
						Toast.LENGTH_SHORT).show();
				break;

			// Hides the spinner and re-enables send, undoing what commentWrite did before the
			// request.
			case Constants.NETWORK_ERROR:
				mCircle.setVisibility(View.GONE);
				mSend.setClickable(true);
				Toast.makeText(getApplicationContext(),
						"네트워크 에러!! WIFI, 3G, LTE 상태를 확인해주세요", Toast.LENGTH_SHORT).show();
				break;

			// Instead of reloading from the server, builds a local entry from the stored ID,
			// thumbnail and edit text, stamped with the current time in yyyy-MM-dd HH:mm:ss
			// format. The text must be read here, because the queued NETWORK_COMMENT_OK clears the
			// edit text.
			case Constants.NETWORK_COMMENT_WRITE_OK:
				Toast.makeText(getApplicationContext(), "코멘트 작성 성공",
						Toast.LENGTH_SHORT).show();
				PpomCommentInfo commentInfo = new PpomCommentInfo();
				commentInfo.setName(mPref.getPpomID());
				commentInfo.setMemo(mCommentEt.getText().toString());
				commentInfo.setMyPic(mPref.getPpomPpomIdThumbnail());
				long now = System.currentTimeMillis();
				Date date = new Date(now);
				SimpleDateFormat sdfNow = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String strDate = sdfNow.format(date);
				commentInfo.setDate(strDate);

				mCommentListInfo.add(commentInfo);
				mHandler.sendEmptyMessage(Constants.NETWORK_COMMENT_OK);
				// The 500 ms delay lets the queued rebuild add the new row first, so the scroll
				// reaches the real bottom.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mScroll.fullScroll(ScrollView.FOCUS_DOWN);
					}
				}, 500);
				break;

			// Counts locally, for example 7 becomes 8 in both views. It also logs the post number,
			// so the boomup_btn check no longer sees -1 and refuses a second recommend.
			case Constants.NETWORK_PPOM_BOOMUP:

				int count = mDetailInfo.getFavorite() + 1;

				mDetailInfo.setFavorite(count);

				mBoomUp.setText("  " + count + "  ");
				mBoomUpCnt.setText("  " + count + "명이 추천을 남겼습니다.");
				mPref.insertBoomUpLog(mDetailInfo.getNo());

				break;

			// Only re-enables send, so the user can retry.
			case Constants.NETWORK_COMMENT_ERROR:
				mSend.setClickable(true);
				break;

			// Closes the screen.
			case 2013:
				finish();
				break;

			// Full redraw: clears mRow and inflates one row per list entry. With three comments it
			// adds three rows, and the reply counters read "  3" and "  3개의 댓글이 있습니다.".
			case Constants.NETWORK_COMMENT_OK:
				mCircle.setVisibility(View.GONE);
				mSend.setClickable(true);
				mRow.removeAllViews();

				LayoutInflater inflater = (LayoutInflater) PpomDetail.this
						.getSystemService(LAYOUT_INFLATER_SERVICE);

				for (int i = 0; i < mCommentListInfo.size(); i++) {
					final View contentView = inflater.inflate(
							R.layout.detail_list_reply_row, null);
					final ImageView userPic = (ImageView) contentView
							.findViewById(R.id.user_pic);
					
					// Each listener gets its own final copy of the index and reads
					// mCommentListInfo when clicked, not when the row is built.
					final int num = i;

					contentView.findViewById(R.id.user_pic_btn)
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Climbs two parents from the tapped button to the row, reads
									// the name and the hidden pic_string text, then opens the
									// profile dialog with them.
									mUserNickName = ((TextView) ((View) v.getParent().getParent()).findViewById(R.id.recommend_username))
															.getText().toString();
									mPicString = ((TextView) ((View) v.getParent().getParent()).findViewById(R.id.pic_string))
															.getText().toString();
									showDialog(DAILOG_PPOM_ID_CLICK);
								}
							});

					((TextView) contentView.findViewById(R.id.recommend_username))
							.setText(mCommentListInfo.get(i).getName());

					((TextView) contentView.findViewById(R.id.recommend_memo))
							.setText(mCommentListInfo.get(i).getMemo());

					((TextView) contentView.findViewById(R.id.recommend_time))
							.setText(mCommentListInfo.get(i).getDate());

					((TextView) contentView.findViewById(R.id.pic_string))
							.setText(mCommentListInfo.get(i).getMyPic());

					// The delete icon appears only when the logged-in ID equals the comment's
					// author and the comment number is greater than 1.
					if (mPref.getPpomID().equals(
							mCommentListInfo.get(i).getName())
							&& mCommentListInfo.get(i).getNo() > 1) {
						contentView.findViewById(R.id.ppom_comment_del)
								.setVisibility(View.VISIBLE);

						((ImageView) contentView.findViewById(R.id.ppom_comment_del))
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										mCommentNum = mCommentListInfo.get(num).getNo();
										mCommentRowNum = num;
										showDialog(DELETE_COMMENT);

									}
								});
					}
					
					// Tapping a row prefills the input with "@name@ " to address that commenter.
					contentView
					.findViewById(R.id.recommend_layout)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							mCommentEt.setText("@" + mCommentListInfo.get(num).getName() + "@ ");
							
						}
					});
					
					// The report icon is shown only when no report for this comment number is
					// stored locally; the listener below is attached either way.
					if (!mPref.getSiren(mCommentListInfo.get(i).getNo())) {
						contentView.findViewById(R.id.ppom_comment_siren)
								.setVisibility(View.VISIBLE);
					}

					((ImageView) contentView.findViewById(R.id.ppom_comment_siren))
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {

									// Hides the icon and stores the report, so later rebuilds keep
									// it hidden.
									v.findViewById(R.id.ppom_comment_siren)
											.setVisibility(View.GONE);
									mPref.insertSiren(mCommentListInfo.get(num)
											.getNo());
									// The fifth report deletes the comment
									if (mCommentListInfo.get(num).getSiren() >= 4) {
										// getSiren holds earlier reports, so four earlier plus
										// this one makes five. The delete request goes out with
										// the current user's ID and password, and mCommentRowNum
										// is set so that NETWORK_COMMENT_DEL_OK removes this row.
										Toast.makeText(getApplicationContext(),
												"신고 인원 5명!! 삭제요청!! ",
												Toast.LENGTH_SHORT).show();
										mCommentRowNum = num;

										HashMap<String, Object> params = new HashMap<String, Object>();
										params.put("no", mCommentListInfo.get(
												num).getNo());
										params.put("name", mPref.getPpomID());
										params.put("passwd",
												mPref.getPpomPassWord());

										new PpomBoardCommentDelete(mHandler,
												params);

									} else {
										Toast.makeText(
												getApplicationContext(),
												"신고 하였습니다. (총 5명 신고시 삭제 됩니다.) ",
												Toast.LENGTH_SHORT).show();
										// Sends only the comment number with no handler, so no
										// reply message follows and the local report count stays
										// as it was.
										HashMap<String, Object> params = new HashMap<String, Object>();
										params.put("no", mCommentListInfo.get(
												num).getNo());
										new PpomCommentSirenPlus(params);
									}
								}
							});

					// A picture name longer than two characters is downloaded through the cache; a
					// name of zero to two characters shows the bundled profile drawable.
					if (mCommentListInfo.get(i).getMyPic().length() > 2) {

						mDownLoadImageCache = new DownLoadImageCache(
								ConstantsServer.URL_CLUB_HOST + "member/profileimg/");
						mDownLoadImageCache.downLoad(userPic, mCommentListInfo
								.get(i).getMyPic());
					} else {
						userPic
								.setImageResource(R.drawable.profile);
					}
					mRow.addView(contentView);
				}

				// Also runs after deletions and initial loads, so any text typed in the meantime
				// is cleared too.
				mCommentEt.setText("");

				try {
					// The post delete button becomes visible for the post author or for the
					// literal ID "관리자"; any exception in the check is swallowed and leaves the
					// button hidden.
					if (mPref.getPpomID().equals(mDetailInfo.getName())
							|| mPref.getPpomID().equals("관리자")) {
						mDel.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
				}

				// Both reply counters use the list size after this rebuild.
				mReply.setText("  " + mCommentListInfo.size());
				mReplyCnt.setText("  " + mCommentListInfo.size() + "개의 댓글이 있습니다.");

				break;

			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Binds every view, registers this activity as click listener and replaces the static comment
	 * list with an empty one. mDetailInfo must already be set, because level, point and picture
	 * come from it.
	 */
	private void init() {

		mImg = (ImageView) findViewById(R.id.ppomImage);
		mCircle = (ProgressBar) findViewById(R.id.detail_circle_progress);
		mImageDownProgressbar = (ProgressBar) findViewById(R.id.detail_img_down_progress);
		mScroll = (ScrollView) findViewById(R.id.scroll);

		mCommentListInfo = new ArrayList<PpomCommentInfo>();

		mRow = (LinearLayout) findViewById(R.id.ppom_row_layout);

		mSetting = (ImageView) findViewById(R.id.setting);
		mUserName = (TextView) findViewById(R.id.user_name);
		mDate = (TextView) findViewById(R.id.date);
		mBoomUp = (TextView) findViewById(R.id.boomup);
		mReply = (TextView) findViewById(R.id.reply);
		mPpomMemo = (TextView) findViewById(R.id.ppom_memo);
		mBoomUpCnt = (TextView) findViewById(R.id.boomup_cnt);
		mReplyCnt = (TextView) findViewById(R.id.reply_cnt);

		mNickName = (TextView) findViewById(R.id.nickname);
		mCommentEt = (EditText) findViewById(R.id.ppom_edit);
		mPic = (ImageView) findViewById(R.id.user_pic);
		mDel = (Button) findViewById(R.id.delete);
		mSetting.setOnClickListener(this);

		mSend = (Button) findViewById(R.id.send);

		((TextView) findViewById(R.id.level)).setText(Util.Level(
				mDetailInfo.getLevel()) + "");
		((TextView) findViewById(R.id.point)).setText(mDetailInfo.getPoint()
				+ "");

		mSend.setOnClickListener(this);

		findViewById(R.id.boomup_btn).setOnClickListener(this);
		findViewById(R.id.user_pic_btn).setOnClickListener(this);
		((Button) findViewById(R.id.goto_ppom_btn)).setOnClickListener(this);
		((Button) findViewById(R.id.manual_btn)).setOnClickListener(this);

		// Makes the post image square by setting its height to the screen width, so a
		// 1080-pixel-wide display gives a 1080-pixel-tall image.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		ViewGroup.LayoutParams params = mImg.getLayoutParams();

		params.height = width;
		mImg.setLayoutParams(params);
		mImg.setOnClickListener(this);

		mDel.setOnClickListener(this);
		try {
			// Applies the same longer-than-two-character picture rule as the comment rows; any
			// exception leaves the view as inflated.
			if (mDetailInfo.getMyPic().length() > 2) {

				mDownLoadImageCache.downLoad(mPic, mDetailInfo.getMyPic());
			} else {
				mPic.setImageResource(R.drawable.profile);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Releases ads and images: clears both image views, recycles and drops the static bitmap,
	 * drops the post and requests garbage collection before the superclass call.
	 */
	@Override
	protected void onDestroy() {
		if (mAdControl != null) {
			mAdControl.destory();
		}
		if (mPic != null) {
			mPic.setImageDrawable(null);
		}

		if (mBm != null) {
			mBm.recycle();
			mBm = null;
		}

		if (mImg != null) {
			mImg.setImageBitmap(null);
		}

		mDetailInfo = null;

		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Enables the drawing cache, stores the rendered image in the static mBm, then opens
		// PpomFull with type 0.
		case R.id.ppomImage:
			mImg.setDrawingCacheEnabled(true);
			mBm = mImg.getDrawingCache();
			Intent fullIntent = new Intent(this, PpomFull.class);
			fullIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			fullIntent.putExtra("type", 0);
			startActivity(fullIntent);
			break;

		// Opens PpomPpompy for the current user's own ID and thumbnail, clearing activities above
		// it.
		case R.id.setting:
			Intent intent = new Intent(this, PpomPpompy.class);
			intent.putExtra("receive_id", mPref.getPpomID());
			intent.putExtra("pic_string", mPref.getPpomPpomIdThumbnail());
			intent.putExtra("info_num", mCurrentNumber);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			break;

		case R.id.send:
			Math.random();
			// Empty input only shows a toast; any text starts commentWrite.
			if (mCommentEt.getText().length() > 0) {
				commentWrite();
			} else {
				Toast.makeText(this, "댓글을 입력 해주세요.", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.delete:
			showDialog(DELETE);
			break;

		case R.id.boomup_btn:
			// -1 from the local log means this post has not been recommended from this device yet.
			if (mPref.getBoomUpLog(mDetailInfo.getNo()) == -1) {
				Toast.makeText(this, "추천 하셨습니다.", Toast.LENGTH_SHORT).show();
				favoriteWrite();
			} else {
				Toast.makeText(this, "이미 추천 하셨습니다.", Toast.LENGTH_SHORT).show();
			}

			break;

		// Both the avatar button and goto_ppom_btn load the post author into the fields the
		// profile dialog reads, then show it.
		case R.id.user_pic_btn:
			mUserNickName = mDetailInfo.getName();
			mPicString = mDetailInfo.getMyPic();
			showDialog(DAILOG_PPOM_ID_CLICK);
			break;

		case R.id.goto_ppom_btn:
			mUserNickName = mDetailInfo.getName();
			mPicString = mDetailInfo.getMyPic();
			showDialog(DAILOG_PPOM_ID_CLICK);
			break;

		case R.id.manual_btn:
			showDialog(DAILOG_PPOM_MANUAL);
			break;
		}
	}

	/**
	 * Disables send and shows the spinner until NETWORK_COMMENT_OK or NETWORK_ERROR re-enables it.
	 * It then posts the post number, ID, content and password. PointChange with code 5003 runs
	 * only for a non-empty ID.
	 */
	private void commentWrite() {
		mSend.setClickable(false);
		mCircle.setVisibility(View.VISIBLE);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("ono", mDetailInfo.getNo());
		params.put("name", mPref.getPpomID());
		params.put("content", mCommentEt.getText().toString());
		params.put("passwd", mPref.getPpomPassWord());
		new PpomCommentWrite(mHandler, params);

		if (!mPref.getPpomID().equals("")) {
			new PointChange(mPref.getPpomID(), 5003);
		}
	}

	/**
	 * Dialog ids for showDialog. The Activity builds each managed dialog once and then reuses it,
	 * so its listeners read mUserNickName, mPicString and mCommentNum when clicked rather than
	 * capturing values.
	 */
	private final int DAILOG_PPOM_ID_CLICK = 1000;

	private final int DELETE = 1001;

	private final int DAILOG_PPOM_MANUAL = 1002;

	private final int DELETE_COMMENT = 1003;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		View dialogView;
		ViewGroup.LayoutParams params;
		switch (id) {
		case DELETE:
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setTitle("현재 뽐내기를 삭제 하겠습니까?");
			ad.setMessage("삭제시 복구가 되지 않습니다. 그래도 삭제 하겠습니까?");
			// On confirm, sends the post number, the user's credentials, the current image name
			// and the author picture with mHandler, then calls PointChange with code 5004 for a
			// non-empty ID.
			ad.setPositiveButton("예", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("no", mDetailInfo.getNo());
					params.put("name", mPref.getPpomID());
					params.put("passwd", mPref.getPpomPassWord());
					params.put("f_img", mPref.getCurrentImg());
					params.put("p_img", mDetailInfo.getMyPic());
					new PpomBoardDelete(mHandler, params);
					dialog.dismiss();
					dialog.cancel();

					if (!mPref.getPpomID().equals("")) {
						new PointChange(mPref.getPpomID(), 5004);
					}
				}
			});

			ad.setNegativeButton("아니오", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					dialog.cancel();

				}
			});
			return ad.create();

		// Profile dialog: exit_done opens PpomPpompy for the chosen user, exit_exit opens
		// PpomWriteMsg unless that user is the current one, and exit_cancle just closes it.
		case DAILOG_PPOM_ID_CLICK:
			dialog = new Dialog(this, R.style.Dialog);
			dialogView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.dialog_ppom_id_click, null);
			dialogView.findViewById(R.id.exit_done).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									getApplicationContext(), PpomPpompy.class);
							intent.putExtra("receive_id", mUserNickName);
							intent.putExtra("pic_string", mPicString);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							dismissDialog(DAILOG_PPOM_ID_CLICK);

						}
					});
			dialogView.findViewById(R.id.exit_exit).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {

							if (mUserNickName.equals(mPref.getPpomID())) {
								Toast.makeText(getApplicationContext(),
										"본인에게는 쪽지를 보낼 수 없어요.",
										Toast.LENGTH_SHORT).show();
							} else {
								Intent intent = new Intent(
										getApplicationContext(),
										PpomWriteMsg.class);
								intent.putExtra("receive_id", mUserNickName);
								intent.putExtra("pic_string", mPicString);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								dismissDialog(DAILOG_PPOM_ID_CLICK);
							}
						}
					});
			dialogView.findViewById(R.id.exit_cancle).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							dismissDialog(DAILOG_PPOM_ID_CLICK);
						}
					});

			params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			dialog.addContentView(dialogView, params);
			dialog.setContentView(dialogView);
			return dialog;

		case DAILOG_PPOM_MANUAL:
			dialog = new Dialog(this, R.style.Dialog);
			dialogView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.dialog_ppom_manual, null);
			dialogView.findViewById(R.id.exit_cancel).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							dismissDialog(DAILOG_PPOM_MANUAL);
						}
					});
			params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			dialog.addContentView(dialogView, params);
			dialog.setContentView(dialogView);
			return dialog;

		case DELETE_COMMENT:
			AlertDialog.Builder ad_comment = new AlertDialog.Builder(this);

			ad_comment.setTitle("댓글 삭제!!");
			ad_comment.setMessage("댓글을 삭제 하겠습니까?");
			// Sends mCommentNum, set by the row's delete icon, and does not set mCommentRowNum, so
			// the row removed on success is the one recorded when the icon was tapped.
			ad_comment.setPositiveButton("예", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("no", mCommentNum);
					params.put("name", mPref.getPpomID());
					params.put("passwd", mPref.getPpomPassWord());
					new PpomBoardCommentDelete(mHandler, params);

					dialog.dismiss();
					dialog.cancel();

					if (!mPref.getPpomID().equals("")) {
						new PointChange(mPref.getPpomID(), 5004);
					}

				}
			});

			ad_comment.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							dialog.cancel();
						}
					});
			return ad_comment.create();

		default:
			return super.onCreateDialog(id);

		}
	}

	/**
	 * Sends only the post number with mHandler; the local count changes only when
	 * NETWORK_PPOM_BOOMUP arrives.
	 */
	private void favoriteWrite() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("no", mDetailInfo.getNo());
		new PpomBoardFavorite(mHandler, params);
	}

}
