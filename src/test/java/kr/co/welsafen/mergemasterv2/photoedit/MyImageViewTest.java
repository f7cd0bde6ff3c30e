/*
 * Inflates the photo_edit layout to get its iv_sticker MyImageView and checks the mBitmapScaleArea
 * rectangle. The cases are zoom steps sized from the picture, the zoom-out floor, a view drawn
 * before it has a picture, and drags that move the rectangle by each event's change, but only in
 * touch mode.
 */
package kr.co.welsafen.mergemasterv2.photoedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.welsafen.mergemasterv2.R;

/** photoedit/MyImageView: the zoom step taken from the picture's size, its lower bound, the drag. */
@RunWith(RobolectricTestRunner.class)
public class MyImageViewTest {

	static MyImageView layer(int w, int h) {
		MyImageView v = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.photo_edit, null)
				.findViewById(R.id.iv_sticker);
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// The bitmap takes the display density, so its size in the view equals its pixel size and
		// an 80-pixel picture gives an 80-wide rectangle.
		b.setDensity(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().densityDpi);
		v.setImageBitmap(b);
		return v;
	}

	@Test
	public void zoomStepIsATenthOfATwoDigitSideAHundredthOfALongerOne() {
		MyImageView v = layer(80, 80);
		assertEquals(new Rect(0, 0, 80, 80), v.mBitmapScaleArea);
		v.zoomIn();
		// The asserted rectangles fit a step of 8 for an 80 side: left and top move out by half
		// the step (4), and right and bottom by the whole step (88).
		assertEquals(new Rect(-4, -4, 88, 88), v.mBitmapScaleArea);
		v.zoomOut();
		assertEquals(new Rect(0, 0, 80, 80), v.mBitmapScaleArea);
		for (int i = 0; i < 20; i++) {
			v.zoomOut();
		}
		// After 20 zoom-outs, the right and bottom edges stop at 8, one step.
		assertEquals("zoom out stops once the edge reaches one step", 8, v.mBitmapScaleArea.right);
		assertEquals(8, v.mBitmapScaleArea.bottom);

		v = layer(640, 640);
		v.zoomIn();
		// A 640 side fits a step of 6: out by 3, and 640 + 6 = 646; a 5 side fits a step of 5: out
		// by 2, and 5 + 5 = 10.
		assertEquals(new Rect(-3, -3, 646, 646), v.mBitmapScaleArea);
		v = layer(5, 5);
		v.zoomIn();
		assertEquals(new Rect(-2, -2, 10, 10), v.mBitmapScaleArea);
	}

	@Test
	public void aLayerWithNoPictureYetIsBuiltAndDrawn() {
		MyImageView v = new MyImageView(RuntimeEnvironment.getApplication());
		// Drawing a view built in code with no picture must not fail, and a picture set afterwards
		// still gives its full width.
		v.draw(new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		v.setImageBitmap(Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888));
		assertEquals(80, v.mBitmapScaleArea.width());
	}

	@Test
	public void dragMovesTheLayerByEachStepOnlyInTouchMode() {
		MyImageView v = layer(80, 80);
		// Outside touch mode, the down event is not consumed and a 30-pixel move leaves the
		// rectangle unchanged.
		assertFalse(v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0)));
		v.onTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, 130, 100, 0));
		assertEquals(new Rect(0, 0, 80, 80), v.mBitmapScaleArea);

		v.setTouchMode(true);
		v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		v.onTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, 110, 95, 0));
		v.onTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_MOVE, 120, 95, 0));
		// The moves go (+10, -5) and then (+10, 0) from the previous point, adding up to (+20,
		// -5).
		assertEquals(new Rect(20, -5, 100, 75), v.mBitmapScaleArea);
	}
}
