/*
 * Stand-in for android.support.wearable.view.CircledImageView (the Wear support library is not served):
 * an ImageView; the image it shows is the circle. Called members only.
 */
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * No circle is painted, unlike the library's view.
 */
public class CircledImageView extends ImageView {

    public CircledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
