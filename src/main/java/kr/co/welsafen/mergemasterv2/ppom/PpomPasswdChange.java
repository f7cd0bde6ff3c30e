/*
 * Password reset form. It shows the device's first Google account e-mail read-only and checks that
 * an ID is given and that both password fields match. It then sends the ID, that e-mail and the
 * MD5 hash of the password to PpomMemberChange with mHandler. The handler hides the progress bar
 * and closes the screen on success or on a network error, but keeps it open when the reply does
 * not look like success. Users flagged as suspended in preferences are turned away on entry.
 */
package kr.co.welsafen.mergemasterv2.ppom;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import kr.co.welsafen.mergemasterv2.R;
import kr.co.welsafen.mergemasterv2.common.AdControll;
import kr.co.welsafen.mergemasterv2.common.AusPref;
import kr.co.welsafen.mergemasterv2.common.Constants;
import kr.co.welsafen.mergemasterv2.common.Util;
import kr.co.welsafen.mergemasterv2.ppom.parser.PpomMemberChange;

public class PpomPasswdChange extends Activity implements View.OnClickListener{
	private AusPref mPref;
	private AdControll mAdControl;
	private Button mChangeBtn, mCancleBtn;
	private EditText mId_et, mPassWord_et1,mPassWord_et2 ;
	private TextView mEmail;
	
	private ProgressBar mProgress;
	
	
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			
			// obj is read before the switch, so every message sent to this handler must carry a
			// non-null obj.
			String mResult = msg.obj.toString();
			mProgress.setVisibility(View.GONE);
			switch(msg.what){
			case Constants.NETWORK_OK:
				// matches needs the whole reply to fit: any prefix, "succes", optional extra s,
				// then exactly one character, so a reply ending in "success" or in "success" plus
				// one character passes.
				if(mResult.matches(".*success*.")){
					Toast.makeText(getApplicationContext(), "비밀번호가 변경 되었습니다.", Toast.LENGTH_SHORT).show();
					finish();
				}else{
					Toast.makeText(getApplicationContext(), "비밀번호 변경 실패!!", Toast.LENGTH_SHORT).show();	
				}
				break;
			case Constants.NETWORK_ERROR:						
				Toast.makeText(getApplicationContext(), "비밀번호 변경 실패!!", Toast.LENGTH_SHORT).show();
				finish();
				break;
						
			}
			
			
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merge_layout_ppom_passwd_change);
		mAdControl = new AdControll(this,0);
		mPref = new AusPref(this);
		// finish only schedules closing, so init below still runs and the views exist before the
		// activity goes away.
		if(mPref.getPpomDismiss() == 1){
			Toast.makeText(getApplicationContext(), "뽐내기 사용 정지 사용자 이십니다.!!", Toast.LENGTH_SHORT).show();
			finish();
		}
		init();
		
	}

	private void init() {
		
		mChangeBtn =  (Button)findViewById(R.id.done);	
		mCancleBtn =  (Button)findViewById(R.id.cancle);
		mId_et = (EditText)findViewById(R.id.id_edit);
		mEmail = (TextView)findViewById(R.id.email_edit);
		mEmail.setText(getEmail());
		mEmail.setEnabled(false);
		mPassWord_et1 = (EditText)findViewById(R.id.password_edit1);
		mPassWord_et2 = (EditText)findViewById(R.id.password_edit2);
		mProgress = (ProgressBar) findViewById(R.id.detail_circle_progress);
		mChangeBtn.setOnClickListener(this);
		mCancleBtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.done:
			// Checks run in order: a missing ID first, then an empty or mismatched password pair,
			// each with its own toast.
			if(mId_et.getText().length()<=0){
				Toast.makeText(PpomPasswdChange.this, "ID를 입력해주세요.", Toast.LENGTH_SHORT).show();
			}else if(mPassWord_et1.getText().length()<=0||mPassWord_et2.getText().length()<=0
					||!mPassWord_et1.getText().toString().equals(mPassWord_et2.getText().toString())){
					Toast.makeText(PpomPasswdChange.this, "비밀번호를 확인 해주세요!", Toast.LENGTH_SHORT).show();
				}else{
					mProgress.setVisibility(View.VISIBLE);
					//	name,email,passwd 보내기
					Map<String, Object> mArgs_http = new HashMap<String, Object>();
					mArgs_http.put("name", mId_et.getText().toString());
					// The e-mail is looked up again rather than read from the disabled field, and
					// the password goes into the map only as its MD5 hash.
					mArgs_http.put("email", getEmail());
					mArgs_http.put("passwd", Util.MD5(mPassWord_et1.getText().toString()));
					new PpomMemberChange(mHandler, mArgs_http);
					
				}
			
			break;
		
		case R.id.cancle:
			finish();
			break;
		}
		
	}
	/**
	 * Returns the name of the first account of type com.google, or an empty string when the device
	 * has none.
	 */
	private String getEmail() {
		AccountManager mAccountManager = AccountManager.get(this);
		Account[] accounts = mAccountManager.getAccounts();

		for (Account account : accounts) {
			if (account.type.equals("com.google"))
				return account.name;
		}
		return "";	
	}
	
	protected void onDestroy() {
		if (mAdControl != null)
			mAdControl.destory();
		for (int i = 0; i < 1; i++) {
			System.gc();
		}
		super.onDestroy();
	}
}
