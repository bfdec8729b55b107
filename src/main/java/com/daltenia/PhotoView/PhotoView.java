package com.daltenia.PhotoView;

import android.content.Context;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.example.daltenia.ViewImageActivity;

/**
 * An ImageView that zooms with two fingers (up to 5x) and, while zoomed, pans with one. Pinching
 * back to the original size restores the scale type it was shown with. A tap shows or hides the
 * viewer's bars, so a running slideshow can be paused.
 */
public class PhotoView extends ImageView {

	private static final float MAX_SCALE = 5f;

	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector tapDetector;
	private final Matrix matrix = new Matrix();
	private ScaleType baseScaleType;
	private float scale = 1f;
	private float lastX, lastY;

	public PhotoView(Context context) {
		super(context);
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		tapDetector = new GestureDetector(context, new TapListener());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		tapDetector.onTouchEvent(event);
		// While pinching or zoomed, the pager must not take the gesture as a page swipe.
		if (event.getPointerCount() > 1 || scale > 1f)
			getParent().requestDisallowInterceptTouchEvent(true);
		// Pans by the move since the previous event, only with one finger, while zoomed and not
		// mid-pinch.
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
				&& scale > 1f && !scaleDetector.isInProgress()) {
			matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
			setImageMatrix(matrix);
		}
		// When the first finger of a pinch lifts, the other one goes on panning from where it is.
		int index = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
		lastX = event.getX(index);
		lastY = event.getY(index);
		return true;
	}

	class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			if (getScaleType() != ScaleType.MATRIX) {
				// Start from the matrix the current scale type draws with, so the image does not jump.
				baseScaleType = getScaleType();
				matrix.set(getImageMatrix());
				setScaleType(ScaleType.MATRIX);
			}
			// Keeps scale within 1 to 5. At scale 4, a pinch factor of 2 becomes 1.25 (5 / 4). At
			// 1.2, a factor of 0.5 becomes about 0.83, giving 1.
			float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
			scale *= factor;
			// Near 1 it snaps back to the earlier scale type, so the next pinch starts again from
			// that type's matrix.
			if (scale <= 1.01f) {
				scale = 1f;
				setScaleType(baseScaleType);
				return true;
			}
			matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
			setImageMatrix(matrix);
			return true;
		}
	}

	class TapListener extends GestureDetector.SimpleOnGestureListener {
		/**
		 * The context must be a ViewImageActivity; in any other the cast throws.
		 */
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			((ViewImageActivity) getContext()).toggleFullView();
			return true;
		}
	}
}
