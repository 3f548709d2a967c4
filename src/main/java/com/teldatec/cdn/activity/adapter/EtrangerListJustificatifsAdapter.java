/*
 * Shows supporting documents as square thumbnails with an optional delete cross. getView builds a
 * fresh thumbnail layout from each item's bitmap through FonctionsNote. It tags both the cross and
 * the thumbnail with the image name and category title, and routes their taps to onClick. onClick
 * passes that pair to the listener given at construction. isDeleteImage switches the cross on or
 * off for rows built afterwards.
 */
package com.teldatec.cdn.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;

import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.adapter.listener.JustificatifsATraiterAdapterListener;
import com.teldatec.cdn.activity.etranger.bean.Justificatif;
import com.teldatec.cdn.activity.frais.FonctionsNote;
import com.ixrito.composer.coreapi.views.utils.FontUtils;

public class EtrangerListJustificatifsAdapter extends ArrayAdapter<Justificatif> implements View.OnClickListener
{
	boolean isDeleteImage;
	private JustificatifsATraiterAdapterListener listener;
	int width;
	int height;
	
	public EtrangerListJustificatifsAdapter(Context context, int textViewResourceId, JustificatifsATraiterAdapterListener listener)
	{
		super(context, textViewResourceId);
		this.listener = listener;
		
		// 100 dp converted to pixels and used for both sides, so thumbnails are square.
		width = FonctionsNote.dpToPx(100);
		height = width;
	}
	
	public View getView(int position, View v, ViewGroup parent)
	{
		Justificatif j = getItem(position);
		
		String lienJustificatif = j.getImageName();
		String categorieTitle = j.getCategorieTitle();
		// A new layout is built on every call from the item's bitmap; the view passed in for reuse
		// is not used.
		View layout = FonctionsNote.getAffMiniatureEtranger(j.getBitmap(), width, height);
		
		ImageButton btnCroixDelete = (ImageButton) layout.findViewById(R.id.imgBtnSupImage);
		// INVISIBLE rather than GONE keeps the space of the cross, so the thumbnail layout stays
		// the same whether or not deletion is enabled.
		btnCroixDelete.setVisibility( (isDeleteImage)?View.VISIBLE:View.INVISIBLE );
		// The cross carries the plain tag and the two keyed tags that onClick checks.
		btnCroixDelete.setTag(lienJustificatif);
		btnCroixDelete.setTag(R.string.etranger_tag_lienImg, lienJustificatif);
		btnCroixDelete.setTag(R.string.etranger_tag_categorieTitle, categorieTitle);
		btnCroixDelete.setOnClickListener(this);
		
		layout.setTag(R.string.etranger_tag_lienImg, lienJustificatif);
		layout.setTag(R.string.etranger_tag_categorieTitle, categorieTitle);
		layout.setOnClickListener(this);
		
		// applique la bonne police
		FontUtils.applyCustomFont(layout, FontUtils.TYPEFACE.HelveticaNeuelMedEx(getContext()), FontUtils.TYPEFACE.HelveticaNeuelMedEx(getContext()));

		return layout;
	}
	
	public void isDeleteImage(boolean delete)
	{
		isDeleteImage = delete;
	}
	
	public void onClick(View v)
	{
		// Both keyed tags must be present; their values are passed as strings, so a tap on the
		// cross or on the thumbnail sends the same pair.
		if(v != null && v.getTag(R.string.etranger_tag_lienImg) != null && v.getTag(R.string.etranger_tag_categorieTitle) != null && listener != null)
			listener.onClickJustificatif(String.valueOf(v.getTag(R.string.etranger_tag_lienImg)), String.valueOf(v.getTag(R.string.etranger_tag_categorieTitle)));
	}
}
