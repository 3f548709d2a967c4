/*
 * Draws a filled green shape with a cut top-right corner and a stepped bottom edge, ringed by a
 * light grey outer blur. The path is built from the bounds on the first draw and dropped in
 * onBoundsChange so the next draw rebuilds it; both paints are created once and reused.
 */
package com.teldatec.utils.drawable;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class CornerCutDrawable extends Drawable {

	Path path;
	Paint paint;
	Paint paintblur;
	@Override
	public void draw(Canvas canvas) {
		if(path == null){
			// maxWidth holds the bounds height and maxHeight the width. With 200x100 bounds,
			// rightWidth is 20, bottomOffsetWidth 10 and bottomCutHeight 8, giving points (20,20),
			// (180,20), (180,20), (180,70), (104,70), (96,80), (20,80): the bottom steps down 10
			// px mid-way and the corner cut has zero length.
			int maxWidth = getBounds().height();
			int maxHeight = getBounds().width();
			int rightWidth = (int)(Math.min(maxWidth, maxHeight)*0.2f);
			
			int bottomOffsetWidth = (int)(maxWidth*0.1);
			int bottomCutHeight = (int)(bottomOffsetWidth*0.8);
			path = new Path();
			path.moveTo(20, 20);
			path.lineTo(maxHeight-rightWidth, 20);
			path.lineTo(maxHeight-20, rightWidth);
			path.lineTo(maxHeight-20, maxWidth-20-bottomOffsetWidth);
			path.lineTo((maxHeight-bottomCutHeight-40)/2 + bottomCutHeight + 20, maxWidth-20-bottomOffsetWidth);
			path.lineTo((maxHeight-bottomCutHeight-40)/2 + 20, maxWidth-20);
			path.lineTo(20, maxWidth-20);
			path.close();
		}
		
		if(paint == null){
			paint = new Paint();
			paint.setColor(Color.GREEN);
			paint.setStyle(Paint.Style.FILL);
		}
		if(paintblur == null){
			BlurMaskFilter mask = new BlurMaskFilter(15, BlurMaskFilter.Blur.OUTER);
			paintblur = new Paint();
			paintblur.setColor(Color.argb(255, 220, 220, 220));
			paintblur.setMaskFilter(mask);
		}
		canvas.drawPath(path, paint);
		canvas.drawPath(path, paintblur);
		
	}
	@Override
	protected void onBoundsChange(Rect bounds) {
		path = null;
		super.onBoundsChange(bounds);
	}
	@Override
	public int getOpacity() {
		return 255;
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

}
