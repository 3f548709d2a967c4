/*
 * A list row for a WearableListView that restyles itself when the list reports it entering or
 * leaving the center slot. The centered row gets the selected text color on the name, the logo
 * blue on the distance, a selected chevron, a marquee name and a fully opaque type icon. Any other
 * row gets the unselected color, end truncation, the unselected chevron and a dimmed icon. The
 * child views are looked up in onFinishInflate, so the proximity callbacks depend on inflation
 * having finished first.
 */
package com.ixrito.cdn.mc;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldatec.cdn.activity.banquekolb.R;
import com.ixrito.cdn.mc.widget.AlwaysFocusedTextView;

public class WearableDistListItemLayout extends LinearLayout implements WearableListView.OnCenterProximityListener {

    private TextView distanceView;
    private AlwaysFocusedTextView nameView;
    private ImageView arrowView;
    private ImageView dabTypeView;

    /**
     * Resolved once in the constructor, so the proximity callbacks only swap stored values while
     * scrolling.
     */
    private final int unselectedColor;
    private final int selectedColor;
    private final int logoBlueColor;

    public WearableDistListItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

	    unselectedColor = getResources().getColor(R.color.CdnListTxtColorUnsel);
	    selectedColor = getResources().getColor(R.color.CdnListTxtColorSel);
	    logoBlueColor = getResources().getColor(R.color.CdnLogoBlue);

	    // Lets children draw beyond the row's bounds instead of being cut at its edges.
	    setClipChildren(false);
    }

    public WearableDistListItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void onCenterPosition(boolean b) {
	    nameView.setTextColor(selectedColor);
	    nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
	    arrowView.setImageResource(R.drawable.chevron_selected);
	    distanceView.setTextColor(logoBlueColor);
	    // Alpha is on a 0–255 scale: 255 here is fully opaque, and 204 in the off-center case is
	    // 80% opacity. This requires dab_type to have a drawable set, because getDrawable()
	    // returns null otherwise.
	    dabTypeView.getDrawable().setAlpha(255);
    }

    @Override
    public void onNonCenterPosition(boolean b) {
	    nameView.setTextColor(unselectedColor);
	    nameView.setEllipsize(TextUtils.TruncateAt.END);
	    arrowView.setImageResource(R.drawable.chevron_unselected);
	    distanceView.setTextColor(unselectedColor);
	    dabTypeView.getDrawable().setAlpha(204);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

	    // Children exist only after inflation, so they are found here, not in the constructor. The
	    // casts require the layout's ids to point at these exact view types.
	    nameView = (AlwaysFocusedTextView) findViewById(R.id.name);
        distanceView = (TextView) findViewById(R.id.distance);
        dabTypeView = (ImageView) findViewById(R.id.dab_type);
	    arrowView = (ImageView) findViewById(R.id.arrow);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
    }
}
