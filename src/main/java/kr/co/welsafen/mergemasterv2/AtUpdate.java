package kr.co.welsafen.mergemasterv2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/**
 * Opened by AtIntro when the server has a newer version. The button sends the user to the app's
 * store page.
 */
public class AtUpdate extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_update);
		findViewById(R.id.update_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_btn:
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kr.co.WelsaFen.MergeMasterV2"));
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}
}
