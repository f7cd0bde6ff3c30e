/*
 * Drives the message screens end to end under Robolectric, with server calls made through AppHost.
 * The main case has one member write to another, then view and delete the sent copy kept in the
 * local table. The receiver then logs in, opens the message, replies and deletes it, and its list
 * reloads from the activity result. Other tests use the local sent-message table directly, open a
 * sent-copy screen with no list loaded, and check the toasts that stop a write. The helpers open
 * the write screen, read a member's server inbox as "sender:text" strings, confirm the latest
 * dialog, and fill or read views by id.
 */
package kr.co.welsafen.mergemasterv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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
import kr.co.welsafen.mergemasterv2.common.DbAdapter;
import kr.co.welsafen.mergemasterv2.common.Util;
import kr.co.welsafen.mergemasterv2.ppom.PpomMsgReply;
import kr.co.welsafen.mergemasterv2.ppom.PpomReceivedMsgList;
import kr.co.welsafen.mergemasterv2.ppom.PpomRecievedMsgDetail;
import kr.co.welsafen.mergemasterv2.ppom.PpomSendedMsgDetail;
import kr.co.welsafen.mergemasterv2.ppom.PpomSendedMsgList;
import kr.co.welsafen.mergemasterv2.ppom.PpomWrite;
import kr.co.welsafen.mergemasterv2.ppom.PpomWriteMsg;
import kr.co.welsafen.mergemasterv2.ppom.info.PpomMessageInfo;

/** Messages: the sent-message table and the checks before a write. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PpomMessageTest {

	/**
	 * Fetched again before every test, so each test works on the current Robolectric application.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		AppHost.server();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void messages() throws Exception {
		// friend must already have a server profile, because its my_pic value is read on the next
		// line and passed to the write screen as the picture.
		String me = AppHost.member("sender"), friend = "뽐순이";
		AppHost.login(app, me);
		PpomWriteMsg write = writeTo(friend, AppHost.profile(friend).getString("my_pic"));
		// nanoTime makes the memo unique to this run, so the later contains and indexOf checks
		// find this message and not one left on the server by an earlier run.
		String memo = "hi " + System.nanoTime();
		type(write, R.id.reply, memo);
		write.findViewById(R.id.ppom_done_btn).performClick();
		// Sending runs in the background, so the test polls for up to 10 seconds until the write
		// screen is finishing, which it takes as the sign of a finished send.
		assertTrue(AppHost.waitFor(write::isFinishing, 10000));
		assertTrue(inbox(friend).contains(me + ":" + memo));
		PpomSendedMsgList sent = Robolectric.buildActivity(PpomSendedMsgList.class).setup().get();
		ListView sentList = sent.findViewById(R.id.messagelist);
		// One row is expected: the sent copy that this send stored in the local table.
		assertEquals(1, sentList.getAdapter().getCount());
		sentList.performItemClick(null, 0, 0);
		// AppHost.next waits up to 2 seconds for the activity that sent started, cast to the given
		// class.
		PpomSendedMsgDetail copy = AppHost.next(sent, PpomSendedMsgDetail.class, 2000);
		// The memo view shows the receiver's id after a label, then three newlines, then the text.
		assertEquals("상대편 아이디 : " + friend + "\n\n\n" + memo, text(copy, R.id.memo));
		ImageView face = copy.findViewById(R.id.userpic);
		// The picture arrives asynchronously, so this polls until a bitmap is set and the pixel at
		// (50, 34) has a red channel above 180.
		assertTrue(AppHost.waitFor(() -> face.getDrawable() instanceof BitmapDrawable
				&& Color.red(((BitmapDrawable) face.getDrawable()).getBitmap().getPixel(50, 34)) > 180, 10000));
		copy.findViewById(R.id.ppom_done_btn).performClick();
		// The done button on a sent copy asks for confirmation first; the delete happens only
		// after yes() clicks the positive button.
		yes();
		assertTrue(copy.isFinishing());
		assertTrue(new DbAdapter(app).selectPpomSendMessage().isEmpty());

		AppHost.login(app, friend);
		PpomReceivedMsgList received = Robolectric.buildActivity(PpomReceivedMsgList.class).setup().get();
		ListView inbox = received.findViewById(R.id.messagelist);
		// The count is read from the server first, and the list counts as loaded once its adapter
		// shows that many rows.
		int count = inbox(friend).size();
		assertTrue(AppHost.waitFor(() -> inbox.getAdapter() != null && inbox.getAdapter().getCount() == count, 10000));
		// This index is used as the list position, so the test relies on the list showing rows in
		// the server's order.
		int at = inbox(friend).indexOf(me + ":" + memo);
		inbox.performItemClick(null, at, at);
		// Robolectric records the started activity without running it, so the detail screen is
		// built by hand from the captured intent.
		ShadowActivity.IntentForResult toDetail = shadowOf(received).getNextStartedActivityForResult();
		PpomRecievedMsgDetail detail = Robolectric.buildActivity(PpomRecievedMsgDetail.class, toDetail.intent).setup().get();
		assertEquals("상대편 아이디 : " + me + "\n\n\n" + memo, text(detail, R.id.memo));
		detail.findViewById(R.id.ppom_done_btn).performClick();
		PpomMsgReply reply = AppHost.next(detail, PpomMsgReply.class, 2000);
		type(reply, R.id.reply, "re " + memo);
		reply.findViewById(R.id.ppom_done_btn).performClick();
		assertTrue(AppHost.waitFor(reply::isFinishing, 10000));
		assertTrue(inbox(me).contains(friend + ":re " + memo));
		// get(0) is this reply's sent copy, because the sent table was emptied earlier in this
		// test.
		assertEquals(me, new DbAdapter(app).selectPpomSendMessage().get(0).getReceiveNick());
		// Cancel on a received message deletes it on the server after confirmation, then finishes
		// with RESULT_OK.
		detail.findViewById(R.id.ppom_cancle_btn).performClick();
		yes();
		assertTrue(AppHost.waitFor(detail::isFinishing, 10000));
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		assertFalse(inbox(friend).contains(me + ":" + memo));
		// Robolectric does not return results to the caller by itself, so the result is fed to the
		// list here; the list then reloads with one row fewer.
		shadowOf(received).receiveResult(toDetail.intent, Activity.RESULT_OK, null);
		assertTrue(AppHost.waitFor(() -> inbox.getAdapter().getCount() == count - 1, 10000));
	}

	/** Rows come back with each value in its own column (the detail shows sendPic as the receiver's picture); delete takes one row by its no. */
	@Test
	public void sentMessageTable() {
		DbAdapter db = new DbAdapter(app);
		db.insertPpomSendMessage("to1", "to1.jpg", "m1", "2024-01-01 10:00:00", "me", "me.jpg");
		db.insertPpomSendMessage("to2", "to2.jpg", "m2", "2024-01-02 10:00:00", "me", "me.jpg");
		// Read through a new adapter, so the check covers what was stored and not what one
		// instance holds.
		List<PpomMessageInfo> rows = new DbAdapter(app).selectPpomSendMessage();
		assertEquals(2, rows.size());
		PpomMessageInfo first = rows.get(0);
		// Joining every getter in insert order checks each column: the second argument comes back
		// as sendPic, and the last as sendMemoPic.
		assertEquals("to1 to1.jpg m1 2024-01-01 10:00:00 me me.jpg", first.getReceiveNick() + " " + first.getSendPic() + " "
				+ first.getSendMemo() + " " + first.getSendDate() + " " + first.getSendNick() + " " + first.getSendMemoPic());
		assertTrue(db.deletePpomSendMessage(first.getNo()));
		// A second delete of the same no returns false, because the row is already gone.
		assertFalse(db.deletePpomSendMessage(first.getNo()));
		rows = db.selectPpomSendMessage();
		assertEquals(1, rows.size());
		assertEquals("to2", rows.get(0).getReceiveNick());
	}

	/** The sent copy's screen restored on its own (the process had ended, the list screen never ran) shows the copy. */
	@Test
	public void sentDetailRestoredWithoutList() {
		new DbAdapter(app).insertPpomSendMessage("to1", "", "kept", "2024-01-01 10:00:00", "me", "");
		// Clearing the static list stands in for a restarted process, so the detail must read row
		// "num" (0) from the table.
		PpomSendedMsgList.mListInfo_ArrayList = null;
		PpomSendedMsgDetail copy = Robolectric.buildActivity(PpomSendedMsgDetail.class,
				new Intent(app, PpomSendedMsgDetail.class).putExtra("num", 0)).setup().get();
		assertEquals("상대편 아이디 : to1\n\n\nkept", text(copy, R.id.memo));
	}

	/** An empty text, a refused receiver and a suspended account: each message, nothing sent or kept. */
	@Test
	public void writeChecks() throws Exception {
		String me = AppHost.member("checker");
		AppHost.login(app, me);
		// The receiver name is made unique to this member and is taken as no member; the memo is
		// still empty at the first click.
		PpomWriteMsg msg = writeTo("nobody" + me, "");
		msg.findViewById(R.id.ppom_done_btn).performClick();
		// The empty-text toast shows at once, before any server call.
		assertEquals("내용을 입력해주세요.", ShadowToast.getTextOfLatestToast());
		type(msg, R.id.reply, "hello");
		msg.findViewById(R.id.ppom_done_btn).performClick();
		// The refusal comes back from the server, so the test waits for the failure toast; the
		// screen stays open and no sent copy is stored.
		assertTrue(AppHost.waitFor(() -> "쪽지 전송에 실패했습니다.".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertFalse(msg.isFinishing());
		assertTrue(new DbAdapter(app).selectPpomSendMessage().isEmpty());
		PpomWrite post = Robolectric.buildActivity(PpomWrite.class).setup().get();
		post.findViewById(R.id.ppom_done_btn).performClick();
		// The post screen has its own empty-text toast.
		assertEquals("내용을 써주세요.", ShadowToast.getTextOfLatestToast());
		// Storing a dismiss value of 1 in AusPref puts the account in the suspended state that
		// both write screens check.
		new AusPref(app).insertPpomDismiss(1);
		type(post, R.id.memoEdit, "text");
		post.findViewById(R.id.ppom_done_btn).performClick();
		assertEquals("뿜내기 사용 정지 사용자 이십니다.!!", ShadowToast.getTextOfLatestToast());
		// The reset ensures the next assertion reads a toast shown by the message screen, not the
		// one left from the post screen.
		ShadowToast.reset();
		msg.findViewById(R.id.ppom_done_btn).performClick();
		assertEquals("뿜내기 사용 정지 사용자 이십니다.!!", ShadowToast.getTextOfLatestToast());
		// waitFor with a condition that never holds simply waits 500 ms, so any post that was sent
		// anyway would reach the server before the empty-list check.
		AppHost.waitFor(() -> false, 500);
		assertEquals(0, AppHost.list("auMergeClub/ppom_hompy_list.php", "name", me, "count", 1, "endNo", 0).length());
	}

	// ---------------------------------------------------------------- helpers

	private PpomWriteMsg writeTo(String name, String pic) {
		// The receiver's id and picture name go to the write screen as the receive_id and
		// pic_string extras.
		return Robolectric.buildActivity(PpomWriteMsg.class, new Intent(app, PpomWriteMsg.class)
				.putExtra("receive_id", name).putExtra("pic_string", pic)).setup().get();
	}

	/** "sender:text" of each message in the member's received list on the server, newest first. */
	private static List<String> inbox(String name) throws Exception {
		// The list call sends the MD5 of "1234" as the password for every member this test
		// queries.
		JSONArray rows = AppHost.list("auMergeClub/member/sms_list.php", "name", name, "passwd", Util.MD5("1234"));
		List<String> l = new ArrayList<>();
		for (int i = 0; i < rows.length(); i++) {
			l.add(rows.getJSONObject(i).getString("send_name") + ":" + rows.getJSONObject(i).getString("send_memo"));
		}
		return l;
	}

	private static void yes() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the click posted, such as the delete and finish,
		// before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
