/*
 * Logs a member in. After checking that both fields are filled, it sends the ID and an MD5 hash of
 * the password to PpomLoginParser together with the AusPref store, and shows a progress bar until
 * mHandler gets a reply. On success the hash is saved in the preferences, login is flagged true
 * and the screen closes; a failed login or a server error only shows a toast. The same screen also
 * opens password change and registration, and a registration that returns RESULT_OK closes this
 * screen as well.
 */
package kr.co.welsafen.mergemasterv2.ppom;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import kr.co.welsafen.mergemasterv2.R;
import kr.co.welsafen.mergemasterv2.common.AdControll;
import kr.co.welsafen.mergemasterv2.common.AusPref;
import kr.co.welsafen.mergemasterv2.common.Constants;
import kr.co.welsafen.mergemasterv2.common.Util;
import kr.co.welsafen.mergemasterv2.ppom.parser.PpomLoginParser;

public class PpomLogin extends Activity implements View.OnClickListener{

	/**
	 * Request code for the registration screen, checked in onActivityResult.
	 */
	private final int REGISTER_OK = 1;
	
	private Button mRegisterBtn;
	private Button mLoginBtn;
	private Button mCancleBtn;

	private EditText mId_et;
	private EditText mPassWord_et;

	private AusPref mPref;
	private ProgressBar mProgress;
	private AdControll mAdControl;
	
	
	/** Called when the activity is first created. */
	@Override                                                        
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.merge_layout_ppom_login);
		init();
	}


	private void init() {
		mAdControl = new AdControll(this,0);
		mPref = new AusPref(this);
		
		mRegisterBtn = (Button) findViewById(R.id.register_btn);
		mLoginBtn = (Button) findViewById(R.id.done);
		mCancleBtn = (Button) findViewById(R.id.cancle);
		
		mId_et = (EditText) findViewById(R.id.id_edit);
		mPassWord_et = (EditText) findViewById(R.id.password_edit);
		mProgress =  (ProgressBar)findViewById(R.id.detail_circle_progress);
		mLoginBtn.setOnClickListener(this);
		mCancleBtn.setOnClickListener(this);
		mRegisterBtn.setOnClickListener(this);
		findViewById(R.id.passwd_change).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.done:
			// The ID is checked first, so when both fields are empty only the ID prompt appears.
			if(mId_et.getText().length()<=0){
				Toast.makeText(PpomLogin.this, "ID를 입력해주세요.", Toast.LENGTH_SHORT).show();
				return;
			}else if(mPassWord_et.getText().length()<=0){
				Toast.makeText(PpomLogin.this, "비밀번호를 입력해주세요.", Toast.LENGTH_SHORT).show();;
				return;
			}
			
			mProgress.setVisibility(View.VISIBLE);
			// The parser receives the MD5 hash, not the typed password.
			new PpomLoginParser(mHandler, mId_et.getText().toString(), Util.MD5(mPassWord_et.getText().toString()),mPref);
		break;
		case R.id.cancle:
			finish();
			break;
			
		case R.id.register_btn:
	        Intent regi = new Intent(this, PpomRegister.class);
	        regi.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivityForResult(regi, REGISTER_OK);
			break;
		case R.id.passwd_change:
			Intent intent = new Intent(this, PpomPasswdChange.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		default:
			break;
		}	
	}
	
        Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			// The progress bar is hidden for every reply before the result is examined.
			mProgress.setVisibility(View.GONE);
			switch (msg.what) {
			case Constants.NETWORK_PPOM_LOGIN_OK:
				// The hash is recomputed from the field's current text and stored, and the
				// greeting uses the ID read back from mPref.
				mPref.insertPpomPassWord(Util.MD5(mPassWord_et.getText().toString()));
				Toast.makeText(PpomLogin.this, ""+mPref.getPpomID()+"님 뽐내기에 오신걸 환영합니다.",Toast.LENGTH_SHORT).show();
				mPref.insertCheckLogin(true);
				finish();
				break;
			case Constants.NETWORK_PPOM_LOGIN_FAIL:
				Toast.makeText(PpomLogin.this, "ID나 비밀번호가 맞지 않습니다.",Toast.LENGTH_SHORT).show();
				break;
			case Constants.NETWORK_PPOM_LOGIN_ERROR:
				Toast.makeText(PpomLogin.this, "서버와 통신이 안됩니다. 잠시 후에 다시 해주세요.",Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			
			super.handleMessage(msg);
		}
	};
	
	// returns the name of the first Google account on the device
	private String getEmail(){
		AccountManager accountManager = AccountManager.get(PpomLogin.this);
		Account[] accounts  = accountManager.getAccounts();
		
		for(Account account  : accounts){
			if(account.type.equals("com.google")){
				return account.name;
			}
		}
		// With no Google account on the device the result is an empty string.
		return "";
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK from registration keeps this login screen open.
		if(requestCode==REGISTER_OK){
			if(resultCode==RESULT_OK){
				finish();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		if(mAdControl!=null){
			mAdControl.destory();
		}
		System.gc();
		super.onDestroy();
	}


	@Override
	protected void onResume() {
		super.onResume();
	}


}
