/*
 * Shows one received message and lets the user reply to it or delete it. onCreate runs init to
 * bind views and buttons, then showMemo takes the entry at the "num" index of
 * PpomReceivedMsgList's static list and fills in the sender, text and picture. The reply button
 * opens PpomMsgReply with the same index. The delete button opens a confirmation dialog whose yes
 * button constructs PpomSmsDelete with mHandler. On NETWORK_OK the handler reports the deletion,
 * sets RESULT_OK so the list screen reloads, and finishes.
 */
package kr.co.welsafen.mergemasterv2.ppom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import kr.co.welsafen.mergemasterv2.R;
import kr.co.welsafen.mergemasterv2.common.AdControll;
import kr.co.welsafen.mergemasterv2.common.AusPref;
import kr.co.welsafen.mergemasterv2.common.Constants;
import kr.co.welsafen.mergemasterv2.common.DownLoadImageCache;
import kr.co.welsafen.mergemasterv2.ppom.info.PpomMessageInfo;
import kr.co.welsafen.mergemasterv2.ppom.parser.PpomSmsDelete;
import kr.co.welsafen.mergemasterv2.common.ConstantsServer;

public class PpomRecievedMsgDetail extends Activity implements View.OnClickListener {
	private AdControll mAdControl;
	private TextView mTitle;
	private TextView mMemo;
	private Button mReply;
	private Button mDel;
	private ImageView mPic;
	private int mNum;

	private PpomMessageInfo mInfo;
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	private final int DIALOG_DELETE = 1000;
	private AusPref mPref;
	private ProgressBar mProgress;

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Hidden for every reply code.
			mProgress.setVisibility(View.GONE);
			switch (msg.what) {
			case Constants.NETWORK_OK:
				// A duration of 0 equals Toast.LENGTH_SHORT.
				Toast.makeText(getApplicationContext(), "쪽지를 삭제했습니다.", 0).show();
				setResult(RESULT_OK);
				finish();
				break;
			case Constants.NETWORK_ERROR:
				Toast.makeText(getApplicationContext(), "네트워크 에러입니다.", 0).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merge_layout_ppom_received_msg);
		init();
		showMemo();
	}

	private void showMemo() {
		// Defaults to 0; the index must lie within the static list, otherwise get throws.
		mNum = getIntent().getIntExtra("num", 0);
		mInfo = PpomReceivedMsgList.mListInfo_ArrayList.get(mNum);
		mMemo.setText("상대편 아이디 : " + mInfo.getSendNick() + "\n\n\n"
				+ mInfo.getSendMemo());
		// Picture names of two characters or fewer fall back to the default profile drawable.
		if (mInfo.getMyPic().length() > 2) {
			DownLoadImageCache il = new DownLoadImageCache(
					ConstantsServer.URL_CLUB_HOST + "member/profileimg/");
			il.downLoad(mPic, mInfo.getMyPic());

		} else {
			mPic.setImageResource(R.drawable.profile);
		}
	}

	private void init() {
		mAdControl = new AdControll(this, 0);
		mPref = new AusPref(getApplicationContext());

		mReply = (Button) findViewById(R.id.ppom_done_btn);
		mDel = (Button) findViewById(R.id.ppom_cancle_btn);
		mTitle = (TextView) findViewById(R.id.msg_title);
		mMemo = (TextView) findViewById(R.id.memo);
		mPic = (ImageView) findViewById(R.id.userpic);
		mProgress = (ProgressBar) findViewById(R.id.detail_circle_progress);

		mTitle.setText("받은 쪽지");
		mReply.setText("답변");
		mDel.setText("삭제");
		mReply.setOnClickListener(this);
		mDel.setOnClickListener(this);

		// Placeholder only; showMemo, which runs after init, replaces it with the selected entry.
		mInfo = new PpomMessageInfo();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ppom_done_btn: {
			Intent i = new Intent(this, PpomMsgReply.class);
			// Passes on the same index this screen received from the list.
			i.putExtra("num", mNum);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
			break;
		case R.id.ppom_cancle_btn:
			showDialog(DIALOG_DELETE);
			break;
		}
	}

	protected void onDestroy() {
		if (mAdControl != null)
			mAdControl.destory();
		if (mPic != null) {
			mPic.setImageDrawable(null);
			mPic = null;
		}
		System.gc();
		super.onDestroy();
	}

	/**
	 * With showDialog the activity keeps the created dialog for its id, so this builder runs once
	 * per id.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case DIALOG_DELETE:
			builder.setTitle("쪽지를 삭제 하시겠습니까?");
			builder.setMessage("경고 : 삭제시 복구가 불가능 합니다.");

			builder.setPositiveButton("예",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							// The delete call receives the message number, the stored ID and
							// password, and the message's picture name.
							map.put("no", mInfo.getNo());
							map.put("name", mPref.getPpomID());
							map.put("passwd", mPref.getPpomPassWord());
							map.put("file", mInfo.getMyPic());
							new PpomSmsDelete(mHandler, map);
							dialog.dismiss();
							dialog.cancel();
						}
					});
			builder.setNegativeButton("아니오",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							dialog.cancel();
						}
					});

			dialog = builder.create();
			break;
		// Unknown ids still get an empty alert dialog rather than null.
		default:
			dialog = builder.create();
		}
		return dialog;
	}
}
