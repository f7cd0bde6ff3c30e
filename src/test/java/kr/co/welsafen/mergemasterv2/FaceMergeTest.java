/*
 * Drives the face-merge screen end to end against the stub server. An effect of type 1 is stored
 * as the chosen one and a gallery photo is picked. The merged result is then checked pixel by
 * pixel against the effect's size and frame, followed by the full-size view and the once-only
 * recommendation. The server's merge_count and favorite_count are read before and after, so each
 * action is checked as a change of exactly one.
 */
package kr.co.welsafen.mergemasterv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The face merge AtMergeFaceDetail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FaceMergeTest {

	/**
	 * Fill colour of the picked photo. The merged picture's face window must carry it within
	 * tolerance, and the effect's frame corner must not.
	 */
	static final int FACE = 0xff2040c0;

	@Test
	public void pickedFaceIsMergedShownInFullAndRecommendedOnce() throws Exception {
		Media.setUp();
		JSONObject effect = Media.effectOfType(1);
		// Read up front so the merged bitmap can be compared with the effect's width and height,
		// and the server counters with their starting values.
		int no = effect.getInt("no"), w = effect.getInt("width"), h = effect.getInt("height");
		int merges = effect.getInt("merge_count"), recommends = effect.getInt("favorite_count");
		Media.choose(effect);
		AtMergeFaceDetail screen = Robolectric.buildActivity(AtMergeFaceDetail.class).setup().get();

		// Merging before any photo is picked only shows the toast asserted below and starts no
		// merge.
		screen.findViewById(R.id.bt_bottom_4).performClick();
		assertEquals("이미지를 선택해 주세요!", ShadowToast.getTextOfLatestToast());
		// the camera is handed a content Uri; a gallery item with no file leaves the screen as it was
		screen.findViewById(R.id.bt_bottom_2).performClick();
		assertEquals("content", ((Uri) shadowOf(screen).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
		screen.findViewById(R.id.bt_bottom_1).performClick();
		// A null file answers the picker with a content Uri that Media has no path for, so the
		// screen shows the gallery toast and keeps no picture.
		Media.pick(screen, null);
		assertEquals("기본 갤러리를 이용해주세요", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.bt_bottom_1).performClick();
		// This second pick is a real 400x500 file, which the merge button below uses.
		Media.pick(screen, Media.jpeg("face.jpg", 400, 500, FACE));
		screen.findViewById(R.id.bt_bottom_4).performClick();
		ImageView merged = screen.findViewById(R.id.detail_full_img);
		// The merge finishes in the background, so up to 30 s are allowed for the result view to
		// become visible with a bitmap.
		assertTrue("the merged picture came back", AppHost.waitFor(() -> merged.getVisibility() == View.VISIBLE
				&& merged.getDrawable() instanceof BitmapDrawable, 30000));

		// the merge: the effect's own frame around the face in its window, at the effect's size
		Bitmap m = ((BitmapDrawable) merged.getDrawable()).getBitmap();
		assertEquals(w, m.getWidth());
		assertEquals(h, m.getHeight());
		// Worked probe: for a 300x400 effect this reads (150, 180), the middle column 45% down,
		// which must lie in the face window. A tolerance of 24 per channel absorbs JPEG loss.
		assertTrue(Media.near(FACE, m.getPixel(w / 2, h * 45 / 100), 24));
		// The corner (2, 2) must match the effect's own picture and stay far from the face colour
		// even at the looser tolerance of 60. This shows the frame covers the photo there.
		assertTrue(Media.near(Media.effectPicture(effect).getPixel(2, 2), m.getPixel(2, 2), 24));
		assertFalse(Media.near(FACE, m.getPixel(2, 2), 60));
		// The condition never holds, so this waits the whole 500 ms before the server's merge
		// count is read.
		AppHost.waitFor(() -> false, 500);
		assertEquals(merges + 1, Media.effect(no).getInt("merge_count"));

		// A tap on the result starts AtMergeDetailFull. That intent is built into a real activity
		// to check that it stays open and shows the merged picture at the effect's width.
		merged.performClick();
		Intent full = shadowOf(screen).getNextStartedActivity();
		assertEquals(AtMergeDetailFull.class.getName(), full.getComponent().getClassName());
		AtMergeDetailFull view = Robolectric.buildActivity(AtMergeDetailFull.class, full).setup().get();
		assertFalse(view.isFinishing());
		Bitmap shown = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.full_image)).getDrawable()).getBitmap();
		assertEquals(w, shown.getWidth());
		assertTrue(Media.near(FACE, shown.getPixel(w / 2, h * 45 / 100), 24));

		// The first tap records the recommendation and the second gets the refusal toast. After a
		// 1 s wait the server count has moved by exactly one, not two.
		screen.findViewById(R.id.merge_effect_up).performClick();
		assertEquals("효과를 추천 하셨습니다.", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.merge_effect_up).performClick();
		assertEquals("이미 효과를 추천 하셨습니다.", ShadowToast.getTextOfLatestToast());
		AppHost.waitFor(() -> false, 1000);
		assertEquals(recommends + 1, Media.effect(no).getInt("favorite_count"));
	}
}
