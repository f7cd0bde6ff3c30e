/*
 * Robolectric tests that drive the app's member screens (login, join, password change, my
 * settings, ranking) and one point request against the server prepared by AppHost.server() before
 * each test. Each test builds its own activity, types into its fields, clicks its buttons and
 * checks the results: toasts, dialogs, started intents, values saved in AusPref, and the records
 * the server returns through AppHost queries. Join tests add a base-36 nanoTime suffix to each new
 * name, so repeated runs do not reuse an earlier account. The helpers at the end fill in fields,
 * read ranking rows and accept the "available" dialogs.
 */
package kr.co.welsafen.mergemasterv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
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
import kr.co.welsafen.mergemasterv2.common.Util;
import kr.co.welsafen.mergemasterv2.net.parser.PointChange;
import kr.co.welsafen.mergemasterv2.ppom.AtPpomPyTop50;
import kr.co.welsafen.mergemasterv2.ppom.PpomLogin;
import kr.co.welsafen.mergemasterv2.ppom.PpomMyHapdal;
import kr.co.welsafen.mergemasterv2.ppom.PpomPasswdChange;
import kr.co.welsafen.mergemasterv2.ppom.PpomPpompy;
import kr.co.welsafen.mergemasterv2.ppom.PpomProvision;
import kr.co.welsafen.mergemasterv2.ppom.PpomReceivedMsgList;
import kr.co.welsafen.mergemasterv2.ppom.PpomRegister;
import kr.co.welsafen.mergemasterv2.ppom.PpomSendedMsgList;

/** Login, register, password change, my settings, Top 50, points and their checks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PpomMemberTest {

	/**
	 * Login endpoint path. Passing a name and an MD5 password to AppHost.list returns the matching
	 * accounts, which lets a test count them.
	 */
	private static final String LOGIN = "auMergeClub/member/login.php";
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Runs before every test and ahead of reading the application that AusPref and
		// AccountManager are built from.
		AppHost.server();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void login() throws Exception {
		// The assertions below expect this member to log in with password "1234" and to carry the
		// e-mail me + "@t.kr".
		String me = AppHost.member("login");
		PpomLogin login = Robolectric.buildActivity(PpomLogin.class).setup().get();
		login.findViewById(R.id.register_btn).performClick();
		// The join screen is started for a result, so its answer can come back to login; the
		// password screen is started as a plain activity.
		assertEquals(PpomRegister.class.getName(), shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getClassName());
		login.findViewById(R.id.passwd_change).performClick();
		assertEquals(PpomPasswdChange.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		type(login, R.id.id_edit, me);
		type(login, R.id.password_edit, "1234");
		login.findViewById(R.id.done).performClick();
		// Login goes to the server, so the test waits for the activity to finish, which marks a
		// successful login.
		assertTrue(AppHost.waitFor(login::isFinishing, 10000));
		AusPref pref = new AusPref(app);
		assertTrue(pref.getCheckLogin());
		assertEquals(me, pref.getPpomID());
		// The saved password is the MD5 hash of what was typed, not the typed text.
		assertEquals(Util.MD5("1234"), pref.getPpomPassWord());
		assertEquals(me + "@t.kr", pref.getPpomEmail());
	}

	/** Empty id, empty password and a wrong password each give their message and leave the user logged out. */
	@Test
	public void loginMessages() throws Exception {
		PpomLogin login = Robolectric.buildActivity(PpomLogin.class).setup().get();
		// The empty-id and empty-password checks are asserted straight after the click with no
		// waiting, so they happen before any server call; only the wrong-password case waits for
		// the reply.
		login.findViewById(R.id.done).performClick();
		assertEquals("ID를 입력해주세요.", ShadowToast.getTextOfLatestToast());
		type(login, R.id.id_edit, "tester");
		login.findViewById(R.id.done).performClick();
		assertEquals("비밀번호를 입력해주세요.", ShadowToast.getTextOfLatestToast());
		type(login, R.id.password_edit, "4321");
		login.findViewById(R.id.done).performClick();
		assertTrue(AppHost.waitFor(() -> "ID나 비밀번호가 맞지 않습니다.".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertFalse(login.isFinishing());
		// A failed login leaves the saved login flag false.
		assertFalse(new AusPref(app).getCheckLogin());
	}

	@Test
	public void register() throws Exception {
		PpomLogin login = Robolectric.buildActivity(PpomLogin.class).setup().get();
		login.findViewById(R.id.register_btn).performClick();
		ShadowActivity.IntentForResult toRegister = shadowOf(login).getNextStartedActivityForResult();
		PpomRegister r = Robolectric.buildActivity(PpomRegister.class, toRegister.intent).setup().get();
		// The base-36 suffix keeps the name short and unique; for example, nanoTime 1295 gives
		// "join" + "zz".
		String name = "join" + Long.toString(System.nanoTime(), 36);
		type(r, R.id.id_edit, name);
		r.findViewById(R.id.id_check_btn).performClick();
		// Passing null waits for the first dialog of this test, the one that follows the id check.
		agree(null);
		type(r, R.id.email_edit, name + "@t.kr");
		r.findViewById(R.id.email_check_btn).performClick();
		// The id dialog is passed in so the wait ends only when the new e-mail dialog appears, not
		// on the id dialog that is still the latest.
		agree(ShadowDialog.getLatestDialog());
		type(r, R.id.password_edit, "abcd");
		type(r, R.id.password_edit2, "abcd");
		r.findViewById(R.id.show_provision_btn).performClick();
		PpomProvision terms = AppHost.next(r, PpomProvision.class, 2000);
		// The terms screen must load a URL ending in the provision page path.
		assertTrue(shadowOf((WebView) terms.findViewById(R.id.webview_provision)).getLastLoadedUrl().endsWith("auMergeClub/provision.htm"));
		((CheckBox) r.findViewById(R.id.checkprovision)).setChecked(true);
		r.findViewById(R.id.done).performClick();
		assertTrue(AppHost.waitFor(r::isFinishing, 10000));
		assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
		// Exactly one account matches the new name with the MD5 of "abcd".
		assertEquals(1, AppHost.list(LOGIN, "name", name, "passwd", Util.MD5("abcd")).length());
		// Sending RESULT_OK from the join screen back to login closes login as well.
		shadowOf(login).receiveResult(toRegister.intent, Activity.RESULT_OK, null);
		assertTrue(login.isFinishing());
	}

	/** Every check before the join: id check first, taken id, blank in id, bad or taken e-mail, short or unmatched password, terms. */
	@Test
	public void registerChecks() throws Exception {
		PpomRegister r = Robolectric.buildActivity(PpomRegister.class).setup().get();
		// Clicking done before anything else shows the id-check message first, which shows the
		// order of the checks.
		r.findViewById(R.id.done).performClick();
		assertEquals("ID 중복체크를 해주세요", ShadowToast.getTextOfLatestToast());
		// "a b" contains a blank and is rejected without waiting for the server.
		type(r, R.id.id_edit, "a b");
		r.findViewById(R.id.id_check_btn).performClick();
		assertEquals("ID에 공백을 넣으시면 안됩니다.", ShadowToast.getTextOfLatestToast());
		type(r, R.id.id_edit, "tester");
		r.findViewById(R.id.id_check_btn).performClick();
		// "tester" is expected to be taken already, which needs the server's answer.
		assertTrue(AppHost.waitFor(() -> "해당 아이디가 이미 가입되어 있습니다.".equals(ShadowToast.getTextOfLatestToast()), 10000));
		String name = "chk" + Long.toString(System.nanoTime(), 36);
		type(r, R.id.id_edit, name);
		r.findViewById(R.id.id_check_btn).performClick();
		agree(null);
		// With the id accepted, the next missing step reported is the e-mail check.
		r.findViewById(R.id.done).performClick();
		assertEquals("이메일 중복체크를 해주세요", ShadowToast.getTextOfLatestToast());
		// "bad@" fails the local format check.
		type(r, R.id.email_edit, "bad@");
		r.findViewById(R.id.email_check_btn).performClick();
		assertEquals("이메일이 비정상적입니다. 다시 입력해 주세요.", ShadowToast.getTextOfLatestToast());
		type(r, R.id.email_edit, "tester@example.com");
		r.findViewById(R.id.email_check_btn).performClick();
		assertTrue(AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("해당 e-mail은 이미 가입되어"), 10000));
		type(r, R.id.email_edit, name + "@t.kr");
		r.findViewById(R.id.email_check_btn).performClick();
		agree(ShadowDialog.getLatestDialog());
		// Each row holds a password, its confirmation and the expected toast. The checks go in
		// order: length, then match, then terms. The last row passes both password checks, and
		// since the terms box was never ticked, only the terms message is left.
		String[][] cases = { { "123", "123", "비밀번호는 4자리 이상이어야 합니다." },
				{ "abcd", "abce", "비밀번호 확인이 맞지 않습니다. 비밀번호를 다시 확인해 주세요." }, { "abcd", "abcd", "약관 동의 체크를 해주세요." } };
		for (String[] c : cases) {
			type(r, R.id.password_edit, c[0]);
			type(r, R.id.password_edit2, c[1]);
			r.findViewById(R.id.done).performClick();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// No join went through, so the screen stays open.
		assertFalse(r.isFinishing());
		// After all the rejected attempts, the name check is expected to still answer "success".
		assertEquals("success", AppHost.ask("auMergeClub/member/chkName.php", "name", name));
	}

	/** An address with '-' and '+' passes the form check and goes on to the server's check. */
	@Test
	public void registerEmailWithHyphenAndPlus() throws Exception {
		PpomRegister r = Robolectric.buildActivity(PpomRegister.class).setup().get();
		// Example address: "my-name+k3x@t-mail.co.kr", with '-' and '+' in the local part and a
		// hyphen in the domain.
		type(r, R.id.email_edit, "my-name+" + Long.toString(System.nanoTime(), 36) + "@t-mail.co.kr");
		r.findViewById(R.id.email_check_btn).performClick();
		agree(null);
		// Once the address is accepted, the e-mail check button is disabled.
		assertFalse(r.findViewById(R.id.email_check_btn).isEnabled());
	}

	@Test
	public void passwordChange() throws Exception {
		String me = AppHost.member("pw");
		// A Google account with the member's e-mail is added to the shadow AccountManager before
		// the screen is built.
		shadowOf(AccountManager.get(app)).addAccount(new Account(me + "@t.kr", "com.google"));
		PpomPasswdChange s = Robolectric.buildActivity(PpomPasswdChange.class).setup().get();
		type(s, R.id.id_edit, me);
		type(s, R.id.password_edit1, "5678");
		type(s, R.id.password_edit2, "5678");
		s.findViewById(R.id.done).performClick();
		assertTrue(AppHost.waitFor(s::isFinishing, 10000));
		assertEquals("비밀번호가 변경 되었습니다.", ShadowToast.getTextOfLatestToast());
		// The new password's hash now matches the account.
		assertEquals(1, AppHost.list(LOGIN, "name", me, "passwd", Util.MD5("5678")).length());
		// The old "1234" hash no longer matches, so the password was replaced rather than a record
		// added.
		assertEquals(0, AppHost.list(LOGIN, "name", me, "passwd", Util.MD5("1234")).length());
	}

	@Test
	public void mySettings() throws Exception {
		String me = AppHost.member("hapdal");
		AppHost.login(app, me);
		PpomMyHapdal h = Robolectric.buildActivity(PpomMyHapdal.class).setup().get();
		String intro = "hello " + System.nanoTime();
		type(h, R.id.myintroedit, intro);
		h.findViewById(R.id.change_myintro_btn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.waitFor(() -> "소개글이 업로드 되었습니다.".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// The server profile's memo field holds the uploaded intro text.
		assertEquals(intro, AppHost.profile(me).getString("memo"));
		h.findViewById(R.id.change_profile_btn).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(h).getNextStartedActivityForResult();
		// Changing the photo first starts an image pick for a result.
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(h).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		ShadowActivity.IntentForResult crop = shadowOf(h).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The picked URI is handed on unchanged to the crop request.
		assertEquals(picked, crop.intent.getData());
		Bitmap face = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		face.eraseColor(Color.GREEN);
		// The crop result comes back as a 100x100 solid-green bitmap under the "data" extra.
		shadowOf(h).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", face));
		AusPref pref = new AusPref(app);
		// The upload is done once the saved thumbnail name is non-empty and equals the profile's
		// my_pic.
		assertTrue("picture not uploaded", AppHost.until(() -> pref.getPpomPpomIdThumbnail().equals(AppHost.profile(me).getString("my_pic"))
				&& !pref.getPpomPpomIdThumbnail().isEmpty(), 10000));
		Bitmap pic = AppHost.picture("auMergeClub/member/profileimg/" + pref.getPpomPpomIdThumbnail());
		// The uploaded picture's center pixel must still read as green; thresholds are used
		// instead of exact values.
		assertTrue(Color.green(pic.getPixel(50, 50)) > 200 && Color.red(pic.getPixel(50, 50)) < 60);
		h.findViewById(R.id.receive).performClick();
		assertEquals(PpomReceivedMsgList.class.getName(), shadowOf(h).getNextStartedActivity().getComponent().getClassName());
		h.findViewById(R.id.send).performClick();
		assertEquals(PpomSendedMsgList.class.getName(), shadowOf(h).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void top50() throws Exception {
		AtPpomPyTop50 top = Robolectric.buildActivity(AtPpomPyTop50.class).setup().get();
		LinearLayout rows = top.findViewById(R.id.at_ppompy_top_50_row);
		// Pairs of (button id, ranking type). A 0 button means no click, because the first type,
		// 100, is shown when the screen opens.
		int[] tabs = { 0, 100, R.id.bt_at_main_bottom_2, 200, R.id.bt_at_main_bottom_3, 300, R.id.bt_at_main_bottom_4, 400 };
		for (int i = 0; i < tabs.length; i += 2) {
			if (tabs[i] != 0) {
				top.findViewById(tabs[i]).performClick();
			}
			int type = tabs[i + 1];
			// For each type, the rows must list, in the same order, "아이디 : " + name for each entry
			// that ranking.php returns with count 50.
			assertTrue("ranking " + type, AppHost.until(() -> {
				JSONArray rank = AppHost.list("auMergeClub/member/ranking.php", "type", type, "count", 50);
				List<String> expected = new ArrayList<>();
				for (int j = 0; j < rank.length(); j++) {
					expected.add("아이디 : " + rank.getJSONObject(j).getString("name"));
				}
				return names(rows).equals(expected);
			}, 10000));
		}
		// Clicks the second row (index 1).
		rows.getChildAt(1).findViewById(R.id.ppompy_top_50_row_bg).performClick();
		Intent page = shadowOf(top).getNextStartedActivity();
		assertEquals(PpomPpompy.class.getName(), page.getComponent().getClassName());
		// The profile screen receives the clicked row's id without the "아이디 : " label.
		assertEquals(name(rows, 1), "아이디 : " + page.getStringExtra("receive_id"));
	}

	@Test
	public void pointChange() throws Exception {
		String me = AppHost.member("points");
		int before = AppHost.profile(me).getInt("point");
		new PointChange(me, 5002);
		// Creating PointChange for the member with 5002 must raise the member's point field by
		// exactly 30.
		assertTrue(AppHost.until(() -> AppHost.profile(me).getInt("point") == before + 30, 5000));
	}

	// ---------------------------------------------------------------- helpers

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Returns the name text of row i, label included.
	 */
	private static String name(LinearLayout rows, int i) {
		return ((TextView) rows.getChildAt(i).findViewById(R.id.ppompy_top_50_name)).getText().toString();
	}

	/**
	 * Collects the texts of all rows in order, for comparison with the server's ranking.
	 */
	private static List<String> names(LinearLayout rows) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			names.add(name(rows, i));
		}
		return names;
	}

	/** Waits for the "available, use it?" dialog after previous (null: none before) and says yes. */
	private static void agree(Dialog previous) throws Exception {
		// The wait ends only on a dialog other than the previous one that is showing. After the
		// positive button is clicked, the main looper is idled so that any work posted by the
		// click runs before the test goes on.
		assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing(), 10000));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
