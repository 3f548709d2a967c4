/*
 * A list row for a WearableListView that stacks a selected and an unselected CircledImageView and
 * shows only one of them. The row reacts to the list's center-proximity callbacks. Centering shows
 * the selected image enlarged to 1.2x and colors the label, and leaving the center shows the
 * unselected image at 1x. When the list asks for animation, the visible image animates over 150
 * ms. The hidden image is snapped to the opposite scale, so the next switch starts from where the
 * previous one ended.
 */
package com.ixrito.cdn.mc;

import android.content.Context;
import android.support.wearable.view.CircledImageView;
import android.support.wearable.view.WearableListView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldatec.cdn.activity.banquekolb.R;

public class WearableListItemLayout extends LinearLayout implements WearableListView.OnCenterProximityListener {

    /**
     * Looked up in onFinishInflate, and null until then, so the proximity callbacks must not run
     * before inflation completes.
     */
    private CircledImageView selectedImage;
    private CircledImageView unselectedImage;
    private TextView labelView;

    private final int unselectedColor;
    private final int selectedColor;

    public WearableListItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WearableListItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        unselectedColor = getResources().getColor(R.color.CdnListTxtColorUnsel);
        selectedColor = getResources().getColor(R.color.CdnListTxtColorSel);
        
        // Children can draw outside the row, so the 1.2x enlarged image isn't clipped at the row
        // edges.
        setClipChildren(false);
    }

    @Override
    public void onCenterPosition(boolean animate) {
        unselectedImage.setVisibility(View.INVISIBLE);
        selectedImage.setVisibility(View.VISIBLE);
        if (animate) {
            selectedImage.animate().setDuration(150).scaleX(1.2f).scaleY(1.2f).alpha(1);
        } else {
            selectedImage.setScaleX(1.2f);
            selectedImage.setScaleY(1.2f);
        }
        // The hidden unselected image is preset to 1.2x. When the row later leaves the center, its
        // animation shrinks it from 1.2 to 1 instead of starting at full size.
        unselectedImage.setScaleX(1.2f);
        unselectedImage.setScaleY(1.2f);
        labelView.setTextColor(selectedColor);
    }

    @Override
    public void onNonCenterPosition(boolean animate) {
        unselectedImage.setVisibility(View.VISIBLE);
        selectedImage.setVisibility(View.INVISIBLE);
        if (animate) {
            unselectedImage.animate().setDuration(150).scaleX(1f).scaleY(1f).alpha(1);
        } else {
            unselectedImage.setScaleX(1f);
            unselectedImage.setScaleY(1f);
        }
        // This mirrors the center case. The selected image is reset to 1x, so the next centering
        // animates it from 1 up to 1.2.
        selectedImage.setScaleX(1f);
        selectedImage.setScaleY(1f);
        labelView.setTextColor(unselectedColor);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        selectedImage = (CircledImageView) findViewById(R.id.imageSel);
        unselectedImage = (CircledImageView) findViewById(R.id.imageUnsel);
        labelView = (TextView) findViewById(R.id.text);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
    }
}
