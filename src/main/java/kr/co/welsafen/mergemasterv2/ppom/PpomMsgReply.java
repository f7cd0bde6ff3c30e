/*
 * Lets the user answer one received message. The message is taken from PpomReceivedMsgList's
 * shared static list at the "num" extra, and its sender and text are shown. The typed reply goes
 * to PpomSmsWrite together with mHandler. The handler hides the progress bar for any message it
 * gets; on NETWORK_OK it stores a copy of the reply in the DbAdapter sent-message table and closes
 * the screen. On NETWORK_ERROR it only shows a toast, so the user can try again.
 */
package kr.co.welsafen.mergemasterv2.ppom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import kr.co.welsafen.mergemasterv2.R;
import kr.co.welsafen.mergemasterv2.common.AdControll;
import kr.co.welsafen.mergemasterv2.common.AusPref;
import kr.co.welsafen.mergemasterv2.common.Constants;
import kr.co.welsafen.mergemasterv2.common.DbAdapter;
import kr.co.welsafen.mergemasterv2.common.DownLoadImageCache;
import kr.co.welsafen.mergemasterv2.ppom.info.PpomMessageInfo;
import kr.co.welsafen.mergemasterv2.ppom.parser.PpomSmsWrite;
import kr.co.welsafen.mergemasterv2.common.ConstantsServer;

public class PpomMsgReply extends Activity implements View.OnClickListener {
	AusPref mPref;
	private AdControll mAdControl;
	private ProgressBar mProgress;
	private TextView mMemo, mTitle;
	private ImageView mPic;
	private Button mReply,mDel;
	private DbAdapter mDb;
	private EditText mEdit;
	private int mNum;
	private PpomMessageInfo mInfo;

	/**
	 * Created as a field on the main thread, so it may touch views; both result cases read mInfo
	 * and mEdit as init and the user left them.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			mProgress.setVisibility(View.GONE);
			switch (msg.what) {
			case Constants.NETWORK_OK:
				Toast.makeText(getApplicationContext(), "쪽지를 보냈습니다.",
						Toast.LENGTH_SHORT).show();


				mDb = new DbAdapter(getApplicationContext());
				long mNow;
				Date mDate;

				// 현재시간을 msec으로 구한다.
				mNow = System.currentTimeMillis();

				// 현재시간을 저장 한다.
				mDate = new Date(mNow);
				// 시간 포맷으로 만든다.
				SimpleDateFormat simpledateformat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");

				// The record gets the time of the server reply, not of the button press, in
				// 24-hour form; nickname and picture come from the original message, sender id and
				// thumbnail from preferences.
				String dateString = simpledateformat.format(mDate);
				mDb.insertPpomSendMessage(mInfo.getSendNick(), mInfo.getMyPic(),
						mEdit.getText().toString(), dateString,
						mPref.getPpomID(), mPref.getPpomPpomIdThumbnail());
				Toast.makeText(getApplicationContext(),
						"쪽지를 보냈습니다.",
						Toast.LENGTH_SHORT).show();
				finish();
				break;

				
			case Constants.NETWORK_ERROR:
				Toast.makeText(getApplicationContext(), "쪽지 전송에 실패했습니다.",
						Toast.LENGTH_SHORT).show();
				break;

			}

			super.handleMessage(msg);
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merge_layout_ppom_received_reply);
		init();

	}

	private void init() {
		mAdControl = new AdControll(this,0);
		mPref = new AusPref(getApplicationContext());
		mReply = (Button) findViewById(R.id.ppom_done_btn);
		mDel = (Button) findViewById(R.id.ppom_cancle_btn);
		mTitle = (TextView)findViewById(R.id.msg_title);
		mEdit = (EditText)findViewById(R.id.reply);
		mProgress = (ProgressBar) findViewById(R.id.detail_circle_progress);
		mTitle.setText("답변하기");
		mReply.setText("보내기");
		mDel.setText("취소");
		mReply.setOnClickListener(this);
		mDel.setOnClickListener(this);
		mMemo = (TextView)findViewById(R.id.memo);
		mPic = (ImageView)findViewById(R.id.userpic);
		mInfo = new PpomMessageInfo();
		Intent intent = getIntent();
		// Without a "num" extra the index defaults to 0, so the first entry is shown; the static
		// list must already be filled and hold that index, or get throws.
		mNum = intent.getIntExtra("num",0);
		mInfo = PpomReceivedMsgList.mListInfo_ArrayList.get(mNum);		
		mMemo.setText("상대편 아이디 : "+mInfo.getSendNick()+"\n\n\n"+mInfo.getSendMemo());
			
		
		// Picture names of two characters or fewer mean no picture and get the bundled profile
		// drawable; longer names are fetched from the server's profile image folder.
		if(mInfo.getMyPic().length()>2){
			DownLoadImageCache mCacheImg = new DownLoadImageCache(
					ConstantsServer.URL_CLUB_HOST + "member/profileimg/");
			mCacheImg.downLoad(mPic,mInfo.getMyPic());
		}else{
			mPic.setImageResource(R.drawable.profile);
		}
		return;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {			
		case R.id.ppom_cancle_btn:
			finish();
			break;
		case R.id.ppom_done_btn:
			// An empty reply is ignored silently; otherwise the progress bar stays visible until
			// mHandler receives a message.
			if(mEdit.getText().length()<1){
				return;
			}else{
				mProgress.setVisibility(View.VISIBLE);
				HashMap<String, Object> mArgs_http = new HashMap<String, Object>();
				mArgs_http.put("receive_name", mInfo.getSendNick());
				mArgs_http.put("send_pic", mInfo.getMyPic());
				mArgs_http.put("send_memo", mEdit.getText().toString());
				// The keys take the replying user's view: the original sender goes in receive_name
				// and the own id from preferences in send_name.
				mArgs_http.put("send_name", mPref.getPpomID());				
				mArgs_http.put("p_img", "");

				new PpomSmsWrite(mHandler,mArgs_http);
			}
						
			
			break;
		}
	}

	protected void onDestroy() {
		if (mAdControl != null)
			mAdControl.destory();
		
		// Clearing the drawable drops the view's hold on the downloaded bitmap before the single
		// collection request below.
		if (mPic != null) {
			mPic.setImageDrawable(null);
		}
		for (int i = 0; i < 1; i++) {
			System.gc();
		}
		super.onDestroy();
	}
	
	

}
