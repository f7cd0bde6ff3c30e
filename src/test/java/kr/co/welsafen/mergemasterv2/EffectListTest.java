/*
 * Drives AtMergeEffectList against the stub server, using the server's full type-1 list as the
 * reference. The grid must first show exactly 30 items, and must load the remaining rows, in the
 * server's order, only once scrolled to the end. A tap on a face effect and on a frame effect must
 * open the matching detail screen, store that effect in AusPref, and raise the server's read count
 * by one.
 */
package kr.co.welsafen.mergemasterv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import kr.co.welsafen.mergemasterv2.common.AusPref;
import kr.co.welsafen.mergemasterv2.info.EffectInfo;

/** The effect grid AtMergeEffectList. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EffectListTest {

	@Test
	public void gridPagesByScrollingAndATapOpensTheDetailCountingTheRead() throws Exception {
		Media.setUp();
		// count 1000 fetches everything in one call, which gives the order and length that the
		// paged grid must reach.
		JSONArray all = AppHost.list("MergeBoard/boardList.php", "endNo", 0, "count", 1000, "type", 1);
		assertTrue("the data has more than one page of 30", all.length() > 30);
		Intent start = new Intent(RuntimeEnvironment.getApplication(), AtMergeEffectList.class).putExtra("type", 1)
				.putExtra("name", "전체 합성 효과");
		AtMergeEffectList screen = Robolectric.buildActivity(AtMergeEffectList.class, start).setup().get();
		GridView grid = screen.findViewById(R.id.merge_gridview);
		assertEquals("전체 합성 효과", ((TextView) screen.findViewById(R.id.merge_title)).getText().toString());
		assertTrue(AppHost.waitFor(() -> grid.getCount() == 30, 15000));
		// The condition is always false, so this just runs the looper for a second. A page fetched
		// without any scrolling would show up in the next check.
		AppHost.waitFor(() -> false, 1000);
		assertEquals("no second page before the end is shown", 30, grid.getCount());

		// This brings the last loaded item into view, which the test expects to trigger loading of
		// the remaining rows.
		grid.setSelection(29);
		assertTrue(AppHost.waitFor(() -> grid.getCount() == all.length(), 15000));
		for (int i = 0; i < all.length(); i++) {
			assertEquals(all.getJSONObject(i).getInt("no"), ((EffectInfo) grid.getItemAtPosition(i)).getNo());
		}

		// Indexed by type - 1: type 1 must open AtMergeFaceDetail, and type 2 must open
		// AtMergeFrameDetail.
		Class<?>[] detail = { AtMergeFaceDetail.class, AtMergeFrameDetail.class };
		for (int type = 1; type <= 2; type++) {
			int position = 0;
			// Requires at least one effect of each type in the grid. The first one found is the
			// one tapped.
			while (((EffectInfo) grid.getItemAtPosition(position)).getType() != type) {
				position++;
			}
			EffectInfo e = (EffectInfo) grid.getItemAtPosition(position);
			// Read before the tap, so the later check can expect exactly reads + 1.
			int reads = Media.effect(e.getNo()).getInt("open_count");
			grid.performItemClick(null, position, position);
			Intent opened = shadowOf(screen).getNextStartedActivity();
			assertEquals(detail[type - 1].getName(), opened.getComponent().getClassName());
			AusPref pref = new AusPref(screen);
			assertEquals(e.getPicAddr(), pref.getCurrentImg());
			assertEquals(e.getNo(), pref.getCurrentImgNo());
			assertEquals(e.getWidth(), pref.getCurrentImgWdith());
			assertEquals(e.getHeight(), pref.getCurrentImgHeight());
			// until keeps polling the server, because the count may change only after the tap has
			// returned.
			assertTrue("the server counted the read", AppHost.until(() -> Media.effect(e.getNo()).getInt("open_count") == reads + 1, 10000));
		}
	}
}
