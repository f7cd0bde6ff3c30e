/*
 * Installs a replacement APK whose name is the last path segment of Constants.AD_APK_URL. If that
 * file is already in the download folder, onCreate hands it straight to the system installer.
 * Otherwise onCreate shows the progress dialog and starts a DownLoader that reports back through
 * mHandler. Progress messages update the dialog views that onCreateDialog bound into the fields.
 * The finish message closes the dialog and opens the installer on the file path it carries.
 */
package kr.co.welsafen.mergemasterv2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import kr.co.welsafen.mergemasterv2.common.Constants;
import kr.co.welsafen.mergemasterv2.common.DownLoader;
import kr.co.welsafen.mergemasterv2.common.Util;

public class AtEmergency extends Activity {

	private ProgressBar mDialogProgress;
	private TextView mDialogMaxTV;
	private TextView mDialogCurrentTV;

	/**
	 * Id of the only dialog this activity builds; showDialog, onCreateDialog and dismissDialog all
	 * key on it.
	 */
	private final int DIALOG_DOWNLOAD_PROGRESS = 11110;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_emergency);

		// The text after the last "/" becomes the local file name, so a URL ending in "/x/app.apk"
		// gives "app.apk". The downloader gets the same name, so a later launch finds the file and
		// takes the install branch.
		String urlParts[] = Constants.AD_APK_URL.split("/");
		File apk = new File(Util.pathBuild(Constants.PATH_DOWN_APK+urlParts[urlParts.length -1]));

		if(apk.isFile()){
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The next line grants read permission on the URI from Util.shareUri so the
				// receiving installer can open the file.
				intent.setDataAndType(Util.shareUri(this, apk.getAbsoluteFile()), "application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(intent);
			} catch (Exception e) {
			}
		} else {
			// The dialog is shown before the download starts because showDialog runs
			// onCreateDialog on first use. That binds the progress views before any handler
			// message can arrive.
			showDialog(DIALOG_DOWNLOAD_PROGRESS);
			new DownLoader(Constants.AD_APK_URL, urlParts[urlParts.length-1], Constants.PATH_DOWN_APK, mHandler);
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {

		final Dialog dialog = new Dialog(this, R.style.Dialog);

		if(id == DIALOG_DOWNLOAD_PROGRESS){
			LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View layout_dialog = inflater.inflate(R.layout.dialog_progress_bar, null);
			mDialogProgress = (ProgressBar) layout_dialog.findViewById(R.id.custom_dialog_down_progress);
			mDialogCurrentTV = (TextView) layout_dialog.findViewById(R.id.custom_dialog_textview_current_down);
			mDialogMaxTV = (TextView) layout_dialog.findViewById(R.id.custom_dialog_textview_file_length);

			dialog.addContentView(layout_dialog, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			dialog.setContentView(layout_dialog);

			return dialog;

		}else{
			return super.onCreateDialog(id);
		}

	}

	Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {

			// download finished
			case Constants.NETWORK_OK:
				dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
				// msg.obj is read as the path of the finished file.
				File apk = new File(msg.obj.toString());

				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Util.shareUri(AtEmergency.this, apk), "application/vnd.android.package-archive");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivity(intent);

				} catch (Exception e) {
				}
				break;

			// download progress (arg1: current kb, arg2: total kb)
			case Constants.HANDLER_UPDATE_PROGRESS:

				// Skips progress messages that arrive while the dialog views are still unbound.
				if(mDialogProgress != null){
					mDialogProgress.setProgress(msg.arg1);
					mDialogProgress.setMax(msg.arg2);
					mDialogCurrentTV.setText(msg.arg1+"kb");
					mDialogMaxTV.setText(msg.arg2+"kb");
				}

				break;
			}

			super.handleMessage(msg);
			
		};

	};

}
