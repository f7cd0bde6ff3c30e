/*
 * Tests the frame-merge screen, where the merge goes through the system crop tool. A picked or
 * camera photo is shown scaled down, and the crop request carries the effect's aspect ratio and
 * output width. The test itself writes the cropped file, which is then merged into the effect's
 * frame. The crop output Uri comes from Media's provider, so Media.path turns it back into a file
 * the test can fill before RESULT_OK is sent. The second test covers the camera path and checks
 * that a gallery item with no file leaves the shown photo as it was.
 */
package kr.co.welsafen.mergemasterv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The frame merge AtMergeFrameDetail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FrameMergeTest {

	/**
	 * Two clearly different fills, so the merged picture shows whether the cropped file, and not
	 * the original photo, went into the frame.
	 */
	static final int PHOTO = 0xff30a040, CROPPED = 0xffc03070;

	@Test
	public void pickedPhotoIsCroppedToTheEffectAndMerged() throws Exception {
		Media.setUp();
		JSONObject effect = Media.effectOfType(2);
		int w = effect.getInt("width"), h = effect.getInt("height");
		Media.choose(effect);
		AtMergeFrameDetail screen = Robolectric.buildActivity(AtMergeFrameDetail.class).setup().get();
		screen.findViewById(R.id.bt_bottom_1).performClick();
		Media.pick(screen, Media.jpeg("frame.jpg", 1000, 750, PHOTO));
		Bitmap mine = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.mypicture)).getDrawable()).getBitmap();
		// The picked photo is 1000x750, so its longer side is the width, and that is what must
		// come down to 500.
		assertEquals("the longer side is cut to 500", 500, mine.getWidth());

		// merge asks the crop tool for the effect's width:height
		screen.findViewById(R.id.bt_bottom_3).performClick();
		// The merge button starts the crop intent for a result. Its extras are checked before any
		// result is delivered.
		ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(w, crop.intent.getIntExtra("aspectX", 0));
		assertEquals(h, crop.intent.getIntExtra("aspectY", 0));
		assertEquals(w, crop.intent.getIntExtra("outputX", 0));
		// The output Uri was made by Media.insert, which published a DCIM/crop path. Writing a w x
		// h JPEG there is the crop tool's part.
		File out = new File(Media.path((Uri) crop.intent.getParcelableExtra("output")));
		Files.copy(Media.jpeg("cropped.jpg", w, h, CROPPED).toPath(), out.toPath());
		// The result intent is empty, so anything the screen merges has to come from the file
		// behind the output Uri.
		shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

		ImageView merged = screen.findViewById(R.id.detail_full_img);
		assertTrue("the merged picture came back", AppHost.waitFor(() -> merged.getVisibility() == View.VISIBLE
				&& merged.getDrawable() instanceof BitmapDrawable, 30000));
		Bitmap m = ((BitmapDrawable) merged.getDrawable()).getBitmap();
		Bitmap frame = Media.effectPicture(effect);
		// The merged picture keeps the frame picture's own dimensions. Its centre comes from the
		// cropped fill and its corner from the frame.
		assertEquals(frame.getWidth(), m.getWidth());
		assertEquals(frame.getHeight(), m.getHeight());
		assertTrue("the cropped photo fills the window", Media.near(CROPPED, m.getPixel(m.getWidth() / 2, m.getHeight() / 2), 24));
		assertTrue(Media.near(frame.getPixel(2, 2), m.getPixel(2, 2), 24));
		assertFalse("the crop tool's file is removed", out.exists());
	}

	@Test
	public void shotPhotoIsShownAndAGalleryItemWithNoFileKeepsIt() throws Exception {
		Media.setUp();
		Media.choose(Media.effectOfType(2));
		AtMergeFrameDetail screen = Robolectric.buildActivity(AtMergeFrameDetail.class).setup().get();
		screen.findViewById(R.id.bt_bottom_2).performClick();
		ShadowActivity.IntentForResult shot = shadowOf(screen).getNextStartedActivityForResult();
		// The Uri is checked to be a content Uri before the test writes the shot through the
		// content resolver, as a camera app would.
		Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("the camera is handed a content Uri", "content", output.getScheme());
		// the camera app writes its picture through that Uri
		try (OutputStream o = screen.getContentResolver().openOutputStream(output)) {
			o.write(Files.readAllBytes(Media.jpeg("shot.jpg", 600, 800, PHOTO).toPath()));
		}
		// The result data is null, so the screen can only find the shot through the Uri it handed
		// out.
		shadowOf(screen).receiveResult(shot.intent, Activity.RESULT_OK, null);
		ImageView mine = screen.findViewById(R.id.mypicture);
		Bitmap shown = ((BitmapDrawable) mine.getDrawable()).getBitmap();
		// The 600x800 shot has its height as the longer side, so the height comes down to 500. The
		// probe at y 250 is its middle row.
		assertEquals(500, shown.getHeight());
		assertTrue(Media.near(PHOTO, shown.getPixel(shown.getWidth() / 2, 250), 24));

		screen.findViewById(R.id.bt_bottom_1).performClick();
		Media.pick(screen, null);
		assertEquals("기본 갤러리를 이용해주세요", ShadowToast.getTextOfLatestToast());
		// The comparison is on the bitmap object itself, so the screen must keep the very same
		// instance rather than reload or clear it.
		assertEquals(shown, ((BitmapDrawable) mine.getDrawable()).getBitmap());
	}
}
