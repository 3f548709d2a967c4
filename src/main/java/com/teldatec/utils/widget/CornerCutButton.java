/*
 * Button that paints its own background: a white shape with the top-right corner cut, a light grey
 * outer blur around it, and a faint black overlay while pressed and enabled, or a fainter one when
 * disabled. Every constructor calls init to make the paints; the path is built on the first onDraw
 * from the view size and reused afterwards, and each touch event requests a redraw so the pressed
 * overlay follows the touch.
 */
package com.teldatec.utils.widget;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.teldatec.utils.Screen;

public class CornerCutButton extends Button {

	Path path;
	Paint paint;
	Paint paintblur;
	Paint paintPressed;
	Paint paintDisabled;

	public CornerCutButton(Context context) {
		super(context);
		init();
	}

	private void init() {
		// BlurMaskFilter is not applied under hardware acceleration, so the view is moved to a
		// software layer from API 11 on.
		if (Build.VERSION.SDK_INT >= 11) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		BlurMaskFilter mask = new BlurMaskFilter(Screen.dpToPx(getContext(), 8) * Screen.getRatio(getContext()), BlurMaskFilter.Blur.OUTER);
		paintblur = new Paint();
		paintblur.setColor(Color.argb(255, 220, 220, 220));
		paintblur.setMaskFilter(mask);

		paintPressed = new Paint();
		paintPressed.setColor(Color.argb(25, 0, 0, 0));
		paintPressed.setStyle(Paint.Style.FILL);

		paintDisabled = new Paint();
		paintDisabled.setColor(Color.argb(15, 0, 0, 0));
		paintDisabled.setStyle(Paint.Style.FILL);

		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Log.d("HomeButton", "onDraw");
		if (path == null) {
			float ratio = Screen.getRatio(getContext());
			int margin = Screen.dpToPx(getContext(), 10);
			int rightWidth = Screen.dpToPx(getContext(), 25);

			path = new Path();
			// With ratio 1, margin 10 px, rightWidth 25 px and a 200 px wide view, the outline
			// runs (10,10), (175,10), (190,25), (190,h-10), (10,h-10), cutting the corner
			// diagonally.
			path.moveTo(margin * ratio, margin * ratio);
			path.lineTo(Math.max(getWidth() - rightWidth, 0 * ratio), margin * ratio);
			path.lineTo(getWidth() - margin * ratio, Math.min(rightWidth * ratio, getHeight()));
			path.lineTo(getWidth() - margin * ratio, getHeight() - margin * ratio);
			path.lineTo(margin * ratio, getHeight() - margin * ratio);
			path.close();
		}

		canvas.drawPath(path, paint);
		canvas.drawPath(path, paintblur);
		// Fill and blur are drawn first, so the overlay tints the shape instead of replacing it.
		if (isPressed() && isEnabled()) {
			Log.d("HomeButton", "IS PRESSED");
			canvas.drawPath(path, paintPressed);
		} else if (!isEnabled()) {
			Log.d("HomeButton", "IS Disabled");
			canvas.drawPath(path, paintDisabled);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean b = super.onTouchEvent(event);
		postInvalidate();
		return b;
	}

	public CornerCutButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CornerCutButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

}
