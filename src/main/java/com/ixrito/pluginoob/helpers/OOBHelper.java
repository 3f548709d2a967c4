/*
 * Gathers static helpers for the OOB feature: building a client identification header, encoding
 * terminal information as Base64 JSON, turning SDK errors into titled messages, converting raw
 * transaction maps into OOBTransactionInfo objects, and formatting dates and HTML. Side effects go
 * through BasePlugin.getPluginContext().runCommand, and the returned observables are subscribed
 * with a DefaultObserver and not awaited, so cleaning, tagging and remote logging finish
 * asynchronously. handleOOBError builds an ErrorMessage from an OOBException and appends a code
 * looked up in the static returnCodeMapping table. handleErrorOOBAction then acts on such a
 * message by cleaning data and calling showPopup. toDate parses incoming UTC timestamps and
 * formatAndTransformOutputDate renders them for display, with null standing for a missing or
 * unparsable date in both.
 */
package com.ixrito.pluginoob.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.alremex.bfi.wta.protocol.common.SdkTerminalInformation;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.models.OOBException;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginoob.OOBPlugin;
import com.ixrito.pluginoob.R;
import com.ixrito.pluginoob.enums.OOBDetailEnterType;
import com.ixrito.pluginoob.enums.OOBScreenOrigine;
import com.ixrito.pluginoob.enums.TransactionType;
import com.ixrito.pluginoob.models.ErrorMessage;
import com.ixrito.pluginoob.models.OOBTransactionInfo;
import com.ixrito.pluginoob.models.SdkTerminalInfoExtension;
import com.ixrito.pluginoob.navigation.cdn.OOBMessageControllerCDN;

import app.sdk.model.SdkErrorCode;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Provides all the helpers useful for the OOB feature.
 */
public class OOBHelper {

    // ================================================================
    // FIELDS
    // ================================================================

    // CONSTANTS
    private static final String TAG = "OOBHelper";

    // ================================================================
    // CONSTRUCTORS
    // ================================================================

    private OOBHelper() {
    }

    // ================================================================
    // HELPERS
    // ================================================================

    public static String buildCDNUserAgent() {
        // The environment comes from plugin configuration and must be non-empty. Only the exact
        // value "ENT" switches the tag; every other non-empty value keeps "PRO".
        String env = OOBPlugin.getConfiguration("environment");
        String env_ = "PRO";
        if (TextUtils.isEmpty(env)) {
            throw new IllegalArgumentException("environment property is not set.");
        } else if (env.equals("ENT")) {
            env_ = "ENT";
        }
        Context context = BasePlugin.getPluginContext().getApplication();
        String deviceModel = Build.MODEL;
        String osVersion = Build.VERSION.RELEASE;
        Locale locale_ = BasePlugin.getPluginContext().getApplication().getResources().getConfiguration().locale;
        // A null locale falls back to "fr_FR"; otherwise language and country are joined with an
        // underscore, so a locale with no country gives a value such as "fr_".
        String locale = (locale_ == null) ? "fr_FR" : (locale_.getLanguage() + "_" + locale_.getCountry());
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        // A failed lookup of the app's own package is only logged, leaving pi null so the version
        // falls back below.
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            CdnLog.d(TAG, e.getMessage(), e);
        }

        // Uses "1.0.0" when the package info or its version name is missing.
        String versionName = (pi != null && pi.versionName != null) ? pi.versionName : "1.0.0";
        // Example: environment "ENT", version "2.3.1", model "ModelX", Android "13" and locale
        // fr_FR give "Appli-OOB-CDN-ENT-MOB/2.3.1_(ModelX;_Android_13;_fr_FR)"; spaces in the
        // model are kept as they are.
        String completeHeaderValue = String.format("Appli-OOB-CDN-%s-MOB/%s_(%s;_Android_%s;_%s)", env_, versionName, deviceModel,
                osVersion, locale);

        CdnLog.d(TAG, "completeHeader: " + completeHeaderValue);
        return completeHeaderValue;
    }

    /**
     * Null or empty input gives an empty string, and only the first character is upper-cased while
     * the rest is untouched, so "acme" becomes "Acme" and "aCME" becomes "ACME".
     */
    static String capitalizeFirstLetter(String str) {
        if (str == null || str.length() == 0) return "";
        char firstChar = str.charAt(0);
        return Character.isUpperCase(firstChar) ? str
                : Character.toUpperCase(firstChar) + str.substring(1);
    }

    // clean OOB datas
    private static void cleanOOBDatas() {
        // Runs the command exposed under "OOBCleanCommand". Its result is only logged and nothing
        // waits for it, so cleaning may still be running after handleErrorOOBAction returns.
        CommandRequest cmdRequest = new CommandRequest(
                OOBPlugin.getExposedCommand("OOBCleanCommand"));
        BasePlugin.getPluginContext().runCommand(cmdRequest)
                .doOnNext(actionResult -> {
                    // log whether the cleaning succeeded
                    if (actionResult.getState() == ActionResult.ActionResultState.SUCCEED) {
                        CdnLog.d("OOBMessageControllerCDN", "** cleanOOBDatas() - OOB datas have been cleaned");
                    } else {
                        CdnLog.e("OOBMessageControllerCDN", "** cleanOOBDatas() - OOB datas have not been cleaned");
                    }
                }).subscribe(new DefaultObserver<>());
    }

    /**
     * Converts terminal info to Base 64 json format.
     * Generates a JSON with the information passed in params.
     *
     * @param terminalExtension extra terminal information.
     * @param montant           the amount.
     * @param hashMap           sea terminal info.
     * @return The json string as byte[] encoded as B64.
     */
    public static String convertTerminalInfoToB64Json(String terminalExtension, String montant, HashMap<String, Serializable> hashMap) {
        GsonBuilder builder = new GsonBuilder();
        // Null fields are written as JSON nulls instead of being dropped, so the receiver sees
        // those fields even when they were never set.
        builder.serializeNulls();
        Gson gson = builder.create();
        // used if no info is provided for terminal
        SdkTerminalInformation seaTerminalInfo = new SdkTerminalInformation();
        // A null map keeps the default-constructed object; a non-null map is converted field by
        // field, and keys it lacks become nulls that serializeNulls then writes out.
        if (hashMap != null) {
            seaTerminalInfo = mapToSeaTerminalInfos(hashMap);
        }
        SdkTerminalInfoExtension terminalInfoExtension = new SdkTerminalInfoExtension(terminalExtension, montant, seaTerminalInfo);
        // The extension JSON is wrapped by plain concatenation under a single key, giving text
        // shaped like {"interceptAction" : {...}}.
        String formatted = "{\"interceptAction\" : " + gson.toJson(terminalInfoExtension) + "}";
        CdnLog.e(TAG, "-----> b64Json value: " + formatted);
        // getBytes uses the platform default charset, and NO_WRAP keeps the Base64 output on a
        // single line with no line breaks.
        return Base64.encodeToString(formatted.getBytes(), Base64.NO_WRAP);
    }

    /**
     * Decode htmlText from Base 64 format to string.
     *
     * @param b64Txt The Base 64 encoded text.
     * @return The decoded text, or null if decoding failed.
     */
    public static String decodeHtmlText(String b64Txt) {
        try {
            // NO_WRAP matches the encoding used by convertTerminalInfoToB64Json. Any failure, such
            // as text that is not valid Base64, is caught and logged and the method returns null,
            // so callers must handle null.
            byte[] data = Base64.decode(b64Txt, Base64.NO_WRAP);
            return new String(data, "UTF-8");
        } catch (Exception e) {
            CdnLog.d(TAG, e.getMessage(), e);
        }
        return null;
    }

    /**
     * Filter color drawable.
     *
     * @param context The context.
     * @param color   The color resource id to be used in filtering.
     * @param drawable The drawable that will be filtered.
     * @return The filtered drawable, or null if no drawable was given.
     */
    public static Drawable filterColorDrawable(Context context, int color, Drawable drawable) {

        if (drawable == null) {
            return null;
        }
        // mutate gives this drawable its own state so the tint does not spread to other drawables
        // loaded from the same resource; wrap lets DrawableCompat apply the tint on older API
        // levels.
        drawable = drawable.mutate();
        drawable = DrawableCompat.wrap(drawable);
        // The color argument is a resource id, resolved to an actual color value through
        // ContextCompat with the given context.
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, color));
        return drawable;
    }

    /**
     * Formats and transforms output date.
     *
     * @param s The input string date.
     * @return The date in the output format.
     */
    public static String formatAndTransformOutputDate(String s) {
        // A missing or unparsable date gives an empty string.
        return formatAndTransformOutputDate(toDate(s));
    }

    /**
     * Formats and transforms transaction end title.
     *
     * @param transaction The transaction holding the end date.
     * @return The transaction end text.
     */
    public static String formatTransactionEndText(OOBTransactionInfo transaction) {
        // The translated prefix becomes the format string with the date appended after a space;
        // when the date is empty the result is the prefix followed by a trailing space.
        String transactionEnd = OOBPlugin.getTranslation("OOBOperationValidateBefore");

        // Assumes the metaContexts map holds a String under "sea_transactionDateEnd"; a missing
        // value leaves the date empty.
        String date = formatAndTransformOutputDate(transaction.getMetaContexts().
                get("sea_transactionDateEnd"));
        return String.format(transactionEnd + " %s", date);
    }

    /**
     * Generates OOB Details Html format.
     *
     * @param titleformat The title format.
     * @return The html page, or an empty string if no title was given.
     */
    public static String generateOOBDetailsHtml(String titleformat) {
        String html = "";
        // A null or empty title gives an empty string rather than an empty page.
        if (!TextUtils.isEmpty(titleformat)) {
            // The title is passed as a format argument, so any percent signs inside it are copied
            // literally; the page loads its font from the app's asset folder.
            html = String.format("<html> <head> <meta charset=\"UTF-8\"> <meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"> <style type=\"text/css\">@font-face {font-family: OOBDetailFont;src: url(\"file:///android_asset/font/TimesNewRoman.ttf\")} body {font-family: OOBDetailFont;font-size: medium;text-align: justify; border:solid 1px black;padding: 8px}</style></head> <body> %s </body> </html>",
                    titleformat);
        }
        return html;

    }

    /**
     * Return capitalized device name.
     *
     * @return Capitalized device name.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // startsWith is case-sensitive: manufacturer "acme" with model "acme X1" gives "Acme X1",
        // model "X1" also gives "Acme X1", but model "Acme X1" gives "Acme Acme X1".
        if (model.startsWith(manufacturer)) {
            return capitalizeFirstLetter(model);
        } else {
            return capitalizeFirstLetter(manufacturer) + " " + model;
        }
    }

    /**
     * Return the proper OOB picture depending on the transaction type.
     *
     * @param pictoName Picture name.
     * @return integer value of the OOB picto drawable.
     */
    public static int getProperOOBPicto(String pictoName) {
        // This icon is the result for an empty name and for any name not matched below.
        int pictoRessourceId = R.drawable.ico_black_secure_access;
        if (TextUtils.isEmpty(pictoName)) {
            pictoRessourceId = R.drawable.ico_black_secure_access;
        } else if ("SEA_T_ENT_ADD_TIERS".equals(pictoName)
                || ("SEA_T_PRO_ADD_TIERS".equals(pictoName))) {
            //ajout beneficiaires
            pictoRessourceId = R.drawable.picto_1_add_beneficiaire;
        } else if ("SEA_T_ENT_MOD_TIERS".equals(pictoName)
                || ("SEA_T_PRO_MOD_TIERS".equals(pictoName))) {
            //mod beneficiaires
            pictoRessourceId = R.drawable.picto_2_edit_beneficiaire;
        } else if ("SEA_T_ENT_UPLOAD_TIERS".equals(pictoName)
                || ("SEA_T_PRO_UPLOAD_TIERS".equals(pictoName))) {
            //upload beneficiaires
            pictoRessourceId = R.drawable.picto_3_upload_beneficiaire;
        } else if ("SEA_T_ENT_UPLOAD_REMISES".equals(pictoName)
                || ("SEA_T_PRO_UPLOAD_REMISES".equals(pictoName))
                || ("SEA_T_PRO_FILEUPLOAD_MONOSEQ_MONODEV".equals(pictoName))
                || ("SEA_T_PRO_FILEUPLOAD_MONOSEQ_MULTIDEV".equals(pictoName))
                || ("SEA_T_PRO_FILEUPLOAD_MULTISEQ".equals(pictoName))
                || ("SEA_T_ENT_FILEUPLOAD_MONOSEQ_MONODEV".equals(pictoName))
                || ("SEA_T_ENT_FILEUPLOAD_MONOSEQ_MULTIDEV".equals(pictoName))
                || ("SEA_T_ENT_FILEUPLOAD_MULTISEQ".equals(pictoName))
                || ("SEA_T_PRO_OED_MONOSEQ_MONODEV".equals(pictoName))
                || ("SEA_T_PRO_OED_MONOSEQ_MULTIDEV".equals(pictoName))
                || ("SEA_T_PRO_OED_MULTISEQ".equals(pictoName))
                || ("SEA_T_ENT_OED_MONOSEQ_MONODEV".equals(pictoName))
                || ("SEA_T_ENT_OED_MONOSEQ_MULTIDEV".equals(pictoName))
                || ("SEA_T_ENT_OED_MULTISEQ".equals(pictoName))) {
            //upload remises
            pictoRessourceId = R.drawable.picto_4_upload_remise;
        } else if ("SEA_T_ENT_AUTHENT".equals(pictoName)) {
            // Authentication and unlock names share the padlock icon and return at once instead of
            // falling through.
            return R.drawable.picto_5_cadenas;
        } else if ("SEA_T_ENT_DEVERROUILLAGE".equals(pictoName)) {
            return R.drawable.picto_5_cadenas;
        } else if ("SEA_T_ENT_ENROL_CODE_ACTIV".equals(pictoName)) {
            return R.drawable.picto_6_gendarme;
        }
        return pictoRessourceId;
    }

    /**
     * Called to handle navigation action for error OOB transaction.
     *
     * @param errorMessage The error message to handle.
     */
    public static void handleErrorOOBAction(ErrorMessage errorMessage) {
        String message = errorMessage.getMessage();
        errorMessage.getOobMessageType();
        String title = errorMessage.getTitle();
        boolean shoulClean = errorMessage.shouldCleanOOBDatas();
        boolean shoulddisplayretrybtn = errorMessage.shouldDisplayRetryButton();
        // handleOOBError sets isRestartApp only for ERROR_INTEGRITY_CHECK, so for its messages a
        // dialog appears only in that case; cleaning, when requested, still starts regardless of
        // the popup.
        boolean isRestartApp = errorMessage.isRestartApp();

        CdnLog.d(TAG, "handleErrorOOBAction:_start");
        // clean OOB datas
        if (shoulClean) cleanOOBDatas();
        // display OOB result popup
        if (isRestartApp) showPopup(title, message, isRestartApp, shoulddisplayretrybtn);

    }

    /**
     * Called to handle OOB transaction error cases.
     * and generates Error message that will returned.
     *
     * @param oobException The OOB exception to handle.
     * @param shouldClean  A boolean that tells if the OOB datas should be cleaned.
     * @return An observable emitting the error message.
     */
    public static Observable<ErrorMessage>
    handleOOBError(OOBException oobException, boolean shouldClean) {

        // Bad input is reported through Observable.error rather than thrown, so subscribers
        // receive it in onError like any other failure.
        if (oobException == null) {
            return Observable.error(new IllegalArgumentException(
                    "An error occurred with OOB error handling. OOBException cannot be null."));
        }

        String errorCode = oobException.getSdkReturnCode();
        // A return code the SDK enum does not recognise comes back as null and is reported the
        // same way.
        SdkErrorCode oobErrorCode = SdkErrorCode.get(errorCode);

        if (oobErrorCode == null) {
            return Observable.error(new IllegalArgumentException(
                    "An error occurred with OOB error handling. The SDK return code cannot be null or empty"));
        }

        // These defaults are overwritten by every branch of the switch, the default branch
        // included.
        String title = "";
        String message = "";
        OOBMessageControllerCDN.OOBMessageType oobMessageType = null;
        boolean isRestartApp = false;
        boolean shoulddisplayretrybtn = false;
        switch (oobErrorCode) {
            // A timeout is shown as a warning with its own expiry message.
            case ERROR_TIMEOUT:
                title = OOBPlugin.getTranslation("errorAlertTitle");
                message = OOBPlugin.getTranslation("OOBValidationTimeExpired");
                oobMessageType = OOBMessageControllerCDN.OOBMessageType.WARNING;
                break;
            // These six codes share one technical message and the ERROR type.
            case ERROR_PIN_EXPIRED:
            case ERROR_TECHNICAL:
            case ERROR_NETWORK:
            case ERROR_TRS_NOT_AVAILABLE:
            case ERROR_SECURITY_TRC:
            case ERROR_LOCKED_STATUS:
                title = OOBPlugin.getTranslation("errorAlertTitle");
                message = OOBPlugin.getTranslation("OOBTechnicalErrorMessage");
                oobMessageType = OOBMessageControllerCDN.OOBMessageType.ERROR;
                break;
            // Same technical message as the group above, but with the warning title and WARNING
            // type.
            case WARN_AUTH_REQUIRED:
            case WARN_ALREADY_ENROL:
                title = OOBPlugin.getTranslation("warningAlertTitle");
                message = OOBPlugin.getTranslation("OOBTechnicalErrorMessage");
                oobMessageType = OOBMessageControllerCDN.OOBMessageType.WARNING;
                break;
            // The only case that sets isRestartApp. A null label asks for re-enrolment, the label
            // "MIGRATION_FAILURE" asks for a reinstall, and any other label asks for a restart and
            // turns on the retry flag, which showPopup renders as a restart button.
            case ERROR_INTEGRITY_CHECK:
                title = OOBPlugin.getTranslation("errorAlertTitle");
                if (oobException.getSdkReturnLabel() != null) {
                    if (oobException.getSdkReturnLabel().equals("MIGRATION_FAILURE")) {
                        message = OOBPlugin.getTranslation("OOBTechnicalErrorNeedReinstallAppMessage");
                    } else {
                        message = OOBPlugin.getTranslation("OOBTechnicalErrorNeedRestartMessage");
                        shoulddisplayretrybtn = true;
                    }
                } else {
                    message = OOBPlugin.getTranslation("OOBTechnicalErrorNeedReenrolmentMessage");
                }
                oobMessageType = OOBMessageControllerCDN.OOBMessageType.ERROR;
                isRestartApp = true;
                break;
            case ERROR_SERVER_MAINTENANCE:
                title = OOBPlugin.getTranslation("errorAlertTitle");
                message = OOBPlugin.getTranslation("OOBUnavailableServiceMessage");
                oobMessageType = OOBMessageControllerCDN.OOBMessageType.ERROR;
                break;
            // Both codes use the revoked-screen texts and set the retry flag with the WARNING
            // type.
            case ERROR_ERROR_PROFILES:
            case ERROR_REVOKED_STATUS:
                title = OOBPlugin.getTranslation("OOBTechnicalErrorRevokedScreenTitle");
                message = OOBPlugin.getTranslation("OOBTechnicalErrorRevokedMessage");
                shoulddisplayretrybtn = true;
                oobMessageType = OOBMessageControllerCDN.OOBMessageType.WARNING;
                break;
            // Forced and optional version checks give the same update message.
            case ERROR_CHECKVERSION_FORCE:
            case ERROR_OPTIONAL_CHECKVERSION:
                title = OOBPlugin.getTranslation("errorAlertTitle");
                message = OOBPlugin.getTranslation("OOBAppUpdateNeededMessage");
                oobMessageType = OOBMessageControllerCDN.OOBMessageType.ERROR;
                break;
            // Codes the switch does not list get fixed literal texts instead of translations.
            default:
                title = "Error";
                message = "Erreur Technique";
                oobMessageType = OOBMessageControllerCDN.OOBMessageType.WARNING;
                break;
        }

        // The enum's error code is looked up in returnCodeMapping: a code of "81" appends "Code
        // erreur : A-01" on a new line, while a code absent from the table appends "A-Undefined"
        // followed by the enum constant's string form.
        message = message + "\n" + "Code erreur : A-" + ((returnCodeMapping.containsKey(oobErrorCode.getErrorCode()) ?
                returnCodeMapping.get(oobErrorCode.getErrorCode()) : ("Undefined" + oobErrorCode)));
        CdnLog.d(TAG, "handleOOBError:_Title:_ " + title + "_message:_" + message + "_shouldClean:_" + shouldClean
                + "_shoulddisplayretrybtn:_" + shoulddisplayretrybtn +
                "_error:_( " + oobErrorCode + "__" + oobErrorCode.getErrorCode() + "__" + oobErrorCode.getErrorResource() + " )_" +
                "methodSDK:_( " + oobException + "__" + oobException.getSdkMethodeName() + "__" + oobException.getSdkReturnCode() + "__" +
                oobException.getSdkReturnLabel() + " )");

        // Emits a single message; the fifth constructor argument is false for every code.
        return Observable.just(new ErrorMessage(title, message, oobMessageType,
                shouldClean, false, shoulddisplayretrybtn, isRestartApp));
    }

    /**
     * Converts an array of raw maps into transaction objects in the same order; a null array
     * returns null and an empty array returns an empty list.
     */
    public static List<OOBTransactionInfo> hashMapToOOBTransactionInfoList(Map<String, Object>[] result) {
        if (result == null) {
            return null;
        }
        List<OOBTransactionInfo> oobTransactionInfoList = new ArrayList<>();
        OOBTransactionInfo oobTransactionInfo = null;
        for (int i = 0; i < result.length; i++) {
            oobTransactionInfo = new OOBTransactionInfo();
            oobTransactionInfo.setTransactionId((String) result[i].get("transactionId"));
            oobTransactionInfo.setTransactionTitle((String) result[i].get("transactionTitle"));
            oobTransactionInfo.setTransactionStatus((String) result[i].get("transactionStatus"));
            // valueOf throws IllegalArgumentException for a name that is not a TransactionType
            // constant and NullPointerException for a missing one, which aborts the whole
            // conversion.
            oobTransactionInfo.setTransactionType(TransactionType.valueOf((String) result[i].get("transactionType")));
            // The date goes through toDate, so a missing or badly shaped value is stored as null.
            oobTransactionInfo.setTransactionDate(toDate((String) result[i].get("transactionDate")));
            // Unchecked cast: the stored value must be a HashMap or null, otherwise a
            // ClassCastException is thrown here.
            oobTransactionInfo.setMetaContexts((HashMap<String, String>) result[i].get("transactionMetaContexts"));
            // Every converted entry is marked as opened from the list screen.
            oobTransactionInfo.setOOBDetailEnterType(OOBDetailEnterType.LIST);
            oobTransactionInfo.setOOBScreenOrigine(OOBScreenOrigine.FROM_OOB_LIST);
            oobTransactionInfoList.add(oobTransactionInfo);
        }
        return oobTransactionInfoList;
    }

    /**
     * Sends a log to SAS when SAS logging is active.
     *
     * @param level The log level.
     * @param log   The log message.
     */
    public static void logSas(String level, String log) {

        // Flag cached in the plugin's shared globals: null means the state has not been asked yet,
        // "true" sends the log directly, and any other value, such as "false", drops it.
        String sdkLogSASVarValue = (String) BasePlugin.getPluginContext()
                .getSharedGlobalVariable("isLogSasActive");


        // Built before the flag is checked, so an unset environment throws from buildCDNUserAgent
        // even when logging is off.
        String customHeaderValue = OOBHelper.buildCDNUserAgent();

        if (sdkLogSASVarValue == null) {

            // The first call queries the consumed "OOBIsLogSasActiveCommand" and stores the answer
            // so later calls skip the query; calls made before the answer arrives each run their
            // own query.
            CommandRequest commandRequest = new CommandRequest(
                    OOBPlugin.getConsumedCommand("OOBIsLogSasActiveCommand"));
            BasePlugin.getPluginContext().runCommand(commandRequest).
                    flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
                        @Override
                        public Observable<ActionResult> call(ActionResult actionResult) {
                            // Only a result whose string form is exactly "true" turns logging on,
                            // and the log that triggered the query is then sent from here.
                            if (actionResult.getData().get("result").toString().equals("true")) {
                                BasePlugin.getPluginContext().setSharedGlobalVariable("isLogSasActive", "true");

                                CommandRequest request;
                                request = new CommandRequest(OOBPlugin.getConsumedCommand("OOBLogSasCommand"));
                                String fullLog = customHeaderValue + "_" + log;

                                // The sent text is "vpass_log_android:_" followed by the header,
                                // an underscore and the log, e.g.
                                // "vpass_log_android:_<header>_started".
                                fullLog = "vpass_log_android:_" + fullLog;

                                request.getParameters().putString("level", level);
                                request.getParameters().putString("log", fullLog);

                                BasePlugin.getPluginContext().runCommand(request)
                                        .flatMap(actionResult1 -> {
                                                    // The send result is ignored; the mapping only turns
                                                    // whatever is emitted into SUCCEED for the observer.
                                                    return Observable.just(new ActionResult(ActionResult.ActionResultState.SUCCEED));
                                                }
                                        ).subscribe(new DefaultObserver<>());

                            } else {
                                BasePlugin.getPluginContext().setSharedGlobalVariable("isLogSasActive", "false");
                            }

                            // Emits SUCCEED whether logging was turned on or off.
                            return Observable.just(new ActionResult(ActionResult.ActionResultState.SUCCEED));
                        }
                    })

            .subscribe(new DefaultObserver<>());
        } else if (sdkLogSASVarValue.equals("true")) {

            CommandRequest request;
            request = new CommandRequest(OOBPlugin.getConsumedCommand(
                    "OOBLogSasCommand"));

            // Same text layout as the first-call branch above.
            String fullLog = customHeaderValue + "_" + log;
            fullLog = "vpass_log_android:_" + fullLog;

            request.getParameters().putString("level", level);
            request.getParameters().putString("log", fullLog);

            BasePlugin.getPluginContext().runCommand(request)
                    .flatMap(actionResult -> {

                                return Observable.just(new ActionResult(ActionResult.ActionResultState.SUCCEED));
                            }
                    ).subscribe(new DefaultObserver<>());
        }

    }

    /**
     * Maps a map to equivalent Sea terminal Info object.
     *
     * @param terminalInfo Essential terminal info.
     * @return The terminal info converted to a SdkTerminalInformation.
     */
    public static SdkTerminalInformation mapToSeaTerminalInfos(HashMap<String, Serializable> terminalInfo) {
        // A null map returns null. Otherwise each key is read and cast: missing keys become null
        // fields and a value of the wrong type throws ClassCastException.
        SdkTerminalInformation seaTerminalInfo = null;
        if (terminalInfo != null) {
            seaTerminalInfo = new SdkTerminalInformation();
            seaTerminalInfo.setAppIdent((String) terminalInfo.get("appIdent"));
            seaTerminalInfo.setAppName((String) terminalInfo.get("appName"));
            seaTerminalInfo.setUdid((String) terminalInfo.get("udid"));
            seaTerminalInfo.setRandomId((String) terminalInfo.get("randomId"));
            seaTerminalInfo.setConnection((String) terminalInfo.get("connection"));
            seaTerminalInfo.setOsName((String) terminalInfo.get("osName"));
            seaTerminalInfo.setOsVersion((String) terminalInfo.get("osVersion"));
            seaTerminalInfo.setAppVersion((String) terminalInfo.get("appVersion"));
            seaTerminalInfo.setLang((String) terminalInfo.get("lang"));
            seaTerminalInfo.setVersionCryptoEngine((String) terminalInfo.get("versionCryptoEngine"));
            seaTerminalInfo.setVersionWhiteBox((String) terminalInfo.get("versionWhiteBox"));
            // Raw List cast, so the element type is not checked here.
            seaTerminalInfo.setReportTRCLevel1((List) terminalInfo.get("reportTRCLevel1"));
            seaTerminalInfo.setIpAdress((String) terminalInfo.get("ipAdress"));
            seaTerminalInfo.setSdkVersion((String) terminalInfo.get("sdkVersion"));
            seaTerminalInfo.setResultOfEnrollScript((String) terminalInfo.get("resultOfEnrollScript"));
        }
        return seaTerminalInfo;
    }

    public static void showPopup(String title, String message, boolean isRestartApp, boolean shouldDisplayRetryButton) {
        // With no displayed controller there is no context to host the dialog, and the call does
        // nothing.
        if (BasePlugin.getPluginContext().getDisplayedController() != null) {
            final Context context = BasePlugin.getPluginContext().getDisplayedController().getContext();
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setCancelable(true);
            builder.create();

            if (shouldDisplayRetryButton) {
                // Relaunches the app's launch activity as a new task, then ends the current
                // process with status 0.
                builder.setPositiveButton("Red\u00e9marrer", (dialog, which) -> {
                            Intent i = Intent.makeRestartActivityTask(context.getPackageManager()
                                    .getLaunchIntentForPackage(context.getPackageName()).getComponent());
                            context.startActivity(i);
                            Runtime.getRuntime().exit(0);
                        }

                );
                // Closing only dismisses the dialog; no restart happens.
                builder.setNegativeButton("Fermer", (dialog, which) -> {
                    dialog.dismiss();
                });
            } else {
                builder.setCancelable(true);
                // Without the retry option the dialog has a single button that just dismisses it.
                builder.setPositiveButton("OK", (dialog, which) -> {
                    dialog.dismiss();
                });
            }
            builder.show();
        }
    }

    /**
     * Called to Tag an event
     *
     * @param event The event id.
     */
    public static void tagEvent(String event) {
        CommandRequest commandRequest = new CommandRequest(
                OOBPlugin.getConsumedCommand("TagLogEventCommand"));
        // The event id travels to the consumed "TagLogEventCommand" under the "identifier"
        // parameter.
        commandRequest.getParameters().putString("identifier", event);

        // subscribeOn moves the command work off the caller's thread and observeOn delivers
        // results on another new thread; nothing is returned, so failures reach only the
        // DefaultObserver.
        BasePlugin.getPluginContext().runCommand(commandRequest)
                .observeOn(Schedulers.newThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new DefaultObserver<>());  // Trigger an asynchronous command
    }

    /**
     * Converts a String to date using the input date time format.
     * It return null if the ParseException occurred.
     *
     * @param dtStart The String to convert to Date.
     * @return The parsed date, or null if empty or not parsable.
     */
    public static Date toDate(String dtStart) {
        // The 'Z' is a quoted literal, so the parser's zone is set to UTC explicitly.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = null;
        // Null or empty input and parse failures both yield null. The pattern stops at minutes, so
        // a string that also carries seconds before the Z fails to parse.
        if (!TextUtils.isEmpty(dtStart)) {
            try {
                date = format.parse(dtStart);
            } catch (ParseException e) {
                CdnLog.d(TAG, e.getMessage(), e);
            }
        }
        return date;
    }

    /**
     * Return a spanned element from html string, that can be used in a textview.
     *
     * @param htmlText The html string convert to spanned.
     * @return The spanned text, or null if the html string is empty.
     */
    public static Spanned toHtmlText(String htmlText) {
        Spanned htmlAsSpanned = null;
        if (!TextUtils.isEmpty(htmlText)) {
            // From API level N the mode is given explicitly; FROM_HTML_MODE_LEGACY matches what
            // the older single-argument call does.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                htmlAsSpanned = Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY);
            } else {
                htmlAsSpanned = Html.fromHtml(htmlText);
            }
        }
        return htmlAsSpanned;
    }

    public static String formatAndTransformOutputDate(final Date date) {
        // The output uses the device's default time zone, so a time parsed as UTC by toDate is
        // shifted: 14:30 UTC shows as "16:30" on a device two hours ahead, and HH keeps a 24-hour
        // clock.
        SimpleDateFormat sdfOutput = new SimpleDateFormat("dd/MM/yyyy - HH:mm", Locale.FRANCE);
        // A null date, as toDate gives for a missing or unparsable one, gives an empty string.
        return date != null ? sdfOutput.format(date) : "";
    }

    // ================================================================
    // Error Code mapping
    // ================================================================
    public static Map<String, String> returnCodeMapping = new HashMap<>();

    static {
        // Filled once when the class is initialised. handleOOBError looks up the SDK error code
        // here to build the "A-" suffix, e.g. key "01" yields "A-30". The map is public and
        // mutable, so entries changed elsewhere alter those messages.
        returnCodeMapping.put("00", "00");
        returnCodeMapping.put("01", "30");
        returnCodeMapping.put("02", "31");
        returnCodeMapping.put("03", "32");
        returnCodeMapping.put("04", "33");
        returnCodeMapping.put("05", "34");
        returnCodeMapping.put("06", "35");
        returnCodeMapping.put("07", "36");
        returnCodeMapping.put("08", "37");
        returnCodeMapping.put("09", "38");
        returnCodeMapping.put("10", "39");
        returnCodeMapping.put("11", "40");
        returnCodeMapping.put("12", "41");
        returnCodeMapping.put("13", "42");
        returnCodeMapping.put("14", "43");
        returnCodeMapping.put("15", "44");
        returnCodeMapping.put("16", "45");
        returnCodeMapping.put("81", "01");
        returnCodeMapping.put("82", "02");
        returnCodeMapping.put("86", "03");
        returnCodeMapping.put("89", "04");
        returnCodeMapping.put("90", "05");
        returnCodeMapping.put("91", "06");
        returnCodeMapping.put("92", "07");
        returnCodeMapping.put("93", "08");
        returnCodeMapping.put("94", "09");
        returnCodeMapping.put("95", "10");
        returnCodeMapping.put("96", "11");
        returnCodeMapping.put("97", "12");
        returnCodeMapping.put("98", "13");
        returnCodeMapping.put("99", "14");
        // Keys containing letters are matched as exact strings, just like the numeric ones.
        returnCodeMapping.put("AF_01", "50");
        returnCodeMapping.put("AF_02", "51");
        returnCodeMapping.put("AF_03", "52");
        returnCodeMapping.put("AF_04", "53");
        returnCodeMapping.put("AF_05", "54");
        returnCodeMapping.put("AF_06", "55");
        returnCodeMapping.put("AF_07", "56");
        returnCodeMapping.put("AF_09", "57");
        returnCodeMapping.put("AF_10", "58");
        returnCodeMapping.put("SEA_P_CVE_01", "60");
        returnCodeMapping.put("SEA_P_INT_01", "61");
        returnCodeMapping.put("SEA_P_AUT_01", "62");
    }

}
