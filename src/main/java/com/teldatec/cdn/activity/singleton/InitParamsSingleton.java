/*
 * Holds init parameters as a serializable singleton stored whole in the "FILE_INIT_PARAMS" file.
 * getInstance loads it from there, or uses the defaults when nothing is saved. requestUpdate asks
 * the "/cdn/initParams" service through OdsManager; on success it overwrites the fields and saves
 * the object. The cashback and token URL getters fill empty values from a string resource whose
 * "{wsBaseUrl}" placeholder is replaced with the configured base URL.
 */
package com.teldatec.cdn.activity.singleton;

import android.content.Context;
import android.text.TextUtils;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.frais.ImportExportData;
import com.teldatec.ods.OdsCall;
import com.teldatec.ods.OdsError;
import com.teldatec.ods.OdsListener;
import com.teldatec.ods.OdsManager;
import com.teldatec.ods.OdsRequest;
import com.teldatec.ods.OdsResponse;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginocitofeatures.TeldatecFeaturesPlugin;

import java.io.Serializable;

/**
 * récupere les init params
 */
public class InitParamsSingleton implements Serializable {

	static InitParamsSingleton instance;
	/**
	 * Must stay unchanged so that objects saved earlier still deserialize.
	 */
	private static final long serialVersionUID = 999680293537748893L;
	private boolean sinistreActivated = true;
	private String androidPackage = "com.cdn";
	private boolean nPNewsletterDispoAndroid = false;
	private String urlTokenNorplus;
	private String cashbackUrl;

	public static InitParamsSingleton getInstance() {
		if (instance == null) instance = load();
		return instance;
	}

	public static InitParamsSingleton load() {
		Object o = new ImportExportData(BasePlugin.getPluginContext().getApplication()).importDataSerialisable("FILE_INIT_PARAMS");
		// The stored object is cast directly, so a file holding another type throws
		// ClassCastException.
		if (o != null) return (InitParamsSingleton) o;
		else return new InitParamsSingleton();
	}

	private InitParamsSingleton() {}

	public static void save() {
		new ImportExportData(BasePlugin.getPluginContext().getApplication()).exportDataSerialisable(instance, "FILE_INIT_PARAMS");
	}

	public String getAndroidPackage() {
		return androidPackage;
	}

    public String getCashbackUrl( Context context ) {
        if( TextUtils.isEmpty( cashbackUrl ) ) {
            cashbackUrl = context.getString( R.string.url_cashback );
            String base_url = TeldatecFeaturesPlugin.getConfiguration("wsBaseUrl");

            // replaceAll takes a regex, so the braces are escaped. With a base value B,
            // "{wsBaseUrl}cb" becomes "Bcb".
            cashbackUrl = cashbackUrl.replaceAll("\\{wsBaseUrl\\}", base_url );
        }
        return cashbackUrl;
    }

    public String getUrlTokenNorplus(Context context) {
        // Uses the same resource as getCashbackUrl with a literal replace, then appends a fixed
        // path. A value received by requestUpdate takes precedence because the fallback runs only
        // when the field is empty.
        if( TextUtils.isEmpty( urlTokenNorplus ) )
                urlTokenNorplus = context.getString( R.string.url_cashback ).replace( "{wsBaseUrl}", TeldatecFeaturesPlugin.getConfiguration("wsBaseUrl") ) + "CDN/api/rest/commande/jeton/";
        return urlTokenNorplus;
    }

	public boolean isSinistreActivated() {
		return sinistreActivated;
	}

    public boolean isNordPlusDispoAndroid()
    {
        // Returns true whatever nPNewsletterDispoAndroid holds.
        return true;
    }

	public void requestUpdate(final Context context) {
		OdsRequest odsRequest = new OdsRequest();
		odsRequest.setTarget("/cdn/initParams");

		OdsCall initParamsCall = new OdsCall(new OdsListener() {
			@Override
			public void onRequestError(OdsError odsError, OdsResponse odsResponse, int operationCode) {
                TeldatecLog.d("error getting init params");
			}

			@Override
			public void onRequestSuccess(OdsResponse odsResponse, int operationCode) {
				// Boolean.parseBoolean gives false for a missing key, so a response without
				// "androidDispo" turns sinistreActivated off.
				sinistreActivated = Boolean.parseBoolean(odsResponse.getMap().get("androidDispo"));
				androidPackage = odsResponse.getMap().get("androidPackage");
				nPNewsletterDispoAndroid = Boolean.parseBoolean(odsResponse.getMap().get("nPNewsletterDispoAndroid"));
				urlTokenNorplus = odsResponse.getMap().get("urlTokenNorplus");
                // The response key for the cashback URL is read from a string resource, not
                // written in the code.
                cashbackUrl = odsResponse.getMap().get( context.getString( R.string.cashback ) );
				// Saved only on success; on error the previous values are kept and only a log line
				// is written.
				InitParamsSingleton.save();
			}
		}, odsRequest);
		OdsManager.getInstance().send(context, new OdsCall[]{initParamsCall});
	}

}
