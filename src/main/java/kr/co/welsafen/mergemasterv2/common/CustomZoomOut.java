/*
 * An ImageView that draws its picture through its own Matrix and lets the user drag, pinch-zoom,
 * nudge, scale and rotate it. When a picture is set, or on the first layout, init fits the picture
 * to the display, stores that fitted matrix in savedMatrix2 and registers the view as its own
 * touch listener. After that, onTouch and the public zoom, move and rotate methods change matrix
 * in place and push it with setImageMatrix. ImageView draws with that matrix only under the MATRIX
 * scale type, which setmatrix() sets. buildDrawingCache(ImageView) and returnToOriginMatrix switch
 * between a shrunken copy of the view and the fitted one shown in camImage.
 */
package kr.co.welsafen.mergemasterv2.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

public class CustomZoomOut extends ImageView implements View.OnTouchListener {
	/**
	 * Set true by every touch event and by each move, zoom and rotate method; only setChange
	 * clears it. fitxy and setImagePit leave it as it is.
	 */
	private boolean isChange = false;
	/**
	 * Intrinsic drawable size, refreshed by initMatrix and buildDrawingCache; zoomTransrate reads
	 * imageHeight.
	 */
	int imageWidth, imageHeight;

	private Matrix matrix = new Matrix();
	/**
	 * Snapshot taken when a gesture starts; each move rebuilds matrix from it, so drag and pinch
	 * changes do not pile up from one event to the next.
	 */
	private Matrix savedMatrix = new Matrix();
	/**
	 * Fitted matrix from the last initMatrix; returnToOriginMatrix restores it and
	 * buildDrawingCache hands it to camImage.
	 */
	private Matrix savedMatrix2 = new Matrix();

	private Context mCtx;

	/**
	 * Width-fit scale, display width divided by image width; for example 1080 / 540 = 2.0.
	 */
	private float rate ;

	private boolean mMatrixFlag = false;

	// We can be in one of these 3 states
	private final int NONE = 0;
	private final int DRAG = 1;
	private final int ZOOM = 2;
	/**
	 * Gesture state: DRAG after the first finger lands, ZOOM once a second finger lands more than
	 * 10 px away, and NONE when any finger lifts.
	 */
	private int mode = NONE;

	// Remember some things for zooming
	private PointF start = new PointF();
	private PointF mid = new PointF();
	/**
	 * Finger spacing when the zoom began; each zoom move scales by newDist / oldDist.
	 */
	private float oldDist = 1f;

	/**
	 * Stops onLayout from refitting after the first time. The picture setters clear it, so the
	 * next layout fits the picture again.
	 */
	private boolean isInit = false;


	/**
	 * Each constructor keeps the context, which initMatrix needs to reach the window manager for
	 * the display size.
	 */
	public CustomZoomOut(Context context) {
		super(context);
		mCtx = context;
	}
	public CustomZoomOut(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCtx = context;
	}

	public CustomZoomOut(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mCtx = context;		
	}



	public void setMatrixFlag(boolean bln) {
		mMatrixFlag = bln;
	}

	/**
	 * Calls init on the first layout after construction or after a new picture, then sets isInit
	 * so later layouts keep the user's transform.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if(!isInit){
			init();
			isInit = true;
		}
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		// Every new bitmap is refitted, which drops the scale the user chose.
		super.setImageBitmap(bitmap);

		isInit = false;
		init();

	}

	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// A null drawable leaves matrix and isInit as they were.
		if(drawable==null){
			return;
		}
		isInit = false;
		init();
	}

	public void setImageResource(int resId) {
		super.setImageResource(resId);
		isInit = false;
		init();
	}

	/**
	 * Fits the current picture and makes this view handle its own touches; initMatrix returns
	 * early when there is no drawable.
	 */
	protected void init(){
		// Null while the base constructor sets a layout's source picture; the first layout fits it.
		if(matrix == null){
			return;
		}
		initMatrix(matrix);
		setOnTouchListener(this);
	}

	/**
	 * Copying the nine values out and back leaves matrix unchanged; the call mainly pushes matrix
	 * to the view again after matrix.set has replaced it.
	 */
	public void setImagePit() {
		float[] f = new float[9];
		matrix.getValues(f);
		matrix.setValues(f);
		setImageMatrix(matrix);
	}

	/**
	 * Distance between the first two pointers, for example 50 for points (0,0) and (30,40); it
	 * needs at least two pointers in the event.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float)Math.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Reverses buildDrawingCache. It hides camImage, restores the fitted matrix and shows this
	 * view again, so any user transform is dropped.
	 */
	public void returnToOriginMatrix(ImageView camImage) {
		camImage.setVisibility(View.GONE);

		matrix.set(savedMatrix2);
		setImagePit();
		setVisibility(View.VISIBLE);
	}

	/**
	 * Shrinks the current matrix to 70% and centres the picture in a fixed 480 by 720 frame. Then
	 * it shows camImage with the fitted matrix while hiding this view and builds the drawing
	 * cache. Example: a 600 px wide picture at scale 1.0 becomes 420 px, so X translation = 240 −
	 * 210 = 30.
	 */
	public void buildDrawingCache(ImageView camImage) {
		float[] f = new float[9];
		matrix.getValues(f);



		float scale = 0.7f;
		f[Matrix.MSCALE_X] *= scale;
		f[Matrix.MSCALE_Y] *= scale;	

		Drawable drawable = getDrawable();

		// Without a drawable it returns before changing matrix or either view.
		if (drawable == null) {
			return;
		}

		imageWidth = drawable.getIntrinsicWidth();
		imageHeight = drawable.getIntrinsicHeight();

		int scaleWidth = (int) (imageWidth * f[Matrix.MSCALE_X]);
		int scaleHeight = (int) (imageHeight * f[Matrix.MSCALE_Y]);


		f[Matrix.MTRANS_X] = 480/2f - scaleWidth /2f;
		f[Matrix.MTRANS_Y] = 720/2f - scaleHeight/2f;

		matrix.setValues(f);

		camImage.setImageMatrix(savedMatrix2);
		camImage.setVisibility(View.VISIBLE);
		setImageMatrix(matrix);
		setVisibility(View.INVISIBLE);
		super.buildDrawingCache();
	}
	
	/**
	 * Only the scale entries are overwritten, plus the X translation for pictures wider than tall;
	 * the other entries of the current matrix stay. For a wide picture, scale = display height /
	 * image height × 0.86, centred horizontally. For example, display 1080×1920 and image
	 * 2000×1000 give scale 1.6512, scaled width 3302 and X translation 540 − 1651 = −1111. Other
	 * pictures use rate, which makes them exactly as wide as the display.
	 */
	private void initMatrix(Matrix matrix){
		
		
		float[] f = new float[9];
		matrix.getValues(f);


		
		WindowManager wm = (WindowManager) mCtx.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay(); 
		
		int cWidth = display.getWidth();
		int cHeight = display.getHeight();

		Drawable drawable = getDrawable();
		// A missing drawable returns before savedMatrix2 or the view matrix are updated.
		if (drawable == null) {
			return;
		}
		imageWidth = drawable.getIntrinsicWidth();
		imageHeight = drawable.getIntrinsicHeight();
		// The width at the landscape fit scale set below, which centres the image on the display.
		int scaleWidth = (int) (imageWidth * (((float) cHeight) / imageHeight * 0.86f));

		rate = ((float) cWidth) / imageWidth;
		if(imageWidth > imageHeight){
			f[Matrix.MTRANS_X] = display.getWidth() / 2f - scaleWidth / 2f;
			f[Matrix.MSCALE_X] = ((float) cHeight) / imageHeight * 0.86f;
			f[Matrix.MSCALE_Y] = ((float) cHeight) / imageHeight * 0.86f;
		}else{
			f[Matrix.MSCALE_X] = rate;
			f[Matrix.MSCALE_Y] = rate;
		}
		matrix.setValues(f);
		
		// Kept for buildDrawingCache and returnToOriginMatrix.
		savedMatrix2.set(matrix);
		setImageMatrix(matrix);
	}

	/**
	 * Returns true for every event, so this view consumes all touches.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		// init registers this listener only on the view itself, so the cast holds.
		CustomZoomOut view = (CustomZoomOut) v;		

		isChange = true;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		
		case MotionEvent.ACTION_DOWN:
			// Snapshot the starting state; drag moves add the offset from start to this copy.
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// A second finger closer than 10 px is ignored and mode stays DRAG, so the zoom ratio
			// never divides by a tiny distance.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
			}
			break;
		// Lifting any finger ends the gesture; a finger still down does nothing until a fresh
		// ACTION_DOWN.
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			mode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y); 
			}
			else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// Example: fingers 100 px apart at the start and 150 px now give a scale of
					// 1.5, applied to the starting snapshot, so the zoom does not build up between
					// moves.
					float scale = newDist / oldDist;
					matrix.postScale(scale, scale, getWidth()/2, getHeight()/2); // center 에서 줌

				}
			}
			break;
		}
		
		float[] f = new float[9];
		matrix.getValues(f);



		matrix.setValues(f);
		
		view.setImageMatrix(matrix);
		
		return true;
	}

	
	/**
	 * Nudges the translation 1 px directly in the matrix values; right, up and down do the same in
	 * the other direction or on the other axis.
	 */
	public void left(){
		isChange = true;
		float[] f = new float[9];
		matrix.getValues(f);
		f[Matrix.MTRANS_X] -= 1;
		
		matrix.setValues(f);
		setImageMatrix(matrix);
	}
	
	public void right(){
		isChange = true;
		float[] f = new float[9];
		matrix.getValues(f);
		f[Matrix.MTRANS_X] += 1;
		
		matrix.setValues(f);
		setImageMatrix(matrix);
	}
	
	public void up(){
		isChange = true;
		float[] f = new float[9];
		matrix.getValues(f);
		f[Matrix.MTRANS_Y] -= 1;
		
		matrix.setValues(f);
		setImageMatrix(matrix);
	}
	
	public void down(){
		isChange = true;
		float[] f = new float[9];
		matrix.getValues(f);
		f[Matrix.MTRANS_Y] += 1;
		
		matrix.setValues(f);
		setImageMatrix(matrix);
	}
	
	/**
	 * Sets both scale entries to 1 and keeps the translation, which shows the picture at its pixel
	 * size if it is not rotated.
	 */
	public void fitxy(){		
		float[] f = new float[9];
		matrix.getValues(f);
		f[Matrix.MSCALE_X] = 1;
		f[Matrix.MSCALE_Y] = 1;
		
		matrix.setValues(f);
		setImageMatrix(matrix);
	}
	
	/**
	 * ImageView draws with the matrix set by this class only under the MATRIX scale type.
	 */
	public void setmatrix(){
		setScaleType(ImageView.ScaleType.MATRIX);  
	}
	
	/**
	 * Shifts the picture down by a fifth of its intrinsic height using integer division, whatever
	 * the current zoom; a height of 1000 gives 200 px.
	 */
	public void zoomTransrate() {
		isChange = true;
		
		matrix.postTranslate(0, imageHeight/5);
		setImageMatrix(matrix);
	}

	/**
	 * postScale multiplies onto the current matrix about the view centre, so calls build on each
	 * other. Two zoomPlus calls give 2.25×, and zoomPlus followed by zoomMinus gives 0.75×, not
	 * 1×.
	 */
	public void zoomPlus() {
		isChange = true;
		matrix.postScale(1.5f, 1.5f, getWidth()/2, getHeight()/2);
		setImageMatrix(matrix);
	}

	public void zoomMinus() {
		isChange = true;
		matrix.postScale(0.5f, 0.5f, getWidth()/2, getHeight()/2);
		setImageMatrix(matrix);
	}
	
	/**
	 * Steps of 1%; 1.01 followed by 0.99 gives 0.9999, so repeated pairs slowly shrink the
	 * picture.
	 */
	public void zoomPlusDetail() {
		isChange = true;
		matrix.postScale(1.01f, 1.01f, getWidth()/2, getHeight()/2);
		setImageMatrix(matrix);
	}

	public void zoomMinusDetail() {
		isChange = true;
		matrix.postScale(0.99f, 0.99f, getWidth()/2, getHeight()/2);
		setImageMatrix(matrix);
	}
	/**
	 * Rotates about the view centre by 1 degree per call, or 0.5 in the Small variants; negative
	 * angles turn the picture counter-clockwise on screen.
	 */
	public void rotateLeft() {
		isChange = true;
		matrix.postRotate(-1.0f, getWidth() / 2, getHeight() / 2);
		setImageMatrix(matrix);
	}
	public void rotateLeftSmall() {
		isChange = true;
		matrix.postRotate(-0.5f, getWidth() / 2, getHeight() / 2);
		setImageMatrix(matrix);
	}
	public void rotateRight() {
		isChange = true;
		matrix.postRotate(1.0f, getWidth() / 2, getHeight() / 2);
		setImageMatrix(matrix);
	}
	public void rotateRightSmall() {
		isChange = true;
		matrix.postRotate(0.5f, getWidth() / 2, getHeight() / 2);
		setImageMatrix(matrix);
	}

	/**
	 * Tells callers whether the picture was touched or moved since the last setChange(false).
	 */
	public boolean isChange() {
		return isChange;
	}
	public void setChange(boolean isChange) {
		this.isChange = isChange;
	}
}
