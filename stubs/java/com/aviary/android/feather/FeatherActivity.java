/*
 * Stand-in for the photo-editor SDK's editor screen (the SDK is not served). It edits nothing:
 * it answers RESULT_OK with the image it was given, as the intent's data Uri, and finishes.
 */
package com.aviary.android.feather;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FeatherActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent result = new Intent();
		result.setData(getIntent().getData());
		setResult(RESULT_OK, result);
		finish();
	}
}
