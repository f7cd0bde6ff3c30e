/*
 * Covers the three outcomes of the launcher AtIntro. A normal first start asks for permissions,
 * shows the terms and opens AtMain. A newer server version forces AtUpdate, and an emergency flag
 * makes AtEmergency download the APK and open the installer. The last two tests point the static
 * ConstantsServer.URL_MERGE_HOST at a second stub server loaded with an override file. They
 * restore it in finally, because every later test in the run reads that field. storedAccount puts
 * a saved account and the agreement into AusPref, so those tests begin past the terms.
 */
package kr.co.welsafen.mergemasterv2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kr.co.welsafen.mergemasterv2.common.AusPref;
import kr.co.welsafen.mergemasterv2.common.ConstantsServer;

/** The launcher screen AtIntro. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class IntroTest {

	@Test
	public void firstStartAsksPermissionsShowsTermsAndOpensMain() throws Exception {
		AppHost.server();
		AtIntro intro = Robolectric.buildActivity(AtIntro.class).setup().get();
		ShadowActivity screen = shadowOf(intro);
		// once intro.php has answered, the permissions are asked
		assertTrue(AppHost.waitFor(() -> screen.getLastRequestedPermission() != null, 20000));
		ShadowActivity.PermissionsRequest asked = screen.getLastRequestedPermission();
		// The intro uses request code 1004. Robolectric records the request but does not answer
		// it, so the grant and onRequestPermissionsResult are done by hand. One GRANTED is passed
		// per permission expected.
		assertEquals(1004, asked.requestCode);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
		intro.onRequestPermissionsResult(1004, asked.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
		Dialog terms = ShadowDialog.getLatestDialog();
		assertTrue(terms instanceof AlertDialog && terms.isShowing());
		// Drains every started intent. Intents without a component are allowed, but any with a
		// component would mean a screen opened before agreement.
		for (Intent i; (i = screen.getNextStartedActivity()) != null;) {
			assertNull("nothing opens before the terms are agreed", i.getComponent());
		}
		((AlertDialog) terms).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(() -> true, 0);
		Intent next = screen.getNextStartedActivity();
		assertEquals(AtMain.class.getName(), next.getComponent().getClassName());
		assertTrue(new AusPref(intro).getAgree());
		assertTrue(intro.isFinishing());
	}

	@Test
	public void newerServerVersionOpensUpdate() throws Exception {
		// stubWith starts the shared stub server and moves URL_MERGE_HOST to a second server that
		// serves the update override.
		HttpServer server = stubWith("stubs/server/data-update.txt");
		try {
			storedAccount();
			AtIntro intro = Robolectric.buildActivity(AtIntro.class).setup().get();
			// AppHost.next returns the AtUpdate screen the intro starts, waiting up to 20 s for
			// it.
			AtUpdate update = AppHost.next(intro, AtUpdate.class, 20000);
			assertEquals("새로운 버전이 존재합니다\n업데이트 받아주세요.", ShadowToast.getTextOfLatestToast());
			// the update is forced: the intro ends, and the login's answer leads to no permission request or main screen
			AppHost.waitFor(() -> false, 3500);
			assertTrue(intro.isFinishing());
			assertNull(shadowOf(intro).getLastRequestedPermission());
			assertNull(shadowOf(intro).getNextStartedActivity());
			update.findViewById(R.id.update_btn).performClick();
			Intent store = shadowOf(update).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, store.getAction());
			assertEquals("market://details?id=kr.co.WelsaFen.MergeMasterV2", store.getDataString());
		} finally {
			restore(server);
		}
	}

	@Test
	public void emergencyFlagDownloadsTheApkAndOpensTheInstaller() throws Exception {
		HttpServer server = stubWith("stubs/server/data-emergency.txt");
		try {
			// The permissions are granted in advance here, so no permission request stands between
			// the intro and the emergency path.
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
					Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			storedAccount();
			AtIntro intro = Robolectric.buildActivity(AtIntro.class).setup().get();
			AtEmergency emergency = AppHost.next(intro, AtEmergency.class, 20000);
			assertTrue(intro.isFinishing());
			Dialog progress = ShadowDialog.getLatestDialog();
			final Intent[] install = new Intent[1];
			// The array cell lets the lambda keep the installer intent it found, since a lambda
			// cannot assign a local variable.
			assertTrue(AppHost.waitFor(() -> (install[0] = shadowOf(emergency).getNextStartedActivity()) != null, 20000));
			assertEquals(Intent.ACTION_VIEW, install[0].getAction());
			assertEquals("application/vnd.android.package-archive", install[0].getType());
			assertEquals("content", install[0].getData().getScheme());
			// The installer gets a content Uri for the downloaded file under welsafen/apk.
			assertTrue(install[0].getData().getPath().endsWith("/welsafen/apk/mergemaster_v2.apk"));
			// The same file is fetched straight from the merge host, so the installer's bytes can
			// be compared whole.
			byte[] served = new java.net.URL(ConstantsServer.URL_MERGE_HOST + "MergeBoard/apk/mergemaster_v2.apk").openStream().readAllBytes();
			assertArrayEquals(served, emergency.getContentResolver().openInputStream(install[0].getData()).readAllBytes());
			// the progress reached the whole file
			String total = ((TextView) progress.findViewById(R.id.custom_dialog_textview_file_length)).getText().toString();
			// Both progress labels show whole kilobytes by integer division. A 10,500-byte file
			// shows 10kb, and the current label must equal the total once the download is done.
			assertEquals(served.length / 1024 + "kb", total);
			assertEquals(total, ((TextView) progress.findViewById(R.id.custom_dialog_textview_current_down)).getText().toString());
			assertTrue(!progress.isShowing());
			AppHost.waitFor(() -> false, 3500);
			assertNull("the login's answer opens no main screen over the installer", shadowOf(intro).getNextStartedActivity());
		} finally {
			restore(server);
		}
	}

	/** An account kept from an earlier login, whose login runs at the start, and the terms already agreed. */
	private static void storedAccount() {
		AusPref pref = new AusPref(RuntimeEnvironment.getApplication());
		pref.insertPpomID("earlier");
		pref.insertPpomPassWord("x");
		pref.insertAgree();
	}

	/**
	 * Holds the merge host from before stubWith so restore can put it back. There is only one
	 * slot, so a second stubWith before restore would lose the first value.
	 */
	private static String mergeHost;

	/** A second stub server with that override file, standing in for the merge host (URL_MERGE_HOST may change at run time). */
	private static HttpServer stubWith(String override) throws Exception {
		AppHost.server();
		// Port 0 lets the system choose a free port, which is read back from the bound address to
		// build the new host URL.
		HttpServer s = stubserver.StubServer.start(0, null, override);
		mergeHost = ConstantsServer.URL_MERGE_HOST;
		ConstantsServer.URL_MERGE_HOST = "http://127.0.0.1:" + s.getAddress().getPort() + "/";
		return s;
	}

	private static void restore(HttpServer s) {
		// The host is put back before the server stops, so no request is pointed at a stopped
		// server.
		ConstantsServer.URL_MERGE_HOST = mergeHost;
		s.stop(0);
	}
}
