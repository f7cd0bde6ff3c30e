/*
 * Shows a ranking list of up to 50 members in four tabs, and each tab fetches a different ranking
 * type (100, 200, 300 or 400). Tapping a tab calls dataCall, which clears the shared static list,
 * marks the tab and starts PpomPpompyRankingListParser with mHandler. The handler then hides the
 * loading view and, on NETWORK_OK, ppomPyRankSetting builds one row for each entry in
 * mMainPpomRanklist. mIsThread stops a second request from starting while one is pending, and
 * mRowClickEnabled blocks row taps until the handler has run. Tapping a row opens PpomPpompy for
 * that member.
 */
package kr.co.welsafen.mergemasterv2.ppom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import kr.co.welsafen.mergemasterv2.R;
import kr.co.welsafen.mergemasterv2.common.AdControll;
import kr.co.welsafen.mergemasterv2.common.Constants;
import kr.co.welsafen.mergemasterv2.common.DownLoadImageCache;
import kr.co.welsafen.mergemasterv2.common.Util;
import kr.co.welsafen.mergemasterv2.ppom.info.PpomRegisterInfo;
import kr.co.welsafen.mergemasterv2.ppom.parser.PpomPpompyRankingListParser;
import kr.co.welsafen.mergemasterv2.common.ConstantsServer;

public class AtPpomPyTop50 extends Activity implements View.OnClickListener{
	
	/**
	 * Public and static, so it is shared outside this activity. dataCall clears it before each
	 * request, and ppomPyRankSetting reads it when NETWORK_OK arrives, so the rows show whatever
	 * it holds at that moment.
	 */
	public  static ArrayList<PpomRegisterInfo> mMainPpomRanklist = new ArrayList<PpomRegisterInfo>();

 	private  LinearLayout mRow;
 	
 	private DownLoadImageCache mDownLoadImageCache  = new DownLoadImageCache(ConstantsServer.URL_CLUB_HOST + "member/profileimg/");
 	private RelativeLayout mLoding;
 	private RelativeLayout mRetry;
 	
 	/**
 	 * True from the start of a request until mHandler receives its reply; while it is set,
 	 * dataCall returns without starting another request.
 	 */
 	private boolean mIsThread = false;
 	
 	/**
 	 * Checked by each row's click listener. It is false from dataCall until the handler finishes,
 	 * so a row cannot open a member while the list is being reloaded.
 	 */
 	boolean  mRowClickEnabled = true;
 		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_ppompy_top_50);
		// init must run before dataCall, which shows the loading view through mLoding; the first
		// load is type 100, the first tab.
		init();
		mAdControll = new AdControll(this,0);
		dataCall(100);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
		mAdControll.destory();
	}
	
	
	AdControll mAdControll;
	
	/**
	 * Maps a tab type to a ranking request: 100 goes with the first bottom button, 200 with the
	 * second, 300 with the third and 400 with the fourth, and each asks the parser for 50 entries.
	 */
	private void dataCall(int type) {
		mRowClickEnabled = false;
		// mRowClickEnabled is cleared even when this returns early, so row taps stay off until the
		// pending reply turns them back on.
		if(mIsThread) return;
		mIsThread = true;
		if(mLoding!=null){
			mLoding.setVisibility(View.VISIBLE);
		}
		if(mMainPpomRanklist!=null){
			mMainPpomRanklist.clear();
		}
		
		// All four listeners and backgrounds are reset first, so the switch below only has to mark
		// the chosen tab and reattach the other three.
		findViewById(R.id.bt_at_main_bottom_1).setOnClickListener(null);
		findViewById(R.id.bt_at_main_bottom_2).setOnClickListener(null);
		findViewById(R.id.bt_at_main_bottom_3).setOnClickListener(null);
		findViewById(R.id.bt_at_main_bottom_4).setOnClickListener(null);
		
		
		findViewById(R.id.bt_at_main_bottom_1).setBackgroundResource(R.drawable.bottom_selector);
		findViewById(R.id.bt_at_main_bottom_2).setBackgroundResource(R.drawable.bottom_selector);
		findViewById(R.id.bt_at_main_bottom_3).setBackgroundResource(R.drawable.bottom_selector);
		findViewById(R.id.bt_at_main_bottom_4).setBackgroundResource(R.drawable.bottom_selector);
		
		// the selected tab is highlighted and left without a listener until the data arrives
		switch (type) {
		case 100:
			new PpomPpompyRankingListParser(mHandler, 50,100);
			findViewById(R.id.bt_at_main_bottom_1).setBackgroundResource(R.drawable.bottom_press);
		
			findViewById(R.id.bt_at_main_bottom_2).setOnClickListener(this);
			findViewById(R.id.bt_at_main_bottom_3).setOnClickListener(this);
			findViewById(R.id.bt_at_main_bottom_4).setOnClickListener(this);
			break;
			
		case 200:
			new PpomPpompyRankingListParser(mHandler, 50,200);
			findViewById(R.id.bt_at_main_bottom_2).setBackgroundResource(R.drawable.bottom_press);
		
			findViewById(R.id.bt_at_main_bottom_1).setOnClickListener(this);
			findViewById(R.id.bt_at_main_bottom_3).setOnClickListener(this);
			findViewById(R.id.bt_at_main_bottom_4).setOnClickListener(this);
			
			break;
			
		case 300:
			new PpomPpompyRankingListParser(mHandler, 50,300);
			findViewById(R.id.bt_at_main_bottom_3).setBackgroundResource(R.drawable.bottom_press);
		
			findViewById(R.id.bt_at_main_bottom_1).setOnClickListener(this);
			findViewById(R.id.bt_at_main_bottom_2).setOnClickListener(this);
			findViewById(R.id.bt_at_main_bottom_4).setOnClickListener(this);
			
			break;
			
		case 400:
			new PpomPpompyRankingListParser(mHandler, 50,400);
			findViewById(R.id.bt_at_main_bottom_4).setBackgroundResource(R.drawable.bottom_press);
		
			findViewById(R.id.bt_at_main_bottom_1).setOnClickListener(this);
			findViewById(R.id.bt_at_main_bottom_2).setOnClickListener(this);
			findViewById(R.id.bt_at_main_bottom_3).setOnClickListener(this);
			
			break;
		default:
			
			break;
		}
	}

	private void init() {
		mRow = (LinearLayout) findViewById(R.id.at_ppompy_top_50_row);
		
		mLoding = (RelativeLayout)findViewById(R.id.rl_at_ppom_list_loding);
		mRetry = (RelativeLayout)findViewById(R.id.rl_at_ppom_list_retry);
	}
	
private void ppomPyRankSetting() {
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRow.removeAllViews();
		// Each entry gets one inflated row appended to mRow. mRow was emptied first, so a reload
		// replaces the rows instead of adding to them.
		for (int index = 0; index < mMainPpomRanklist.size(); index++) {
			
			View rowView = inflater.inflate(R.layout.at_ppompy_top_50_row, null);
			ImageView icon = (ImageView)rowView.findViewById(R.id.ppompy_top_50_img);
			TextView mTextRanc = (TextView)rowView.findViewById(R.id.ppompy_top_50_rank);
			// The rank is the position plus one, so index 0 shows as rank 1.
			mTextRanc.setText((index+1)+"" +"위");
			TextView mTextMainName  = (TextView)rowView.findViewById(R.id.ppompy_top_50_name);
			mTextMainName.setText("아이디 : "+mMainPpomRanklist.get(index).getNickname());
			TextView mTextPoint  = (TextView)rowView.findViewById(R.id.ppompy_top_50_point);
			mTextPoint.setText("포인트 : "+mMainPpomRanklist.get(index).getPoint());
			TextView mTextHitCnt  = (TextView)rowView.findViewById(R.id.ppompy_top_50_hit);
			mTextHitCnt.setText("뽐피방문자수 : " +mMainPpomRanklist.get(index).getPpompyRead());
			TextView mTextBoardCnt  = (TextView)rowView.findViewById(R.id.ppompy_top_50_board_cnt);
			mTextBoardCnt.setText("뽐내기등록수 : "+mMainPpomRanklist.get(index).getBoardCnt());
			TextView mTextCommentCnt  = (TextView)rowView.findViewById(R.id.ppompy_top_50_comment_cnt);
			mTextCommentCnt.setText("코멘트작성수 : " +mMainPpomRanklist.get(index).getCommentCnt());
			
			TextView mLevel = (TextView)rowView.findViewById(R.id.level);
			mLevel.setText(""+Util.Level(mMainPpomRanklist.get(index).getLevel()));
			// A picture name is downloaded only when it is longer than two characters; null or
			// shorter values get the placeholder image.
			if(mMainPpomRanklist.get(index).getMyPic()!=null && mMainPpomRanklist.get(index).getMyPic().length()>2){
				mDownLoadImageCache = new DownLoadImageCache(ConstantsServer.URL_CLUB_HOST + "member/profileimg/");
				mDownLoadImageCache.downLoad(icon, mMainPpomRanklist.get(index).getMyPic());
			}else{
				icon.setImageResource(R.drawable.preview_person);
			}
			
			// The listener is an anonymous class, so it needs a final copy of the loop index.
			final int index_t = index;
			
			// Indices 0 to 2, the first three ranks, get a red rank label.
			if(index<3){
				mTextRanc.setTextColor(Color.RED);
			}
			// Even indices get a light grey background, so ranks 1, 3, 5 and so on alternate with
			// rows in the default background.
			if(index%2==0){
				rowView.findViewById(R.id.ppompy_top_50_row_bg).setBackgroundColor(Color.rgb(242, 242, 242));
			}
			
			rowView.findViewById(R.id.ppompy_top_50_row_bg).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Opens PpomPpompy with the member's nickname as receive_id and picture name
					// as pic_string. The static list is read at tap time, so the entry used is
					// whatever sits at that index then.
					if(mRowClickEnabled){
						Intent intent  = new Intent(AtPpomPyTop50.this.getApplicationContext(), PpomPpompy.class);
						intent.putExtra("receive_id", mMainPpomRanklist.get(index_t).getNickname());
						intent.putExtra("pic_string", mMainPpomRanklist.get(index_t).getMyPic());
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}
			});
			
			mRow.addView(rowView);
			
		}
	}

	Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			// Both overlays are hidden and mIsThread is cleared on every reply, whatever its
			// result, so the next dataCall can start.
			if(mRetry!=null){
				mRetry.setVisibility(View.GONE);
			}
			if(mLoding!=null){
				mLoding.setVisibility(View.GONE);
			}
			mIsThread = false;
			switch (msg.what) {
			case Constants.NETWORK_OK:
				
				ppomPyRankSetting();
				break;
				
			case Constants.NETWORK_ERROR:
				// On error the retry panel is shown and a toast reports the failure; rows already
				// in mRow are left as they are.
				if(mRetry!=null){
					mRetry.setVisibility(View.VISIBLE);
				}
				Toast.makeText(AtPpomPyTop50.this, "서버접속이 원활하지 않습니다!", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			// Row taps are turned back on for any message code, success or not.
			mRowClickEnabled = true;
			
			super.handleMessage(msg);
		}
	};
	@Override
	public void onClick(View v) {
		// Only the unselected tabs have this listener attached, so a tap requests a ranking other
		// than the one shown.
		switch (v.getId()) {
		
		case R.id.bt_at_main_bottom_1:
			dataCall(100);
			break;
		
		case R.id.bt_at_main_bottom_2:
			dataCall(200);
			break;
		
		case R.id.bt_at_main_bottom_3:
			dataCall(300);
			break;
			
		case R.id.bt_at_main_bottom_4:
			dataCall(400);
			break;
		default:
			break;
		}
	}

	
}
