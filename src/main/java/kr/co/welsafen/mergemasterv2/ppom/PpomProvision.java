/*
 * Shows the terms page: init creates the ad control and loads provision.htm from the club host
 * into the layout's web view, and onDestroy destroys the ad control.
 */
package kr.co.welsafen.mergemasterv2.ppom;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import kr.co.welsafen.mergemasterv2.R;
import kr.co.welsafen.mergemasterv2.common.AdControll;
import kr.co.welsafen.mergemasterv2.common.ConstantsServer;

public class PpomProvision extends Activity {

	private AdControll mAdControl;
	private WebView mWeb;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merge_layout_ppom_provision);
		init();
	}

	private void init() {
		mAdControl = new AdControll(this, 0);
		mWeb = (WebView) findViewById(R.id.webview_provision);
		mWeb.loadUrl(ConstantsServer.URL_CLUB_HOST + "provision.htm");
	}

	@Override
	protected void onDestroy() {
		// The null check covers a destroy that happens before init ran.
		if (mAdControl != null)
			mAdControl.destory();
		System.gc();
		super.onDestroy();
	}
}
