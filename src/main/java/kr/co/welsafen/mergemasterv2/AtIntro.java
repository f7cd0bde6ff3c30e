/*
 * Runs the start-up splash, waiting for two network answers before moving on. IntroParser reports
 * a server version check and, if a stored ID exists, PpomLoginParser reports a login result. Both
 * report to mHandler, which records each answer in a flag and posts a delayed 7777 message. That
 * message continues only once both flags are set, and only once. From there the flow goes through
 * runtime permission checks, a one-time agreement dialog and then AtMain. A server version above
 * the installed one diverts to AtUpdate, and AD_APK_CHANGE == 1 diverts to AtEmergency.
 */
package kr.co.welsafen.mergemasterv2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import java.util.Random;

import kr.co.welsafen.mergemasterv2.common.AdControll;
import kr.co.welsafen.mergemasterv2.common.AusPref;
import kr.co.welsafen.mergemasterv2.common.Constants;
import kr.co.welsafen.mergemasterv2.common.StaticData;
import kr.co.welsafen.mergemasterv2.common.Util;
import kr.co.welsafen.mergemasterv2.net.parser.IntroParser;
import kr.co.welsafen.mergemasterv2.net.parser.PointChange;
import kr.co.welsafen.mergemasterv2.ppom.parser.PpomLoginParser;

public class AtIntro extends Activity {

	AdControll mAdControll;
	private AusPref mPref;
	private int mAppVer;
	/**
	 * Gate flags read by the 7777 case. The two server flags mark that each answer arrived, and
	 * mExcute stops a second run of excute when several delayed 7777 messages land.
	 */
	private boolean mServerAppCheck = false;
	private boolean mServerLogin = false;
	private boolean mExcute = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_intro);
		Constants.SEND_KAKAO_TALK = false;

		mAppVer = getAppVersion();

		StaticData.mCategoryAdResult = false;
		StaticData.mCategoryAd.clear();
		new IntroParser(mHandler);
		mPref = new AusPref(this);
		// Without a stored ID no login request is sent, so the login gate opens at once.
		if(!mPref.getPpomID().equals("")){
			new PpomLoginParser(mHandler, mPref.getPpomID(), mPref.getPpomPassWord(), mPref);
			new PointChange(mPref.getPpomID(), 5003);
		}else{
			mServerLogin = true;
		}



		mAdControll = new AdControll(this, 0);
	}

	Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case Constants.NETWORK_OK:
				mServerAppCheck = true;
				if(mAppVer < Constants.AD_SERVER_VER_CODE){
					Toast.makeText(getApplicationContext(), "새로운 버전이 존재합니다\n업데이트 받아주세요.", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(AtIntro.this, AtUpdate.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}

				// When AD_APK_CHANGE is 1 the emergency screen opens. Otherwise 7777 is scheduled
				// only when the installed version is current, so an outdated app never reaches
				// checkPermissions from this branch.
				if(Constants.AD_APK_CHANGE == 1){
					Intent intent = new Intent(AtIntro.this, AtEmergency.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}else if(mAppVer >= Constants.AD_SERVER_VER_CODE){
					sendEmptyMessageDelayed(7777, 3000);
				}

				break;
			// mServerAppCheck is not set here, so this 7777 passes only if a NETWORK_OK already
			// arrived.
			case Constants.NETWORK_ERROR:
				sendEmptyMessageDelayed(7777, 100);
				break;

			case Constants.NETWORK_PPOM_LOGIN_OK:
			case Constants.NETWORK_PPOM_LOGIN_FAIL:
			case Constants.NETWORK_PPOM_LOGIN_ERROR:
				mServerLogin = true;
				sendEmptyMessageDelayed(7777, 3000);
				break;

			// Every answer posts its own 7777, so whichever answer comes second passes this check.
			case 7777:
				if(mServerAppCheck && mServerLogin && !mExcute && !isFinishing()){
					checkPermissions();
				}
				break;
			}

		};

	};


	private void excute(){
		// Set first so that later 7777 messages are ignored while dialogs or navigation are
		// pending.
		mExcute = true;
		Util.hostChange(new Random().nextBoolean());

		if(mPref.getAgree()){
			Intent intent = new Intent(AtIntro.this, AtMain.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}else{
			agreeDialog();
		}

	}


	/**
	 * If any of these is missing, all three are requested together under code 1004.
	 */
	String[] mPerMission = {
			Manifest.permission.CAMERA,
			Manifest.permission.GET_ACCOUNTS,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	@SuppressLint("NewApi")
	private void checkPermissions(){
		int targetSdkVersion=0;

		boolean isAllow = true;

		try {
			targetSdkVersion = getPackageManager().getPackageInfo(getPackageName(), 0).applicationInfo.targetSdkVersion;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (android.os.Build.VERSION.SDK_INT >= 23) {
			if (targetSdkVersion >= Build.VERSION_CODES.M) {
				for (String permission : mPerMission) {

					isAllow = checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
					if(!isAllow){
						// The request is asynchronous; the flow resumes in
						// onRequestPermissionsResult with the same code.
						requestPermissions(mPerMission, 1004);
						break;
					}
				}
			} else {
				for (String permission : mPerMission) {
					if (PermissionChecker.checkSelfPermission(this, permission) == PermissionChecker.PERMISSION_GRANTED) {
						isAllow = true;
					} else {
						isAllow = false;
					}
					if(!isAllow){
						ActivityCompat.requestPermissions(this, mPerMission, 1004);
						break;
					}
				}
				
			}
		}

		// continue only when every permission is already granted
		if(isAllow){
			excute();
		}
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if(requestCode==1004){
			// Shows one toast per denied entry. An empty grantResults array counts zero denials
			// and so calls excute.
			int deniedCount=0;
			for(int i=0; i<grantResults.length ;i++){
				if(grantResults[i]!=PackageManager.PERMISSION_GRANTED ){
					Toast.makeText(getApplicationContext(), "모든 권한을 선택 하셔야 앱을 이용하실 수 있습니다.", Toast.LENGTH_SHORT).show();
					deniedCount++;
				}
			}
			if(deniedCount==0){ excute(); }else{ showPermissionDialog(); }
		}
	}


	/**
	 * This dialog cannot be cancelled, so the user must either re-run checkPermissions or close
	 * the activity.
	 */
	private void showPermissionDialog(){
		android.support.v7.app.AlertDialog.Builder alert
		= new android.support.v7.app.AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);

		alert.setMessage("필수 권한을 선택 해주세요.\n");

		// '허용' 버튼이 클릭되면
		alert.setCancelable(false).setPositiveButton("허용", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				dialog.cancel();
				checkPermissions();
			}
		});

		// '종료' 버튼이 클릭되면 
		alert.setNegativeButton("종료", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				finish();
			}
		});

		// 제목 
		android.support.v7.app.AlertDialog dialog = alert.create();
		dialog.setTitle(" ");

		// 창 열기
		dialog.show();
	}


	private void agreeDialog(){
		View view = getLayoutInflater().inflate(R.layout.at_jon_yn, null);

		new android.app.AlertDialog.Builder(this)
		.setView(view)
		.setPositiveButton("동의", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Stores the agreement, so on later launches excute goes straight to AtMain.
				AusPref pref = new AusPref(getApplicationContext());
				pref.insertAgree();
				Intent intent = new Intent(AtIntro.this, AtMain.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		})
		.setNegativeButton("동의안함", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		})

		.show();
	}


	/**
	 * Returns 0 if the lookup fails, which is below any positive AD_SERVER_VER_CODE.
	 */
	private int getAppVersion(){
		try {
			PackageInfo info = getPackageManager().getPackageInfo(this.getPackageName(), 0);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.getStackTrace();
		}
		return 0;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so the intro cannot be left while the server checks are pending.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
		// Releases the AdControll created in onCreate.
		mAdControll.destory();
	}

}
