/*
 * Shows a drawable whose bounds come from a pan-and-zoom rectangle. Drags move the rectangle while
 * touch mode is on, and zoomIn and zoomOut resize it by per-image steps. Every setImage call
 * reloads the drawable and, unless told to keep it, resets the rectangle to the intrinsic size;
 * SetRatio then recomputes the steps. onDraw applies the rectangle as the drawable's bounds just
 * before the inherited draw, so each change appears after invalidate.
 */
package kr.co.welsafen.mergemasterv2.photoedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class MyImageView extends ImageView {

	Drawable mDrawable = null;

	Rect mBitmapArea = new Rect();
	Rect mBitmapScaleArea = new Rect();

	Point mDown = new Point(0, 0);

	/**
	 * Zoom step in pixels for each axis, set by SetRatio from the intrinsic size; it stays 1 until
	 * a drawable is loaded.
	 */
	int mScaleWidth = 1;
	int mScaleHeight = 1;

	private boolean isTouchMode = false;

	boolean isSx = false;
	boolean isSy = false;

	public MyImageView(Context context) {
		super(context);

		setImageReset(false);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setImageReset(false);
	}

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setImageReset(false);
	}

	public boolean isTouchMode()
	{
		return isTouchMode;
	}

	public void setTouchMode(boolean b)
	{
		isTouchMode = b;
	}

	/**
	 * With bFlag true the current pan and zoom rectangle is kept and only the zoom steps are
	 * recomputed; with false both rectangles reset to the intrinsic size. Without a drawable
	 * nothing is recomputed.
	 */
	private void setImageReset(boolean bFlag)
	{
		mDrawable = getDrawable();
		if(mDrawable == null)
			return;

		if(bFlag == false)
		{
			mBitmapArea.set(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
			mBitmapScaleArea.set(mBitmapArea);
		}

		// SetRatio reads mDrawable without a null check, and the early return above guarantees it
		// is set.
		SetRatio();
	}

	public void setImageBitmap(Bitmap bitmap)
	{
		super.setImageBitmap(bitmap);
		setImageReset(false);
	}

	public void setImageBitmap(Bitmap bitmap, boolean bFlag)
	{
		super.setImageBitmap(bitmap);
		setImageReset(bFlag);
	}

	public void setImageResource(int resId)
	{
		super.setImageResource(resId);
		setImageReset(false);
	}

	public void setImageResource(int resId, boolean bFlag)
	{
		super.setImageResource(resId);
		setImageReset(bFlag);
	}

	public void setImageURI(Uri uri)
	{
		super.setImageURI(uri);
		setImageReset(false);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if(mDrawable != null)
			mDrawable.setBounds(mBitmapScaleArea);
		super.onDraw(canvas);
	}

	public boolean onTouchEvent(MotionEvent event)
	{
		if(!isTouchMode)
			return isTouchMode;

		int action = event.getAction();
		switch(action)
		{
			// when on touch
			case MotionEvent.ACTION_DOWN:
				mDown.set((int)event.getX(), (int)event.getY());
				break;
			// when move touch
			case MotionEvent.ACTION_MOVE:
				int size = event.getHistorySize();
				int dx = 0;
				int dy = 0;
				int x = 0;
				int y = 0;
				// With batched samples, the last historical point is used instead of the current
				// one, and mDown moves there so the next delta starts from it. For example, a down
				// at (100,100) followed by a move to (110,95) offsets the rectangle by (10,-5).
				if(size > 1)
				{
					x = (int) event.getHistoricalX(size - 1);
					y = (int) event.getHistoricalY(size - 1);
				}
				else
				{
					x = (int)event.getX();
					y = (int)event.getY();
				}

				dx = x - mDown.x;
				dy = y - mDown.y;

				mDown.set(x, y);

				mBitmapScaleArea.offset(dx, dy);
				invalidate();
				break;
			// when touch up
			case MotionEvent.ACTION_UP:
				break;
		}

		return isTouchMode;
	}

	// control image
	public void zoomIn()
	{
		// Right and bottom grow by a full step while left and top move out by half a step: with
		// steps 8x6, the rectangle 0,0,800,600 becomes -4,-3,808,606.
		mBitmapScaleArea.right += mScaleWidth;
		mBitmapScaleArea.bottom += mScaleHeight;

		int dx = mScaleWidth / 2;
		int dy = mScaleHeight / 2;

		mBitmapScaleArea.top -= dy;
		mBitmapScaleArea.left -= dx;

		invalidate();
	}

	public void zoomOut()
	{
		// Shrinks only while the right and bottom edges exceed the steps: with steps 8x6, the
		// rectangle 0,0,800,600 becomes 4,3,792,594.
		if(mBitmapScaleArea.right > mScaleWidth && mBitmapScaleArea.bottom > mScaleHeight)
		{
			mBitmapScaleArea.right -= mScaleWidth;
			mBitmapScaleArea.bottom -= mScaleHeight;

			int dx = mScaleWidth / 2;
			int dy = mScaleHeight / 2;

			mBitmapScaleArea.top += dy;
			mBitmapScaleArea.left += dx;
		}

		invalidate();
	}

	public void zoomReset()
	{
		mBitmapScaleArea.setEmpty();
		// Restores the intrinsic-size rectangle saved by the last reset that did not keep the
		// current one.
		mBitmapScaleArea.set(mBitmapArea);

		invalidate();
	}

	private void SetRatio()
	{
		int pow = 0;
		// The divisor for each axis is 1 for a one-digit size, 10 for two digits and 100 for three
		// or more. Integer division runs before the rounding, so a width of 800 gives 8, 45 gives
		// 4 and 1920 gives 19.
		String tempRatio = Integer.valueOf(mDrawable.getIntrinsicWidth()).toString();
		if(tempRatio.length() < 3)
		{
			pow = tempRatio.length() - 1;
			pow = (int) java.lang.Math.pow(10.0, pow);
		}
		else
		{
			pow = 100;
		}
		mScaleWidth = Math.round(mDrawable.getIntrinsicWidth() / pow);

		tempRatio = Integer.valueOf(mDrawable.getIntrinsicHeight()).toString();
		if(tempRatio.length() < 3)
		{
			pow = tempRatio.length() - 1;
			pow = (int)Math.pow(10.0, pow);
		}
		else
		{
			pow = 100;
		}
		mScaleHeight = Math.round(mDrawable.getIntrinsicHeight() / pow);
	}

}
