/*
 * Checks the image matrix that CustomZoomOut sets on a 360dp by 640dp xhdpi screen, whose display
 * is 720 by 1280 pixels. The cases cover the scale of a new picture, a picture from layout
 * attributes fitted at the first layout, and the 70 percent re-centring that buildDrawingCache
 * does while it swaps in a capture view. They also cover returnToOriginMatrix swapping back, and
 * the zoom and move steps. Each case reads the nine matrix values after a layout.
 */
package kr.co.welsafen.mergemasterv2.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** common/CustomZoomOut: the fitting of a new picture (also one a layout gives), the capture placement, the steps and the way back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CustomZoomOutTest {

	final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The display size is the reference that the expected scales are divided from, not the 720 by
	 * 1000 view layout.
	 */
	final Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

	CustomZoomOut view(int w, int h) {
		CustomZoomOut v = new CustomZoomOut(context);
		// MATRIX scale type makes the view draw with the matrix that CustomZoomOut computes, which
		// is what the tests read back.
		v.setScaleType(ImageView.ScaleType.MATRIX);
		v.setImageBitmap(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
		v.layout(0, 0, 720, 1000); // a laid-out view applies its matrix
		return v;
	}

	static float[] values(ImageView v) {
		float[] f = new float[9];
		v.getImageMatrix().getValues(f);
		return f;
	}

	@Test
	public void upright_and_square_pictures_fill_the_width_and_wide_ones_most_of_the_height() {
		// An upright 400 by 500 picture is scaled to the display width: 720 / 400 = 1.8.
		assertEquals(display.getWidth() / 400f, values(view(400, 500))[Matrix.MSCALE_X], 0.0001f);
		assertEquals(display.getWidth() / 500f, values(view(500, 500))[Matrix.MSCALE_Y], 0.0001f);
		float[] wide = values(view(1000, 800));
		// A wide 1000 by 800 picture scales by the height times 0.86: 1280 / 800 * 0.86 = 1.376 on
		// both axes.
		assertEquals(display.getHeight() / 800f * 0.86f, wide[Matrix.MSCALE_X], 0.0001f);
		assertEquals(display.getHeight() / 800f * 0.86f, wide[Matrix.MSCALE_Y], 0.0001f);
		CustomZoomOut next = view(1000, 800); // a wide picture after another: centred at its own scale
		next.setImageDrawable(new BitmapDrawable(context.getResources(), Bitmap.createBitmap(1200, 600, Bitmap.Config.ARGB_8888)));
		float[] f = values(next);
		// The x translation centres the picture: half the display width minus half its scaled
		// width, with that width cut to an int before halving.
		assertEquals(display.getWidth() / 2f - (int) (next.getDrawable().getIntrinsicWidth() * f[Matrix.MSCALE_X]) / 2f, f[Matrix.MTRANS_X], 0.0001f);
	}

	@Test
	public void aPictureGivenByTheLayoutIsFittedAtTheFirstLayout() {
		CustomZoomOut v = new CustomZoomOut(context,
				Robolectric.buildAttributeSet().addAttribute(android.R.attr.src, "@drawable/preview_person").build());
		v.setScaleType(ImageView.ScaleType.MATRIX);
		v.layout(0, 0, 720, 1000);
		assertEquals(display.getWidth() / (float) v.getDrawable().getIntrinsicWidth(), values(v)[Matrix.MSCALE_X], 0.0001f);
	}

	@Test
	public void captureCentresThePictureAt70PercentAndTheWayBackRestoresTheFit() {
		CustomZoomOut v = view(400, 500);
		float fit = values(v)[Matrix.MSCALE_X];
		v.right();
		v.right();
		v.up();
		float[] moved = values(v);
		// Starting from a zero translation, each right adds 1 pixel to x and each up takes 1 from
		// y.
		assertEquals(2f, moved[Matrix.MTRANS_X], 0.0001f);
		assertEquals(-1f, moved[Matrix.MTRANS_Y], 0.0001f);
		assertTrue(v.isChange());

		ImageView cam = new ImageView(context);
		cam.setScaleType(ImageView.ScaleType.MATRIX);
		cam.setImageBitmap(Bitmap.createBitmap(400, 500, Bitmap.Config.ARGB_8888));
		cam.layout(0, 0, 720, 1000);
		// The capture view starts GONE and must become VISIBLE, while this view turns INVISIBLE.
		cam.setVisibility(View.GONE);
		v.buildDrawingCache(cam);
		float[] f = values(v);
		assertEquals(fit * 0.7f, f[Matrix.MSCALE_X], 0.0001f);
		// The picture is centred at (240, 360) at 0.7 of the fit. With a fit of 1.8, the scale is
		// 1.26, the widths are 504 and 630, and the translations are 240 - 252 = -12 and 360 - 315
		// = 45.
		assertEquals(240f - (int) (400 * fit * 0.7f) / 2f, f[Matrix.MTRANS_X], 0.0001f);
		assertEquals(360f - (int) (500 * fit * 0.7f) / 2f, f[Matrix.MTRANS_Y], 0.0001f);
		assertEquals(View.VISIBLE, cam.getVisibility());
		assertEquals(View.INVISIBLE, v.getVisibility());
		assertEquals(fit, values(cam)[Matrix.MSCALE_X], 0.0001f);

		// The way back restores the fitted scale and a zero x translation, dropping the earlier
		// moves, and swaps the visibilities back.
		v.returnToOriginMatrix(cam);
		assertEquals(View.GONE, cam.getVisibility());
		assertEquals(View.VISIBLE, v.getVisibility());
		f = values(v);
		assertEquals(fit, f[Matrix.MSCALE_X], 0.0001f);
		assertEquals(0f, f[Matrix.MTRANS_X], 0.0001f);
	}

	@Test
	public void zoomStepsCompoundAndFullViewShiftsByAFifthOfTheHeight() {
		CustomZoomOut v = view(400, 500);
		float fit = values(v)[Matrix.MSCALE_X];
		v.zoomPlus();
		// zoomPlus multiplies by 1.5 and zoomMinus by 0.5, so the two together give 0.75 of the
		// fit; the detail steps multiply by 1.01 and 0.99.
		assertEquals(fit * 1.5f, values(v)[Matrix.MSCALE_X], 0.0001f);
		v.zoomMinus();
		assertEquals(fit * 0.75f, values(v)[Matrix.MSCALE_X], 0.0001f);
		v.zoomPlusDetail();
		v.zoomMinusDetail();
		assertEquals(fit * 0.75f * 1.01f * 0.99f, values(v)[Matrix.MSCALE_X], 0.0001f);

		// A fifth of 501 rows is 100.2, yet the asserted shift is 100, so the fraction is dropped.
		CustomZoomOut full = view(300, 501);
		float y = values(full)[Matrix.MTRANS_Y];
		full.zoomTransrate();
		assertEquals(y + 100, values(full)[Matrix.MTRANS_Y], 0.0001f);
	}
}
