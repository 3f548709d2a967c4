/*
 * Callback that receives the image URL and comment of a clicked item.
 */
package com.teldatec.cdn.activity.adapter.listener;

public interface JustificatifsATraiterAdapterListener {
    void onClickJustificatif(String imgURL, String commentaire);
}
