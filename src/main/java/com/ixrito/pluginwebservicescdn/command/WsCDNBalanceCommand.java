/*
 * Fetches the account balance as JSON and stores the raw response text as a user preference when
 * it holds a "donnees" object. Watch clients get their own headers. Before the request, a saved
 * "jpc_cookie" string is parsed and registered in the shared CookieStore for wsBaseUrl.
 * checkParameters sets fromWatch, so it must run before runAsPromise. Transport errors become a
 * FAILED result rather than an error, so subscribers only ever receive results.
 */
package com.ixrito.pluginwebservicescdn.command;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.PluginContext;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.cookies.CookieStore;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginwebservicescdn.WebservicesCdnPlugin;

import java.net.HttpCookie;
import java.net.MalformedURLException;
import java.util.HashMap;

import rx.Observable;
import rx.functions.Func1;

public class WsCDNBalanceCommand extends WsCDNBase {
	public final static String TAG = "WsCDNBalanceCommand";
	/**
	 * Set from the "fromWatch" parameter in checkParameters; Boolean.valueOf makes only the text
	 * "true", in any case, count as true.
	 */
	private boolean fromWatch;

	@Override
	public boolean checkParameters() {
		// Read before delegating so that the base class still records responseType.
		fromWatch = Boolean.valueOf(parameters.getString("fromWatch", "false"));
		return super.checkParameters();
	}

	private HashMap<String, String> generateHeaders() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Accept", "application/xml");
		return map;
	}

	private HashMap<String, String> generateWatchHeaders() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Content-Type", "application/json");
		map.put("Accept", "application/json, text/javascript, */*; q=0.01");
		return map;
	}	
	
	@Override
	protected String getWsPath() {
		return WebservicesCdnPlugin.getConfiguration("wsBalanceUrl");
	}

	/**
	 * Reads from the private "cookiestore" SharedPreferences file. A missing key yields an empty
	 * string, which loadJPCCookie treats as no cookie.
	 */
	private String getPreference(String key) {
		SharedPreferences sharedPreferences = BasePlugin.getPluginContext().getApplication().getSharedPreferences("cookiestore", Context.MODE_PRIVATE);
		return sharedPreferences.getString(key, "");
	}	
	
	@Override
	public Observable<ActionResult> runAsPromise() {
		final PluginContext ctx = BasePlugin.getPluginContext();
		CommandRequest request = new CommandRequest(WebservicesCdnPlugin.getConsumedCommand("WsGetCommand"));
		// Assigned to the inherited field before loadJPCCookie runs, because that method uses it
		// as the cookie's URL.
		baseUrl = WebservicesCdnPlugin.getConfiguration("wsBaseUrl");
		String wsUrl = getWsPath();
		String url = baseUrl + wsUrl;
		request.getParameters().putString("url", url);
		request.getParameters().putSerializable("headers",
				fromWatch ? generateWatchHeaders() : generateHeaders());		
		try {
			loadJPCCookie();
		} catch (MalformedURLException e) {
			CdnLog.d(TAG, e.getMessage(), e);
		}
		
		// Turns any error from the web call into a FAILED result, so the map below handles both
		// cases and the observable completes normally.
		return ctx.runCommand(request).onErrorResumeNext(new Func1<Throwable, Observable<? extends ActionResult>>() {
			@Override
			public Observable<? extends ActionResult> call(Throwable t) {
				ActionResult response = new ActionResult(ActionResult.ActionResultState.FAILED);
				return Observable.just(response);
			}				
		}).map(new Func1<ActionResult, ActionResult>() {
			@Override
			public ActionResult call(ActionResult actionResult) {
				if (actionResult.getState() == ActionResult.ActionResultState.SUCCEED) {
					String strJson = actionResult.getData().getString("result");
					CdnLog.d(TAG, "WSBalance json: " + strJson);
					/* parse json data */
					Gson gson = new Gson();
					// A successful response with an empty, malformed or non-object body is treated as a failure.
					JsonElement element = null;
					try {
						element = gson.fromJson(strJson, JsonElement.class);
					} catch (JsonParseException e) {
						CdnLog.d(TAG, e.getMessage(), e);
					}
					JsonObject jsonDatas = (element != null && element.isJsonObject())
							? element.getAsJsonObject().getAsJsonObject("donnees") : null;
					if (jsonDatas != null) {
						Bundle balanceData = new Bundle();
						balanceData.putString("balance_datas", strJson);
						setUserPreferences(balanceData, ctx);
						// The original result is returned unchanged, so callers read the balance
						// from its "result" string rather than from a new bundle.
						return actionResult;
					}
				}
				// Reached for non-SUCCEED results and for bodies without a "donnees" object.
				return new ActionResult(ActionResult.ActionResultState.FAILED);
			}
		});			
	}
	
	private void loadJPCCookie() throws MalformedURLException {
		String jpcCookieString = getPreference("jpc_cookie");
		if (!TextUtils.isEmpty(jpcCookieString)) {
			// HttpCookie.parse returns a list; only the first cookie in the stored header is
			// registered.
			HttpCookie jpcCookie = HttpCookie.parse(jpcCookieString).get(0);
			CookieStore.getInstance().addWebviewCookie(jpcCookie, baseUrl);
		}
	}
	
	private void setUserPreferences(Bundle bundle, PluginContext ctx) {
		CommandRequest request = new CommandRequest(
				WebservicesCdnPlugin.getConsumedCommand("CurrentProfileSetUserPreferencesCommand"));
		request.getParameters().putBundle("entries", bundle);
		DefaultObserver<ActionResult> observer = new DefaultObserver<>();
		ctx.runCommand(request).subscribe(observer);
	}	
}
