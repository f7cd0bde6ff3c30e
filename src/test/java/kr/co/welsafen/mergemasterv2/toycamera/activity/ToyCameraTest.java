/*
 * Three Robolectric tests for the toy camera screens: the start screen's two buttons, the
 * gallery's picture, filter and save flow, and the camera's open and release. Before each test the
 * shadow ActivityManager reports OpenGL ES 2.0, which GPUImage checks. Since nothing renders, the
 * tests read private fields through the field helper and judge by toasts, filter instances and the
 * shadow camera.
 */
package kr.co.welsafen.mergemasterv2.toycamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import java.lang.reflect.Field;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import kr.co.welsafen.mergemasterv2.AppHost;
import kr.co.welsafen.mergemasterv2.Media;
import kr.co.welsafen.mergemasterv2.R;

/**
 * The toy camera. Nothing draws through GL here, so the checks stop at what reaches the
 * GPUImage view: the picture, the filter and its value, the save call, the camera.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ToyCameraTest {

	/**
	 * Expected both from the gallery's save button and from the camera's capture button.
	 */
	static final String SAVED = "sd카드의 토이카메라 폴더에 저장하였습니다.";

	@Before
	public void deviceWithGles2() {
		ConfigurationInfo gl = new ConfigurationInfo();
		// reqGlEsVersion holds the major version in the upper 16 bits and the minor in the lower,
		// so 0x20000 reads as 2.0.
		gl.reqGlEsVersion = 0x20000;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setDeviceConfigurationInfo(gl);
	}

	@Test
	public void startScreenOpensGalleryAndCamera() {
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		main.findViewById(R.id.button_gallery).performClick();
		// getNextStartedActivity consumes the intent it returns, so the second check sees only the
		// camera button's intent.
		assertEquals(ActivityGallery.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.button_camera).performClick();
		assertEquals(ActivityCamera.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void galleryTakesThePictureAFilterItsAdjustmentAndSaves() throws Exception {
		Media.setUp();
		ActivityGallery gallery = Robolectric.buildActivity(ActivityGallery.class).setup().get();
		GPUImageView view = gallery.findViewById(R.id.gpuimage);
		Media.pick(gallery, Media.jpeg("toy.jpg", 320, 240, 0xff4080c0));
		// The picture's arrival in GPUImage is polled for up to 10 seconds through its private
		// currentBitmap, rather than checked once.
		assertTrue("the picture reached GPUImage", AppHost.waitFor(() -> field(view.getGPUImage(), GPUImage.class, "currentBitmap") != null, 10000));

		View strip = gallery.findViewById(R.id.hori);
		SeekBar seek = gallery.findViewById(R.id.seekBar);
		gallery.findViewById(R.id.button_choose_filter).performClick();
		assertEquals(View.VISIBLE, strip.getVisibility());
		// Index 6 must give a contrast filter, hide the strip and show the seek bar.
		filterButton(gallery, 6).performClick(); // 대비
		GPUImageFilter contrast = view.getFilter();
		assertTrue(contrast instanceof GPUImageContrastFilter);
		assertEquals(View.GONE, strip.getVisibility());
		assertEquals(View.VISIBLE, seek.getVisibility());
		seek.setProgress(25);
		// Progress 25 must set the private contrast to 1.0 within 0.001, so any change in how
		// progress maps to contrast shows here.
		assertEquals(1.0f, (Float) field(contrast, GPUImageContrastFilter.class, "contrast"), 0.001f);
		filterButton(gallery, 6).performClick();
		// Picking the active kind again must keep the same instance, or the contrast just set
		// would be lost.
		assertSame("the same kind keeps the adjusted filter", contrast, view.getFilter());
		filterButton(gallery, 8).performClick(); // 반전: nothing to adjust
		assertTrue(view.getFilter() instanceof GPUImageColorInvertFilter);
		assertEquals(View.GONE, seek.getVisibility());

		gallery.findViewById(R.id.button_save).performClick();
		assertEquals(SAVED, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cameraOpensOnResumeAndIsReleasedOnPause() throws Exception {
		// The camera is registered before the activity is built, because setup() already runs
		// onResume, where the test expects the camera to open.
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		info.orientation = 90;
		ShadowCamera.addCameraInfo(0, info);
		ActivityController<ActivityCamera> controller = Robolectric.buildActivity(ActivityCamera.class).setup();
		// Kept so that the release check after pause inspects this same Camera object.
		Camera camera = (Camera) field(controller.get(), ActivityCamera.class, "mCamera");
		assertNotNull(camera);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		controller.get().findViewById(R.id.button_capture).performClick();
		assertEquals(SAVED, ShadowToast.getTextOfLatestToast());
		controller.pause();
		assertTrue(shadowOf(camera).isReleased());
	}

	/**
	 * Each child of horilinear is a ViewGroup whose first child is the filter's button; another
	 * layout makes the casts fail.
	 */
	private static View filterButton(ActivityGallery gallery, int index) {
		return ((ViewGroup) ((ViewGroup) gallery.findViewById(R.id.horilinear)).getChildAt(index)).getChildAt(0);
	}

	/**
	 * getDeclaredField looks only at the given class, not its superclasses; any reflection failure
	 * becomes an AssertionError, so a renamed field fails the test plainly.
	 */
	private static Object field(Object o, Class<?> type, String name) {
		try {
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
