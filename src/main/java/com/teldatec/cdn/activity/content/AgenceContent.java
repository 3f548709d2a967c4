/*
 * Shows points of interest on a map with two tabs that switch the map's filter mask, a list of
 * results that opens and closes, an address search field and a compass. onCreateView inflates the
 * layout, reads the mask from the arguments and binds the views. Only when Play services reports
 * success does it add the map fragment and apply the mask stored in the current history entry.
 * Callbacks from the map view and the list adapter (updatePOI, openInfo, clickOnPOI) fill the list
 * or lead to showInfo, which opens a detail page. The typed address is kept in the bundle of
 * history entry 0 so onResume can restore it, and the view listeners are detached in onPause and
 * reattached in onResume.
 */
package com.teldatec.cdn.activity.content;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.GoogleApiAvailability;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.bean.BottinPOI;
import com.teldatec.cdn.activity.component.map.AgenceMapView;
import com.teldatec.cdn.activity.component.map.CompassView;
import com.teldatec.cdn.activity.component.map.ListPOIAdaptater;
import com.teldatec.cdn.activity.content.core.AContent;
import com.teldatec.cdn.activity.content.core.HistoryElement;
import com.teldatec.cdn.activity.statiq.Utile;
import com.ixrito.composer.coreapi.views.utils.FontUtils;
import com.ixrito.pluginocitofeatures.TeldatecFeaturesPlugin;

import java.util.ArrayList;

/**
 * The same instance is registered as listener on several views, so each handler tells the source
 * apart by comparing the view reference.
 */
public class AgenceContent extends AContent implements View.OnClickListener, AgenceMapView.Listener, ListPOIAdaptater.Listener, View.OnFocusChangeListener, View.OnKeyListener, TextView.OnEditorActionListener {

	/**
	 * Key under which the search text is written into the history bundle by saveInputAddress and
	 * read back in onResume.
	 */
	public static final String EXTRA_INPUT_ADDRESS = "EXTRA_INPUT_ADDRESS";

	/**
	 * Read from the fragment arguments in initExtra and forwarded to the map fragment's arguments
	 * in initMap.
	 */
	public static final String EXTRA_MASK     = "extra_mask";
	/**
	 * Key of the bundle handed to the detail page in showInfo, next to EXTRA_POI.
	 */
	public static final String EXTRA_LOCATION = "extra_location";
	public static final String EXTRA_POI      = "extra_poi";

	protected ImageView 		bt_geoloc;
	protected Button		    bt_list, bt_dab, bt_agence;
	protected Context 		    context;
	protected EditText          input_address;
	protected LinearLayout     locker, containerMap;
	protected ListView 			list_poi;
	protected AgenceMapView     map;
	ListPOIAdaptater adapter;
	protected CompassView       compass;
	/**
	 * Starts from the arguments and may be replaced by the history bundle's "CAMERA_TYPE_AFF"
	 * value; stays null when neither provides it.
	 */
	protected String            mask;

	/**
	 * Calling equals on the literal makes a null configuration value yield false; the result picks
	 * which mask setStateAgence sends to the map.
	 */
	private boolean isPripro(){

		return "PRO_PRI".equals(TeldatecFeaturesPlugin.getConfiguration("environment"));

	}

	// Interface
	public interface Listener extends AContent.Listener {}

	/**
	 * A mask in the history bundle overrides the one from the arguments. For example "_____1_"
	 * selects the DAB tab, while "1______", "______1", any other string or null select the agency
	 * tab. It is called right after initMap, so the map exists and receives setMask.
	 */
	private void updateAgencyState(){

		// read bundle to init current state
		if(MainActivity.currentContext.getHistoryByOrder(0).getBundle() != null && MainActivity.currentContext.getHistoryByOrder(0).getBundle().get("CAMERA_TYPE_AFF") != null)
			mask = MainActivity.currentContext.getHistoryByOrder(0).getBundle().getString("CAMERA_TYPE_AFF");

		// update the UI and the Map
		if(mask != null)
			if("1______".equals(mask) || "______1".equals(mask))
				setStateAgence();
			else if("_____1_".equals(mask))
				setStateDAB();
			else setStateAgence();
		else setStateAgence();

	}

	@Override
	public void clickOnPOI(BottinPOI poi) { showInfo(poi); }

	/**
	 * Removes the listeners that enableInterac sets; the editor action listener attached in
	 * setupView stays in place.
	 */
	protected void disableInterac() {
		bt_geoloc.setOnClickListener(null);
		bt_list.setOnClickListener(null);
		bt_agence.setOnClickListener(null);
		bt_dab.setOnClickListener(null);
		input_address.setOnKeyListener(null);
		input_address.setOnFocusChangeListener(null);
		locker.setOnClickListener(null);
	}

	/**
	 * Setters replace any previous listener, so calling this from both initView and onResume does
	 * not register twice.
	 */
	protected void enableInterac() {
		bt_geoloc.setOnClickListener(this);
		bt_list.setOnClickListener(this);
		bt_agence.setOnClickListener(this);
		bt_dab.setOnClickListener(this);
		input_address.setOnKeyListener(this);
		input_address.setOnFocusChangeListener(this);
		locker.setOnClickListener(this);
	}

	protected String getHint() { return context.getResources().getString(R.string.agence_activity_search_hint); }

	protected void hideLocker() {
		locker.setVisibility(View.GONE);
	}

	/**
	 * A null bundle or a missing key leaves the current mask unchanged.
	 */
	protected void initExtra(Bundle b) {

		if(b != null && b.getString(EXTRA_MASK) != null)
			this.mask = b.getString(EXTRA_MASK);
	}

	/**
	 * The context must be a FragmentActivity or the cast fails. The mask is put into the fragment
	 * arguments before the transaction is committed, so the map fragment can read it.
	 */
	protected void initMap() {

		FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();

		map = new AgenceMapView();

		Bundle bundle = new Bundle();

		bundle.putString(EXTRA_MASK, mask);

		map.setArguments(bundle);
		map.setListener(this);

		transaction.add(containerMap.getId(), map, "agenceMap");
		transaction.commit();

	}

	/**
	 * Runs on every onResume, so the list is closed again, the locker hidden and listeners
	 * attached each time the page returns.
	 */
	@Override
	protected void initView() {

		super.initView();

		setStateListClose();
		enableInterac();
	}

	/**
	 * The list button toggles on the current visibility of the list; each tab button changes the
	 * mask first and then asks the map to update so it reflects the new filter.
	 */
	@Override
	public void onClick(View v) {

		if (v == bt_geoloc) {
			if (map != null)
				map.goToMyPosition();
		} else if (v == bt_list) {
			if (list_poi.getVisibility() == View.GONE)
				setStateListOpen();
			else
				setStateListClose();
		} else if (v == bt_agence) {
			setStateAgence();
			if (map != null)
				map.update();
		} else if (v == bt_dab) {
			setStateDAB();
			if (map != null)
				map.update();
		} else if (v == input_address)
			setStateListClose();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Assigned to the inherited view field that setupView reads.
		view = inflate(inflater, container, R.layout.content_agence);

		// Must run before initMap, which copies mask into the map fragment's arguments.
		initExtra(getArguments());

		setupView();

		// Custom font apply
		FontUtils.applyCustomFont(view, FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()),
                FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()));

		// The connectivity check only warns; the page and map are still built.
		if (!Utile.checkConnection()) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
			dialog.setTitle("Erreur");
			dialog.setMessage("Votre connexion 3G ou Wifi est limitée");
			dialog.setPositiveButton("Ok", null);
			dialog.show();
		}

		// check if GooglePlayServices version is ok (or if it even exists)
		int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getContext());

		// if the status is OK, then initialize the Map
		if (status == 0) {
			// Without Play services map stays null, which is why onClick, showSuggestion and the
			// state setters check it.
			initMap();
			updateAgencyState();
		}

		return view;

	}

	/**
	 * Returns false so the action is not reported as consumed.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		if(v == input_address && actionId == EditorInfo.IME_ACTION_DONE)
			showSuggestion();

		return false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		// Gaining focus closes the list and clears the hint; losing focus does not restore the
		// hint here.
		if(v == input_address)
			if(hasFocus){
				setStateListClose();
				input_address.setHint("");
			}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		// Only ACTION_DOWN starts a search, so the ACTION_UP of the same Enter press does not
		// search again. Returning true for the four arrow keys consumes them before the field
		// handles them.
		if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
			showSuggestion();

		if(keyCode == KeyEvent.KEYCODE_BACK)
			return false;

		if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
			return true;

		return false;
	}

	/**
	 * The address is saved before super.onPause, while the field still holds the text.
	 */
	@Override public void onPause() {

		saveInputAddress();

		super.onPause();

		compass.pause();

		disableInterac();

	}

	/**
	 * initView runs before the text is restored, and the restored value comes from the history
	 * bundle rather than from a saved instance state.
	 */
	@Override public void onResume() {

		TeldatecLog.d("AgenceContent", "onResume");

		super.onResume();

		initView();

		compass.resume();

		if(MainActivity.currentContext.getHistoryByOrder(0).getBundle() != null && MainActivity.currentContext.getHistoryByOrder(0).getBundle().containsKey(EXTRA_INPUT_ADDRESS)) {
			TeldatecLog.d("AgenceContent", "on a une input address");
			input_address.setText(MainActivity.currentContext.getHistoryByOrder(0).getBundle().getString(EXTRA_INPUT_ADDRESS));
		}

		enableInterac();

	}

	/**
	 * Stores the address in the history bundle, not in outState.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {

		saveInputAddress();

		super.onSaveInstanceState(outState);
	}

	@Override
	public void openInfo(BottinPOI poi) { showInfo(poi); }

	/**
	 * Returns silently when there is no current activity or history entry, and creates the bundle
	 * when the entry has none.
	 */
	public void saveInputAddress() {

		TeldatecLog.d("AgenceContent", "onSaveInstanceState");

		MainActivity mainActivity = MainActivity.currentContext;
		HistoryElement historyElement = mainActivity != null ? mainActivity.getHistoryByOrder(0) : null;

		if(historyElement == null)
			return;

		if(historyElement.getBundle() == null) {
			historyElement.setBundle(new Bundle());
        }

		historyElement.getBundle().putString(EXTRA_INPUT_ADDRESS, input_address.getText().toString());

	}

	/**
	 * Left tab drawn active with white text, right tab inactive; the mask depends on isPripro.
	 */
	protected void setStateAgence() {

		if (map != null)
			map.setMask(isPripro() ? "1______" : "______1");

		// color tabs
		bt_agence.setBackgroundResource(R.drawable.onglet_gauche_actif);
		bt_dab.setBackgroundResource(R.drawable.onglet_droit);
		bt_dab.setTextColor(getResources().getColor(R.color.bleu_plus_sombre));
		bt_agence.setTextColor(getResources().getColor(R.color.white));

	}

	protected void setStateDAB() {

		if (map != null)
			map.setMask("_____1_");

		bt_agence.setBackgroundResource(R.drawable.onglet_gauche);
		bt_dab.setBackgroundResource(R.drawable.onglet_droit_actif);
		bt_dab.setTextColor(getResources().getColor(R.color.white));
		bt_agence.setTextColor(getResources().getColor(R.color.bleu_plus_sombre));

	}

	/**
	 * setCompoundDrawables uses the drawable's bounds, so they are set to the intrinsic size
	 * first. The 7 dp top padding is converted to pixels, e.g. 14 px at density 2.0. Closing the
	 * list also hides the locker, which is shown only while the list is open.
	 */
	protected void setStateListClose() {

		bt_list.setBackgroundResource(R.drawable.white_shadow_contour_bg);

		Drawable topDrawable = getResources().getDrawable(R.drawable.ico_liste);
		topDrawable.setBounds(0, 0, topDrawable.getIntrinsicWidth(), topDrawable.getIntrinsicHeight());
		bt_list.setCompoundDrawables(null, topDrawable, null, null);

		list_poi.setVisibility(View.GONE);
		bt_list.setTextColor(getResources().getColor(R.color.bleu_plus_sombre));


		int padding_in_px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics());
		bt_list.setPadding(0, padding_in_px, 0, 0);

		hideLocker();

	}

	/**
	 * Mirror of setStateListClose: active icon and background, white text, list and locker shown.
	 */
	protected void setStateListOpen() {

		bt_list.setBackgroundResource(R.drawable.framboise_shadow_bg);
		list_poi.setVisibility(View.VISIBLE);

		Drawable topDrawable = getResources().getDrawable(R.drawable.ico_liste_active);
		topDrawable.setBounds(0, 0, topDrawable.getIntrinsicWidth(), topDrawable.getIntrinsicHeight());
		bt_list.setCompoundDrawables(null, topDrawable, null, null);

		int padding_in_px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics());
		bt_list.setPadding(0, padding_in_px, 0, 0);
		bt_list.setTextColor(getResources().getColor(R.color.white));

		showLocker();
	}

	/**
	 * context is set here and later used by initMap and updatePOI. The geoloc button is INVISIBLE,
	 * so it keeps its layout space.
	 */
	@Override
	protected void setupView() {
		super.setupView();

		context = getContext();

		bt_geoloc = (ImageView) view.findViewById(R.id.agence_bt_geoloc);

		bt_list      = (Button) view.findViewById(R.id.agence_bt_list);
		bt_agence     = (Button) view.findViewById(R.id.agence_bt_agence);
		bt_dab     = (Button) view.findViewById(R.id.agence_bt_dab);
		locker = (LinearLayout) view.findViewById(R.id.agence_map_locker);
		hideLocker();

		containerMap = (LinearLayout) view.findViewById(R.id.agence_container_map);

		compass = (CompassView) view.findViewById(R.id.agence_compass);
		compass.setupView();

		list_poi = (ListView) view.findViewById(R.id.agence_list);
		list_poi.setVisibility(View.GONE);
		list_poi.setItemsCanFocus(false);

		input_address = (EditText) view.findViewById(R.id.agence_input_address);
		input_address.setOnEditorActionListener(this);

		bt_geoloc.setVisibility(View.INVISIBLE);

	}

	/**
	 * Camera position and address are saved before navigating so they can be restored on return.
	 * The list closes even when no navigation happens, that is when listener or poi is null.
	 */
	protected void showInfo(BottinPOI poi) {

		map.saveCameraPosition();

		saveInputAddress();

		setStateListClose();

		if (listener != null && poi != null) {

			Bundle bundle = new Bundle();

			bundle.putSerializable(EXTRA_POI, poi);
			bundle.putParcelable(EXTRA_LOCATION, map.getCurrentLocation());
			poi.print();

			// page id: 15 for an ATM, 14 for an agency
			int id;

			if(!poi.isAgence())
				id = 15;
			else
				id = 14;

			goToPage(id, bundle);

		}

	}

	protected void showLocker() {

		locker.setVisibility(View.VISIBLE);

	}



	/**
	 * The map is cleared even for an empty address, so an empty search just removes previous
	 * results.
	 */
	protected void showSuggestion() {

		String address = input_address.getText().toString();

		if (map == null)
			return;

		map.clear();

		if (!"".equals(address))
			map.searchAddress(address);
	}

	/**
	 * A null list keeps the previous adapter; otherwise a new adapter replaces it, and the
	 * parameter shadows the field, hence this.list_poi.
	 */
	@Override
	public void updatePOI(ArrayList<BottinPOI> list_poi) {

		if (list_poi == null)
			return;

		adapter = new ListPOIAdaptater(context, list_poi, this);
		this.list_poi.setAdapter(adapter);
	}

}
