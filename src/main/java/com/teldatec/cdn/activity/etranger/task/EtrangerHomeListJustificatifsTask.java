/*
 * Builds the on-screen list of stored documents, grouped by category. doInBackground first resets
 * etContent's shared lists, then reads the serialized category list and, for each category that
 * has image names in myListImages, inflates a section with a title, a delete button and a grid.
 * Each grid is filled with Justificatif entries through an adapter. Sections are collected in an
 * off-screen layout, and onPostExecute attaches it, adds an info text, applies the font and
 * re-enables etContent's delete buttons. A caller can end the loop early with setStopBoucle(true)
 * and then check isStopBoucle().
 */
package com.teldatec.cdn.activity.etranger.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.adapter.EtrangerListJustificatifsAdapter;
import com.teldatec.cdn.activity.etranger.bean.Justificatif;
import com.teldatec.cdn.activity.etranger.content.EtrangerHomeDocumentsContent;
import com.teldatec.cdn.activity.frais.FonctionsNote;
import com.teldatec.cdn.activity.frais.ImportExportData;
import com.teldatec.cdn.activity.frais.bean.Categorie;
import com.teldatec.cdn.activity.frais.views.MyGridView;
import com.teldatec.cdn.activity.statiq.Utile;
import com.ixrito.composer.coreapi.views.utils.FontUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EtrangerHomeListJustificatifsTask extends AsyncTask<Void, Void, Void> {

	/**
	 * Maps a category's enum ordinal, written as a String such as "2", to the image names shown
	 * under that category.
	 */
	Map<String,List<String>> myListImages;
	LinearLayout layoutListJustif;
	EtrangerHomeDocumentsContent etContent;
	View view;
	RelativeLayout loaderLayout;
	LinearLayout layoutListJustifTmp;
	ScrollView scrolListCat;
	
	/**
	 * Becomes true once the loop has ended for any reason: a stop request, all categories done, or
	 * onPostExecute.
	 */
	boolean isStopBoucle;
	/**
	 * Stop request from setStopBoucle; it is checked before each category and before each image.
	 */
	boolean stopBoucle;

	public EtrangerHomeListJustificatifsTask(Map<String,List<String>> myListImages, LinearLayout layoutListJustif, RelativeLayout loaderLayout, ScrollView scrolListCat, final EtrangerHomeDocumentsContent etContent) {
		super();
		this.myListImages = myListImages;
		this.layoutListJustif = layoutListJustif;
		this.etContent = etContent;
		this.loaderLayout = loaderLayout;
		this.scrolListCat = scrolListCat;
		
		// Sections are added to this layout while the loop runs, and it only joins
		// layoutListJustif in onPostExecute.
		layoutListJustifTmp = new LinearLayout(etContent.getActivity());	
		layoutListJustifTmp.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		layoutListJustifTmp.setOrientation(LinearLayout.VERTICAL);

		stopBoucle = false;
		isStopBoucle = false;
	}

	/**
	 * Returns the bitmap of an entry already in etContent.listJustificatifs with the same image
	 * name, or null. doInBackground replaces that list with an empty one first, so only images
	 * added earlier in the same run are found; a name listed under two categories gets its
	 * thumbnail built once.
	 */
	private Bitmap bitmapJustificatif(String imageName){
		if(etContent.listJustificatifs == null || etContent.listJustificatifs.size() == 0)
			return null;

		for(Justificatif j: etContent.listJustificatifs){
			if(imageName.equals(j.getImageName()))
				return j.getBitmap();
		}
		return null;
	}

	public boolean isStopBoucle() {
		return isStopBoucle;
	}

	public void setStopBoucle(boolean stopBoucle) {
		this.stopBoucle = stopBoucle;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Fresh lists are filled in step, one button, adapter and grid per shown category, so
		// index k in each list refers to the same section.
		etContent.listBtnSuppressionCategories = new ArrayList<ImageButton>();
		etContent.listEtrangerListJustificatifsAdapter = new ArrayList<EtrangerListJustificatifsAdapter>();
		etContent.listMyGridView = new ArrayList<MyGridView>();
		etContent.listJustificatifs = new ArrayList<Justificatif>();

		// Categories come from the serialized store under the key "FILE_CATEGOERIS_ETRANGER", and
		// their order sets the section order.
		@SuppressWarnings("unchecked")
		List<Categorie> listCat = (List<Categorie>)new ImportExportData(etContent.getActivity()).importDataSerialisable("FILE_CATEGOERIS_ETRANGER");

		layoutListJustifTmp.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		for(Categorie cat: listCat) {
			if(stopBoucle){
				isStopBoucle = true;
				return null;
			}
			
			// Categories with no entry in myListImages get no section; the lookup key is the
			// ordinal as text, so ordinal 2 reads "2".
			if(myListImages.get(String.valueOf(cat.getOptions().ordinal())) == null)
				continue;
			
			View view = LayoutInflater.from(etContent.getActivity()).inflate(R.layout.view_etranger_listdocs, null);
			TextView txt = (TextView) view.findViewById(R.id.titreCategorie);
			ImageButton btnDeleteCat = (ImageButton) view.findViewById(R.id.imgBtnSupCategorie);
			MyGridView listView = (MyGridView) view.findViewById(R.id.listGridViewJustf);

			// Both the button and the grid are tagged with the category ordinal so etContent, as
			// the click listener, can tell which category was used.
			btnDeleteCat.setTag(cat.getOptions().ordinal());
			btnDeleteCat.setOnClickListener(etContent);

			EtrangerListJustificatifsAdapter adapter = new EtrangerListJustificatifsAdapter(etContent.getActivity(), R.id.listGridViewJustf, etContent);
			etContent.listEtrangerListJustificatifsAdapter.add(adapter);
			etContent.listBtnSuppressionCategories.add(btnDeleteCat);

			listView.setTag(cat.getOptions().ordinal());
			etContent.listMyGridView.add(listView);

			for(String imageName : myListImages.get(String.valueOf(cat.getOptions().ordinal()))){
				if(stopBoucle){
					isStopBoucle = true;
					return null;
				}
				
				Justificatif j = new Justificatif();
				j.setIdCategorie(cat.getOptions().ordinal());
				j.setCategorieTitle(cat.getTitre());
				j.setImageName(imageName);
				// A bitmap already built in this run is reused; otherwise FonctionsNote builds the
				// thumbnail from the image name.
				Bitmap bitmap = bitmapJustificatif(imageName);
				if(bitmap == null){
					bitmap = FonctionsNote.getAffMiniatureEtrangerByBitmap(imageName);
				}
				j.setBitmap(bitmap);
				adapter.add(j);
				etContent.listJustificatifs.add(j);
			}

			// The adapter is set only after every entry has been added for this category.
			listView.setAdapter(adapter);

			txt.setText(cat.getTitre());

			layoutListJustifTmp.addView(view);
		}
		
		// Set on normal completion as well, so isStopBoucle() also reports a finished run.
		isStopBoucle = true;
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		isStopBoucle = true; 
		
		// The loader is hidden and the list is shown only once every section exists.
		loaderLayout.setVisibility(View.GONE);
		scrolListCat.setVisibility(View.VISIBLE);
		
		// The sections go in first, so the info text added next sits below them.
		layoutListJustif.addView(layoutListJustifTmp);

		TextView txtInfos = new TextView(MainActivity.currentContext.getContext());
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		param.topMargin = Utile.dpToPxI(10);
		param.bottomMargin = Utile.dpToPxI(5);
		txtInfos.setLayoutParams(param);
		txtInfos.setBackgroundColor(MainActivity.currentContext.getResources().getColor(R.color.white));
		txtInfos.setTextColor(MainActivity.currentContext.getResources().getColor(R.color.black));
		txtInfos.setText("Le nombre de documents stockés dans votre espace\nsécurisé est limité à 30.");
		txtInfos.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		txtInfos.setGravity(Gravity.CENTER_HORIZONTAL);

		layoutListJustif.addView(txtInfos);
		
		// The font is applied after both the sections and the info text are in place, so every
		// TextView under layoutListJustif gets it.
		FontUtils.applyCustomFont(layoutListJustif,
				FontUtils.TYPEFACE.HelveticaNeuelMedEx(MainActivity.currentContext.getActivity()),
				FontUtils.TYPEFACE.HelveticaNeuelMedEx(MainActivity.currentContext.getActivity()));

		// The delete controls are usable again only after loading finishes.
		etContent.affichageBtnSupprimer();
		etContent.btnSupDoc.setEnabled(true);
		etContent.btnFinSupDoc.setEnabled(true);
	}
}
