package kr.co.welsafen.mergemasterv2.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends a link to this app through KakaoTalk: a kakaolink:// address whose values are URL-encoded
 * in the caller's encoding, opened by whatever app handles that scheme.
 */
public class KakaoLink {

	private static final String LINK_BASE = "kakaolink://sendurl";

	private Context mContext;

	private KakaoLink(Context context) {
		mContext = context;
	}

	public static KakaoLink getLink(Context context) {
		return new KakaoLink(context);
	}

	/**
	 * True when an installed app handles kakaolink:// addresses.
	 */
	public boolean isAvailableIntent() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK_BASE));
		return mContext.getPackageManager().queryIntentActivities(intent, 0).size() > 0;
	}

	/**
	 * Builds the link from the arguments and starts it from the given activity. Each map of
	 * metaInfoArray becomes one object of the "metainfo" array (os, devicetype, installurl,
	 * executeurl...).
	 */
	public void openKakaoAppLink(Activity activity, String url, String message, String appId,
			String appVer, String appName, String encoding, ArrayList<Map<String, String>> metaInfoArray) {
		try {
			JSONArray metaArray = new JSONArray();
			for (Map<String, String> metaInfo : metaInfoArray) {
				JSONObject meta = new JSONObject();
				for (Map.Entry<String, String> entry : metaInfo.entrySet()) {
					meta.put(entry.getKey(), entry.getValue());
				}
				metaArray.put(meta);
			}
			JSONObject metaInfoJson = new JSONObject();
			metaInfoJson.put("metainfo", metaArray);

			StringBuilder link = new StringBuilder(LINK_BASE);
			link.append("?msg=").append(URLEncoder.encode(message, encoding));
			link.append("&url=").append(URLEncoder.encode(url, encoding));
			link.append("&appid=").append(URLEncoder.encode(appId, encoding));
			link.append("&appver=").append(URLEncoder.encode(appVer, encoding));
			link.append("&appname=").append(URLEncoder.encode(appName, encoding));
			link.append("&type=app");
			link.append("&metainfo=").append(URLEncoder.encode(metaInfoJson.toString(), encoding));

			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link.toString()));
			activity.startActivity(intent);
		} catch (Exception e) {
			// an unknown encoding or a JSON error sends nothing
			e.printStackTrace();
		}
	}
}
