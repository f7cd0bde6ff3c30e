package kr.co.welsafen.mergemasterv2;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start command (README): the app's first start under Robolectric, its host here. Starts the stub
 * server, mounts the storage, launches the launcher screen AtIntro, grants the permissions and agrees to the terms as the
 * device and the user do, then prints the screen it arrived at and writes a PNG of it.
 * Not a test: surefire runs it only when asked by name (-Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		AppHost.server();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Activity intro = Robolectric.buildActivity(AtIntro.class).setup().get();
		System.out.println("STARTED " + intro.getClass().getName());
		final Intent[] started = new Intent[1];
		AppHost.waitFor(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog instanceof AlertDialog && dialog.isShowing()) {
				System.out.println("TERMS DIALOG: agree");
				((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			}
			started[0] = shadowOf(intro).getNextStartedActivity();
			return started[0] != null;
		}, 20000);
		Activity screen = intro;
		if (started[0] != null) {
			screen = Robolectric.buildActivity(Class.forName(started[0].getComponent().getClassName())
					.asSubclass(Activity.class), started[0]).setup().get();
		}
		AppHost.waitFor(() -> false, Long.getLong("mergemaster.settle", 6000));
		File png = AppHost.screenshot(screen, new File("target/screens/" + screen.getClass().getSimpleName() + ".png"));
		System.out.println("ARRIVED " + screen.getClass().getName() + " " + png.getAbsolutePath());
	}
}
