/*
 * Shows a filterable list of countries that have an exchange rate, with each row showing a display
 * name, a currency code and a flag image. The adapter starts empty, and rows appear only after the
 * filter runs. performFiltering reads the countries from the BCE singleton and keeps the names
 * that start with the typed text. publishResults then replaces the adapter's contents with those
 * matches, and getView binds each Pays to a recycled or freshly inflated row.
 */
package com.teldatec.cdn.activity.etranger.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.etranger.bean.BCE;
import com.teldatec.cdn.activity.etranger.bean.Pays;
import com.teldatec.cdn.activity.statiq.Utile;
import com.teldatec.cdn.activity.utils.CDNUtile;

import java.io.IOException;
import java.util.ArrayList;

public class PaysAdapter extends ArrayAdapter<Pays> {

	static final int mTextViewResourceId = R.layout.pays_item;

	/**
	 * Searches the full change-capable list on every call rather than the rows already shown, so
	 * deleting characters widens the results again.
	 */
	Filter filter = new Filter() {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults filterResults = new FilterResults();
			ArrayList<Pays> tempList = new ArrayList<Pays>();

			// getPaysListChange builds a new list of countries that have isDispoChange set and a
			// matching Change in BCE.
			ArrayList<Pays> originalCountryList = (ArrayList<Pays>) BCE.getInstance().getCountry().getPaysListChange();

			// Query and names are lowercased and stripped of accents. The query is also tried with
			// spaces turned into hyphens and hyphens into spaces, so "etats unis" and "états-unis"
			// both match a name starting "etats-unis".
			String cstr1 = Utile.suppAccent(constraint.toString().toLowerCase());
			String cstr2 = cstr1.replace(" ", "-");
			String cstr3 = cstr1.replace("-", " ");

			for (Pays pays : originalCountryList) {

				String paysStr = Utile.suppAccent(pays.getNom().toLowerCase());
				if (paysStr.startsWith(cstr1) || paysStr.startsWith(cstr2) || paysStr.startsWith(cstr3)) {
					tempList.add(pays);
				}
			}

			filterResults.values = tempList;
			filterResults.count = tempList.size();

			return filterResults;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence contraint, FilterResults results) {
			// Clears every row, re-adds only the Pays entries from the published list, then
			// refreshes the view once.
			if (results != null && results.values != null && results.values instanceof ArrayList<?>) {
				clear();
				for (Object object : (ArrayList<Object>) results.values) {
					if (object instanceof Pays) {
						add((Pays) object);
					}
				}
				notifyDataSetChanged();
			}
		}
	};

	public PaysAdapter(Context context) {
		this(context, mTextViewResourceId);
	}

	public PaysAdapter(Context context, int textViewResourceId) {
		// No item list is passed, so the adapter stays empty until the filter publishes results.
		super(context, textViewResourceId);
	}

	@Override
	public Filter getFilter() {
		return this.filter;
	}

	/** {@inheritDoc} */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when one is given and inflates pays_item only otherwise.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(this.mTextViewResourceId, parent, false);
		}

		Pays pays = getItem(position);

		TextView paysNom = (TextView) convertView.findViewById(R.id.txtName);
		ImageView imgDrapeau = (ImageView) convertView.findViewById(R.id.imgDrapeau);
		TextView paysIsoMonnaie = (TextView) convertView.findViewById(R.id.txtIsoMonnaie);

		String paysStr = pays.getNom().toLowerCase();

		// Compares the lowercased name without removing accents, so only that exact spelling gets
		// the shortened label.
		if("etats-unis d'amerique".equals(paysStr)){
			paysNom.setText("Etats-Unis");
		}else{
			paysNom.setText(CDNUtile.capitalizeFirstLetter(paysStr));
		}
		paysIsoMonnaie.setText(pays.getCodeISOMonnaie());
		try {
			// The flag asset is keyed by the currency ISO code, as "flags/" + code + ".png". If it
			// cannot be opened, the exception is printed and no image is set.
			Drawable ds = Drawable.createFromStream(getContext().getAssets().open("flags/" + pays.getCodeISOMonnaie() + ".png"), null);
			imgDrapeau.setImageDrawable(ds);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return convertView;
	}
}
