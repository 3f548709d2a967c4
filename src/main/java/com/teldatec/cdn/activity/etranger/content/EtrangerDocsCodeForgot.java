/*
 * Shows the etranger_docs_code_forgot layout inside the holder from EtrangerMainContent with the
 * HelveticaNeuelMedEx typeface; initContent and setupContent have empty bodies, so the screen sets
 * no listeners or data of its own.
 */
package com.teldatec.cdn.activity.etranger.content;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldatec.cdn.activity.R;
import com.ixrito.composer.coreapi.views.utils.FontUtils;

public class EtrangerDocsCodeForgot extends EtrangerMainContent {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        inflater.inflate(R.layout.etranger_docs_code_forgot, mSpecificContentHolder, true);
        setupContent();

        FontUtils.applyCustomFont(mViewMainContentEtranger, FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()), FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()));
        return mViewMainContentEtranger;
    }

    private void initContent() {

    }

    private void setupContent() {

    }

    @Override
    public void onResume() {
        initContent();
        super.onResume();
    }
}
