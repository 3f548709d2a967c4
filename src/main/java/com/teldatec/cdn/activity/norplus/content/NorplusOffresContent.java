/*
 * Shows the offers screen as a paged, category-filtered list fed by a web-service command, on top
 * of the shared layout and buttons of its parent content class. onCreateView inflates the layout
 * and setupContent wires the views; onResume either restores the cached list from storage or
 * fetches the first page. getMoreOffers runs the request on the io scheduler, and processResult
 * parses the JSON, replaces or appends to `offres`, saves the list, filter and total, and
 * refreshes the adapter on the UI thread. The filter buttons change `filter`, keep only matching
 * loaded offers, and ask for enough more to fill a page of 10.
 */
package com.teldatec.cdn.activity.norplus.content;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.frais.ImportExportData;
import com.teldatec.cdn.activity.norplus.adapter.ListOffresAdapter;
import com.teldatec.cdn.activity.norplus.adapter.listener.ListOffresAdapterListener;
import com.teldatec.cdn.activity.norplus.bean.Offre;
import com.teldatec.cdn.activity.singleton.ProfilSingletonV2;
import com.teldatec.ods.OdsError;
import com.teldatec.ods.OdsListener;
import com.teldatec.ods.OdsResponse;
import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.PluginContext;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.views.utils.FontUtils;
import com.ixrito.pluginocitofeatures.TeldatecFeaturesPlugin;

import java.util.ArrayList;
import java.util.HashMap;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class NorplusOffresContent extends NorplusMainContent implements ListOffresAdapterListener, AdapterView.OnItemClickListener, View.OnClickListener, OdsListener {
	private Button btnToutes, btnSpect, btnPrivi;
	private ListView listOffres;
	private TextView	txtNoOffre;

	/**
	 * `offres` is the list the adapter is built on, so filtering edits it in place; `offresTemp`
	 * is only a scratch buffer for the filter buttons.
	 */
	private ArrayList<Offre>	offres, offresTemp;
	private ListOffresAdapter adapter;

	private ViewFlipper switcher;

	/**
	 * Server-side total ("nbreTotal") of the current query, handed to the adapter and persisted
	 * with the list.
	 */
	private int numberOfOffers;

	/**
	 * Category sent as "categorie" with each request and used by setUpList to pick the empty-list
	 * message.
	 */
	private String filter;

	private View currentView;





	/**
	 * The filter is read at call time, so it must be set before requesting. Example: offset 10,
	 * limit 10 with filter "toutes" gives limite=10, offset=10, version=2, categorie=toutes.
	 */
	private HashMap<String, String> buildOptions(final int offset, final int limit) {
		final HashMap<String, String> headerOptions = new HashMap<String, String>();
		headerOptions.put("limite", limit+"");
		headerOptions.put("offset", offset+"");
		headerOptions.put("version", "2");
		headerOptions.put("categorie", this.filter);

		return headerOptions;
	}

	/**
	 * Set by getMoreOffers from the requested offset before the command runs, and read by
	 * processResult when the response arrives to choose between replacing and appending.
	 */
	private boolean isFirstLoad;

	/**
	 * Returns true only when an active network exists, is connected or connecting, and is
	 * available; any exception while querying it is swallowed and yields false.
	 */
	public static boolean isOnline(final Context context) {
		try {
			final ConnectivityManager conMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo netInfo = conMgr.getActiveNetworkInfo();

			if (netInfo != null && netInfo.isConnectedOrConnecting() && netInfo.isAvailable())
				return true;
		}
		catch (final Exception e) {

		}

		return false;
	}

	/**
	 * Runs on the command's io thread, so every view or adapter change is posted to the UI thread.
	 * Expects an "offres" array and an integer "nbreTotal", and stamps each parsed Offre with that
	 * total.
	 */
	private void processResult(final JsonObject resultJson) {
		final JsonArray tab = resultJson.get("offres").getAsJsonArray();
		this.numberOfOffers = resultJson.get("nbreTotal").getAsInt();
		final ArrayList<Offre> offresProvisoir = new ArrayList<Offre>();

		for (int i = 0; i < tab.size(); i++) {
			final JsonObject off = tab.get(i).getAsJsonObject();
			final Offre myOff = new Offre(off);
			myOff.setNombreTotal(this.numberOfOffers);
			offresProvisoir.add(myOff);
		}

		// A first page (offset 0) replaces the list and builds a new adapter through setUpList;
		// later pages are appended to the existing list on the UI thread.
		if (this.isFirstLoad) {
			this.offres = offresProvisoir;
			this.setUpList();
		}
		else {
			final int nbTotal = this.numberOfOffers;
			this.getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					NorplusOffresContent.this.adapter.setNbTotal(nbTotal);

					for (int i = 0; i < offresProvisoir.size(); i++) {
						NorplusOffresContent.this.offres.add(offresProvisoir.get(i));
					}
				}
			});
		}

		// Posted after the setUpList or append runnable, and runnables posted from the io thread
		// run in order, so the adapter exists and holds the new items before notifyDataSetChanged.
		// The three saved keys are the ones onResume reads back.
		this.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				final ImportExportData data = new ImportExportData(NorplusOffresContent.this.getActivity());
				data.exportDataSerialisable(NorplusOffresContent.this.offres, "FILE_OFFRES_NORDPLUS");
				data.exportDataSerialisable(NorplusOffresContent.this.filter, "FILE_FILTRE_NORDPLUS");
				data.exportDataSerialisable(NorplusOffresContent.this.numberOfOffers, "FILE_NB_OFFRES_NORDPLUS");

				NorplusOffresContent.this.progressDialog.dismiss();
				NorplusOffresContent.this.adapter.notifyDataSetChanged();
			}
		});
	}

	private ProgressDialog progressDialog;

	/**
	 * Must run after the layout is inflated into currentView. The list lives in the parent's main
	 * content view, the buttons and message in the inflated layout. Null animations make the
	 * flipper switch instantly.
	 */
	private void setupContent() {
		this.filter = "toutes";
		this.switcher = (ViewFlipper) this.currentView.findViewById(R.id.switcher_filtre);
		this.listOffres = (ListView) this.mViewMainContentNorplus.findViewById(R.id.list_offres);

		this.btnToutes = (Button) this.currentView.findViewById(R.id.btn_filtre_all);
		this.btnSpect = (Button) this.currentView.findViewById(R.id.btn_filtre_spec);
		this.btnPrivi = (Button) this.currentView.findViewById(R.id.btn_filtre_privi);
		this.txtNoOffre = (TextView) this.currentView.findViewById(R.id.txt_no_offre);

		this.switcher.setInAnimation(null);
		this.switcher.setOutAnimation(null);

		this.listOffres.setOnItemClickListener(this);

		this.btnToutes.setOnClickListener(this);
		this.btnSpect.setOnClickListener(this);
		this.btnPrivi.setOnClickListener(this);

		this.progressDialog = new ProgressDialog(this.getActivity());
		this.progressDialog.setMessage(this.getActivity().getResources().getString(R.string.splash_label_loading));

		this.offresTemp = new ArrayList<Offre>();
	}

	/**
	 * Keeps repeated offline attempts from stacking alerts; the dismiss listener clears it so the
	 * next failure can show the popup again.
	 */
	private boolean isConnexionErrorPopShown = false;

	private void showConnexionErrorPop() {
		if (!this.isConnexionErrorPopShown) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.currentContext.getContext());
			builder.setMessage(this.getResources().getString(R.string.error_no_connection));

			builder.setCancelable(false);

			builder.setNegativeButton(this.getResources().getString(R.string.error_no_connection_bt_neg), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					dialog.dismiss();
				}
			});

			final AlertDialog alert = builder.create();

			alert.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(final DialogInterface dialog) {
					NorplusOffresContent.this.isConnexionErrorPopShown = false;
				}
			});

			this.isConnexionErrorPopShown = true;
			alert.show();
		}
	}

	/**
	 * The URL is the configured "wsNorplusUrl" plus the profile's bank id, and the paging options
	 * go in the request parameters. The progress dialog is shown before subscribing; the result
	 * string is parsed in map, and a null parse only dismisses the dialog, leaving the list
	 * unchanged. Errors show the error text on the UI thread. When offline, nothing is requested
	 * and the connection popup is shown instead.
	 */
	@Override
	public void getMoreOffers(final int offset, final int limit) {
		if (isOnline(this.getActivity())) {
			final PluginContext plgCtxt = BasePlugin.getPluginContext();

			final String urlBase = TeldatecFeaturesPlugin.getConfiguration("wsNorplusUrl") + "/" + ProfilSingletonV2.getInstance().getBankId() + "/";
			final CommandRequest request = new CommandRequest(TeldatecFeaturesPlugin.getConsumedCommand("WsGetCommand"));
			request.getParameters().putSerializable("options", this.buildOptions(offset, limit));
			request.getParameters().putString("url", urlBase);

			this.progressDialog.show();
			this.isFirstLoad = offset == 0;
			plgCtxt.runCommand(request).map(new Func1<ActionResult, ActionResult>() {

				@Override
				public ActionResult call(final ActionResult t) {
					JsonObject resultJson = null;
					final Gson gson = new Gson();
					resultJson = gson.fromJson(t.getData().getString("result"), JsonObject.class);

					if (resultJson == null) {
						NorplusOffresContent.this.progressDialog.dismiss();
						return t;
					}

					NorplusOffresContent.this.processResult(resultJson);
					return t;
				}
			}).doOnError(new Action1<Throwable>() {

				@Override
				public void call(final Throwable error) {
					NorplusOffresContent.this.getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							NorplusOffresContent.this.progressDialog.dismiss();
							NorplusOffresContent.this.txtNoOffre.setText(R.string.error_offre);
							NorplusOffresContent.this.txtNoOffre.setVisibility(View.VISIBLE);
						}
					});
				}
			}).observeOn(Schedulers.io()).subscribeOn(Schedulers.io()).subscribe(new DefaultObserver<ActionResult>());
		}
		else {
			this.getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					NorplusOffresContent.this.showConnexionErrorPop();
				}
			});
		}
	}

	/**
	 * Offset 0 makes this a first load, so the response replaces the whole list.
	 */
	public void getOffers() {
		this.getMoreOffers(0, 10);
	}

	/**
	 * btnOffres, btnFav, btnCashBack and btnInfo come from the parent class; the first only flips
	 * to the filter panel. The navigation buttons dismiss a running progress dialog and clear
	 * history back to home before leaving.
	 */
	@Override
	public void onClick(final View source) {
		if (source == this.btnOffres) {
			this.switcher.showNext();
		}
		else if (source == this.btnFav) {
			if (this.progressDialog.isShowing())
				this.progressDialog.dismiss();

			// Non-clients get an alert first; its OK button records page 404 in history before
			// going to page 412.
			if (ProfilSingletonV2.getInstance().isNorplusClient()) {
				MainActivity.currentContext.removeHistoryToHome();
				this.goToPage(402);
			}
			else {
				final AlertDialog.Builder hg = new AlertDialog.Builder(this.getActivity());

				hg.setMessage(this.getActivity().getResources().getString(R.string.attention_norplus)).setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						MainActivity.currentContext.removeHistoryToHome();
						MainActivity.currentContext.AddHistory(404, null);
						NorplusOffresContent.this.goToPage(412);
					}
				}).show();
			}
		}
		else if (source == this.btnCashBack) {
			if (this.progressDialog.isShowing())
				this.progressDialog.dismiss();

			MainActivity.currentContext.removeHistoryToHome();
			this.goToPage(403);
		}
		else if (source == this.btnInfo) {
			if (this.progressDialog.isShowing())
				this.progressDialog.dismiss();

			MainActivity.currentContext.removeHistoryToHome();
			this.goToPage(404);
		}
		else if (source == this.btnToutes) {
			this.filter = "toutes";
			this.getOffers();
			this.switcher.showNext();
		}
		else if (source == this.btnSpect) {
			// Example: if 7 loaded offers are spectacles, the list shrinks to 7 and the request is
			// offset 7, limit 10 - 7 % 10 = 3; with 10 kept it asks for a full 10 more; with none
			// kept it asks offset 0, limit 10, which counts as a first load and replaces the list.
			this.filter = "spectacles";
			if (this.offresTemp != null)
				this.offresTemp.clear();

			// keep only the already loaded offers of this category
			if (this.offres != null) {
				for (int i = 0; i < this.offres.size(); i++) {
					if (this.offres.get(i).getCategorie().equals("spectacles")) {
						this.offresTemp.add(this.offres.get(i));
					}
				}

				// Clearing and refilling keeps the same list instance the adapter was built on, so
				// the following notifyDataSetChanged shows the filtered items.
				this.offres.clear();
				this.offres.addAll(this.offresTemp);
			}

			if (this.adapter != null)
				this.adapter.notifyDataSetChanged();

			// load enough offers to fill the current page of 10
			if (this.offres != null)
				this.getMoreOffers(this.offres.size(), 10 - this.offres.size() % 10);
			else
				this.getOffers();

			this.switcher.showNext();
		}
		else if (source == this.btnPrivi) {
			// Same trim-then-top-up sequence as the spectacles branch, for the "privileges"
			// category.
			this.filter = "privileges";
			if (this.offresTemp != null)
				this.offresTemp.clear();

			// keep only the already loaded offers of this category
			if (this.offres != null) {
				for (int i = 0; i < this.offres.size(); i++) {
					if (this.offres.get(i).getCategorie().equals("privileges")) {
						this.offresTemp.add(this.offres.get(i));
					}
				}

				this.offres.clear();
				this.offres.addAll(this.offresTemp);
			}

			if (this.adapter != null)
				this.adapter.notifyDataSetChanged();

			// load enough offers to fill the current page of 10
			if (this.offres != null)
				this.getMoreOffers(this.offres.size(), 10 - this.offres.size() % 10);
			else
				this.getOffers();

			this.switcher.showNext();
		}
	}

	/**
	 * The layout is attached to the parent's specific-content holder, but the parent's whole main
	 * view is returned as the fragment's view.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		this.currentView = inflater.inflate(R.layout.norplus_offres_content, this.mSpecificContentHolder, true);

		this.setupContent();

		return this.mViewMainContentNorplus;
	}

	/**
	 * The position indexes `offres` directly, so the list and adapter must stay in step. The
	 * chosen Offre is passed serialized under "offre" to page 411.
	 */
	@Override
	public void onItemClick(final AdapterView<?> adapter, final View component, final int indexInAdapter, final long itemId) {
		if (adapter == this.listOffres && this.offres != null) {
			final Bundle data = new Bundle();
			data.putSerializable("offre", this.offres.get(indexInAdapter));
			this.goToPage(411, data);
		}
	}

	@Override
	public void onPause() {
		this.saveParams();
		super.onPause();
	}

	/**
	 * The cache is only consulted when history has an entry at order 0. `offres` and `filter` are
	 * reset first so that a missing or mistyped cache falls through to a fresh fetch, and the
	 * saved filter and total are read only when a saved list was found.
	 */
	@Override
	public void onResume() {
		if (MainActivity.currentContext.getHistoryByOrder(0) != null) {
			final ImportExportData data = new ImportExportData(this.getActivity());
			this.offres = null;
			this.filter = "toutes";

			Object o = data.importDataSerialisable("FILE_OFFRES_NORDPLUS");

			if (o != null && o instanceof ArrayList<?>) {
				this.offres = (ArrayList<Offre>) o;

				o = data.importDataSerialisable("FILE_FILTRE_NORDPLUS");

				if (o != null && o instanceof String) {
					this.filter = (String) o;
				}

				o = data.importDataSerialisable("FILE_NB_OFFRES_NORDPLUS");

				if (o != null && o instanceof Integer) {
					this.numberOfOffers = (Integer) o;
				}
			}
		}

		if (this.offres != null) {
			TeldatecLog.d("NORPLUS", "USE SAVED LIST");
			this.setUpList();
		}
		else {
			TeldatecLog.d("NORPLUS", "GET OFFERS");
			this.getOffers();
		}

		super.onResume();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		this.saveParams();
		super.onSaveInstanceState(outState);
	}

	/**
	 * Builds a new adapter over the current list each time. With no offers, "toutes" shows the
	 * generic error text, "spectacles" its own message, and any other filter the privileges
	 * message.
	 */
	public void setUpList() {
		this.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (NorplusOffresContent.this.offres == null || NorplusOffresContent.this.offres.size() <= 0) {
					if (NorplusOffresContent.this.filter.equals("toutes"))
						NorplusOffresContent.this.txtNoOffre.setText(R.string.error_offre);
					else if (NorplusOffresContent.this.filter.equals("spectacles"))
						NorplusOffresContent.this.txtNoOffre.setText(R.string.aucune_offre_spectable);
					else
						NorplusOffresContent.this.txtNoOffre.setText(R.string.aucune_offre_privilege);

					NorplusOffresContent.this.txtNoOffre.setVisibility(View.VISIBLE);
				}
				else
					NorplusOffresContent.this.txtNoOffre.setVisibility(View.GONE);

				NorplusOffresContent.this.adapter = new ListOffresAdapter(NorplusOffresContent.this.offres, NorplusOffresContent.this.getActivity(), NorplusOffresContent.this);

				NorplusOffresContent.this.adapter.setNbTotal(NorplusOffresContent.this.numberOfOffers);
				NorplusOffresContent.this.listOffres.setAdapter(NorplusOffresContent.this.adapter);

				FontUtils.applyCustomFont(NorplusOffresContent.this.listOffres, FontUtils.TYPEFACE.HelveticaNeuelMedEx(NorplusOffresContent.this.getActivity()), FontUtils.TYPEFACE.HelveticaNeuelMedEx(NorplusOffresContent.this.getActivity()));
			}
		});
	}

	private void saveParams() {

	}

	@Override
	public void onRequestError(final OdsError odsError, final OdsResponse response, final int requestCode) {

	}

	@Override
	public void onRequestSuccess(final OdsResponse response, final int requestCode) {

	}
}
