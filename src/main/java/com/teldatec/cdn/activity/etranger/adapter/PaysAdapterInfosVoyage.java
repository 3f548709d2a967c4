/*
 * Shows a filterable, sorted list of countries that have embassies, with each row showing only the
 * country name in a custom font. As in the change-rate adapter, rows come only from the filter.
 * performFiltering takes the embassy-capable countries from the BCE singleton, sorts them and
 * keeps the names that start with the typed text. publishResults then swaps those matches into the
 * adapter.
 */
package com.teldatec.cdn.activity.etranger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.etranger.bean.BCE;
import com.teldatec.cdn.activity.etranger.bean.Pays;
import com.teldatec.cdn.activity.statiq.Utile;
import com.teldatec.cdn.activity.utils.CDNUtile;
import com.ixrito.composer.coreapi.views.utils.FontUtils;

import java.util.ArrayList;
import java.util.Collections;

public class PaysAdapterInfosVoyage extends ArrayAdapter<Pays> {

	/* Initialised by the constructor */
	Context context;
	static final int mTextViewResourceId = R.layout.pays_infos_voyage_item;

	/**
	 * Filters from the full embassy list each time, not from the rows currently displayed, so a
	 * shorter query brings earlier matches back.
	 */
	Filter filter = new Filter() {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults filterResults = new FilterResults();
			ArrayList<Pays> tempList = new ArrayList<Pays>();

			// getPaysListAmbassades returns a new list holding only the countries that have
			// isDispoAmbassade set and a non-empty embassy list.
			ArrayList<Pays> originalCountryList = (ArrayList<Pays>) BCE.getInstance().getCountry().getPaysListAmbassades();

			// Sorting this fresh copy orders the results by the natural ordering of Pays without
			// reordering the stored country list.
			Collections.sort(originalCountryList); // sort the list in ascending order

			// Uses an accent-free, lowercase prefix match in which the two extra query variants
			// make spaces and hyphens interchangeable.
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
			// Replaces all rows with the published matches, skips any entry that is not a Pays,
			// and refreshes the list once.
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

	public PaysAdapterInfosVoyage(Context context) {
		this(context, mTextViewResourceId);
		this.context = context;
	}

	public PaysAdapterInfosVoyage(Context context, int textViewResourceId) {
		// Passes no items, so the list stays empty until a filter result is published.
		super(context, textViewResourceId);
		this.context = context;
	}

	@Override
	public Filter getFilter() {
		return this.filter;
	}

	/** {@inheritDoc} */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(this.mTextViewResourceId, parent, false);
		}

		Pays pays = getItem(position);

		TextView paysNom = (TextView) convertView.findViewById(R.id.txtName);
		String paysStr = pays.getNom().toLowerCase();
		paysNom.setText(CDNUtile.capitalizeFirstLetter(paysStr));
		// Turning off all-caps and clearing the transformation method keeps the capitalized name
		// exactly as set, instead of an uppercase form imposed by the layout.
		paysNom.setAllCaps(false);
		paysNom.setTransformationMethod(null);

		// Applies the same typeface, passed for both arguments, to the row view on every bind,
		// including recycled rows.
		FontUtils.applyCustomFont(convertView,
				FontUtils.TYPEFACE.HelveticaNeuelMedEx(getContext()),
				FontUtils.TYPEFACE.HelveticaNeuelMedEx(getContext()));

		return convertView;
	}

}
