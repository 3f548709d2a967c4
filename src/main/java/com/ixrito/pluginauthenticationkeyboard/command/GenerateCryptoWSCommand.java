/*
 * Fetches the keyboard grid data. checkParameters requires a base url, and runAsPromise issues a
 * GET to that url plus WS_CRYPTO_PATH through the generic call command. handleResult turns the
 * JSON body into a SUCCEED result holding the crypto string, the grid size and the grid values. If
 * any of these is missing, it returns FAILED instead.
 */
package com.ixrito.pluginauthenticationkeyboard.command;

import android.text.TextUtils;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginauthenticationkeyboard.AuthenticationKeyboardPlugin;
import com.ixrito.pluginauthenticationkeyboard.AuthenticationKeyboardUtils;

import rx.Observable;
import rx.functions.Func1;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generate crypto ws command
 */
public class GenerateCryptoWSCommand extends BaseCommand {

    private static final String TAG = "GenerateCryptoWSCommand";

    public static final String WS_CRYPTO_PATH = "/sec/vk/gen_crypto.json";

    public static final String PARAM_CRYPTO = "crypto";
    /**
     * These are keys of the result Bundle, not of the JSON. Rows arrive as "nbrows" but are
     * exposed under PARAM_NBROWS's value, so readers should use the constants rather than the JSON
     * names.
     */
    public static final String PARAM_NBROWS = "nbRrows";
    public static final String PARAM_NBCOLS = "nbCols";
    public static final String PARAM_GRID = "grid";

    private String mBaseUrl;

    /**
     * Get data from json result and send to the result observable
     *
     * @param result the current result
     * @return the finalResult
     */
    private Observable<ActionResult> handleResult(ActionResult result) {
        try {
            // Only the presence of a "result" string matters here, not the call's state. A missing
            // body, a missing "donnees" object or any missing field throws JSONException and turns
            // into a FAILED result.
            String body = result.getData().getString("result");
            if (body == null) {
                throw new JSONException("No result in web service response");
            }
            JSONObject data = new JSONObject(body).getJSONObject("donnees");
            ActionResult finalResult = new ActionResult(ActionResult.ActionResultState.SUCCEED);
            finalResult.getData().putString(PARAM_CRYPTO, data.getString("crypto"));
            finalResult.getData().putInt(PARAM_NBROWS, data.getInt("nbrows"));
            finalResult.getData().putInt(PARAM_NBCOLS, data.getInt("nbcols"));
            // The JSON grid array is converted to an ArrayList of Integer, the form
            // putIntegerArrayList accepts.
            finalResult.getData().putIntegerArrayList(PARAM_GRID, AuthenticationKeyboardUtils.convertJSONArrayToIntegerArrayList(data.getJSONArray("grid")));
            return Observable.just(finalResult);
        } catch (JSONException e) {
            // Only the message is logged, and the caller sees just FAILED.
            CdnLog.e(TAG, e.getMessage());
            return Observable.just(new ActionResult(ActionResult.ActionResultState.FAILED));
        }
    }

    /**
     * Verify the command parameters
     *
     * @return true if a base url is given
     */
    @Override
    public boolean checkParameters() {
        mBaseUrl = parameters.getString("baseUrl");
        // A null or empty base url rejects the command. runAsPromise uses the stored value without
        // checking it again.
        return !TextUtils.isEmpty(mBaseUrl);
    }

    /**
     * @return the result of the different steps
     */
    @Override
    public Observable<ActionResult> runAsPromise() {
        CommandRequest wsCallCommandRequest = new CommandRequest(AuthenticationKeyboardPlugin.getConsumedCommand("WsCallCommand"));
        final String url = mBaseUrl + WS_CRYPTO_PATH;

        wsCallCommandRequest.getParameters().putString("url", url);
        wsCallCommandRequest.getParameters().putString("method", "get");

        return BasePlugin.getPluginContext().runCommand(wsCallCommandRequest).flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
            @Override
            public Observable<ActionResult> call(final ActionResult result) {
                return handleResult(result);
            }
        });
    }
}
