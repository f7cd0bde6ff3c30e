/*
 * Exercises the community board against the stub server. It covers posting through PpomCrop and
 * PpomWrite, board paging and tabs in AtPpomList, and the post detail with comments,
 * recommendation, reports and deletion. It also covers the member page PpomPpompy, the
 * once-per-effect recommendation on AtMergeFrameDetail, and the failure codes the request parsers
 * send to their Handler. Screens are built directly with Robolectric, and what they hold is
 * compared with lists the test reads from the server itself. Those screen lists are often the
 * static AtPpomList.mPpomlishList and PpomPpompy.mPpomlishList. Server rows persist across tests,
 * so most tests make their own member, and pager builds its paging member only once.
 */
package kr.co.welsafen.mergemasterv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kr.co.welsafen.mergemasterv2.common.AusPref;
import kr.co.welsafen.mergemasterv2.common.StaticData;
import kr.co.welsafen.mergemasterv2.common.Util;
import kr.co.welsafen.mergemasterv2.net.KbiURLConn;
import kr.co.welsafen.mergemasterv2.ppom.AtPpomList;
import kr.co.welsafen.mergemasterv2.ppom.AtPpomPyTop50;
import kr.co.welsafen.mergemasterv2.ppom.PpomCrop;
import kr.co.welsafen.mergemasterv2.ppom.PpomDetail;
import kr.co.welsafen.mergemasterv2.ppom.PpomFull;
import kr.co.welsafen.mergemasterv2.ppom.PpomLogin;
import kr.co.welsafen.mergemasterv2.ppom.PpomMyHapdal;
import kr.co.welsafen.mergemasterv2.ppom.PpomPpompy;
import kr.co.welsafen.mergemasterv2.ppom.PpomWrite;
import kr.co.welsafen.mergemasterv2.ppom.PpomWriteMsg;
import kr.co.welsafen.mergemasterv2.ppom.info.PpomBoardInfo;
import kr.co.welsafen.mergemasterv2.ppom.parser.PpomBoardCommentDelete;
import kr.co.welsafen.mergemasterv2.ppom.parser.PpomBoardDelete;
import kr.co.welsafen.mergemasterv2.ppom.parser.PpomBoardWrite;
import kr.co.welsafen.mergemasterv2.ppom.parser.PpomCommentWrite;
import kr.co.welsafen.mergemasterv2.ppom.parser.PpomLoginParser;
import kr.co.welsafen.mergemasterv2.ppom.parser.PpomMemberChange;
import kr.co.welsafen.mergemasterv2.ppom.parser.PpomMemberMemoChange;
import kr.co.welsafen.mergemasterv2.ppom.parser.PpomMemberModify;
import kr.co.welsafen.mergemasterv2.ppom.parser.PpomSmsListParser;
import kr.co.welsafen.mergemasterv2.ppom.parser.PpomSmsWrite;

/** Posts, the board list, post detail, the user page and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PpomBoardTest {

	/**
	 * Path prefix of the board scripts on the stub server.
	 */
	private static final String CLUB = "auMergeClub/";
	/**
	 * Static, so the member with many posts that pager builds is reused while the field lives,
	 * instead of posting another hundred rows.
	 */
	private static String pager;
	private Application app;
	private File sd;

	@Before
	public void setUp() throws Exception {
		AppHost.server();
		app = RuntimeEnvironment.getApplication();
		sd = Environment.getExternalStorageDirectory();
		// These StaticData flags are static and outlive a test. Clearing them keeps one test's
		// list-refresh state from steering the next screen built.
		StaticData.mIsPPomList = false;
		StaticData.mIsPPomListRefresh = false;
	}

	@Test
	public void postToBoard() throws Exception {
		String me = AppHost.member("poster");
		AppHost.login(app, me);
		jpeg(new File(sd, "welsafen/.nomedia/merge/detail/merge_cache.jpg"), 600, Color.RED); // what PhotoEdit leaves
		PpomCrop crop = Robolectric.buildActivity(PpomCrop.class).setup().get();
		// Lets PpomCrop run for 300 ms before done is pressed.
		AppHost.waitFor(() -> false, 300);
		crop.findViewById(R.id.ppom_done_btn).performClick();
		// Done opens PpomWrite for a result, and that intent is built into the real write screen.
		ShadowActivity.IntentForResult toWrite = shadowOf(crop).getNextStartedActivityForResult();
		assertEquals(PpomWrite.class.getName(), toWrite.intent.getComponent().getClassName());
		PpomWrite write = Robolectric.buildActivity(PpomWrite.class, toWrite.intent).setup().get();
		String memo = "crop " + System.nanoTime();
		((EditText) write.findViewById(R.id.memoEdit)).setText(memo);
		write.findViewById(R.id.ppom_done_btn).performClick();
		// The write screen finishes after sending, and its RESULT_OK is what gets handed back to
		// PpomCrop further down.
		assertTrue(AppHost.waitFor(write::isFinishing, 10000));
		assertEquals(Activity.RESULT_OK, shadowOf(write).getResultCode());
		// The newest row of board 0 is taken to be this post, which holds as long as nothing else
		// posts in between.
		JSONObject row = board(0, 1).getJSONObject(0);
		assertEquals(me, row.getString("name"));
		assertEquals(memo, row.getString("memo"));
		Bitmap pic = AppHost.picture(CLUB + "boardImage/" + row.getString("pic_url"));
		// The uploaded picture must come out square and still red in the middle, with a red
		// channel above 200.
		assertEquals(pic.getWidth(), pic.getHeight());
		assertTrue(Color.red(pic.getPixel(pic.getWidth() / 2, pic.getHeight() / 2)) > 200);
		// Handing RESULT_OK back finishes PpomCrop. A fresh AtMain then opens AtPpomList at once,
		// so the successful post still counts after both screens are gone.
		shadowOf(crop).receiveResult(toWrite.intent, Activity.RESULT_OK, null);
		assertTrue(crop.isFinishing());
		AtMain main = Robolectric.buildActivity(AtMain.class).setup().get();
		assertEquals(AtPpomList.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** A refused post (the password was changed elsewhere) leaves the screen open with the send button usable again. */
	@Test
	public void postFailureLeavesSendUsable() throws Exception {
		AppHost.login(app, AppHost.member("retry"));
		// The stored hash now belongs to a different word, so the server refuses the upload.
		new AusPref(app).insertPpomPassWord(Util.MD5("changed"));
		// Written before the screen is built, as the picture this PpomWrite sends.
		jpeg(new File(sd, "welsafen/.nomedia/merge/camera/ppom_capture.jpg"), 300, Color.RED);
		PpomWrite write = Robolectric.buildActivity(PpomWrite.class).setup().get();
		((EditText) write.findViewById(R.id.memoEdit)).setText("again");
		View send = write.findViewById(R.id.ppom_done_btn);
		send.performClick();
		// The refusal arrives as the network-error toast, with up to 10 s allowed for it.
		assertTrue(AppHost.waitFor(() -> "네트워크 에러!! WIFI, 3G, LTE 상태를 확인해주세요".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertFalse(write.isFinishing());
		assertTrue(send.isClickable());
	}

	@Test
	public void boardList() throws Exception {
		// pager ensures board 0 holds more than 100 posts, so a second page exists.
		pager();
		// A 10x10 file in merge/newthum/ that the cache clearing at the end of this test must
		// remove.
		File cached = jpeg(new File(sd, "welsafen/.nomedia/merge/newthum/old.jpg"), 10, Color.GRAY);
		AtPpomList list = Robolectric.buildActivity(AtPpomList.class).setup().get();
		GridView grid = list.findViewById(R.id.gr_at_ppom_list_grid);
		List<Integer> first = nos(board(0, 100));
		// The screen's first page must equal the server's first 100 numbers in the same order.
		assertTrue(AppHost.waitFor(() -> nos(AtPpomList.mPpomlishList).equals(first), 10000));
		// Selecting position 99, the last of the first page, makes the list load the next 100. The
		// list must then equal the first 200.
		grid.setSelection(99);
		List<Integer> two = nos(board(0, 200));
		assertTrue(AppHost.waitFor(() -> nos(AtPpomList.mPpomlishList).equals(two), 10000));
		ViewFlipper notices = list.findViewById(R.id.at_main_notice_vf);
		JSONArray rows = AppHost.list("MergeBoard/notice.php");
		assertEquals(rows.length(), notices.getChildCount());
		assertEquals(rows.getJSONObject(0).getString("title"), ((TextView) notices.getChildAt(0)).getText().toString());
		// Pairs of tab button and board type: button 2 shows board 100, button 3 board 200, and
		// button 1 board 0. Ending on board 0 leaves the list the item taps below expect.
		int[] tabs = { R.id.bt_at_main_bottom_2, 100, R.id.bt_at_main_bottom_3, 200, R.id.bt_at_main_bottom_1, 0 };
		for (int i = 0; i < tabs.length; i += 2) {
			List<Integer> expected = nos(board(tabs[i + 1], 100));
			list.findViewById(tabs[i]).performClick();
			assertTrue("board " + tabs[i + 1], AppHost.waitFor(() -> nos(AtPpomList.mPpomlishList).equals(expected), 10000));
		}
		// Without a login, position 3 opens PpomLogin. After AppHost.login the same tap opens
		// PpomDetail with info_num 3 and stores that row's image url as the current image.
		grid.performItemClick(null, 3, 3);
		assertEquals(PpomLogin.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		AppHost.login(app, AppHost.member("reader"));
		grid.performItemClick(null, 3, 3);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(PpomDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(3, detail.getIntExtra("info_num", -1));
		assertEquals(AtPpomList.mPpomlishList.get(3).getImgUrl(), new AusPref(app).getCurrentImg());
		list.findViewById(R.id.bt_at_main_bottom_4).performClick();
		assertEquals(AtPpomPyTop50.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		// menu_call asks for confirmation. Accepting must bring up a different dialog that closes
		// again and must remove the cached thumbnail.
		list.findViewById(R.id.menu_call).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		((AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != ask && !ShadowDialog.getLatestDialog().isShowing()
				&& !cached.exists(), 10000));
	}

	@Test
	public void postDetail() throws Exception {
		String me = AppHost.member("owner");
		// post returns the member's newest row, which is the post just made.
		int no = post(me, 0, "detail " + System.nanoTime()).getInt("no");
		comment(no, "tester", "nice");
		AppHost.login(app, me);
		// The controller is kept so the list can be paused and resumed after the delete, to show
		// that it reloads.
		ActivityController<AtPpomList> back = Robolectric.buildActivity(AtPpomList.class).setup();
		AtPpomList list = back.get();
		assertTrue(AppHost.waitFor(() -> !AtPpomList.mPpomlishList.isEmpty(), 10000));
		// The new post must be first in the list, because position 0 is tapped next.
		assertEquals(no, AtPpomList.mPpomlishList.get(0).getNo());
		((GridView) list.findViewById(R.id.gr_at_ppom_list_grid)).performItemClick(null, 0, 0);
		PpomDetail d = AppHost.next(list, PpomDetail.class, 5000);
		LinearLayout rows = d.findViewById(R.id.ppom_row_layout);
		ImageView img = d.findViewById(R.id.ppomImage);
		// Ready when the single comment row and the post's picture are both in.
		assertTrue(AppHost.waitFor(() -> rows.getChildCount() == 1 && img.getDrawable() instanceof BitmapDrawable, 10000));
		assertEquals(me, text(d, R.id.user_name));
		assertEquals("nice", text(rows.getChildAt(0), R.id.recommend_memo));
		Bitmap shown = ((BitmapDrawable) img.getDrawable()).getBitmap();
		// post uploads a blue picture, so a strong blue centre shows the detail loaded this post's
		// image.
		assertTrue(Color.blue(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)) > 200);
		((EditText) d.findViewById(R.id.ppom_edit)).setText("mine");
		d.findViewById(R.id.send).performClick();
		assertTrue(AppHost.waitFor(() -> rows.getChildCount() == 2, 10000));
		// The new comment comes second in the server's list, after the one added by comment.
		JSONObject written = comments(no).getJSONObject(1);
		assertEquals(me + " mine", written.getString("name") + " " + written.getString("memo"));
		d.findViewById(R.id.boomup_btn).performClick();
		// The server's favourite count has 5 s to reach 1. The next wait checks that the screen
		// also logged the recommendation for this post in AusPref.
		assertTrue(AppHost.until(() -> board(0, 1).getJSONObject(0).getInt("favorite") == 1, 5000));
		assertTrue("the screen has the answer", AppHost.waitFor(() -> new AusPref(app).getBoomUpLog(no) != -1, 5000));
		// Once the log entry is set, a second tap only gets the refusal toast asserted below.
		d.findViewById(R.id.boomup_btn).performClick();
		assertEquals("이미 추천 하셨습니다.", ShadowToast.getTextOfLatestToast());
		img.performClick();
		PpomFull full = AppHost.next(d, PpomFull.class, 2000);
		assertFalse(full.isFinishing());
		// Each author picture opens a dialog. exit_exit on the commenter's picture leads to
		// PpomWriteMsg for that commenter, and exit_done on the owner's picture leads to
		// PpomPpompy for the owner.
		rows.getChildAt(0).findViewById(R.id.user_pic_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.exit_exit).performClick();
		Intent msg = shadowOf(d).getNextStartedActivity();
		assertEquals(PpomWriteMsg.class.getName(), msg.getComponent().getClassName());
		assertEquals("tester", msg.getStringExtra("receive_id"));
		d.findViewById(R.id.user_pic_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.exit_done).performClick();
		Intent page = shadowOf(d).getNextStartedActivity();
		assertEquals(PpomPpompy.class.getName(), page.getComponent().getClassName());
		assertEquals(me, page.getStringExtra("receive_id"));
		d.findViewById(R.id.manual_btn).performClick();
		Dialog manual = ShadowDialog.getLatestDialog();
		manual.findViewById(R.id.exit_cancel).performClick();
		assertFalse(manual.isShowing());
		// Confirming the delete must finish the detail, set mIsPPomListRefresh and leave the
		// member's page empty on the server.
		d.findViewById(R.id.delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.waitFor(d::isFinishing, 10000));
		assertTrue(StaticData.mIsPPomListRefresh);
		assertEquals(0, AppHost.list(CLUB + "ppom_hompy_list.php", "name", me, "count", 1, "endNo", 0).length());
		// Taking the kept list controller from pause back to resume must reload it, so the deleted
		// post no longer shows.
		back.pause().stop().restart().start().resume();
		List<Integer> first = nos(board(0, 100));
		assertTrue(AppHost.waitFor(() -> nos(AtPpomList.mPpomlishList).equals(first), 10000));
	}

	@Test
	public void userPage() throws Exception {
		// pager's member has at least 61 posts, so the user page, 30 to a page, reaches a second
		// page and item 31.
		String name = pager();
		AppHost.login(app, AppHost.member("visitor"));
		// The visit count is read before the page opens, so opening it can be checked as one more
		// visit.
		int visits = AppHost.profile(name).getInt("ppompy_read");
		PpomPpompy page = Robolectric.buildActivity(PpomPpompy.class, new Intent(app, PpomPpompy.class)
				.putExtra("receive_id", name).putExtra("pic_string", "")).setup().get();
		// Ready when the first page of 30 is loaded and the visit label has been filled in.
		assertTrue(AppHost.waitFor(() -> PpomPpompy.mPpomlishList.size() == 30
				&& text(page, R.id.ppompy_user_read).startsWith("방문수"), 10000));
		assertTrue(AppHost.until(() -> AppHost.profile(name).getInt("ppompy_read") == visits + 1, 5000));
		assertEquals(name, text(page, R.id.ppompy_user_nick));
		assertEquals("P : " + AppHost.profile(name).getInt("point"), text(page, R.id.ppompy_user_point));
		((GridView) page.findViewById(R.id.ppompy_gridview)).setSelection(29);
		List<Integer> expected = nos(AppHost.list(CLUB + "ppom_hompy_list.php", "name", name, "count", 60, "endNo", 0));
		assertTrue(AppHost.waitFor(() -> nos(PpomPpompy.mPpomlishList).equals(expected), 10000));
		((GridView) page.findViewById(R.id.ppompy_gridview)).performItemClick(null, 31, 31);
		PpomDetail d = AppHost.next(page, PpomDetail.class, 3000);
		assertEquals("  " + PpomPpompy.mPpomlishList.get(31).getMemo(), text(d, R.id.ppom_memo));
		page.findViewById(R.id.setting).performClick();
		assertEquals(PpomMyHapdal.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	/** Own comment delete, a report, the fifth report deleting, and the once-only marks (report, recommend). */
	@Test
	public void commentsReportsAndRecommendOnce() throws Exception {
		// critic's comment comes first, then two by the author. The third is reported four times
		// directly, so one more report from the screen is the fifth.
		String author = AppHost.member("author"), me = AppHost.member("critic");
		int no = post(author, 200, "reports").getInt("no");
		comment(no, me, "own");
		comment(no, author, "once");
		comment(no, author, "fifth");
		int fifth = comments(no).getJSONObject(2).getInt("no");
		for (int i = 0; i < 4; i++) {
			AppHost.ask(CLUB + "ppom_comment_siren.php", "no", fifth);
		}
		AppHost.login(app, me);
		PpomDetail d = detail(author);
		LinearLayout rows = d.findViewById(R.id.ppom_row_layout);
		// Only the viewer's own comment, row 0, shows a delete button.
		assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.ppom_comment_del).getVisibility());
		assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.ppom_comment_del).getVisibility());
		rows.getChildAt(1).findViewById(R.id.ppom_comment_siren).performClick();
		// One report on row 1 raises its siren count on the server to 1.
		assertTrue(AppHost.until(() -> comments(no).getJSONObject(1).getInt("siren") == 1, 5000));
		rows.getChildAt(2).findViewById(R.id.ppom_comment_siren).performClick();
		// The fifth report removes the third comment from both the server and the screen.
		assertTrue(AppHost.until(() -> comments(no).length() == 2 && rows.getChildCount() == 2, 5000));
		// Row 0 is still critic's own comment, deleted after the confirmation dialog.
		rows.getChildAt(0).findViewById(R.id.ppom_comment_del).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.until(() -> comments(no).length() == 1 && rows.getChildCount() == 1, 5000));
		d.findViewById(R.id.boomup_btn).performClick();
		// Recommending the post raises the favourite of the author's newest post to 1.
		assertTrue(AppHost.until(() -> favorite(author) == 1, 5000));
		// A fresh detail for the same post hides the report button on the comment already reported
		// and refuses a second recommendation. The count is still 1 after a 500 ms wait.
		PpomDetail again = detail(author);
		assertEquals(View.GONE, ((LinearLayout) again.findViewById(R.id.ppom_row_layout)).getChildAt(0)
				.findViewById(R.id.ppom_comment_siren).getVisibility());
		again.findViewById(R.id.boomup_btn).performClick();
		assertEquals("이미 추천 하셨습니다.", ShadowToast.getTextOfLatestToast());
		AppHost.waitFor(() -> false, 500);
		assertEquals(1, favorite(author));
	}

	/** The effect recommendation is kept per effect number: a second screen of the same effect refuses, another effect counts. */
	@Test
	public void effectRecommendOncePerEffect() throws Exception {
		// Favourite counts of effects 1 and 5 before any tap.
		int one = effectFavorite(1), five = effectFavorite(5);
		// Every call to frame builds a new AtMergeFrameDetail, so the second tap on effect 1 comes
		// from a separate screen and must still be refused.
		frame(1).findViewById(R.id.merge_effect_up).performClick();
		assertTrue(AppHost.until(() -> effectFavorite(1) == one + 1, 5000));
		frame(1).findViewById(R.id.merge_effect_up).performClick();
		assertEquals("이미 효과를 추천 하셨습니다.", ShadowToast.getTextOfLatestToast());
		frame(5).findViewById(R.id.merge_effect_up).performClick();
		assertTrue(AppHost.until(() -> effectFavorite(5) == five + 1, 5000));
		// Recommending effect 5 leaves effect 1's count as it was.
		assertEquals(one + 1, effectFavorite(1));
	}

	/** Refused requests (wrong password, not the owner, no such member) give the codes the screens show as failures. */
	@Test
	public void refusedRequestsGiveTheFailureCodes() throws Exception {
		// bad is the hash of a wrong password. Each request below is sent with it, with a name
		// that is not the owner, or to a member that does not exist. The numbers checked are the
		// what codes the screens treat as failures.
		String me = AppHost.member("refused"), bad = Util.MD5("wrong");
		int no = post(me, 100, "keep").getInt("no");
		comment(no, me, "keep");
		int own = comments(no).getJSONObject(0).getInt("no");
		// reply gives each parser a main-looper Handler and returns a copy of the first message
		// the parser posts to it.
		assertEquals(2015, reply(h -> new PpomLoginParser(h, me, bad, new AusPref(app))).what);
		assertEquals(2101, reply(h -> new PpomBoardCommentDelete(h, map("no", own, "name", me, "passwd", bad))).what);
		// The password hash is right, but the name tester does not own this post, which gives
		// 52426.
		assertEquals(52426, reply(h -> new PpomBoardDelete(h, map("no", no, "name", "tester", "passwd", Util.MD5("1234")))).what);
		assertEquals(2002, reply(h -> new PpomCommentWrite(h, map("ono", no, "name", me, "content", "x", "passwd", bad))).what);
		assertEquals(2002, reply(h -> new PpomBoardWrite(h, map("name", me, "memo", "x", "category", 0, "passwd", bad, "p_img", ""))).what);
		assertEquals(2018, reply(h -> new PpomMemberMemoChange(h, map("name", me, "passwd", bad, "memo", "x"))).what);
		assertEquals(2002, reply(h -> new PpomSmsListParser(h, me, bad)).what);
		// A message to a member name that does not exist.
		assertEquals(2002, reply(h -> new PpomSmsWrite(h, map("receive_name", "nobody" + no, "send_memo", "x", "send_name", me, "p_img", ""))).what);
		File pic = jpeg(new File(app.getCacheDir(), "face.jpg"), 50, Color.GREEN);
		assertEquals(2002, reply(h -> new PpomMemberModify(h, map("name", "nobody" + no, "p_img", pic.getPath()))).what);
		// The member change is checked on the text of its obj rather than on a code.
		Message change = reply(h -> new PpomMemberChange(h, map("name", me, "email", "other@t.kr", "passwd", bad)));
		assertFalse(change.obj.toString().matches(".*success*."));
		// Nothing was removed: the one comment remains, and the member still logs in with the
		// password 1234.
		assertEquals(1, comments(no).length());
		assertEquals(1, AppHost.list("auMergeClub/member/login.php", "name", me, "passwd", Util.MD5("1234")).length());
	}

	// ---------------------------------------------------------------- helpers

	private static File jpeg(File file, int size, int color) throws Exception {
		// Writes a size x size JPEG of one colour at quality 90, creating parent folders and
		// overwriting any file already there.
		file.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/**
	 * Builds a map from alternating keys and values: map("a", 1, "b", 2) gives {a=1, b=2}. A
	 * repeated key keeps its last value, an odd count fails on the missing value, and a key that
	 * is not a String fails the cast.
	 */
	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/** Posts a blue picture as PpomWrite does (multipart to ppom_write.php); answers the new post's row. */
	private JSONObject post(String name, int board, String memo) throws Exception {
		// Always writes post.jpg in the app cache, so each post overwrites the previous upload
		// file.
		File pic = jpeg(new File(app.getCacheDir(), "post.jpg"), 300, Color.BLUE);
		Map<String, Object> files = map("uploadFile1", pic.getPath());
		// Sent through the app's own KbiURLConn as a multipart request with the hashed password
		// 1234 that the other helpers also use. The call must report 200.
		assertEquals(200, new KbiURLConn().KbiUrlConn(new URL(System.getProperty("mergemaster.server") + CLUB + "ppom_write.php"),
				map("name", name, "subject", "", "memo", memo, "category", board, "mediatype", 0, "passwd", Util.MD5("1234")), files));
		// The member's newest row, read back as the new post.
		return AppHost.list(CLUB + "ppom_hompy_list.php", "name", name, "count", 1, "endNo", 0).getJSONObject(0);
	}

	/** A member with enough posts that the board (100 a page) and the user page (30 a page) have a second page. */
	private String pager() throws Exception {
		// Built once while the field is null. have counts board 0's rows, capped at 101, and
		// enough posts are added for at least 101 in board 0 and at least 61 for the member. With
		// 40 rows already there, max(61, 61) = 61 posts; with none, 101.
		if (pager == null) {
			String name = AppHost.member("pager");
			int have = board(0, 101).length();
			for (int i = 0; i < Math.max(61, 101 - have); i++) {
				post(name, 0, "page " + i);
			}
			pager = name;
		}
		return pager;
	}

	private static void comment(int no, String name, String memo) throws Exception {
		// The comment script answers the plain text success when the comment is written.
		assertEquals("success", AppHost.ask(CLUB + "ppom_write_comment.php", "ono", no, "name", name, "passwd", Util.MD5("1234"), "content", memo));
	}

	private static JSONArray comments(int no) throws Exception {
		// Up to 100 comments of post no, with the first written at index 0 as the tests index
		// them.
		return AppHost.list(CLUB + "ppom_comment_list.php", "o_no", no, "count", 100, "endNo", 0);
	}

	private static JSONArray board(int type, int count) throws Exception {
		// Up to count posts of one board type, starting from the newest.
		return AppHost.list(CLUB + "ppom_board_list.php", "boardtype", type, "count", count, "endNo", 0);
	}

	private static int favorite(String name) throws Exception {
		// Favourite count of the member's newest post.
		return AppHost.list(CLUB + "ppom_hompy_list.php", "name", name, "count", 1, "endNo", 0).getJSONObject(0).getInt("favorite");
	}

	private static int effectFavorite(int no) throws Exception {
		// Reads up to 1000 effects and picks the one numbered no. An effect outside that window
		// ends in the AssertionError.
		JSONArray all = AppHost.list("MergeBoard/boardList.php", "endNo", 0, "count", 1000, "type", 1);
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getInt("no") == no) {
				return all.getJSONObject(i).getInt("favorite_count");
			}
		}
		throw new AssertionError("no effect " + no);
	}

	/** The frame screen of an effect, as the effect list leaves it in the settings. */
	private AtMergeFrameDetail frame(int no) throws Exception {
		// The effect's row is fetched with endNo no + 1 and count 1, as Media.effect does. The
		// pref then keeps no itself as the current effect number.
		JSONObject e = AppHost.list("MergeBoard/boardList.php", "endNo", no + 1, "count", 1, "type", 1).getJSONObject(0);
		AusPref pref = new AusPref(app);
		pref.insertCurrentImg(e.getString("pic_addr"));
		pref.insertCurrentImgNo(no);
		pref.insertCurrentImgMcate(e.getInt("m_cate"));
		pref.insertCurrentImgWidth(e.getInt("width"));
		pref.insertCurrentImgHeight(e.getInt("height"));
		// Each call builds a new screen from the prefs just written.
		return Robolectric.buildActivity(AtMergeFrameDetail.class).setup().get();
	}

	/** The newest post of a member, opened from their page as a user does, with its comments shown. */
	private PpomDetail detail(String author) throws Exception {
		PpomPpompy page = Robolectric.buildActivity(PpomPpompy.class, new Intent(app, PpomPpompy.class)
				.putExtra("receive_id", author).putExtra("pic_string", "")).setup().get();
		// Waits for the member's first page, then opens item 0, their newest post.
		assertTrue(AppHost.waitFor(() -> !PpomPpompy.mPpomlishList.isEmpty(), 10000));
		((GridView) page.findViewById(R.id.ppompy_gridview)).performItemClick(null, 0, 0);
		PpomDetail d = AppHost.next(page, PpomDetail.class, 3000);
		// The comment count is read from the server, so the wait ends only once every comment row
		// is on screen.
		int count = comments(PpomPpompy.mPpomlishList.get(0).getNo()).length();
		LinearLayout rows = d.findViewById(R.id.ppom_row_layout);
		assertTrue(AppHost.waitFor(() -> rows.getChildCount() == count, 10000));
		return d;
	}

	/**
	 * Message.obtain(m) copies the message because the original is recycled after it is handled.
	 * If nothing arrives within 10 s, the result is null and the caller's .what throws.
	 */
	private static Message reply(Consumer<Handler> start) throws Exception {
		Message[] got = { null };
		start.accept(new Handler(Looper.getMainLooper(), m -> {
			got[0] = Message.obtain(m);
			return true;
		}));
		AppHost.waitFor(() -> got[0] != null, 10000);
		return got[0];
	}

	/**
	 * A list that another thread changes during the read can throw. That case ends the result with
	 * -1, so it never equals the expected numbers and the caller's wait keeps trying.
	 */
	private static List<Integer> nos(List<PpomBoardInfo> list) {
		List<Integer> nos = new ArrayList<>();
		try {
			for (int i = 0; i < list.size(); i++) {
				nos.add(list.get(i).getNo());
			}
		} catch (RuntimeException e) {
			nos.add(-1);
		}
		return nos;
	}

	/**
	 * Post numbers of the server rows, in order.
	 */
	private static List<Integer> nos(JSONArray rows) throws Exception {
		List<Integer> nos = new ArrayList<>();
		for (int i = 0; i < rows.length(); i++) {
			nos.add(rows.getJSONObject(i).getInt("no"));
		}
		return nos;
	}

	/**
	 * Reads the text of a TextView by id; the View overload below does the same inside a row.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
