/*
 * Shows the at_friend layout and holds no state or logic of its own.
 */
package kr.co.welsafen.mergemasterv2;

import android.app.Activity;
import android.os.Bundle;

public class AtFriend extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_friend);
	}

}
