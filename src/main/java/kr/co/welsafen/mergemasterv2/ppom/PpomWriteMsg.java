/*
 * Composes a text message to the user named by the "receive_id" extra and shows that user's
 * profile picture, named by the "pic_string" extra. The done button sends the memo and the
 * sender's stored ID through PpomSmsWrite, which answers through mHandler. On NETWORK_OK the sent
 * message is saved in the local DbAdapter with a timestamp and the sender's ID and thumbnail, and
 * the screen closes. On NETWORK_ERROR the typed text stays so the user can send again.
 */
package kr.co.welsafen.mergemasterv2.ppom;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import kr.co.welsafen.mergemasterv2.ppom.parser.PpomSmsWrite;
import kr.co.welsafen.mergemasterv2.common.ConstantsServer;

public class PpomWriteMsg extends Activity implements View.OnClickListener{

	private Button mReply;
	private Button mDel;
	private ImageView mPic;
	private TextView mUserName;
	private EditText mEdit;
	private String mReveivePic;
	private String mReceiveName;
	private ProgressBar mProgress;
	private DbAdapter mDb;
	private AdControll mAdControl;
	AusPref mPref;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merge_layout_ppom_write_msg);
		init();
	}
	

	private void init() {
		mAdControl = new AdControll(PpomWriteMsg.this, 0);
		mPref = new AusPref(getApplicationContext());
		mReply = (Button) findViewById(R.id.ppom_done_btn);
		mDel = (Button) findViewById(R.id.ppom_cancle_btn);
		mUserName = (TextView)findViewById(R.id.user_nick);
		mEdit = (EditText)findViewById(R.id.reply);
		mProgress = (ProgressBar)findViewById(R.id.detail_circle_progress);
		mReply.setOnClickListener(this);
		mDel.setOnClickListener(this);
		mPic = (ImageView) findViewById(R.id.userpic);
		// Both extras are read here; "pic_string" must be non-null because its length is read just
		// below.
		mReceiveName = getIntent().getStringExtra("receive_id");
		mReveivePic = getIntent().getStringExtra("pic_string");
		mUserName.setText("받는 사람 ID : " + mReceiveName);
		// A picture name of two characters or fewer, such as "" or "0", counts as no picture and
		// shows the default profile drawable.
		if (mReveivePic.length() > 2) {
			// A new DownLoadImageCache is built for each call, rooted at the member/profileimg/
			// folder on the club host.
			new DownLoadImageCache(ConstantsServer.URL_CLUB_HOST + "member/profileimg/").downLoad(mPic, mReveivePic);
		} else {
			mPic.setImageResource(R.drawable.profile);
		}
	}
	
	@Override
	protected void onDestroy() {
		if(mAdControl != null)
			mAdControl.destory();
		if(mPic != null)
			mPic.setImageDrawable(null);
		System.gc();
		super.onDestroy();
	}
	
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The progress bar is hidden for every reply, success or failure, before the branch
			// runs.
			mProgress.setVisibility(View.GONE);
			switch (msg.what) {
			case Constants.NETWORK_OK : { 
				Toast.makeText(getApplicationContext(), "쪽지를 보냈습니다.", Toast.LENGTH_SHORT).show();
				// The row stores the receiver's name and picture, the memo as it reads in the edit
				// box when the reply arrives, the send time, and the sender's ID and thumbnail.
				mDb = new DbAdapter(getApplicationContext());
				long date = System.currentTimeMillis();
				Date d = new Date(date);
		        // Local time is written as "yyyy-MM-dd HH:mm:ss", 19 characters with a 24-hour
		        // clock.
		        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		        String strdate = sdf.format(d);
		        // DB 저장.
				mDb.insertPpomSendMessage(mReceiveName, mReveivePic, mEdit.getText().toString(), strdate, mPref.getPpomID(), mPref.getPpomPpomIdThumbnail());
				Toast.makeText(getApplicationContext(), "쪽지를 보냈습니다.", Toast.LENGTH_SHORT).show();
				finish();
				break;
			}
			// The screen stays open and the memo is kept, so tapping done again resends it.
			case Constants.NETWORK_ERROR : { // request failed
				Toast.makeText(getApplicationContext(), "쪽지 전송에 실패했습니다.", Toast.LENGTH_SHORT).show();
				break;
			}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ppom_cancle_btn :
			finish();
			break;
		case R.id.ppom_done_btn :
			// A suspension flag of 1 blocks sending before the memo is checked.
			if(mPref.getPpomDismiss() == 1) {
				Toast.makeText(getApplicationContext(), "뿜내기 사용 정지 사용자 이십니다.!!", Toast.LENGTH_SHORT).show();
				return;
			}
			if(mEdit.getText().length() < 1) {
				Toast.makeText(getApplicationContext(), "내용을 입력해주세요.", Toast.LENGTH_SHORT).show();
				return;
			}
			mProgress.setVisibility(View.VISIBLE);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("receive_name", mReceiveName);
			params.put("send_memo", mEdit.getText().toString());
			params.put("send_name", mPref.getPpomID());
			// Messages carry no image; p_img is always sent empty.
			params.put("p_img", "");
			new PpomSmsWrite(mHandler, params);
			break;
		}
	}
}
