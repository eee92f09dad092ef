/*
 * Shows a bitmap through three matrices. baseMatrix rotates and fits it to the view, suppMatrix
 * adds the user's zoom and pan, and center combines the two into displayMatrix, snaps the edges
 * and applies the result. Touch events go first to a ScaleGestureDetector, and while no pinch is
 * running they also go to a GestureDetector for drags and taps. fit has to run again whenever the
 * bitmap, the rotation or the view size changes, which setImageBitmapReset and onSizeChanged both
 * do.
 */
package air.it.softecspa.SisaCentroSud.views;

import air.it.softecspa.SisaCentroSud.commons.Constants;
import air.it.softecspa.SisaCentroSud.model.PageTouchCallback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Zoomable image: the bitmap is fitted to the view, then pinched between Constants.MIN_ZOOM and
 * MAX_ZOOM and dragged when zoomed in. Pinching back under the fitted size calls hideImage, a tap
 * calls tapTrigger and the start of a pinch calls hideBars on the callback.
 */
public class ImageViewTouch extends ImageView {

	private PageTouchCallback callback;
	private Bitmap bitmap;
	private int rotation;
	// baseMatrix fits the bitmap into the view, suppMatrix holds the user's zoom and drag.
	private Matrix baseMatrix = new Matrix();
	private Matrix suppMatrix = new Matrix();
	private Matrix displayMatrix = new Matrix();
	/**
	 * A scratch array that getScale reuses, so reading the scale allocates nothing on each touch
	 * event.
	 */
	private float[] values = new float[9];
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The MATRIX scale type makes setImageMatrix control the drawing; other scale types ignore
		// it.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				if (callback != null)
					callback.hideBars();
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Example: at a current scale of 2 with a gesture factor of 1.5 the target is 3,
				// clamped to MIN_ZOOM..MAX_ZOOM. postScale then applies target / current, here
				// 1.5, around the focus point between the fingers.
				float scale = Math.max(Constants.MIN_ZOOM, Math.min(Constants.MAX_ZOOM, getScale() * detector.getScaleFactor()));
				float factor = scale / getScale();
				suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				// Centring after every step pulls the image back, so no empty border opens at the
				// focus.
				center();
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
				if (getScale() < 1f) {
					// The zoom and pan are dropped, back to the fitted view, before hideImage is
					// called.
					suppMatrix.reset();
					center();
					if (callback != null)
						callback.hideImage();
				}
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Dragging works only when zoomed in, but at the fitted size the scroll is still
				// consumed.
				if (getScale() > 1f) {
					// The distances are previous minus current position, so they are negated to
					// move the image with the finger.
					suppMatrix.postTranslate(-distanceX, -distanceY);
					center();
				}
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// The scale passed is suppMatrix's, which is 1 at the fitted size, not the total
				// scale on screen.
				if (callback != null)
					callback.tapTrigger(e.getX(), e.getY(), getScale());
				return true;
			}
		});
	}

	public void setCallback(PageTouchCallback callback) {
		this.callback = callback;
	}

	/**
	 * Shows the bitmap turned by rotation degrees and fitted to the view; reset also drops the
	 * current zoom and drag.
	 */
	public void setImageBitmapReset(Bitmap bitmap, int rotation, boolean reset) {
		this.bitmap = bitmap;
		this.rotation = rotation;
		super.setImageBitmap(bitmap);
		if (reset)
			suppMatrix.reset();
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// Skipping the gesture detector during a pinch keeps a two-finger move from also panning
		// or tapping.
		if (!scaleDetector.isInProgress())
			gestureDetector.onTouchEvent(event);
		// Always returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	private float getScale() {
		suppMatrix.getValues(values);
		// Reading only the X scale is enough, because suppMatrix only ever gets equal X and Y
		// scales plus translations.
		return values[Matrix.MSCALE_X];
	}

	private void fit() {
		baseMatrix.reset();
		// With no bitmap, or before layout while a size is 0, baseMatrix stays the identity.
		if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
			// Rotating around the bitmap's centre and then mapping its bounds gives the rotated
			// bounding box: a 400x200 bitmap at 90 degrees becomes 200 wide and 400 high.
			baseMatrix.setRotate(rotation, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
			RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
			baseMatrix.mapRect(rect);
			Matrix fitMatrix = new Matrix();
			// CENTER scales evenly so the whole box fits, then centres it. A 200x400 box in a
			// 600x600 view scales by min(3, 1.5) = 1.5 to 300x600 and is offset 150 on x.
			fitMatrix.setRectToRect(rect, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
			baseMatrix.postConcat(fitMatrix);
		}
		center();
	}

	/**
	 * Centres the image on each side where it is smaller than the view, and elsewhere leaves no
	 * empty border; then shows the result.
	 */
	private void center() {
		displayMatrix.set(baseMatrix);
		// Concatenating afterwards applies the user's zoom and pan after the fit, so they work in
		// view coordinates.
		displayMatrix.postConcat(suppMatrix);
		if (bitmap != null) {
			RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
			displayMatrix.mapRect(rect);
			float dx = shift(rect.left, rect.right, getWidth());
			float dy = shift(rect.top, rect.bottom, getHeight());
			// The correction goes into suppMatrix too, so the next gesture starts from the
			// corrected position.
			suppMatrix.postTranslate(dx, dy);
			displayMatrix.postTranslate(dx, dy);
		}
		setImageMatrix(displayMatrix);
	}

	private static float shift(float start, float end, int size) {
		// Example in a 600-wide view: an image spanning 100..300 is 200 wide, so it moves by
		// (600-200)/2-100 = 100 to span 200..400. One spanning 50..900 moves by -50 to close the
		// left gap, and one spanning -400..500 moves by 100 to close the right gap.
		if (end - start < size)
			return (size - (end - start)) / 2 - start;
		if (start > 0)
			return -start;
		if (end < size)
			return size - end;
		return 0;
	}
}
