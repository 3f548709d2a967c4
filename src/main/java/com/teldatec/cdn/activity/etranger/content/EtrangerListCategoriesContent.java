/*
 * Shows the foreign-travel expense categories in a grid inside the shared frame, and opens another
 * page when a category's note button is tapped. The category list is read from serialized local
 * storage on every onResume. A fresh adapter is built each time, so rows never pile up across
 * resumes. This page is one of those for which EtrangerMainContent hides the top menu.
 */
package com.teldatec.cdn.activity.etranger.content;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.adapter.EtrangerCategoriesListAdapter;
import com.teldatec.cdn.activity.adapter.listener.FraisCategoriesListAdapterListener;
import com.teldatec.cdn.activity.frais.ImportExportData;
import com.teldatec.cdn.activity.frais.bean.Categorie;
import com.teldatec.cdn.activity.frais.bean.Depense;
import com.teldatec.cdn.activity.frais.content.FraisCameraContent;
import com.teldatec.cdn.activity.frais.views.MyGridView;

import java.util.List;

public class EtrangerListCategoriesContent extends EtrangerMainContent implements
	FraisCategoriesListAdapterListener {

	EtrangerCategoriesListAdapter adapter;
	ImageButton btnRetour;
	MyGridView listGridViewNotes;

	private void initContent() {

		// A new adapter replaces the old one on every resume instead of the old one being cleared
		// and refilled.
		adapter = new EtrangerCategoriesListAdapter(getActivity(),R.id.listGridViewNotes);
		adapter.setListener(this);
		ImportExportData ied = new ImportExportData(getActivity());
		@SuppressWarnings("unchecked")
		List<Categorie> listCategories = (List<Categorie>) ied.importDataSerialisable("FILE_CATEGOERIS_ETRANGER");
		// A null result leaves the adapter empty, so the grid shows no categories.
		if (listCategories != null) {
			for( Categorie cat : listCategories ){
				adapter.add( cat );
			}
		}
		// The adapter is attached only after it is filled, and the grid view must already have
		// been bound by setupContent.
		listGridViewNotes.setAdapter(adapter);
	}

	private void setupContent() {
		btnRetour = (ImageButton) mViewMainContentEtranger
			.findViewById(R.id.btnRetour);
		btnRetour.setOnClickListener(this);

		listGridViewNotes = (MyGridView) mViewMainContentEtranger
			.findViewById(R.id.listGridViewNotes);
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		if (v == btnRetour)
			closeContent();
		 super.onClick(v);
	}

	/*
	 * (non-Javadoc)
	 * @see com.teldatec.cdn.activity.adapter.listener.FraisCategoriesListAdapterListener#onClickBtNote(com.teldatec.cdn.activity.frais.bean.Categorie)
	 */
	@Override
	public void onClickBtNote(Categorie cat) {
		// Both ints are enum ordinals, so they depend on declaration order: reordering REDIRECT or
		// the category options enum changes what the receiving page gets. A new empty Depense is
		// sent along with the category.
		Bundle arguments = new Bundle();
		arguments.putInt("redirect", FraisCameraContent.REDIRECT.ETRANGER.ordinal());
		arguments.putInt( "idCatEtranger", cat.getOptions().ordinal() );
		arguments.putSerializable("depense", new Depense() );
		goToPage(302, arguments);
	}

	/*
	 * (non-Javadoc)
	 * @see com.teldatec.cdn.activity.adapter.listener.FraisCategoriesListAdapterListener#onClickBtDeleteNote(com.teldatec.cdn.activity.frais.bean.Categorie)
	 */
	@Override
	public void onClickBtDeleteNote(Categorie cat) {
		
	}

	/*
	 * (non-Javadoc)
	 * @see com.teldatec.cdn.activity.content.core.AContent#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		// The superclass builds the frame and sets mSpecificContentHolder; this page's layout is
		// then attached to that holder.
		super.onCreateView(inflater, container, savedInstanceState);

		inflater.inflate(R.layout.etranger_list_categories_content,
			mSpecificContentHolder, true);

		setupContent();
		return mViewMainContentEtranger;
	}

	/*
	 * (non-Javadoc)
	 * @see com.teldatec.cdn.activity.etranger.content.EtrangerMainContent#onResume()
	 */
	@Override
	public void onResume() {
		// Runs before the base resume, which hides the keyboard afterwards.
		initContent();
		super.onResume();
	}

}
