/*
 * Builds the statistics again on every onResume, after onCreateView has found the menu and list
 * views. initContent groups the expenses from ManagerDepense by category title, adds up their
 * totals, orders the groups by the reverse of CatStat.comparator and shows one formatted line per
 * group through a plain ArrayAdapter.
 */
package com.teldatec.cdn.activity.frais.content;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.content.core.AContent;
import com.teldatec.cdn.activity.frais.ManagerDepense;
import com.teldatec.cdn.activity.frais.bean.CatStat;
import com.teldatec.cdn.activity.frais.bean.Depense;
import com.teldatec.cdn.activity.frais.views.FraisHomeMenuView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Statistics tab of the expenses home: the total of the expenses of each category, largest first.
 */
public class FraisHomeStatsContent extends AContent {

	View 				mOriginalContentView;
	FraisHomeMenuView 	layoutMenu;
	ListView			listStats;

	private void initContent() {
		layoutMenu.initView(FraisHomeMenuView.currentContent.STATS);

		Map<String, CatStat> stats = new LinkedHashMap<String, CatStat>();
		List<Depense> depenses = ManagerDepense.getInstance().getListDepense();
		// A null list from the manager is treated as empty, which leaves the list blank.
		for (Depense depense : depenses != null ? depenses : new ArrayList<Depense>()) {
			// Expenses without a category are added together under the empty title.
			String titre = depense.getCategorie() != null ? depense.getCategorie().getTitre() : "";
			CatStat stat = stats.get(titre);
			if (stat == null) {
				stat = new CatStat();
				stat.titre = titre;
				stats.put(titre, stat);
			}
			stat.amount += depense.getTotal();
		}
		List<CatStat> list = new ArrayList<CatStat>(stats.values());
		// The sort is stable, so groups the comparator ranks equal keep the order in which their
		// category first appeared in the LinkedHashMap.
		Collections.sort(list, Collections.reverseOrder(CatStat.comparator));

		List<String> lines = new ArrayList<String>();
		for (CatStat stat : list) {
			// Locale.FRANCE puts a comma before the decimals: totals of 10.0 and 2.5 under "Repas"
			// give "Repas : 12,50 €".
			lines.add(String.format(Locale.FRANCE, "%s : %.2f €", stat.titre, stat.amount));
		}
		listStats.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, lines));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mOriginalContentView = inflate(inflater, container, R.layout.content_frais_home_stats);
		layoutMenu = (FraisHomeMenuView) mOriginalContentView.findViewById(R.id.layoutMenu);
		listStats = (ListView) mOriginalContentView.findViewById(R.id.listStats);
		hideKeyBoard();
		return mOriginalContentView;
	}

	@Override
	public void onResume() {
		// Runs on every resume, so expenses changed while the tab was hidden show up when it
		// returns.
		initContent();
		super.onResume();
	}
}
