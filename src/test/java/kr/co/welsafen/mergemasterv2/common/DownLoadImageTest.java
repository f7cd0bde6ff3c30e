/*
 * Uploads new member pictures through KbiURLConn, then runs the three image loaders against them
 * and checks what each leaves behind. DownLoadImage and DownLoadImageCache must clear their
 * downloading entry after a finished or missing download. A thumbnail that arrives after its view
 * was given another name must not be shown there. DownLoadImageDetail must report 404 for each
 * failure and still load a later good picture, with outcomes read as message codes on a Handler.
 * The server base comes from the mergemaster.server system property and must end with "/", because
 * paths are appended to it.
 */
package kr.co.welsafen.mergemasterv2.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.welsafen.mergemasterv2.AppHost;
import kr.co.welsafen.mergemasterv2.Media;
import kr.co.welsafen.mergemasterv2.net.KbiURLConn;

/**
 * common/DownLoadImage, DownLoadImageCache, DownLoadImageDetail against the stub server: what a
 * finished or failed download leaves behind. The pictures are members' profile pictures.
 */
@RunWith(RobolectricTestRunner.class)
public class DownLoadImageTest {

	final Context context = RuntimeEnvironment.getApplication();
	final String server = System.getProperty("mergemaster.server");
	/**
	 * Folder of uploaded profile pictures; the loaders are given this folder and a file name.
	 */
	final String pics = server + "auMergeClub/member/profileimg/";

	/** A new member's profile picture of w x h pixels; answers its file name on the server. */
	String picture(int w, int h) throws Exception {
		// Each call makes a new member, so every picture has its own name and no earlier run's
		// file is reused.
		String name = AppHost.member("dl");
		KbiURLConn c = new KbiURLConn();
		c.KbiUrlConn(new URL(server + "auMergeClub/member/profileUpload.php"), Map.<String, Object>of("name", name),
				Map.<String, Object>of("uploadFile1", Media.jpeg(name + ".jpg", w, h, Color.RED).getPath()));
		// The upload answer is split on "/" and its second part is taken as the stored file name.
		return c.getInputStreamToString().split("/")[1];
	}

	@Test
	public void aPictureOnePixelWideIsFetchedOnceAndAMissingOneMayBeTriedAgain() throws Exception {
		Media.setUp();
		String dot = picture(1, 1);
		DownLoadImage grid = new DownLoadImage(pics);
		grid.downLoad(new ImageView(context), new TextView(context), dot);
		// The downloading map holds a name only while its fetch runs, so an empty entry means that
		// fetch is over.
		assertTrue("no download after the first", AppHost.waitFor(() -> !grid.downloading.containsKey(dot), 5000));
		DownLoadImageCache icon = new DownLoadImageCache(pics);
		icon.downLoad(new ImageView(context), dot);
		assertTrue("no download after the first", AppHost.waitFor(() -> !icon.downloading.containsKey(dot), 5000));

		grid.downLoad(new ImageView(context), new TextView(context), "none.jpg");
		// A failed fetch must also clear its entry, or a later request for the same name would be
		// treated as still loading.
		assertTrue("a missing picture is not marked as loading", AppHost.waitFor(() -> !grid.downloading.containsKey("none.jpg"), 5000));
	}

	@Test
	public void aThumbnailArrivingAfterItsViewWasGivenAnotherNameIsNotShownThere() throws Exception {
		Media.setUp();
		String pic = picture(40, 40);
		DownLoadImage grid = new DownLoadImage(pics);
		ImageView img = new ImageView(context);
		TextView text = new TextView(context);
		grid.downLoad(img, text, pic);
		// The same view is asked for a missing picture before the real one arrives, as a recycled
		// grid cell would be.
		grid.downLoad(img, text, "none.jpg"); // the grid recycled the view
		assertTrue(AppHost.waitFor(() -> !grid.downloading.containsKey(pic), 5000));
		assertNull(img.getDrawable());
		grid.downLoad(img, text, pic);
		// No wait is used here, so the finished picture must already be held by the loader and set
		// at once.
		assertNotNull(img.getDrawable());
	}

	@Test
	public void failedFullImageDownloadsLeaveTheLoaderFreeForTheNext() throws Exception {
		Media.setUp();
		List<Integer> what = new ArrayList<>();
		Handler h = new Handler(Looper.getMainLooper(), m -> what.add(m.what));
		// Each URL below is given whole.
		DownLoadImageDetail detail = new DownLoadImageDetail("");
		ImageView img = new ImageView(context);
		ProgressBar bar = new ProgressBar(context);
		String missing = server + "MergeBoard/effectImg/none.jpg";
		// Three misses in a row, a refused connection on port 1, then a real 40 by 30 picture:
		// every failure must report 404, and only the last URL reports 0.
		for (String url : new String[] { missing, missing, missing, "http://127.0.0.1:1/none.jpg", pics + picture(40, 30) }) {
			what.clear();
			detail.downLoad(h, img, bar, null, url, true, false);
			assertTrue(url, AppHost.waitFor(() -> !what.isEmpty(), 10000));
			assertEquals(url, url.startsWith(pics) ? 0 : 404, (int) what.get(0));
		}
		// The view ends with the last, good picture, 40 pixels wide.
		assertEquals(40, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());
	}
}
