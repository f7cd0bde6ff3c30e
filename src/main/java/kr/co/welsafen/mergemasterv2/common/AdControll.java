/*
 * Ad stand-in: the app's ad network is not rebuilt. This class takes the ad controller's place for
 * the screens that create one, shows no ad and never blocks an action.
 */
package kr.co.welsafen.mergemasterv2.common;

import android.app.Activity;
import android.content.Context;

public class AdControll {

	/**
	 * The ad key from the server's intro row (IntroParser sets it). Nothing here reads it.
	 */
	public static String mID_ADAM = "";

	/**
	 * The activity and the ad type are taken as the screens pass them; no ad view is made.
	 */
	public AdControll(Activity activity, int type) {
	}

	/**
	 * Answers whether the caller may go on with its action. No ad stands in the way, so always
	 * true.
	 */
	public boolean getADCCNT(Context context) {
		return true;
	}

	public void reStart() {
	}

	public void destory() {
	}

	public void destoryAndRestart() {
		destory();
		reStart();
	}
}
