/*
 * Drives PhotoEdit through one whole session in a single Robolectric test. A 600x800 JPEG is
 * written where the activity reads its input, then a part is chosen, zoomed, turned, mirrored and
 * saved, and the saved JPEG is sampled inside and beside the part's box. Last, the done button
 * must lead to login, then to crop. Each step relies on state the earlier ones left, so the order
 * can't change.
 */
package kr.co.welsafen.mergemasterv2.photoedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.Gallery;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import kr.co.welsafen.mergemasterv2.AppHost;
import kr.co.welsafen.mergemasterv2.Media;
import kr.co.welsafen.mergemasterv2.R;
import kr.co.welsafen.mergemasterv2.ppom.PpomCrop;
import kr.co.welsafen.mergemasterv2.ppom.PpomLogin;

/** The photo editor PhotoEdit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhotoEditTest {

	/**
	 * Fill colour of the generated photo; JPEG encoding shifts colours slightly, so the composite
	 * is compared with it through Media.near with a tolerance of 24.
	 */
	static final int PHOTO = 0xff505a64;

	@Test
	public void partIsChosenZoomedTurnedMirroredAndSavedIntoTheComposite() throws Exception {
		Media.setUp();
		File handed = new File(Environment.getExternalStorageDirectory(), "welsafen/.nomedia/merge/detail/merge_cache.jpg");
		handed.getParentFile().mkdirs();
		// The input must exist before setup() below runs onCreate, since the next assertions
		// expect the 600-wide picture already in the face view.
		Files.copy(Media.jpeg("edit.jpg", 600, 800, PHOTO).toPath(), handed.toPath()); // as AtMain hands it over
		PhotoEdit edit = Robolectric.buildActivity(PhotoEdit.class).setup().get();
		AppHost.waitFor(() -> true, 0);
		MyImageView face = edit.findViewById(R.id.iv_face);
		assertEquals(600, ((BitmapDrawable) face.getDrawable()).getBitmap().getWidth());
		Gallery strip = edit.findViewById(R.id.g_style_list);
		// The same Gallery serves styles and stickers: 13 entries at first, 7 after the sticker
		// button.
		assertEquals(13, strip.getAdapter().getCount());

		edit.findViewById(R.id.sticker_btn).performClick();
		assertEquals(7, strip.getAdapter().getCount());
		assertEquals(View.VISIBLE, edit.findViewById(R.id.fl_gallery).getVisibility());
		MyImageView sticker = edit.findViewById(R.id.iv_sticker);
		Bitmap part = BitmapFactory.decodeResource(edit.getResources(), R.drawable.aa_sticker_01);
		strip.setSelection(1);
		// The layer is polled for up to 3000 ms rather than checked once; Bitmap.sameAs compares
		// size, config and every pixel.
		assertTrue(AppHost.waitFor(() -> bitmap(sticker).sameAs(part), 3000));
		assertTrue(sticker.isEnabled() && !face.isEnabled());
		// turning the photo there and back leaves the focus on the chosen part's layer
		edit.findViewById(R.id.photo_left).performClick();
		edit.findViewById(R.id.photo_right).performClick();
		assertEquals(800, bitmap(face).getHeight());
		assertTrue(sticker.isEnabled() && !edit.findViewById(R.id.iv_hair).isEnabled());

		// A copy, so that later reads of mBitmapScaleArea are compared with the size before the
		// zoom.
		Rect area = new Rect(sticker.mBitmapScaleArea);
		edit.findViewById(R.id.zoom_plusbtn).performClick();
		// One zoom step widens the box by one and a half mScaleWidth, rounded down: a 200-wide box
		// with mScaleWidth 25 becomes 200 + 25 + 12 = 237.
		assertEquals(area.width() + sticker.mScaleWidth + sticker.mScaleWidth / 2, sticker.mBitmapScaleArea.width());
		area.set(sticker.mBitmapScaleArea);
		edit.findViewById(R.id.rotate_rightbtn).performClick();
		Bitmap turned = bitmap(sticker);
		assertTrue("turned by a degree, the picture's box grows", turned.getWidth() > part.getWidth());
		assertEquals("the layer keeps its place", area, sticker.mBitmapScaleArea);
		edit.findViewById(R.id.symmetry_btn).performClick();
		Bitmap mirrored = bitmap(sticker);
		// Every third pixel: a horizontal mirror puts column width-1-x at x, so with width 120,
		// column 0 must equal column 119.
		for (int y = 0; y < turned.getHeight(); y += 3) {
			for (int x = 0; x < turned.getWidth(); x += 3) {
				assertEquals(turned.getPixel(turned.getWidth() - 1 - x, y), mirrored.getPixel(x, y));
			}
		}

		edit.findViewById(R.id.save_btn).performClick();
		assertEquals("저장 완료!!(카카오톡에서 전송 가능 합니다)", ShadowToast.getTextOfLatestToast());
		File[] saved = new File(Environment.getExternalStorageDirectory(), "mergemaster").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().matches("auMerge\\d{4}-\\d\\d-\\d\\d_\\d{6}\\.jpg"));
		Bitmap composite = BitmapFactory.decodeFile(saved[0].getPath());
		// Samples use the view's coordinates, so the composite is expected at screen scale: the
		// part at the box centre, the photo 20 px beyond its corner.
		assertTrue("the part where it lies", Media.near(part.getPixel(part.getWidth() / 2, part.getHeight() / 2),
				composite.getPixel(area.centerX(), area.centerY()), 24));
		assertTrue("the photo beside it", Media.near(PHOTO, composite.getPixel(area.right + 20, area.bottom + 20), 24));

		edit.findViewById(R.id.done_btn).performClick();
		assertEquals(PpomLogin.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
		AppHost.login(edit, "tester");
		edit.findViewById(R.id.done_btn).performClick();
		assertEquals(PpomCrop.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
		// Crop receives the handed path again, so the composite must have been written over it.
		Bitmap forCrop = BitmapFactory.decodeFile(handed.getPath());
		assertEquals(composite.getWidth(), forCrop.getWidth());
		assertTrue(Media.near(composite.getPixel(area.centerX(), area.centerY()), forCrop.getPixel(area.centerX(), area.centerY()), 24));
	}

	private static Bitmap bitmap(MyImageView v) {
		return ((BitmapDrawable) v.getDrawable()).getBitmap();
	}
}
