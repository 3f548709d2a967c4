/*
 * Runs the app's web service calls and routes their results into the shared profile and a single
 * listener. Requests for the CEP, the advisor profile, Norplus configurations and disconnection
 * run on new threads, with this instance as the OnWebServiceListener. Their results come back to
 * callbackWebServiceSuccess or callbackWebServiceFail, which dispatch on idWS to parsers and
 * listener calls. Rates and agency details go through plugin commands in an Rx pipeline instead.
 * After the advisor profile is parsed, the agency step runs next and may trigger updateAgency,
 * which stores each agency field in ProfilSingletonV2 and pushes it to the profile preferences.
 * Several handlers call the listener without a null check, so setListener should run before those
 * requests are started.
 */
package com.teldatec.cdn.activity.singleton;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.teldatec.cdn.activity.activity.ContentActivity;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.parser.CepParser;
import com.teldatec.cdn.activity.parser.NorplusParser;
import com.teldatec.cdn.activity.parser.ProfilParser;
import com.teldatec.cdn.activity.parser.TauxParser;
import com.teldatec.cdn.activity.webservice.CepWebService;
import com.teldatec.cdn.activity.webservice.ConseillerWebService;
import com.teldatec.cdn.activity.webservice.DecoWebService;
import com.teldatec.cdn.activity.webservice.NorplusConfigsWebService;
import com.teldatec.cdn.activity.webservice.core.OnWebServiceListener;
import com.teldatec.cdn.activity.TeldatecLog;
import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.PluginContext;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginocitofeatures.TeldatecFeaturesPlugin;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class WebServiceSingleton implements OnWebServiceListener {

	/**
	 * Receives the result of each request. tauxLoaded and tauxFailed get the request code, for
	 * example 4 for the property rates, not the parsed nature.
	 */
	public interface Listener {
		void conseillerLoaded();
		void conseillerFailed();
		void agenceLoaded();
		void agenceFailed();
		void tauxLoaded(int nature);
		void tauxFailed(int nature);
		void norplusConfigsLoaded();
		void cepFailed();
	}

	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static WebServiceSingleton _instance;

	/**
	 * Only one listener is kept; setListener replaces it, and it stays null until set.
	 */
	protected Listener listener;

	public static WebServiceSingleton getInstance() {
		if(_instance == null) {
			_instance = new WebServiceSingleton();
		}
		return _instance;
	}

	/**
	 * The clear runs before the thread starts, so the old CEP value is already gone even if the
	 * request later fails.
	 */
	public void getCep(){
		MainActivity.addToLogs("WebServiceSingleton getCep");
		MainActivity.addToLogs("clear CEP before requesting a new one");
		ProfilSingletonV2.getInstance().clear(3);

		new Thread(new Runnable() {
			@Override
			public void run() {
				MainActivity.addToLogs("WebServiceSingleton getCep => run");
				// getInstance() returns this same object, so the result comes back to
				// callbackWebServiceSuccess or callbackWebServiceFail.
				new CepWebService().getCep(WebServiceSingleton.getInstance());
			}
		}).start();
	}

	/**
	 * Same pattern as getCep, but it clears profile section 1 and calls the advisor service; a
	 * success then leads into the agency step through onConseillerSuccess.
	 */
	public void getProfil(){
		MainActivity.addToLogs("WebServiceSingleton getProfil");
		MainActivity.addToLogs("clear Profile before requesting a new one");
		ProfilSingletonV2.getInstance().clear(1);

		new Thread(new Runnable() {
			@Override
			public void run() {
				MainActivity.addToLogs("WebServiceSingleton getProfil => run");
				new ConseillerWebService().getConseiller(WebServiceSingleton.getInstance());
			}
		}).start();
	}

	/**
	 * Nothing is cleared first, unlike getCep and getProfil; the listener is told
	 * norplusConfigsLoaded whether the request succeeds or fails.
	 */
	public void getNorplusConfigs(){
		MainActivity.addToLogs("WebServiceSingleton getNorplusConfigs");
		TeldatecLog.v("test", "WebServiceSingleton getNorplusConfigs");
		new Thread(new Runnable() {
			@Override
			public void run() {
				com.teldatec.cdn.activity.TeldatecLog.i("NORPLUS_CONFIGS", "thread WS");
				MainActivity.addToLogs("WebServiceSingleton getNorplusConfigs RUN");
				new NorplusConfigsWebService().getConfigs(WebServiceSingleton.getInstance());
			}
		}).start();
	}

	/**
	 * Unlike the thread-based requests, this one does not go through the idWS dispatch; success
	 * and failure are handled inside the Rx chain with the fixed code 4.
	 */
	public void getTauxImmo(){
		PluginContext pluginContext = BasePlugin.getPluginContext();
		CommandRequest request = new CommandRequest(TeldatecFeaturesPlugin.getConsumedCommand("WsGetCommand"));

		// Replaces the literal "{wsBaseUrl}" with the configured base. For example,
		// "{wsBaseUrl}/taux" with base "B" becomes "B/taux". The base is used as a regex
		// replacement string, so a $ or a backslash in it is read as a group reference or an
		// escape.
		String url = TeldatecFeaturesPlugin.getConfiguration("wsTauxImmoUrl").replaceAll("\\{wsBaseUrl\\}", TeldatecFeaturesPlugin.getConfiguration("wsBaseUrl"));
		request.getParameters().putString("url", url);
		// Asks for the raw response so the text can be read from the "result" key below and handed
		// to TauxParser as a byte stream.
		request.getParameters().putBoolean("doWantRawData", true);
		request.getParameters().putString("responseType", "xml");

		pluginContext
				.runCommand(request)
				.map(new Func1<ActionResult, ActionResult>() {
					@Override
					public ActionResult call(ActionResult actionResult) {
						final String rawData = actionResult.getData().getString("result");
						// If "result" is null, neither tauxLoaded nor tauxFailed is called.
						if (rawData != null) {
							onTauxSuccess(
									new ByteArrayInputStream(rawData.getBytes()),
									4
									);
						}
						return actionResult;
					}
				})
				.doOnError(new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						onTauxFail(4);
					}
				})
				.observeOn(Schedulers.newThread())
				.subscribeOn(Schedulers.newThread())
				.subscribe(new DefaultObserver<ActionResult>());
	}

	/**
	 * The result returns through the callbacks with idWS 1, which signal the current
	 * ContentActivity, if there is one, instead of the listener.
	 */
	public void deco(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				new DecoWebService().deco(WebServiceSingleton.this);
			}
		}).start();
	}


	/**
	 * The agency id from ProfilSingletonV2 is sent in the "options" map. Unlike getTauxImmo, the
	 * URL is used as configured, with no placeholder replaced.
	 */
	public void updateAgency() {
		final HashMap<String,String> options = new HashMap<>();
		PluginContext pluginContext = BasePlugin.getPluginContext();
		CommandRequest request = new CommandRequest(TeldatecFeaturesPlugin.getConsumedCommand("WsGetCommand"));
		String url = TeldatecFeaturesPlugin.getConfiguration("wsAgenceUrl");
		options.put("id", ProfilSingletonV2.getInstance().getIdAgence());

		request.getParameters().putString("url", url);
		request.getParameters().putString("responseType", "xml");
		request.getParameters().putSerializable("options", options);

		pluginContext
				.runCommand(request)
				.map(new Func1<ActionResult, ActionResult>() {
					@Override
					public ActionResult call(ActionResult actionResult) {
						// saveAgenceData runs inside map, so any exception it throws becomes a
						// stream error and reaches onAgenceFail through doOnError.
						saveAgenceData(actionResult);
						return actionResult;
					}
				})
				.doOnError(new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						onAgenceFail();
					}
				})
				.observeOn(Schedulers.io())
				.subscribeOn(Schedulers.io())
				.subscribe(new DefaultObserver<ActionResult>());
	}
	
	/**
	 * Reads the agency fields found under "ITEMS" / "ITEM" of the result,
	 * then the opening hours found under "ITEM" / "SCHEDULES".
	 */
	private void saveAgenceData(ActionResult actionResult) {
		// A null "result" makes fromJson return null, and the chained call then throws, which
		// sends the pipeline to the error path.
		JsonObject root = new Gson().fromJson(actionResult.getData().getString("result"), JsonElement.class).getAsJsonObject();
		JsonObject item = root.getAsJsonObject("ITEMS").getAsJsonObject("ITEM");
		if (item.isJsonNull()) return;

		// Copies every top-level field except SCHEDULES. A value that is an object, an array or a
		// JSON null passes the check, but getAsString then throws.
		for (Map.Entry<String, JsonElement> field : item.entrySet()) {
			if (field.getValue() != null && !"SCHEDULES".equals(field.getKey())) {
				ProfilSingletonV2.getInstance().setDataAgence(field.getKey(), field.getValue().getAsString());
			}
		}
		// The main agency fields are sent as preferences before the schedules are read.
		setUserPreferences(getAgencyInformations(item));

		JsonObject schedule = item.getAsJsonObject("SCHEDULES");
		// Without a SCHEDULES object the loop below does nothing.
		if (schedule == null) schedule = new JsonObject();
		for (Map.Entry<String, JsonElement> field : schedule.entrySet()) {
			if (field.getValue() != null) {
				ProfilSingletonV2.getInstance().setDataAgence(field.getKey(), field.getValue().getAsString());
			}
		}
		setUserPreferences(getAgencySchedulesInformations(item));

		// agenceLoaded is called only after both preference commands have been subscribed.
		if(listener != null){
			listener.agenceLoaded();
		}
	}

	/**
	 * No scheduler is set, so the command is subscribed on the calling thread, which is the io
	 * thread when called from updateAgency.
	 */
	private void setUserPreferences(Bundle preferences) {
		CommandRequest request = new CommandRequest(TeldatecFeaturesPlugin.getConsumedCommand("CurrentProfilePreferencesSetCommand"));
		request.getParameters().putBundle("entries", preferences);
		BasePlugin.getPluginContext()
				.runCommand(request)
				.subscribe(new DefaultObserver<ActionResult>());
	}

	/**
	 * Only keys present in the item are copied, except ADDRESS2, which always ends up in the
	 * bundle.
	 */
	private Bundle getAgencyInformations(final JsonObject item) {
		Bundle agencyDetailsBundle = new Bundle();
		// Stores the fetch time as epoch milliseconds in text form.
		agencyDetailsBundle.putString("ts_ws_agency", String.valueOf(System.currentTimeMillis()));
		String id = null;
		String name = null;
		if(item.get("ID") != null) {
			id = item.get("ID").getAsString();
            agencyDetailsBundle.putString("ID", id);
        }
        if(item.get("NAME") != null) {
			name = item.get("NAME").getAsString();
            agencyDetailsBundle.putString("NAME", name);
        }
        if(item.get("MASK") != null) {
            agencyDetailsBundle.putString("MASK", item.get("MASK").getAsString());
        }
        if(item.get("LON") != null) {
            agencyDetailsBundle.putString("LON", item.get("LON").getAsString());
        }
        if(item.get("ADDRESS1") != null) {
            agencyDetailsBundle.putString("ADDRESS1", item.get("ADDRESS1").getAsString());
        }
        // Set to empty first, so the key exists even when the agency has no second address line.
        agencyDetailsBundle.putString("ADDRESS2", "");
        if(item.get("ADDRESS2") != null) {
            agencyDetailsBundle.putString("ADDRESS2", item.get("ADDRESS2").getAsString());
        }
        if(item.get("REGION_ID") != null) {
            agencyDetailsBundle.putString("REGION_ID", item.get("REGION_ID").getAsString());
        }
        if(item.get("LAT") != null) {
            agencyDetailsBundle.putString("LAT", item.get("LAT").getAsString());
        }
        if(item.get("BRAND") != null) {
            agencyDetailsBundle.putString("BRAND", item.get("BRAND").getAsString());
        }
        if(item.get("TEL") != null) {
            agencyDetailsBundle.putString("TEL", item.get("TEL").getAsString());
        }
        if(item.get("CITY_NAME") != null) {
            agencyDetailsBundle.putString("CITY_NAME", item.get("CITY_NAME").getAsString());
        }
        if(item.get("FAX") != null) {
            agencyDetailsBundle.putString("FAX", item.get("FAX").getAsString());
        }
        if(item.get("ZIP") != null) {
            agencyDetailsBundle.putString("ZIP", item.get("ZIP").getAsString());
        }
        if(item.get("TYPE_ID") != null) {
            agencyDetailsBundle.putString("TYPE_ID", item.get("TYPE_ID").getAsString());
        }
        if(item.get("CITY_ID") != null) {
            agencyDetailsBundle.putString("CITY_ID", item.get("CITY_ID").getAsString());
        }
		// Example: ID "" and no NAME give "true"; ID "12" gives "false" whatever NAME holds.
		agencyDetailsBundle.putString("AGENCY_EMPTY", (TextUtils.isEmpty(id) && TextUtils.isEmpty(name)) ? "true" : "false");
		return agencyDetailsBundle;
	}

	/**
	 * MO1 through FR1 must be present, because a missing key makes get return null and the call
	 * throws. SA1 and SU1 fall back to empty strings.
	 */
	private Bundle getAgencySchedulesInformations(final JsonObject item) {
		Bundle scheduleInformations = new Bundle();
		final JsonObject schedules = item.getAsJsonObject("SCHEDULES");
		// Without SCHEDULES the bundle returned is empty.
		if (schedules == null || schedules.isJsonNull()) return scheduleInformations;
		scheduleInformations.putString("MO1", schedules.get("MO1").getAsString());
		scheduleInformations.putString("TU1", schedules.get("TU1").getAsString());
		scheduleInformations.putString("WE1", schedules.get("WE1").getAsString());
		scheduleInformations.putString("TH1", schedules.get("TH1").getAsString());
		scheduleInformations.putString("FR1", schedules.get("FR1").getAsString());
		scheduleInformations.putString("SA1", "");
		scheduleInformations.putString("SU1", "");
		if(schedules.get("SA1") != null) {
            scheduleInformations.putString("SA1", schedules.get("SA1").getAsString());
        }
        if(schedules.get("SU1") != null) {
            scheduleInformations.putString("SU1", schedules.get("SU1").getAsString());
        }
		return scheduleInformations;
	}

	/**
	 * Codes 1, 2, 10, 3 and 8 map to disconnection, advisor, CEP, agency and Norplus. Any other
	 * code is only logged.
	 */
	@Override
	public void callbackWebServiceSuccess(int idWS, String message, int code, InputStream content) {
		MainActivity.addToLogs("WebServiceSingleton callbackWebServiceSuccess  idWS = " + idWS + " code = " + code + " message = " + message +
				" content = " + content);
		TeldatecLog.d("ws", "[WebServiceSingleton]::callbackWebServiceSuccess >>> idWS = "+idWS+" code = "+code+" message = "+message+" content = "+content);
		if(idWS == 1){
			onDecoSuccess();
		}else if(idWS == 2){
			onConseillerSuccess(content);
		}else if(idWS == 10){
			onCepSuccess(content);
		}else if(idWS == 3){
			onAgenceSuccess(content);
		} else if (idWS == 8) {
			com.teldatec.cdn.activity.TeldatecLog.i("NORPLUS_CONFIGS", "callback success");
			onNorplusSuccess(content, idWS);
		}
	}

	/**
	 * Maps the request code to the parser's nature: 4 gives 1, 5 gives 2, and anything else gives
	 * 3. The listener is then told the original code, so getTauxImmo yields tauxLoaded(4).
	 */
	private void onTauxSuccess(InputStream inputStream, int taux) {
		MainActivity.addToLogs("WebServiceSingleton onTauxSuccess "+taux + " content "+inputStream.toString());
		TeldatecLog.v("test", "WebServiceSingleton onTauxSuccess "+(taux == 4 ? "getTauxImmo" : (taux == 5 ? "getTauxPerso" : "getTauxEpargne")));
		int idNature = (taux == 4) ? 1 : ((taux == 5) ? 2 : 3);
		TauxParser parser = new TauxParser();
		com.teldatec.cdn.activity.TeldatecLog.d("","onTauxSuccess");
		parser.parse(idNature, inputStream);
		
		if(listener != null){
			listener.tauxLoaded(taux);
		}
	}

	private void onNorplusSuccess(InputStream inputStream, int idWS) {
		com.teldatec.cdn.activity.TeldatecLog.i("NORPLUS_CONFIGS", "onNorplusSuccess");
		MainActivity.addToLogs("WebServiceSingleton onNorplusSuccess getNorplusConfigs"+idWS + " content "+inputStream.toString());
		TeldatecLog.v("test", "WebServiceSingleton onNorplusSuccess  getNorplusConfigs");

		// The configurations are parsed before the listener is told they are loaded.
		new NorplusParser().parse(inputStream);

		listener.norplusConfigsLoaded();
	}

	/**
	 * Receives the same code as onTauxSuccess; only the log text depends on it.
	 */
	protected void onTauxFail(int taux) {
		MainActivity.addToLogs("WebServiceSingleton onTauxFail "+taux);
		TeldatecLog.v("test", "WebServiceSingleton onTauxFail "+(taux == 4 ? "getTauxImmo" : (taux == 5 ? "getTauxPerso" : "getTauxEpargne")));
		listener.tauxFailed(taux);
	}

	private void onConseillerSuccess(InputStream inputStream) {
		MainActivity.addToLogs("WebServiceSingleton onConseillerSuccess "+inputStream.toString());
		ProfilParser parser = new ProfilParser();
        // Section 1 is the same index getProfil cleared before the request.
        parser.parse(1, inputStream);
		
		// The listener hears conseillerLoaded before the agency step runs, so its agency callback
		// always comes second.
		listener.conseillerLoaded();
		retrieveAgencyDetailsIfPossible();
	}
	
	/**
	 * An id of exactly "" ends with agenceFailed. A stored agency that is not flagged empty is
	 * reported loaded at once, with no request. Only a flagged empty agency triggers updateAgency.
	 */
	private void retrieveAgencyDetailsIfPossible() {
		// Only the empty string counts as missing here; a null id moves on to the checks below.
		if("".equals(ProfilSingletonV2.getInstance().getIdAgence())){
			MainActivity.addToLogs("WebServiceSingleton on n'a pas d'idAgence : "+ProfilSingletonV2.getInstance().getIdAgence());
			listener.agenceFailed();
			return;
		}
		
		MainActivity.addToLogs("WebServiceSingleton on a un idAgence : "+ProfilSingletonV2.getInstance().getIdAgence());
		if(ProfilSingletonV2.getInstance().isAgenceEmpty){
			com.teldatec.cdn.activity.TeldatecLog.d("...", "isAgenceEmpty");
			MainActivity.addToLogs("WebServiceSingleton NO POPUP DE CHANGEMENT WIFI => GO");
			updateAgency();
		}else listener.agenceLoaded();
	}


	private void onConseillerFail() {
		MainActivity.addToLogs("WebServiceSingleton onConseillerFail");
		listener.conseillerFailed();
	}

	public void setListener(Listener l){
		this.listener = l;
	}
	
	@Override
	public void callbackWebServiceFail(int idWS, String message, int code) {
		MainActivity.addToLogs("WebServiceSingleton callbackWebServiceFail >>> idWS = "+idWS+" code = "+code+" message = "+message);
		TeldatecLog.e("grouuu", "[WebServiceSingleton]::callbackWebServiceFail >>> idWS = "+idWS+" code = "+code+" message = "+message);
		if(idWS == 1){
			// Only a current context that is a ContentActivity is told; otherwise the failure is
			// only logged.
			MainActivity ma = MainActivity.currentContext;
			if(ma != null && ma instanceof ContentActivity){
				((ContentActivity)ma).onDeconnectionFailed();
			}
		}else if(idWS == 2){
			onConseillerFail();
		}else if(idWS == 10){
			onCepFail();
		}else if(idWS == 3){
			onAgenceFail();
		} else if (idWS == 8) {
			com.teldatec.cdn.activity.TeldatecLog.i("NORPLUS_CONFIGS", "callback failed");
			onNorplusFail(idWS);
		}
	}
	
	/**
	 * A failure is reported to the listener as loaded, so it moves on whether or not the
	 * configurations arrived.
	 */
	private void onNorplusFail(int idWS) {
		com.teldatec.cdn.activity.TeldatecLog.i("NORPLUS_CONFIGS", "onNorplusSuccess");
		MainActivity.addToLogs("WebServiceSingleton onNorplusFail "+idWS);
		TeldatecLog.v("test", "WebServiceSingleton onNorplusFail  getNorplusConfigs");

		listener.norplusConfigsLoaded();
	}

	/**
	 * Errors reported here are only logged; the listener gets no callback.
	 */
	@Override
	public void callbackWebServiceError(final int idWS) {
		MainActivity.addToLogs("WebServiceSingleton callbackWebServiceError");
	}

	private void onDecoSuccess() {
		MainActivity.addToLogs("WebServiceSingleton onDecoSuccess");
		MainActivity ma = MainActivity.currentContext;
		if(ma != null && ma instanceof ContentActivity){
			((ContentActivity)ma).onDeconnectionSuccess();
		}

	}

	/**
	 * On success only the parser runs and the listener is not called; only a failure reaches the
	 * listener, through cepFailed.
	 */
	private void onCepSuccess(InputStream inputStream) {
		MainActivity.addToLogs("WebServiceSingleton onCepSuccess "+inputStream.toString());
		CepParser parser = new CepParser();
		parser.parseJsonCEP(inputStream);
	}

	private void onCepFail() {
		MainActivity.addToLogs("WebServiceSingleton onConseillerFail");
		listener.cepFailed();
	}

	private void onAgenceFail() {
		MainActivity.addToLogs("WebServiceSingleton onAgenceFail");
		listener.agenceFailed();
	}

	/**
	 * This path parses the stream as profile section 2, separate from updateAgency, which reads
	 * the JSON in saveAgenceData.
	 */
	private void onAgenceSuccess(InputStream content) {
		MainActivity.addToLogs("WebServiceSingleton onAgenceSuccess");
		ProfilParser parser = new ProfilParser();
        parser.parse(2, content);
		listener.agenceLoaded();
	}
}
