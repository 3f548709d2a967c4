/*
 * Keeps scale and translation together in one Matrix, which is set as the image matrix after every
 * change. onTouchEvent hands each event to the ScaleGestureDetector, whose onScale multiplies the
 * matrix around the pinch focus and tracks the total zoom in scale. One-finger moves translate the
 * same matrix, but only once the image is zoomed past 1x. setImageBitmap(Bitmap, boolean) swaps
 * the picture and can recycle the previous bitmap.
 */
package com.teldatec.cdn.activity.frais.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view of a receipt that the user zooms with two fingers (1x to 4x) and pans with one.
 */
public class TouchImageView extends AppCompatImageView {

	private static final float MAX_SCALE = 4f;

	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	/**
	 * Product of every factor applied so far, held between 1 and MAX_SCALE by onScale.
	 */
	private float scale = 1f;
	private float lastX, lastY;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without the MATRIX scale type, setImageMatrix would not affect drawing.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamps the step so that scale stays between 1 and 4. At scale 3, a raw factor of
				// 2 becomes min(2, 4/3) = 1.33, which ends at 4. At scale 1.5, a raw factor of 0.5
				// becomes max(0.67, 0.5) = 0.67, which ends at 1.
				float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
				scale *= factor;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	/**
	 * @param recycle true to free the bitmap shown before this one
	 */
	public void setImageBitmap(Bitmap bm, boolean recycle) {
		// Read before super replaces the drawable, otherwise the old bitmap could no longer be
		// reached.
		Drawable previous = getDrawable();
		super.setImageBitmap(bm);
		if (recycle && previous instanceof BitmapDrawable) {
			Bitmap old = ((BitmapDrawable) previous).getBitmap();
			// Skipping the bitmap now shown keeps it from being recycled when the same one is set
			// again.
			if (old != null && old != bm) {
				old.recycle();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Fed first so that isInProgress below already reflects this event.
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Panning is ignored during a pinch and at 1x, so the image cannot be dragged off
				// while unzoomed.
				if (!scaleDetector.isInProgress() && scale > 1f) {
					matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
					setImageMatrix(matrix);
				}
				// Updated even when no pan happened, so the first move after a pinch does not jump
				// by the distance covered in the meantime.
				lastX = event.getX();
				lastY = event.getY();
				break;
			default:
				break;
		}
		// Consuming every event keeps the gesture stream coming to this view.
		return true;
	}
}
