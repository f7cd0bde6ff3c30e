package kr.co.welsafen.mergemasterv2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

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

	/** Starts the stub server of stubs/server once per JVM on the port that -Dmergemaster.server names. */
	public static synchronized void server() throws Exception {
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
