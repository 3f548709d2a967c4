/*
 * Single shared bridge between the watch screens and the phone over a WearableLink node. Requests
 * leave through sendToPhone to the first nearby connected node. Answers reach onMessageReceived,
 * which routes them by the payload's path into UserSession, Solde or DistStore, then tells
 * whichever callbacks are set. The activity and callbacks come from setters and may be null, so
 * each use is checked. Answers are delivered only between register and unregister. errorMessage is
 * shared: showError sets it before the error page is shown, and the page reads it back.
 */
package com.ixrito.cdn.mc.controller;

import android.util.Log;

import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.ixrito.cdn.mc.activity.MainActivity;
import com.ixrito.cdn.mc.data.AppInitializer;
import com.ixrito.cdn.mc.data.DistStore;
import com.ixrito.cdn.mc.data.Solde;
import com.ixrito.cdn.mc.data.UserSession;
import com.ixrito.cdn.mc.listener.DataCallbacks;
import com.ixrito.cdn.mc.listener.ErrorCallbacks;
import com.ixrito.cdn.mc.listener.LaunchCallbacks;
import com.teldatec.cdn.activity.banquekolb.R;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wearlink.WearableLink;

/**
 * Talks to the phone over the Wearable message paths: sends the phone's commands as a JSON
 * WearPayload {path, actionRequest {type, name, params}, isCallableRequest, menuIdentifier} and
 * reads the phone's answer, a WearPayload whose params hold the command's result.
 */
public class DataController implements MessageClient.OnMessageReceivedListener {

	private static final String TAG = "DataController";

	public static final String WATCH_NODE = "watch";

	public static final String CDN_WEAR_GET_SOLDE = "/cdn-wear-get-solde";
	public static final String CDN_WEAR_GET_DISTRIBUTEURS = "/cdn-wear-get-distributeurs";
	public static final String CDN_WEAR_ERREUR_GEOLOC = "/cdn-wear-geoloc";
	public static final String CDN_WEAR_ERREUR_BOTTINCARTO = "/cdn-wear-erreur-bottincarto";
	public static final String CDN_WEAR_APPEL_CONSEILLER = "/cdn-wear-appel-conseiller";
	public static final String CDN_WEAR_APPEL_CONSEILLER_PATRI = "/cdn-wear-appel-conseiller-patri";

	public static final String COMMAND_PROFILE_DATA = "watchExtension/GetWatchProfileData";
	public static final String COMMAND_CASH_MACHINES = "watchExtension/GetCashMachinesFromGeoloc";
	public static final String ACTION_ADVISOR = "teldatecFeatures/AdvisorOrAccount";
	public static final String MENU_ADVISOR = "cdnAdvisor";

	private static DataController instance;

	private final WearableLink link = WearableLink.getNode(AppInitializer.getContext(), WATCH_NODE);
	private DataCallbacks dataCallbacks;
	private ErrorCallbacks errorCallbacks;
	private LaunchCallbacks launchCallbacks;
	private MainActivity activity;
	private int errorMessage = R.string.watch_error_phone;

	/**
	 * Synchronized, so concurrent first calls create only one instance.
	 */
	public static synchronized DataController getInstance() {
		if (instance == null) {
			instance = new DataController();
		}
		return instance;
	}

	public void attachActivity(MainActivity activity) {
		this.activity = activity;
	}

	public void setDataCallbacks(DataCallbacks dataCallbacks) {
		this.dataCallbacks = dataCallbacks;
	}

	public void setErrorCallbacks(ErrorCallbacks errorCallbacks) {
		this.errorCallbacks = errorCallbacks;
	}

	public void setLaunchCallbacks(LaunchCallbacks launchCallbacks) {
		this.launchCallbacks = launchCallbacks;
	}

	/** The message of the error page, as a string resource. */
	public int getErrorMessage() {
		return errorMessage;
	}

	public void register() {
		link.addListener(this);
	}

	public void unregister() {
		link.removeListener(this);
	}

	/**
	 * Asks the phone for the watch profile and its balance; until the phone answers, the error page
	 * (the launch screen's timeout) tells that the phone is not reachable.
	 */
	public void fetchData() {
		// Reset before each request, so a geolocation or profile error left by an earlier answer
		// is not shown for this one.
		errorMessage = R.string.watch_error_phone;
		sendToPhone(CDN_WEAR_GET_SOLDE, COMMAND_PROFILE_DATA, true, null);
	}

	public void reloadData() {
		// The pager is rebuilt from the data held now, before the request goes out; the phone's
		// answer arrives later through onMessageReceived.
		if (dataCallbacks != null) {
			dataCallbacks.refreshPager();
		}
		fetchData();
	}

	/** Asks the phone for the cash machines near it. */
	public void fetchDists() {
		sendToPhone(CDN_WEAR_GET_DISTRIBUTEURS, COMMAND_CASH_MACHINES, true, null);
	}

	/** Has the phone call the adviser, or the private banking adviser. */
	public void callAdvisor(boolean patrimony) {
		// Unlike the fetches, sent as not callable and tagged with the adviser menu; onSendResult
		// reports whether the message was sent, not whether the call happened.
		boolean sent = sendToPhone(patrimony ? CDN_WEAR_APPEL_CONSEILLER_PATRI : CDN_WEAR_APPEL_CONSEILLER,
				ACTION_ADVISOR, false, MENU_ADVISOR);
		if (dataCallbacks != null) {
			dataCallbacks.onSendResult(sent);
		}
	}

	/** Sends to the first nearby phone; with none, shows the error page and returns false. */
	private boolean sendToPhone(String path, String name, boolean callable, String menuIdentifier) {
		// The JSON nests as payload.actionRequest.params, and params repeats the path and action
		// name next to the command type.
		JsonObject params = new JsonObject();
		params.addProperty("path", path);
		params.addProperty("actionName", name);
		params.addProperty("type", "command");
		JsonObject actionRequest = new JsonObject();
		actionRequest.addProperty("type", "command");
		actionRequest.addProperty("name", name);
		actionRequest.add("params", params);
		JsonObject payload = new JsonObject();
		payload.addProperty("path", path);
		payload.add("actionRequest", actionRequest);
		payload.addProperty("isCallableRequest", callable);
		if (menuIdentifier != null) {
			payload.addProperty("menuIdentifier", menuIdentifier);
		}
		byte[] data = payload.toString().getBytes(StandardCharsets.UTF_8);
		List<Node> nodes = link.getConnectedNodes();
		// Nodes are tried in the order the link returns them; a node that is not nearby or whose
		// send fails is skipped. The first success returns, and no nodes at all lead to the error
		// page.
		for (Node node : nodes) {
			if (node.isNearby() && link.sendMessage(node.getId(), path, data).isSuccess()) {
				Log.d(TAG, "sent " + path + " to " + node.getDisplayName());
				return true;
			}
		}
		Log.w(TAG, "phone not reachable for " + path);
		showError(R.string.watch_error_phone);
		return false;
	}

	@Override
	public void onMessageReceived(MessageEvent messageEvent) {
		Map<String, String> params = new HashMap<>();
		String path;
		try {
			// Bytes that are not JSON, a non-object root, a missing or non-string path, or a
			// non-object actionRequest all throw a RuntimeException; the message is then dropped
			// and no callback is called.
			JsonObject payload = JsonParser.parseString(new String(messageEvent.getData(), StandardCharsets.UTF_8)).getAsJsonObject();
			path = payload.get("path").getAsString();
			JsonObject actionRequest = payload.getAsJsonObject("actionRequest");
			if (actionRequest != null && actionRequest.has("params")) {
				for (Map.Entry<String, JsonElement> entry : actionRequest.getAsJsonObject("params").entrySet()) {
					// Only primitive values are kept, as strings, so the number 3 becomes "3";
					// nested objects, arrays and JSON null are left out.
					if (entry.getValue() instanceof JsonPrimitive) {
						params.put(entry.getKey(), entry.getValue().getAsString());
					}
				}
			}
		} catch (RuntimeException e) {
			Log.w(TAG, "unreadable message on " + messageEvent.getPath(), e);
			return;
		}
		Log.d(TAG, "received " + path);
		// Routing uses the path inside the payload; the MessageEvent's own path serves only for
		// logging.
		switch (path) {
			case CDN_WEAR_GET_SOLDE:
				onProfileData(params);
				break;
			case CDN_WEAR_GET_DISTRIBUTEURS:
				// The raw JSON string under json_poi_datas is handed to DistStore unparsed; a
				// missing key passes null.
				DistStore.getInstance().setDists(params.get("json_poi_datas"));
				if (launchCallbacks != null) {
					launchCallbacks.showMainPager();
				}
				if (dataCallbacks != null) {
					dataCallbacks.openDistList();
				}
				break;
			case CDN_WEAR_ERREUR_GEOLOC:
				showError(R.string.watch_error_geoloc);
				break;
			case CDN_WEAR_ERREUR_BOTTINCARTO:
				showError(R.string.watch_error_dists);
				break;
			default:
				Log.d(TAG, "nothing to do for " + path);
				break;
		}
	}

	private void onProfileData(Map<String, String> params) {
		UserSession.getInstance().update(params);
		// The session is updated first, so isLoggedIn reflects this answer; a logged-out profile
		// stops here and no balance is parsed.
		if (!UserSession.getInstance().isLoggedIn()) {
			showError(R.string.watch_error_profile);
			return;
		}
		Solde solde = Solde.parse(params.get("balanceResult"));
		if (activity != null) {
			// Set even when the account has no movements; the callback's first argument says
			// whether it has any.
			activity.soldeLoaded = true;
		}
		if (dataCallbacks != null) {
			dataCallbacks.onSoldeReceived(!solde.getMouvementsCompte().isEmpty(), solde);
		}
	}

	private void showError(int message) {
		// Stored even with no error callbacks set, so an error page shown later still reads this
		// message.
		errorMessage = message;
		if (errorCallbacks != null) {
			errorCallbacks.showErrorPage();
		}
	}
}
