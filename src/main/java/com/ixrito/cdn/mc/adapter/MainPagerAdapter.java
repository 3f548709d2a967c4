/*
 * Decides the main pager's pages from the activity's current Solde and the UserSession singleton.
 * getCount and getItem each rebuild the list of page kinds, so the pages follow the data at the
 * time of the call. Every fragment handed out is remembered. getItemPosition keeps remembered
 * fragments in place and reports all others as gone, so clearing the set and notifying makes the
 * pager build each page again.
 */
package com.ixrito.cdn.mc.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.text.TextUtils;

import androidx.legacy.app.FragmentStatePagerAdapter;

import com.ixrito.cdn.mc.activity.MainActivity;
import com.ixrito.cdn.mc.data.Solde;
import com.ixrito.cdn.mc.data.UserSession;
import com.ixrito.cdn.mc.fragment.PageFragment;
import com.teldatec.cdn.activity.banquekolb.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The main pages, from the activity's balance and the user session: account balance, card running
 * total, advisers, cash machines.
 */
public class MainPagerAdapter extends FragmentStatePagerAdapter {

	private static final int PAGE_ACCOUNT = 0;
	private static final int PAGE_CARD = 1;
	private static final int PAGE_ADVISOR = 2;
	private static final int PAGE_PATRIMONY_ADVISOR = 3;
	private static final int PAGE_DISTS = 4;
	private static final int SHOWN_MOVEMENTS = 3;

	private final MainActivity activity;
	/** The page fragments made since the last clearPages. */
	private final Set<Object> pages = new HashSet<>();

	public MainPagerAdapter(FragmentManager fragmentManager, MainActivity activity) {
		super(fragmentManager);
		this.activity = activity;
	}

	/** Drops the page fragments: the pager makes them again from the current data. */
	public void clearPages() {
		pages.clear();
		notifyDataSetChanged();
	}

	/** Counts the pages again and makes them again from the current data. */
	public void refreshPages() {
		pages.clear();
		notifyDataSetChanged();
	}

	/**
	 * The order is fixed: account, then card, both only when there is a balance, then adviser,
	 * private banking adviser, and the cash machine page, which is added every time and comes
	 * last. For example, a balance with a card total and no advisers gives [0, 1, 4], three pages.
	 */
	private List<Integer> pageKinds() {
		List<Integer> kinds = new ArrayList<>();
		Solde solde = activity.solde;
		if (solde != null) {
			kinds.add(PAGE_ACCOUNT);
			if (solde.hasCarteEncours()) {
				kinds.add(PAGE_CARD);
			}
		}
		if (UserSession.getInstance().hasAdvisor()) {
			kinds.add(PAGE_ADVISOR);
		}
		if (UserSession.getInstance().hasPatrimonyAdvisor()) {
			kinds.add(PAGE_PATRIMONY_ADVISOR);
		}
		kinds.add(PAGE_DISTS);
		return kinds;
	}

	@Override
	public int getCount() {
		return pageKinds().size();
	}

	@Override
	public Fragment getItem(int position) {
		Solde solde = activity.solde;
		Fragment page;
		// The position is mapped through the kind list built now, so positions shift when a kind
		// comes or goes: if the card page disappears, position 1 becomes the adviser page.
		switch (pageKinds().get(position)) {
			case PAGE_ACCOUNT:
				// A balance in error shows the unavailable text and the reason in place of the
				// amount and movements.
				page = solde.hasError()
						? PageFragment.newInstance(activity.getString(R.string.watch_solde_compte),
								activity.getString(R.string.watch_solde_indisponible), solde.getRaison(), PageFragment.ACTION_NONE)
						: PageFragment.newInstance(activity.getString(R.string.watch_solde_compte), solde.getSoldeCompte(),
								movements(solde.getMouvementsCompte()), PageFragment.ACTION_NONE);
				break;
			case PAGE_CARD:
				page = PageFragment.newInstance(activity.getString(R.string.watch_solde_carte), solde.getSoldeCarte(),
						movements(solde.getMouvementsCarte()), PageFragment.ACTION_NONE);
				break;
			case PAGE_ADVISOR:
				page = PageFragment.newInstance(activity.getString(R.string.watch_advisor),
						UserSession.getInstance().getAdvisorName(), null, PageFragment.ACTION_CALL_ADVISOR);
				break;
			case PAGE_PATRIMONY_ADVISOR:
				page = PageFragment.newInstance(activity.getString(R.string.watch_advisor_patrimony),
						UserSession.getInstance().getPatrimonyAdvisorName(), null, PageFragment.ACTION_CALL_PATRIMONY_ADVISOR);
				break;
			default:
				page = PageFragment.newInstance(activity.getString(R.string.watch_dists), null,
						activity.getString(R.string.watch_dists_detail), PageFragment.ACTION_DISTS);
				break;
		}
		pages.add(page);
		return page;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the state pager drop that fragment and call getItem again for its
		// position.
		return pages.contains(object) ? POSITION_UNCHANGED : POSITION_NONE;
	}

	private static String movements(List<String> movements) {
		// Keeps at most the first three movements, one per line: five movements give the first
		// three, two give both, and an empty list gives an empty string.
		return TextUtils.join("\n", movements.subList(0, Math.min(SHOWN_MOVEMENTS, movements.size())));
	}
}
