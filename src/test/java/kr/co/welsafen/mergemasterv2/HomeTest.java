/*
 * Checks the home screen AtMain against the stub server's category, notice and favourite lists.
 * The test fetches these lists itself, so expected texts and counts come from the same data the
 * screen loads. After waiting for all three lists and their images, it taps a category row, a
 * notice, the photo button and a favourite. Each tap is checked by its started intent and by what
 * was handed over through storage or AusPref. The favourite is tapped twice, before and after
 * AppHost.login, because the first tap must lead to PpomLogin.
 */
package kr.co.welsafen.mergemasterv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.File;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import kr.co.welsafen.mergemasterv2.common.AusPref;
import kr.co.welsafen.mergemasterv2.photoedit.PhotoEdit;
import kr.co.welsafen.mergemasterv2.ppom.PpomDetail;
import kr.co.welsafen.mergemasterv2.ppom.PpomLogin;

/** The home screen AtMain. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeTest {

	@Test
	public void homeShowsServerListsAndOpensWhatIsTapped() throws Exception {
		Media.setUp();
		JSONArray cats = AppHost.list("MergeBoard/categoryList.php");
		JSONArray notices = AppHost.list("MergeBoard/notice.php");
		// A count of 9 matches the nine favourites spread over the three flippers.
		JSONArray favourites = AppHost.list("auMergeClub/ppom_board_list_favorite.php", "count", 9);
		AtMain main = Robolectric.buildActivity(AtMain.class).setup().get();
		LinearLayout rows = main.findViewById(R.id.at_main_mid_row);
		ViewFlipper[] fav = { main.findViewById(R.id.iv_favorite_1), main.findViewById(R.id.iv_favorite_2),
				main.findViewById(R.id.iv_favorite_3) };
		// Ready when the row layout holds the three fixed rows plus one per category, the third
		// flipper has three views, and the first favourite and first server row both have images.
		// Checking counts alone would race the image downloads.
		assertTrue(AppHost.waitFor(() -> rows.getChildCount() == 3 + cats.length() && fav[2].getChildCount() == 3
				&& ((ImageView) fav[0].getChildAt(0)).getDrawable() != null
				&& ((ImageView) rows.getChildAt(3).findViewById(R.id.mid_cate_img)).getDrawable() != null, 20000));

		// categories: three fixed rows, the first with the totals, then the server's rows with their counts and icons
		int pics = 0, merges = 0;
		// The sums run over every category, because the first fixed row must show these totals.
		for (int i = 0; i < cats.length(); i++) {
			pics += cats.getJSONObject(i).getInt("pic_count");
			merges += cats.getJSONObject(i).getInt("merge_count");
		}
		assertEquals("효과수 : " + pics, text(rows.getChildAt(0), R.id.mid_cate_pic_count));
		assertEquals("합성수 : " + merges, text(rows.getChildAt(0), R.id.mid_cate_merge_count));
		// Child 3 is the first server row, placed after the three fixed rows.
		View row = rows.getChildAt(3);
		assertEquals(cats.getJSONObject(0).getString("name"), text(row, R.id.mid_cate_title));
		assertEquals("효과수 : " + cats.getJSONObject(0).getInt("pic_count"), text(row, R.id.mid_cate_pic_count));
		Bitmap icon = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.mid_cate_img)).getDrawable()).getBitmap();
		assertEquals(64, icon.getWidth());
		row.findViewById(R.id.mid_cate_layout).performClick();
		Intent list = shadowOf(main).getNextStartedActivity();
		assertEquals(AtMergeEffectList.class.getName(), list.getComponent().getClassName());
		// The category's m_cate is what the effect list receives as its type extra.
		assertEquals(cats.getJSONObject(0).getInt("m_cate"), list.getIntExtra("type", 0));

		// notice flipper: one line per notice; a type 1000 notice opens the reader
		ViewFlipper flipper = main.findViewById(R.id.at_main_notice_vf);
		assertEquals(notices.length(), flipper.getChildCount());
		assertEquals(notices.getJSONObject(0).getString("title"), ((TextView) flipper.getChildAt(0)).getText().toString());
		// This checks the stub data itself: the first notice must be of type 1000 for the tap
		// below to open the reader.
		assertEquals(1000, notices.getJSONObject(0).getInt("type"));
		flipper.getChildAt(0).performClick();
		Intent read = shadowOf(main).getNextStartedActivity();
		assertEquals(AtNoticeRead.class.getName(), read.getComponent().getClassName());
		// The reader receives the notice's position, 0 here, as listNum.
		assertEquals(0, read.getIntExtra("listNum", -1));

		// bottom button 1 on fresh storage (before any download made merge/detail/): the picked photo goes to the editor
		main.findViewById(R.id.bt_at_main_bottom_1).performClick();
		Media.pick(main, Media.jpeg("home.jpg", 300, 200, 0xffd02020));
		Intent edit = shadowOf(main).getNextStartedActivity();
		assertEquals(PhotoEdit.class.getName(), edit.getComponent().getClassName());
		// The 300x200 photo must reach the cache file with its width kept and its centre (150,
		// 100) near the fill, within 12 per channel.
		Bitmap handed = BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory(),
				"welsafen/.nomedia/merge/detail/merge_cache.jpg").getPath());
		assertNotNull("the picked photo is handed over in merge/detail/merge_cache.jpg", handed);
		assertEquals(300, handed.getWidth());
		assertTrue(Media.near(0xffd02020, handed.getPixel(150, 100), 12));

		// nine favourites; a tap asks for login first, then opens the post
		assertEquals(9, fav[0].getChildCount() + fav[1].getChildCount() + fav[2].getChildCount());
		// Favourites are tapped with a raw touch down and up through the tap helper rather than
		// performClick.
		tap(fav[1]);
		assertEquals(PpomLogin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		AppHost.login(main, "tester");
		// The expected info_num and favourites index are the shown child's tag minus 100. A tag of
		// 104, for example, points at favourites row 4.
		int number = (Integer) fav[1].getCurrentView().getTag() - 100;
		tap(fav[1]);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(PpomDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(number, detail.getIntExtra("info_num", -1));
		// The chosen post's picture url is stored in AusPref as the current image.
		assertEquals(favourites.getJSONObject(number).getString("pic_url"), new AusPref(main).getCurrentImg());
		PpomDetail post = Robolectric.buildActivity(PpomDetail.class, detail).setup().get();
		// A detail that is not finishing right after setup is taken as having found the post.
		assertFalse("the detail found the favourite", post.isFinishing());

	}

	/**
	 * Reads the text of a TextView found by id inside a row. The cast fails if that id is some
	 * other view.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * A down at time 0 and an up at time 10, both at (5, 5) in the view's own coordinates, make a
	 * short tap. They are dispatched so the view's touch handling sees them.
	 */
	private static void tap(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
	}
}
