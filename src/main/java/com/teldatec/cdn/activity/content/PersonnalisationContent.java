/*
 * Lets the user reorder home menu categories and show or hide them, starting from the list in
 * MenuHomeSettings, which is sorted before it is shown. The sort button turns an editing mode on
 * and off. While it is on, dragging in the DragSortListView is enabled, a bundled help web view is
 * shown and the back button is hidden. Leaving the mode, by the button or by stopEditing,
 * renumbers the list from 1 and saves it. Checking or unchecking a category in the adapter pushes
 * hidden items to the end, renumbers the list and saves it at once. myListCategories is shared
 * with the adapter and is changed by drop and checkCategorie.
 */
package com.teldatec.cdn.activity.content;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.adapter.PersonnalisationAdapter;
import com.teldatec.cdn.activity.bean.CategorieMenuHome;
import com.teldatec.cdn.activity.bean.MenuHomeSettings;
import com.teldatec.cdn.activity.content.core.AContent;
import com.teldatec.cdn.activity.demodragdroplistview.widget.DragSortListView;
import com.teldatec.cdn.activity.frais.ImportExportData;
import com.teldatec.cdn.activity.frais.ManagerDepense;
import com.ixrito.composer.coreapi.views.utils.FontUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PersonnalisationContent extends AContent implements DragSortListView.DropListener,
		PersonnalisationAdapter.PersonnalisationAdapterListener, View.OnClickListener {

	private DragSortListView listView;
	private PersonnalisationAdapter simpleAdapter;
	/**
	 * Working list shown by the adapter; checkCategorie replaces it with a new instance and passes
	 * that to the adapter through setList.
	 */
	private ArrayList<CategorieMenuHome> myListCategories;
	/**
	 * True while drag mode is on; onClick toggles it and stopEditing clears it.
	 */
	boolean isEditing = false;
	private ImageButton btn_tri;
	private TextView txtBtnTri;
	private WebView myWebView;
	private ImageButton btn_back;
	View mOriginalContentView;

	ImportExportData data;

	/**
	 * Builds a new MenuHomeSettings from the current list and saves it. The edited flag stays set:
	 * if the saved settings already report edited, a save with false still stores true.
	 */
	private void saveChangementListCategories(boolean hasHasBeenEdited) {
		// save possible changements
		MenuHomeSettings menuHomeSettingsPersistanceOld = MenuHomeSettings.loadCurrentSettings();
		MenuHomeSettings menuHomeSettings = new MenuHomeSettings();
		menuHomeSettings.setHasBeenEdited(hasHasBeenEdited
				|| menuHomeSettingsPersistanceOld.isHasBeenEdited());
		menuHomeSettings.setCurrentList(myListCategories);
		menuHomeSettings.save();
	}

	private void setEditing(boolean editing) {
		this.isEditing = editing;
		if (editing) {
			this.btn_back.setVisibility(View.INVISIBLE);
		} else {
			this.btn_back.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Must run after mOriginalContentView is inflated, because every view lookup goes through it.
	 */
	private void setupContent() {

		this.listView = (DragSortListView) mOriginalContentView.findViewById(R.id.simpleDragListview);
		this.btn_tri = (ImageButton) mOriginalContentView.findViewById(R.id.btn_tri);
		this.txtBtnTri = (TextView) mOriginalContentView.findViewById(R.id.textBtnTri);
		this.btn_back = (ImageButton) mOriginalContentView.findViewById(R.id.btn_back);
		this.myWebView = (WebView) mOriginalContentView.findViewById(R.id.myWebView);
		this.btn_tri.setOnClickListener(this);
		this.btn_back.setOnClickListener(this);
		data = new ImportExportData(getContext());

		MenuHomeSettings menuHomeSettings = MenuHomeSettings.loadCurrentSettings();
		if (menuHomeSettings != null) {
			this.myListCategories = menuHomeSettings.getCurrentList();
			// Sorted by CategorieMenuHome's natural ordering before the list goes to the adapter.
			Collections.sort(this.myListCategories);
			this.simpleAdapter = new PersonnalisationAdapter(this.myListCategories, getActivity(), this);
			this.listView.setAdapter(this.simpleAdapter);
			this.listView.setDropListener(this);
		}

		/* Chargement webview */
		this.myWebView.setVisibility(View.GONE);
		// The help page is loaded once here but stays hidden until editing mode is entered.
		this.myWebView.loadUrl("file:///android_asset/personnalisationListRubriques.html");
		myWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		myWebView.setVerticalScrollBarEnabled(false);
		/* Fin chargement webview */
		this.listView.setDragEnabled(false);
	}

	/**
	 * Adapter callback for a category's checkbox. An unchecked item is first moved to the end. Two
	 * passes then give consecutive orders to visible items first and hidden ones after. Example:
	 * A, B and C are all visible and B at position 1 is unchecked, giving A, C, B with A=1, C=2,
	 * B=3. The result is saved at once with the edited flag set.
	 */
	@Override
	public void checkCategorie(boolean check, CategorieMenuHome categorieMenuHome, int position) {

		categorieMenuHome.setVisible(check);

		if (!check) {
			// ajout en fin de liste
			this.myListCategories.remove(position);
			this.myListCategories.add(categorieMenuHome);
		}
		List<CategorieMenuHome> list = new ArrayList<CategorieMenuHome>();
		// tous les entity visible en premier => visible => order du 1 à x
		// puis les entity non visibles => order à la fin
		int order = 1;
		for (CategorieMenuHome categorie : this.myListCategories) {
			if (categorie.isVisible()) {
				categorie.setOrder(order);
				list.add(categorie);
				order++;
			}
		}
		for (CategorieMenuHome categorie : this.myListCategories) {
			if (!categorie.isVisible()) {
				categorie.setOrder(order);
				list.add(categorie);
				order++;
			}
		}

		// A new list instance is built and passed to the adapter with setList, so the field and
		// the adapter share the same list again.
		this.myListCategories = new ArrayList<CategorieMenuHome>();
		this.myListCategories.addAll(list);

		Collections.sort(this.myListCategories);

		this.simpleAdapter.setList(this.myListCategories);

		this.simpleAdapter.notifyDataSetChanged();

		saveChangementListCategories(true);

	}

	/**
	 * Drag-and-drop callback. Hidden items sit at the tail of the list, so a target past the last
	 * visible index is clamped to it. Example: 3 of 5 items are visible and an item is dropped
	 * from 0 to 4; the last visible index is 2, which is less than 4, so the item is reinserted at
	 * index 2. Orders are not updated here; they are renumbered when editing ends.
	 */
	@Override
	public void drop(int from, int to) {
		CategorieMenuHome cat = this.myListCategories.get(from);
		int nombreEntityVisible = 0;
		for (CategorieMenuHome categorie : this.myListCategories) {
			if (categorie.isVisible()) {
				nombreEntityVisible++;
			}
		}
		// Turns the visible count into the index of the last visible slot.
		nombreEntityVisible--;
		if (nombreEntityVisible < to) {
			this.simpleAdapter.notifyDataSetChanged();
			this.myListCategories.remove(from);
			this.myListCategories.add(nombreEntityVisible, cat);
			return;
		}

		this.myListCategories.remove(from);
		this.myListCategories.add(to, cat);

		this.simpleAdapter.notifyDataSetChanged();

	}

	public boolean isEditing() {
		return isEditing;
	}

	/**
	 * The sort button toggles editing. On entry the icon is replaced by a red circular background
	 * with a text label, and dragging is enabled. On exit the icon returns and the list is
	 * renumbered from 1 in its current order. It is then saved, with the edited flag set only if
	 * some order changed.
	 */
	@Override
	public void onClick(View v) {
		if (v == this.btn_tri) {
			setEditing(!this.isEditing);
			if (this.isEditing) {

				this.txtBtnTri.setVisibility(View.VISIBLE);
				this.btn_tri.setImageResource(android.R.color.transparent);
				this.btn_tri.setBackgroundResource(R.drawable.selector_circular_red_button);
				this.listView.setDragEnabled(true);

			} else {
				this.txtBtnTri.setVisibility(View.GONE);
				this.btn_tri.setBackgroundResource(android.R.color.transparent);
				this.btn_tri.setImageResource(R.drawable.btn_params);
				this.listView.setDragEnabled(false);
			}
			this.myWebView.setVisibility(this.isEditing ? View.VISIBLE : View.GONE);
			// drapDrop passes the mode to the adapter before the rows are redrawn.
			this.simpleAdapter.drapDrop(this.isEditing);
			this.simpleAdapter.notifyDataSetChanged();
			if (!this.isEditing) {
				// save
				int order = 1;
				boolean orderHasChanged = false;
				for (CategorieMenuHome categorie : this.myListCategories) {
					if (categorie.getOrder() != order) {
						categorie.setOrder(order);
						orderHasChanged = true;
					}
					order++;
				}
				saveChangementListCategories(orderHasChanged);
			}
		} else if (v == this.btn_back) {
			closeContent();
		}

	}

	/**
	 * Inflates the layout, wires the views through setupContent, then applies the custom font to
	 * the whole view tree.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.mOriginalContentView = inflate(inflater, container, R.layout.content_personnalisation);
		this.managerDepense = ManagerDepense.getInstance();
		setupContent();
		hideKeyBoard();
		FontUtils.applyCustomFont(mOriginalContentView, FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()),
				FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()));
		return mOriginalContentView;
	}

	/**
	 * Ends editing from outside the click handler, with the same renumber-and-save step as
	 * onClick; it does nothing when not editing.
	 */
	public void stopEditing() {
		if (isEditing) {
			boolean orderHasChanged = false;
			setEditing(false);
			this.listView.setDragEnabled(false);
			this.btn_tri.setImageResource(R.drawable.btn_params);
			this.myWebView.setVisibility(View.GONE);
			this.simpleAdapter.drapDrop(false);
			this.simpleAdapter.notifyDataSetChanged();
			// save
			int order = 1;
			for (CategorieMenuHome categorie : this.myListCategories) {
				if (categorie.getOrder() != order) {
					categorie.setOrder(order);
					orderHasChanged = true;
				}
				order++;
			}
			saveChangementListCategories(orderHasChanged);
		}
	}

}
