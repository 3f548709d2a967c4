/*
 * Binds one section title to the gray header label, and hides the label when the title is null or
 * empty so that section shows no visible header.
 */
package com.ixrito.pluginoob.viewholders;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixrito.pluginoob.R;

import app.ui.adapter.BaseHolder;

public class ListHeaderViewHolder extends BaseHolder<String> {

    @Override
    public void setContent(final Resources resources, final int position, final String content) {

        TextView label = (TextView) findViewById(R.id.grayHeader);

        if (!TextUtils.isEmpty(content)) {
            label.setVisibility(View.VISIBLE);
            label.setText(content);
            label.setTextSize(15);
            label.setContentDescription(content);

        } else {
            label.setVisibility(View.GONE);
        }
    }
}
