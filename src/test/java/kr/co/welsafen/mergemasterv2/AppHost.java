package kr.co.welsafen.mergemasterv2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import kr.co.welsafen.mergemasterv2.common.AusPref;
import kr.co.welsafen.mergemasterv2.common.Util;
import kr.co.welsafen.mergemasterv2.ppom.parser.PpomLoginParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part that a device plays for the app under Robolectric: the stub server on the port the
 * build reserved (-Dmergemaster.server), the main looper run while the app's threads talk to it, and the
 * next screen started as the system would start it.
 */
public final class AppHost {

	private AppHost() {
	}

	/** Starts the stub server of stubs/server once per JVM on the port that -Dmergemaster.server names; forgets FileProvider's roots. */
	public static synchronized void server() throws Exception {
		// FileProvider keeps its roots per process, but each test has its own storage folder
		java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((java.util.Map<?, ?>) roots.get(null)).clear();
		if (System.getProperty("mergemaster.server.started") != null) {
			return;
		}
		String address = System.getProperty("mergemaster.server");
		int port = Integer.parseInt(address.replaceAll(".*:(\\d+)/?$", "$1"));
		String data = System.getProperty("mergemaster.data");
		stubserver.StubServer.start(port, null, data != null ? data.split(",") : new String[0]);
		System.setProperty("mergemaster.server.started", "true");
	}

	/** Runs the main looper (and its delayed messages) until done answers true or the time is over. */
	public static boolean waitFor(BooleanSupplier done, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return true;
	}

	/** waitFor for a condition that asks the server: an exception counts as not yet. */
	public static boolean until(java.util.concurrent.Callable<Boolean> done, long millis) throws InterruptedException {
		return waitFor(() -> {
			try {
				return done.call();
			} catch (Exception e) {
				return false;
			}
		}, millis);
	}

	/** Waits for the screen to start another one and starts it, as the system does. */
	public static <T extends Activity> T next(Activity from, Class<T> type, long millis) throws InterruptedException {
		final Intent[] started = new Intent[1];
		waitFor(() -> {
			Intent intent;
			while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
				if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
					started[0] = intent;
				}
			}
			return started[0] != null;
		}, millis);
		if (started[0] == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " did not open " + type.getSimpleName());
		}
		ActivityController<T> controller = Robolectric.buildActivity(type, started[0]).setup();
		return controller.get();
	}

	/** Asks the stub server (POST form, or GET without values): the body, or "HTTP <code>" when not 200. */
	public static byte[] fetch(String page, Object... kv) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("mergemaster.server") + page).openConnection();
		if (kv.length > 0) {
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < kv.length; i += 2) {
				b.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8"));
			}
			c.setDoOutput(true);
			c.getOutputStream().write(b.toString().getBytes("UTF-8"));
		}
		int code = c.getResponseCode();
		return code == 200 ? c.getInputStream().readAllBytes() : ("HTTP " + code).getBytes();
	}

	public static String ask(String page, Object... kv) throws Exception {
		return new String(fetch(page, kv), "UTF-8");
	}

	/** The rows of a list page ({"list":[...]}). */
	public static JSONArray list(String page, Object... kv) throws Exception {
		return new JSONObject(ask(page, kv)).getJSONArray("list");
	}

	/** The member row of member/profile.php. */
	public static JSONObject profile(String name) throws Exception {
		return list("auMergeClub/member/profile.php", "name", name).getJSONObject(0);
	}

	public static android.graphics.Bitmap picture(String page) throws Exception {
		byte[] b = fetch(page);
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	/** Joins a new member with a unique ASCII name, password "1234" and e-mail name@t.kr; answers the name. */
	public static String member(String prefix) throws Exception {
		String name = prefix + Long.toString(System.nanoTime() % 2000000000L, 36);
		String answer = ask("auMergeClub/member/join.php", "name", name, "passwd", Util.MD5("1234"), "email", name + "@t.kr", "sex", "0");
		if (!answer.equals("success")) {
			throw new AssertionError("join " + name + ": " + answer);
		}
		return name;
	}

	/** Logs the member in as PpomLogin does: its parser stores the account, the screen the password and the flag. */
	public static void login(Context context, String name) throws Exception {
		AusPref pref = new AusPref(context);
		int[] what = { 0 };
		new PpomLoginParser(new Handler(Looper.getMainLooper(), m -> {
			what[0] = m.what;
			return true;
		}), name, Util.MD5("1234"), pref);
		waitFor(() -> what[0] != 0, 10000);
		if (what[0] != 2014) {
			throw new AssertionError("login " + name + ": " + what[0]);
		}
		pref.insertPpomPassWord(Util.MD5("1234"));
		pref.insertCheckLogin(true);
	}

	/** Draws the screen into a PNG file. */
	public static File screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
