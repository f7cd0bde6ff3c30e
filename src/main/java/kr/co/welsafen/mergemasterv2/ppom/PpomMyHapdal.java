/*
 * Profile screen for the user's own account. It shows id, e-mail, saved intro and picture from
 * AusPref, and lets the user change the intro or picture or open the received and sent lists. An
 * intro change goes through a confirmation dialog to PpomMemberMemoChange. A picture change runs
 * album pick, system crop, local resize and save, then PpomMemberModify. Both requests get
 * mHandler, which writes confirmed values back to AusPref and sets Constants refresh flags.
 */
package kr.co.welsafen.mergemasterv2.ppom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

import kr.co.welsafen.mergemasterv2.R;
import kr.co.welsafen.mergemasterv2.common.AdControll;
import kr.co.welsafen.mergemasterv2.common.AusPref;
import kr.co.welsafen.mergemasterv2.common.Constants;
import kr.co.welsafen.mergemasterv2.common.DownLoadImageDetail;
import kr.co.welsafen.mergemasterv2.ppom.parser.PpomMemberMemoChange;
import kr.co.welsafen.mergemasterv2.ppom.parser.PpomMemberModify;
import kr.co.welsafen.mergemasterv2.common.ConstantsServer;

public class PpomMyHapdal extends Activity implements View.OnClickListener {
	private AusPref mPref;
	private DownLoadImageDetail mDownImg;
	private AdControll mAdControl;

	private ImageView mMyPic, mReceive, mSend;
	private Button mProfile,mMyIntro;
	private TextView mMy_Id, mMy_Email;
	private ProgressBar mProgress;
	private EditText mIntro;
	private String mPastIntro;
	private final int INTRO_UPLOAD = 1000;
	private static final int PICK_FROM_CAMERA = 0; 
	private static final int PICK_FROM_ALBUM = 1;  
	private static final int CROP_FROM_CAMERA = 2; 
	private Uri mImageCaptureUri;
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			mProgress.setVisibility(View.GONE);
			switch (msg.what) {
			case Constants.NETWORK_OK:
				// On NETWORK_OK the payload is a String array whose second element is the new
				// thumbnail name; it is saved before setMyPic so the reload builds its URL from
				// it.
				String temp[] = (String[]) msg.obj;
				mPref.insertPpomIdThumbnail(temp[1]);
				setMyPic();
				break;
			case Constants.NETWORK_PPOM_MEMBER_MEMO_CHANGE_OK:
				// The intro is taken from the edit field when the reply arrives, not from the
				// request that was sent.
				mPref.insertPpomIntro(mIntro.getText().toString());
				Constants.REFRESH_PPOM_INTRO = true;
				Toast.makeText(getApplicationContext(), "소개글이 업로드 되었습니다.",
						Toast.LENGTH_SHORT).show();

				break;

			// Message code 2013 only raises the list refresh flag; nothing is shown and
			// preferences stay untouched.
			case 2013:
				Constants.REFRESH_PPOM_LIST = true;
				break;
			
			}

			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merge_layout_ppom_myhapdal);
		init();
		// init must run first because it creates mPref; mPastIntro is kept so onClick can refuse
		// an unchanged intro.
		mPastIntro = mPref.getPpomIntro();
		if (mPastIntro.length() > 0) {
			mIntro.setText(mPastIntro);
		}
	}

	private void init() {
		mAdControl = new AdControll(this,0);
		mReceive = (ImageView) findViewById(R.id.receive);
		mSend = (ImageView) findViewById(R.id.send);
		mReceive.setOnClickListener(this);
		mSend.setOnClickListener(this);
		mPref = new AusPref(this);
		mProgress = (ProgressBar) findViewById(R.id.detail_circle_progress);
		mMyPic = (ImageView) findViewById(R.id.myprofile_pic);
		mMy_Id = (TextView) findViewById(R.id.my_id);
		mMy_Email = (TextView) findViewById(R.id.my_email);
		mReceive.setOnClickListener(this);
		mSend.setOnClickListener(this);
		
		mProfile = (Button)findViewById(R.id.change_profile_btn);
		mMyIntro = (Button)findViewById(R.id.change_myintro_btn);
		mProfile.setOnClickListener(this);
		mMyIntro.setOnClickListener(this);
		mIntro = (EditText)findViewById(R.id.myintroedit);
	
		mMy_Id.setText("내 아이디 : " + mPref.getPpomID());
		mMy_Email.setText("내 이메일 : " + mPref.getPpomEmail());
		setMyPic();

	}
	
	private void setMyPic() {
		// A thumbnail name of two characters or fewer shows the bundled drawable; otherwise the
		// image is loaded from the server's profile image folder, with the progress bar and
		// mHandler handed to the downloader.
		if (mPref.getPpomPpomIdThumbnail().length() > 2) {
			String mUrl = ConstantsServer.URL_CLUB_HOST + "member/profileimg/"
					+ mPref.getPpomPpomIdThumbnail();
			mDownImg = new DownLoadImageDetail(mUrl);
			mDownImg.downLoad(mHandler, mMyPic, mProgress, null, mUrl, true,
					true);
		} else {
			mMyPic.setImageResource(R.drawable.profile);
		}

	}

	protected void onDestroy() {
		if (mAdControl != null)
			mAdControl.destory();
		for (int i = 0; i < 1; i++) {
			System.gc();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_myintro_btn:
			// An empty field or the unchanged saved intro only shows a toast; any other text opens
			// the confirmation dialog from onCreateDialog.
			if(mIntro.getText().length()<1||mIntro.getText().toString().equals(mPastIntro)){
				Toast.makeText(getApplicationContext(), "소개글의 내용이 이전과 같거나 없습니다.",	Toast.LENGTH_SHORT).show();
				break;
				
			}else{
			showDialog(INTRO_UPLOAD);
			break;
			}
		case R.id.change_profile_btn:
			doTakeAlbumAction();
			break;
		case R.id.receive:
			Intent intent2 = new Intent(this, PpomReceivedMsgList.class);
			// CLEAR_TOP brings an existing instance of the list forward and removes activities
			// above it rather than stacking a second copy.
			intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent2);
			break;

		case R.id.send:
			Intent intent3 = new Intent(this, PpomSendedMsgList.class);
			intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent3);
			break;
		}
	}
	private void doTakeAlbumAction()
	{
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(MediaStore.Images.Media.CONTENT_TYPE);		    
		startActivityForResult(intent, PICK_FROM_ALBUM);
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Cancelled or failed picks and crops end the flow here with no upload.
		if (resultCode != RESULT_OK) {
			return;
		}
		
		switch (requestCode) {
			// This case has no break, so after keeping the picked image's Uri, control falls into
			// the crop request below.
			case PICK_FROM_ALBUM: {				
				mImageCaptureUri = data.getData();
			}
			
			case PICK_FROM_CAMERA:
			{				
				// Asks the system crop activity for a 100 by 100, 1:1 image returned inline as the
				// "data" extra; its result arrives as CROP_FROM_CAMERA.
				Intent intent = new Intent("com.android.camera.action.CROP");
				
				intent.setDataAndType(mImageCaptureUri, "image/*");
	
				intent.putExtra("outputX", 100);
				intent.putExtra("outputY", 100);
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("scale", true);
				intent.putExtra("return-data", true);
							
				startActivityForResult(intent, CROP_FROM_CAMERA);
				break;	
			}
			
			case CROP_FROM_CAMERA:
			{
				final Bundle extras = data.getExtras();   
				    
				if(extras != null)    
				{    
				    Bitmap photo = extras.getParcelable("data");
				     
				    // The cropped bitmap is written to one fixed file on external storage, so each
				    // new picture replaces mypic.jpg, and that path is what gets uploaded.
				    mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/welsafen/.nomedia/merge/detail/", "mypic.jpg"));
				    
				    SaveBitmapToFileCache(photo, mImageCaptureUri.getPath());
				}
				// The upload goes ahead even when extras is null, using the path of whatever Uri
				// mImageCaptureUri holds at that moment.
				HashMap<String, Object> mArgs_http = new HashMap<String, Object>();
				mArgs_http.put("p_img", mImageCaptureUri.getPath());
				mArgs_http.put("name", mPref.getPpomID());
				new PpomMemberModify(mHandler, mArgs_http);
			
			  break;
			}
		}
	}
	
	private void SaveBitmapToFileCache(Bitmap bitmap, String strFilePath) {

		// The longer side is capped at 300 pixels, so a 100x100 crop passes through unchanged.
		Bitmap r_bitmap = resizeBitmapImage(bitmap, 300);

		File fileCacheItem = new File(strFilePath);
		
		OutputStream out = null;

		// Failures while saving are only printed, so the caller still uploads whether or not the
		// file was written; the finally block closes the stream either way.
		try {
			fileCacheItem.getParentFile().mkdirs();
			fileCacheItem.createNewFile();
			out = new FileOutputStream(fileCacheItem);
			r_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Scales so the longer side equals maxResolution and the other keeps the aspect ratio,
	 * truncated to int: 1200x800 with 300 gives rate 0.25 and 300x200. Images already within the
	 * limit keep their size, and a square takes the height branch.
	 */
	public Bitmap resizeBitmapImage(Bitmap source,
			int maxResolution) {
		int width = source.getWidth();
		int height = source.getHeight();
		int newWidth = width;
		int newHeight = height;
		float rate = 0.0f;

		if (width > height) {
			if (maxResolution < width) {
				rate = maxResolution / (float) width;
				newHeight = (int) (height * rate);
				newWidth = maxResolution;
			}
		} else {
			if (maxResolution < height) {
				rate = maxResolution / (float) height;
				newWidth = (int) (width * rate);
				newHeight = maxResolution;
			}
		}

		return Bitmap.createScaledBitmap(source, newWidth, newHeight, true);
	}
	
	/**
	 * Only INTRO_UPLOAD is configured; any other id gets an empty dialog from the same builder.
	 * showDialog reuses the created dialog, which works because the yes button reads mIntro only
	 * when clicked.
	 */
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder mIntroDialog = new AlertDialog.Builder(this);       
		
        switch(id) {
		case INTRO_UPLOAD:
							
			mIntroDialog.setTitle("내소개 올리기");
			mIntroDialog.setMessage("내소개의 내용을 바꾸시겠습니까?");
			mIntroDialog.setPositiveButton("예",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							HashMap<String, Object> mArgs_http = new HashMap<String, Object>();
							// The request carries id and stored password from preferences plus the
							// current intro text; its success reply lands in mHandler's
							// memo-change case.
							mArgs_http.put("name", mPref.getPpomID());
							mArgs_http.put("passwd", mPref.getPpomPassWord());	
							mArgs_http.put("memo", mIntro.getText().toString());
							new PpomMemberMemoChange(mHandler, mArgs_http);
							dialog.dismiss();
							dialog.cancel();
							return;
						}
					});

			mIntroDialog.setNegativeButton("아니오",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							dialog.cancel();
							return;
						}
					});
			
			return mIntroDialog.create();
				
		}
        return mIntroDialog.create();
    }

	
}
