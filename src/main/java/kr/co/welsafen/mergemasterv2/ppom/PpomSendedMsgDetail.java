/*
 * Shows a single sent message, chosen by its position in the static list that PpomSendedMsgList
 * fills from the database. It displays the recipient nickname and the memo, and loads the sender
 * picture from the profile image path or falls back to a default drawable. Deleting asks for
 * confirmation, then removes the database row and the list entry at the same index, and closes.
 * The list screen redraws when it resumes.
 */
package kr.co.welsafen.mergemasterv2.ppom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import kr.co.welsafen.mergemasterv2.R;
import kr.co.welsafen.mergemasterv2.common.AdControll;
import kr.co.welsafen.mergemasterv2.common.AusPref;
import kr.co.welsafen.mergemasterv2.common.DbAdapter;
import kr.co.welsafen.mergemasterv2.common.DownLoadImageCache;
import kr.co.welsafen.mergemasterv2.ppom.info.PpomMessageInfo;
import kr.co.welsafen.mergemasterv2.common.ConstantsServer;

public class PpomSendedMsgDetail extends Activity implements View.OnClickListener{

	private AdControll mAdControl;
	
	private Button mDeleteBtn;
	private TextView mTitle;
	private EditText mEdit;
	private ProgressBar mProgress;
	private Button mCloseBtn;
	
	private TextView mMemo;
	private ImageView mPic;
	private PpomMessageInfo mInfo;
	/**
	 * Index into PpomSendedMsgList.mListInfo_ArrayList taken from the "num" extra, defaulting to
	 * 0.
	 */
	private int mNum;
	
	private final int DIALOG_DELETE = 1000;
	private DbAdapter mDb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merge_layout_ppom_sended_msg);
		
		init();
	}
	AusPref mPref;
	
	private void init(){
		mAdControl = new AdControll(this, 0);
		mDb = new DbAdapter(getApplicationContext());
		mPref = new AusPref(getApplicationContext());
		
		mDeleteBtn = (Button)findViewById(R.id.ppom_done_btn);
		mCloseBtn = (Button)findViewById(R.id.ppom_cancle_btn);
		mTitle = (TextView)findViewById(R.id.msg_title);		
		mEdit = (EditText)findViewById(R.id.reply);
		mProgress = (ProgressBar)findViewById(R.id.detail_circle_progress);
		mDeleteBtn.setOnClickListener(this);
		mCloseBtn.setOnClickListener(this);
		mMemo = (TextView)findViewById(R.id.memo);
		mPic = (ImageView)findViewById(R.id.userpic);
		
		mInfo = new PpomMessageInfo();
		mNum = getIntent().getIntExtra("num", 0);
		// Restored without the list screen (the process had ended): the sent copies are read
		// again from the database.
		if(PpomSendedMsgList.mListInfo_ArrayList == null)
			PpomSendedMsgList.mListInfo_ArrayList = mDb.selectPpomSendMessage();
		// mNum must be a valid index into the shared list, which is the position the list screen
		// passed in.
		mInfo = PpomSendedMsgList.mListInfo_ArrayList.get(mNum);
		mMemo.setText("상대편 아이디 : " + mInfo.getReceiveNick() +"\n\n\n"+ mInfo.getSendMemo());
		
		// Picture names of two characters or fewer, such as "" or "0", show the bundled profile
		// image. Longer names are handed to DownLoadImageCache, which is built with the server
		// profile image base path.
		if(mInfo.getSendPic().length()>2)
		{
			DownLoadImageCache load = new DownLoadImageCache(ConstantsServer.URL_CLUB_HOST + "member/profileimg/");
			load.downLoad(mPic, mInfo.getSendPic());
		}
		else
			mPic.setImageResource(R.drawable.profile);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.ppom_done_btn:
			showDialog(DIALOG_DELETE);
			break;
		case R.id.ppom_cancle_btn:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		if(mAdControl!=null)
			mAdControl.destory();
		System.gc();
		super.onDestroy();
		
	}
	
	/**
	 * Only hides the progress bar; no message type gets further handling.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			mProgress.setVisibility(View.GONE);
			switch (msg.what) {
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder alert;
		alert = new AlertDialog.Builder(this);
		switch (id) {	
		case DIALOG_DELETE:
			alert.setTitle("쪽지를 삭제 하시겠습니까?");
			alert.setMessage("경고 : 삭제시 복구가 불가능 합니다.");
			alert.setPositiveButton("예", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The row is deleted by message number first, and then the entry at mNum is
					// removed from the shared list. The list screen calls notifyDataSetChanged in
					// onResume and no longer shows the entry.
					mDb.deletePpomSendMessage(mInfo.getNo());
					PpomSendedMsgList.mListInfo_ArrayList.remove(mNum);
					dialog.dismiss();
					dialog.cancel();
					finish();
				}
			});
			alert.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					dialog.cancel();
				}
			});
			break;
		}
		return alert.create();
	}
}
