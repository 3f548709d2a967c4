/*
 * Changes the secret code. checkParameters copies the cryptogram and the old and new codes from
 * the incoming parameters into fields. runAsPromise posts them, with a custom User-Agent, to the
 * code-change web service through the SG call command, and it only uses what checkParameters
 * stored. The web service result is returned unchanged.
 */
package com.ixrito.pluginauthenticationkeyboard.command;

import android.os.Build;
import android.text.TextUtils;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginauthenticationkeyboard.AuthenticationKeyboardPlugin;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import rx.Observable;

/**
 * Authentication keyboard plugin internal command
 */
public class ChangePasswordCommand extends BaseCommand {
    /**
     * Each key names both the incoming command parameter and the web service parameter carrying
     * the same value.
     */
    private final String CRYPTO_VCS = "cryptocvcs";
    private final String CODESEC_NEW = "codsec_new";
    private final String CODESEC_OLD = "codsec_old";

    private String mCryptogram, mNewPassword, mOldPassword;

    private String buildSGUserAgent() {
        // Host is "ENT" only when the application's package name equals this exact literal,
        // otherwise "PRO".
        String host = "mobi.ixrito.mobile.sogecashnet_hf".equals(BasePlugin.getPluginContext().getApplication().getPackageName()) ? "ENT" : "PRO";
        String deviceModel = Build.MODEL;
        String androidVersion = Build.VERSION.RELEASE;
        Locale locale = BasePlugin.getPluginContext().getApplication().getResources().getConfiguration().locale;
        // A null locale falls back to "fr_FR". Otherwise language and country are joined, so fr
        // and CA give "fr_CA", and a locale without a country gives "fr_".
        String langCountry = locale == null ? "fr_FR" : locale.getLanguage() + "_" + locale.getCountry();


        // Fills the host, Build.MODEL, Build.VERSION.RELEASE and the language-country pair into
        // the template's four placeholders, in that order.
        return String.format("L'Appli-OOB-BDDF-%s-MOB/1.0.0 (%s; Android %s; %s)", host, deviceModel, androidVersion, langCountry);
    }

    /**
     * Call the change code WS
     *
     * @return the WS results
     */
    private Observable<ActionResult> callChangeCodeWebservice() {
        Map<String, Serializable> wsParams = new HashMap<>();
        wsParams.put(CODESEC_OLD, mOldPassword);
        wsParams.put(CODESEC_NEW, mNewPassword);
        wsParams.put(CRYPTO_VCS, mCryptogram);
        wsParams.put("vk_op", "chcode");

        // Accept-Language and charset are fixed whatever the device locale is; the locale only
        // shapes the User-Agent.
        Map<String, Serializable> headers = new HashMap<>();
        headers.put("User-Agent", buildSGUserAgent());
        headers.put("Accept-Language", "fr_FR");
        headers.put("charset", "ISO-8859-1");

        String baseUrl = AuthenticationKeyboardPlugin.getConfiguration("wsBaseUrl");
        CommandRequest webServiceCmd = new CommandRequest(AuthenticationKeyboardPlugin.getConsumedCommand("WsSGCallCommand"));
        String url = baseUrl + "/sec/vk/chgcode.json";
        webServiceCmd.getParameters().putString("url", url);
        webServiceCmd.getParameters().putSerializable("params", (Serializable) wsParams);
        webServiceCmd.getParameters().putSerializable("headers", (Serializable) headers);
        webServiceCmd.getParameters().putString("method", "post");
        return BasePlugin.getPluginContext().runCommand(webServiceCmd);
    }

    /**
     * Check this command parameters
     *
     * @return true if the cryptogram and both passwords are given
     */
    @Override
    public boolean checkParameters() {

        mCryptogram = parameters.getString(CRYPTO_VCS);
        mNewPassword = parameters.getString(CODESEC_NEW);
        mOldPassword = parameters.getString(CODESEC_OLD);

        // All three values must be non-null and non-empty, otherwise the command is rejected.
        return !TextUtils.isEmpty(mCryptogram) && !TextUtils.isEmpty(mNewPassword) && !TextUtils.isEmpty(mOldPassword);
    }

    /**
     * @return the observable result
     */
    @Override
    public Observable<ActionResult> runAsPromise() {
        return callChangeCodeWebservice();
    }
}
