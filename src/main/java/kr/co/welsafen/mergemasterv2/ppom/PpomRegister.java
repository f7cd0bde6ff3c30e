/*
 * Runs the sign-up screen, which collects an ID, a password typed twice, an email address, a sex
 * choice and a terms checkbox. The ID and the email must each pass a server check (PpomNickChk,
 * PpomEmailChk), and the user must then accept a confirmation dialog. That dialog sets mFlagId or
 * mFlagEmail and locks the field, and both flags gate the join request. Every server reply comes
 * back to mHandler, which hides the progress bar and branches on msg.what. A successful join
 * stores the account in AusPref, returns RESULT_OK and finishes the activity.
 */
package kr.co.welsafen.mergemasterv2.ppom;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.welsafen.mergemasterv2.R;
import kr.co.welsafen.mergemasterv2.common.AdControll;
import kr.co.welsafen.mergemasterv2.common.AusPref;
import kr.co.welsafen.mergemasterv2.common.Constants;
import kr.co.welsafen.mergemasterv2.common.Util;
import kr.co.welsafen.mergemasterv2.ppom.parser.PpomEmailChk;
import kr.co.welsafen.mergemasterv2.ppom.parser.PpomMemberJoin;
import kr.co.welsafen.mergemasterv2.ppom.parser.PpomNickChk;

public class PpomRegister extends Activity implements View.OnClickListener{

	/**
	 * Receives the ID, email, hashed password, sex and login state only after the server accepts
	 * the join.
	 */
	private AusPref mPref;
	
	private AdControll mAdControl;
	
	private Button mRegisterBtn;
	private Button mCancleBtn;
	private Button mCheckIdBtn;
	private Button mCheckEmailBtn;
	private Button mShowProvision;
	
	private EditText mId_et;
	private EditText mPassWord_et;
	private EditText mPassWord_et2;
	private EditText mEmail_et;
	
	private RadioButton mRadio_Man;
	private RadioButton mRadio_Woman;
	
	private CheckBox mAgree;
	
	private ProgressBar mProgress;
	
	private String mEmail;
	
	/**
	 * Only the "yes" button of a confirmation dialog sets these two flags to true, and only the
	 * matching FAIL message clears one. The join button refuses to proceed until both are true.
	 */
	private boolean mFlagId = false;
	private boolean mFlagEmail = false;
	private boolean mFlagEmailForm = false;
	private boolean mFlagPassWord = false;
	
	private final int NETWORK_ID_CHECK_OK = 1;
	private final int NETWORK_ID_CHECK_FAIL = 2;
	private final int NETWORK_EMAIL_CHECK_OK = 3;
	private final int NETWORK_EMAIL_CHECK_FAIL = 4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merge_layout_ppom_register);
		
		init();
	}
	
	/**
	 * Binds every view, makes this activity the click listener for all five buttons, and pre-fills
	 * the email field from the device accounts.
	 */
	private void init(){
		mPref = new AusPref(this);
		mAdControl = new AdControll(this, 0);
		
		mShowProvision = (Button)findViewById(R.id.show_provision_btn); 
		mRegisterBtn = (Button)findViewById(R.id.done);
		mCancleBtn = (Button)findViewById(R.id.cancle);
		mCheckIdBtn = (Button)findViewById(R.id.id_check_btn);
		mCheckEmailBtn = (Button)findViewById(R.id.email_check_btn);
		
		mId_et = (EditText)findViewById(R.id.id_edit);
		mPassWord_et = (EditText)findViewById(R.id.password_edit);
		mPassWord_et2 = (EditText)findViewById(R.id.password_edit2);
		mEmail_et = (EditText)findViewById(R.id.email_edit);
		
		mRadio_Man = (RadioButton)findViewById(R.id.radio_man);
		mRadio_Woman = (RadioButton)findViewById(R.id.radio_woman);
		
		mAgree = (CheckBox)findViewById(R.id.checkprovision);
		
		mProgress = (ProgressBar)findViewById(R.id.detail_circle_progress);
		
		mRegisterBtn.setOnClickListener(this);
		mCancleBtn.setOnClickListener(this);
		mShowProvision.setOnClickListener(this);
		mCheckIdBtn.setOnClickListener(this);
		mCheckEmailBtn.setOnClickListener(this);
		
		mEmail = getEmail();
		mEmail_et.setText(mEmail);
	}
	
	//접속계정의 이메일주소 가져오기
	private String getEmail() {
	    // Walks the device accounts in order and returns the name of the first account whose type
	    // matches. It returns an empty string when none matches, which leaves the email field
	    // blank.
	    AccountManager accountManager = AccountManager.get(this);
	    Account[] accounts = accountManager.getAccounts();
	    int size = accounts.length;
	    for( int i=0; i<size; i++ ) {
	        if( accounts[i].type.equals("com.google") ) {     
	            return accounts[i].name;
	        }
	    }
	    return "";
	 }
	
	/**
	 * Hides the soft keyboard for each of the four text fields. onClick calls it first on every
	 * tap.
	 */
	private void hideAllKeyboard(){
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mId_et.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(mPassWord_et.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(mPassWord_et2.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(mEmail_et.getWindowToken(), 0);
	}
	
	@Override
	protected void onDestroy() {
		if(mAdControl!=null)
			mAdControl.destory();
		System.gc();
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		hideAllKeyboard(); 
		Intent i  = null;
		switch (v.getId()) {
		// Join checks run in a fixed order, and the first failure shows one toast and returns. So
		// the password rules are only looked at once both duplicate checks have been confirmed.
		case R.id.done:
			if(!mFlagId)
			{
				Toast.makeText(this, "ID 중복체크를 해주세요", Toast.LENGTH_SHORT).show();
				return;
			}
			if(!mFlagEmail)
			{
				Toast.makeText(this, "이메일 중복체크를 해주세요", Toast.LENGTH_SHORT).show();
				return;
			}
			// length() counts the characters in the field, so "abc" (3) is rejected and "abcd" (4)
			// passes. On failure both password fields are cleared and focus goes back to the first
			// one.
			if(mPassWord_et.length()<4)
			{
				Toast.makeText(this, "비밀번호는 4자리 이상이어야 합니다.", Toast.LENGTH_SHORT).show();
				mPassWord_et.setText("");
				mPassWord_et.requestFocus();
				mPassWord_et2.setText("");
				return;
			}
			if(!checkPassWord())
			{
				Toast.makeText(this, "비밀번호 확인이 맞지 않습니다. 비밀번호를 다시 확인해 주세요.", Toast.LENGTH_SHORT).show();
				mPassWord_et.setText("");
				mPassWord_et.requestFocus();
				mPassWord_et2.setText("");
				return;
			}
			if(!mAgree.isChecked())
			{
				Toast.makeText(this, "약관 동의 체크를 해주세요.", Toast.LENGTH_SHORT).show();
				return;
			}
			// The progress bar stays visible until mHandler receives any message, because
			// handleMessage hides it first.
			mProgress.setVisibility(View.VISIBLE);
			Map<String,Object> params = new HashMap<String, Object>();
			params.put("p_img", "");
			params.put("name", mId_et.getText().toString());
			// The plain-text password is never sent. Only its Util.MD5 hash is sent, and the same
			// hash is what gets stored in preferences on success.
			params.put("passwd", Util.MD5(mPassWord_et.getText().toString()));
			params.put("email", mEmail_et.getText().toString());
			// Sends "0" when the man button is checked and "1" otherwise, which includes the case
			// where neither button is checked.
			params.put("sex", mRadio_Man.isChecked()?"0":"1");
			// The join result is expected back on mHandler under NETWORK_JOIN_OK.
			new PpomMemberJoin(mHandler, params);			
			break;
		case R.id.cancle:
			finish();
			break;
		case R.id.show_provision_btn:
			i = new Intent(this, PpomProvision.class);
			// With CLEAR_TOP, if a PpomProvision activity already exists in the task, the
			// activities above it are removed instead of another copy being stacked.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			break;
		case R.id.id_check_btn:
			checkId();
			break;
		case R.id.email_check_btn:
			checkEmail();
			break;
		}
	}
	
	/**
	 * Compares the two fields exactly and case-sensitively. Two empty fields compare equal, but
	 * the length check before this call already rejects that case.
	 */
	private boolean checkPassWord()
	{
		String pass1 = mPassWord_et.getText().toString();
		String pass2 = mPassWord_et2.getText().toString();
		return pass1.equals(pass2);
	}
	
	private boolean isValidEmail(String email) {
        boolean valid = false;
        // '+' and '-' are allowed; '.' and '@' only separate parts and no part holds them, so the
        // match runs in linear time.
        String regex = "^[\\w+-]+(?:\\.[\\w+-]+)*@(?:[\\w-]+\\.)+[\\w-]+$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(email);
        if(m.matches()) {
             valid = true;
        }
        return valid;
	}
	
	/**
	 * Rejects an empty ID and any ID containing a space before sending the name to the server.
	 */
	private void checkId()
	{
		if(mId_et.length()==0)
		{
			Toast.makeText(this, "ID를 입력해 주세요.", Toast.LENGTH_SHORT).show();
			mId_et.setText("");
			mId_et.requestFocus();
			return;
		}
		else if(mId_et.getText().toString().contains(" "))
		{
			Toast.makeText(this, "ID에 공백을 넣으시면 안됩니다.", Toast.LENGTH_SHORT).show();
			mId_et.requestFocus();
			return;
		}			
		
		mProgress.setVisibility(View.VISIBLE);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("name", mId_et.getText().toString());
		// A NETWORK_JOIN_NICK_OK reply whose text contains the success marker opens the
		// AREYOUSURE_ID dialog. A NETWORK_JOIN_NICK_FAIL reply clears mFlagId and empties the
		// field.
		new PpomNickChk(mHandler, params);
	}
	
	private void checkEmail()
	{
		// The format is checked locally, so a malformed address never reaches the server and
		// leaves mFlagEmail unchanged.
		if(isValidEmail(mEmail_et.getText().toString()))
		{
			mProgress.setVisibility(View.VISIBLE);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("email", mEmail_et.getText().toString());
			new PpomEmailChk(mHandler, params);
		}
		else
		{
			Toast.makeText(this, "이메일이 비정상적입니다. 다시 입력해 주세요.", Toast.LENGTH_SHORT).show();
			mEmail_et.requestFocus();
			return;
		}
	}
	
	/**
	 * The handler is created during construction on the thread that builds the activity, so its
	 * messages run there. temp_str starts empty; if msg.obj is null, toString throws, the
	 * exception is caught, and the empty string falls to the failure branch.
	 */
	Handler mHandler = new Handler() {		
		@Override
		public void handleMessage(Message msg) {
			
			String temp_str = "";
			mProgress.setVisibility(View.GONE);
			switch (msg.what) {
			//가입하기 눌렀을때 
			case Constants.NETWORK_JOIN_OK:
				try{
					 temp_str = msg.obj.toString();
				}catch (Exception e) {
					e.getStackTrace();
				}
				// On success the handler saves the ID, email, password hash and sex, marks the
				// user as logged in and resets the dismiss value to 0. It then hands RESULT_OK to
				// the caller and closes.
				if(temp_str.matches(".*"+"success"+"*."))
				{
					Toast.makeText(PpomRegister.this, "회원가입이 등록 되었습니다.", Toast.LENGTH_SHORT).show();
					mPref.insertPpomID(mId_et.getText().toString());
					mPref.insertPpomEmail(mEmail_et.getText().toString());
					mPref.insertPpomPassWord(Util.MD5(mPassWord_et.getText().toString()));
					mPref.insertPpomSex(mRadio_Man.isChecked()?"0":"1");
					mPref.insertCheckLogin(true);
					mPref.insertPpomDismiss(0);
					setResult(RESULT_OK);
					finish();
				}else{
					Toast.makeText(PpomRegister.this, "네트워크 에러 입니다. 재시도 해주세요.", Toast.LENGTH_SHORT).show();
				}
				break;
				//ID체크 True	
			case Constants.NETWORK_JOIN_NICK_OK:
				try{
					temp_str = msg.obj.toString();
				}catch (Exception e) {
					e.getStackTrace();
				}
				if(temp_str.matches(".*"+"success"+"*."))
				{
					//중복체크 확인 다이얼로그
					showDialog(AREYOUSURE_ID);
				}else{
					Toast.makeText(PpomRegister.this, "해당 아이디가 이미 가입되어 있습니다.", Toast.LENGTH_SHORT).show();
				}
				break;
				//Email체크 True
				case Constants.NETWORK_JOIN_EMAIL_OK:
					try{
						 temp_str = msg.obj.toString();
					}catch (Exception e) {
						e.getStackTrace();
					}
					if(temp_str.matches(".*"+"success"+"*."))
					{
						showDialog(AREYOUSURE_EMAIL);
					}else{
						Toast.makeText(PpomRegister.this, "해당 e-mail은 이미 가입되어 있습니다. 다른 e-mail을 입력해 주세요.", Toast.LENGTH_SHORT).show();
					}
					break;
				// 이미 가입된 ID
				case Constants.NETWORK_JOIN_NICK_FAIL:
					// Clears the confirmation so the join stays blocked, empties the ID field and
					// puts focus back on it.
					mFlagId = false;
					Toast.makeText(PpomRegister.this, "해당 아이디는 이미 가입되어 있습니다. 다른 ID를 입력해 주세요.", Toast.LENGTH_SHORT).show();
					mId_et.setText("");
					mId_et.requestFocus();
					break;
				// 이미 가입된 e-mail
				case Constants.NETWORK_JOIN_EMAIL_FAIL:
					mFlagEmail = false;
					Toast.makeText(PpomRegister.this, "해당 e-mail는 이미 가입되어 있습니다. 다른 e-mail을 입력해 주세요.", Toast.LENGTH_SHORT).show();
					mEmail_et.setText("");
					break;
				}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Ids for the managed dialogs, passed to showDialog and switched on in onCreateDialog.
	 */
	final int AREYOUSURE_ID = 1;
	final int AREYOUSURE_EMAIL = 2;
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder alert;
		alert = new AlertDialog.Builder(this);
		switch (id) {
		case AREYOUSURE_ID:
			alert.setTitle("해당 ID는 사용 가능합니다.");
			alert.setMessage("이 ID로 결정 하시겠습니까?");
			alert.setPositiveButton("예", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mFlagId = true;
					mId_et.setEnabled(false);
					mCheckIdBtn.setEnabled(false);
					dialog.dismiss();
					dialog.cancel();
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
		case AREYOUSURE_EMAIL:
			alert.setTitle("해당 e-mail은 사용 가능합니다.");
			alert.setMessage("이 e-mail로 결정 하시겠습니까?");
			alert.setPositiveButton("예", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mFlagEmail = true;
					mEmail_et.setEnabled(false);
					mCheckEmailBtn.setEnabled(false);
					dialog.dismiss();
					dialog.cancel();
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
