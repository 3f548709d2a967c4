/*
 * Sends a signing request to the OOB interceptAction web service through the framework's
 * WsCallCommand. checkParameters must run first: it copies the request parameters into fields and
 * rejects the call when a required one is missing. runAsPromise then reads the bank type from
 * plugin configuration, builds the URL, headers and form parameter map from those fields, and
 * returns the web call's observable. Headers passed by the caller are used as given. Otherwise a
 * fixed set is built, with a user agent chosen by bank type.
 */
package com.ixrito.pluginoob.command.sgproent;

import android.os.Build;
import android.text.TextUtils;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginoob.OOBPlugin;
import com.ixrito.pluginoob.helpers.OOBHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;

import rx.Observable;

/**
 * This class allows to intercept OOB action to initialize necessary datas
 *
 */
public class OOBInterceptActionCommand extends BaseCommand {

    private static final String TAG = "OOBInterceptActionCommand";

    /**
     * configuration of bank.
     */
    private String mBankType;

    /**
     * call base url
     */
    private String mBaseUrl;

    /**
     * Cryptogram couple wdigit
     */
    private String mCryptogram;

    /**
     * Sequence of user inputs.
     */
    private Integer[] mUserInputsSequence;

    /**
     * Transaction id.
     */
    private String mTransactionId;

    /**
     * OOB sea id.
     */
    private String mIdSSE;

    /**
     * Terminal information.
     */
    private HashMap<String, Serializable> mTerminalInformation;

    /**
     * Optional headers from the request; when non-null, they replace the generated headers
     * entirely.
     */
    private HashMap<String, Serializable> mHeaders;

    /**
     * Builds the CDN specific user agent header
     *
     * @return user-agent
     */
    private static String buildCDNUserAgent() {

        // The environment configuration value sets the user agent's environment token. "ENT" gives
        // CDN-ENT and any other non-empty value gives CDN-PRO. An empty or missing value throws
        // IllegalArgumentException, which escapes runAsPromise through generateHeaders.
        String environment = OOBPlugin.getConfiguration("environment");

        // Parse the environment: ENT or else PRO. Throw an exception if it is not set
        if (TextUtils.isEmpty(environment)) {
            throw new IllegalArgumentException("environment property is not set.");
        } else {
            if (environment.equals("ENT")) {
                environment = "CDN-ENT";
            } else {
                environment = "CDN-PRO";
            }
        }

        // Model
        String model = android.os.Build.MODEL;

        // Os version
        String osVersion = Build.VERSION.RELEASE;

        // Country
        String country = "";
        Locale current = BasePlugin.getPluginContext().getApplication().getResources().getConfiguration().locale;

        // A null configured locale falls back to France, giving "fr_FR". A locale with no country
        // gives a trailing underscore, such as "en_".
        if (current == null) {
            current = Locale.FRANCE;
        }
        country = current.getLanguage() + "_" + current.getCountry();

        /**
         *
         L'Appli-[Company]-[CompanyRegion]-[Environment]-[platform]/[appli-
         version] ([model]; [platform][OS-version]; [localisation] )
         */
        String completeHeader = String.format("L'Appli-OOB-%s-MOB/1.0.0 (%s; Android %s; %s)", environment, model, osVersion,
                country);
        // Example: environment ENT, model ModelX, release 14 and locale fr_FR give
        // "L'Appli-OOB-CDN-ENT-MOB/1.0.0 (ModelX; Android 14; fr_FR)".
        CdnLog.d(TAG, "buildCDNUserAgent() - completeHeader: " + completeHeader);

        return completeHeader;
    }

    /**
     * Builds the SG specific user agent header
     *
     * @return user-agent
     */
    private static String buildSGUserAgent() {
        // Parse the environment to be sure that this is ENT / PRO. Based on package name
        String environment = null;
        // Here the environment comes from the application package name, not from configuration.
        // Only the one package name tested gives ENT; every other name gives PRO.
        if ("mobi.ixrito.mobile.sogecashnet_hf".equals(BasePlugin.getPluginContext().getApplication().getPackageName())) {
            environment = "ENT";
        } else {
            environment = "PRO";
        }

        // Model
        String model = android.os.Build.MODEL;

        // Os version
        String osVersion = Build.VERSION.RELEASE;

        // Country
        String country = "";
        Locale current = BasePlugin.getPluginContext().getApplication().getResources().getConfiguration().locale;

        if (current == null) {
            current = Locale.FRANCE;
        }
        country = current.getLanguage() + "_" + current.getCountry();

        /**
         *
         L'Appli-[Company]-[CompanyRegion]-[Environment]-[platform]/[appli-
         version] ([model]; [platform][OS-version]; [localisation] )
         */
        String completeHeader = String.format("L'Appli-OOB-BDDF-%s-MOB/1.0.0 (%s; Android %s; %s)", environment, model, osVersion, country);
        // Differs from the CDN variant by the extra BDDF token, as in
        // "L'Appli-OOB-BDDF-PRO-MOB/1.0.0 (ModelX; Android 14; fr_FR)".
        CdnLog.d(TAG, "completeHeader: " + completeHeader);

        return completeHeader;
    }

    /**
     * Builds the headers of the call.
     *
     * @return HashMap<String, Serializable>
     */
    private HashMap<String, Serializable> generateHeaders() {
        // Headers passed in take priority. The generated map is rebuilt on each call and is not
        // stored back into mHeaders.
        if (mHeaders != null) {
            return mHeaders;
        } else {
            // mBankType is set at the start of runAsPromise, so this path needs a bankType
            // configuration value. Only the exact value "CDN" selects the CDN user agent.
            boolean isCdnSetup = mBankType.equals("CDN");

            HashMap<String, Serializable> headers = new HashMap<String, Serializable>();

            headers.put("Accept-Language", "fr");
            headers.put("User-Agent", (isCdnSetup) ? buildCDNUserAgent() : buildSGUserAgent());
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            headers.put("Accept", "application/json");

            return headers;
        }
    }

    /**
     * Builds the parameters of the call.
     *
     * @return HashMap<String, Object>
     */
    private HashMap<String, Object> generateParametersMap() {
        HashMap<String, Object> parameters = new HashMap<String, Object>();

        StringBuilder userInputsSequence = new StringBuilder();
        // Joins the key codes with commas and no spaces, so [3, 1, 4] becomes "3,1,4" and an empty
        // array gives an empty string.
        for (int i = 0; i < mUserInputsSequence.length; ++i) {
            if (i > 0) {
                userInputsSequence.append(",");
            }
            userInputsSequence.append(mUserInputsSequence[i]);
        }

        parameters.put("codsec", userInputsSequence.toString());
        parameters.put("cryptocvcs", mCryptogram);
        parameters.put("vk_op", "sign");
        parameters.put("n10_id_transaction", mTransactionId);
        parameters.put("n10_id_sse", mIdSSE);
        // OOBHelper encodes the terminal information together with the SEA ID and the transaction
        // id.
        parameters.put("b64_json",
                OOBHelper.convertTerminalInfoToB64Json(mIdSSE, mTransactionId, mTerminalInformation));

        return parameters;
    }

    @Override
    public Observable<ActionResult> runAsPromise() {
        // Getting bank type
        mBankType = OOBPlugin.getConfiguration("bankType");

        CommandRequest wsCallRequest = new CommandRequest(
                OOBPlugin.getConsumedCommand("WsCallCommand"));

        // The path is appended as is, so a baseUrl ending in a slash would produce a double slash.
        String url = mBaseUrl + "/eipengine/rest/oobDevice/interceptAction";
        // key step for begin parsing
        OOBHelper.logSas("info", "start_InterceptActionCommand_requestPOST_" + url);

        wsCallRequest.getParameters().putString("url", url);
        wsCallRequest.getParameters().putSerializable("headers", generateHeaders());
        wsCallRequest.getParameters().putSerializable("params", generateParametersMap());
        wsCallRequest.getParameters().putString("method", "post");

        // The web call's own result is returned unchanged; this command adds no handling of its
        // outcome.
        return BasePlugin.getPluginContext().runCommand(wsCallRequest);
    }

    @Override
    public boolean checkParameters() {
        mBaseUrl = parameters.getString("baseUrl");
        mCryptogram = parameters.getString("cryptogram");
        // These casts are checked at run time, so a stored value of another type makes this method
        // throw ClassCastException instead of returning false.
        mUserInputsSequence = ((Integer[]) parameters.getSerializable("keyCode"));
        mTransactionId = parameters.getString("transactionId");
        mIdSSE = parameters.getString("idSSE");
        mTerminalInformation = (HashMap<String, Serializable>) parameters.getSerializable("terminalInformation");
        mHeaders = (HashMap<String, Serializable>) parameters.getSerializable("headers");


        // baseUrl, cryptogram, keyCode, transactionId, idSSE and terminalInformation are required;
        // headers is the only optional value.
        return !(TextUtils.isEmpty(mBaseUrl) || TextUtils.isEmpty(mCryptogram) || mUserInputsSequence == null
                || TextUtils.isEmpty(mTransactionId) || TextUtils.isEmpty(mIdSSE)
                || mTerminalInformation == null);
    }
}
