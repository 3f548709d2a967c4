/*
 * Runs the level-two sign-in flow. It opens the keyboard screen with the configured base url and
 * reads three secured profile preferences. The screen's entry and those values then go into a
 * request posted to the authentication web service. The response passes through handleWsError. A
 * "reason" of "echec_authent" restarts the whole flow; any other outcome closes the screen, sends
 * the login event and stores the returned profile data. mBaseUrl and mCanSaveToken are shared
 * state: runAsPromise must set the url before the screen opens, and saveResult reads the flag set
 * while the request was built.
 */
package com.ixrito.pluginauthenticationkeyboard.command;

import android.os.Bundle;
import android.text.TextUtils;

import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.event.EventType;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.navigation.NavigationRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.plugin.ConsumedCommandName;
import com.ixrito.pluginauthenticationkeyboard.AuthenticationKeyboardPlugin;

import java.io.Serializable;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.functions.Func4;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Authentication command level two
 */
public class AuthenticationLevelTwoCommand extends BaseCommand {
    /**
     * Key under which each set command receives the Bundle of entries it must store.
     */
    public static final String KEY_ENTRIES = "entries";
    /**
     * These keys name both the fields read from the "donnees" object of the authentication
     * response and the entries stored from them by saveResult.
     */
    public static final String TOKEN = "jeton";
    public static final String CAN_SAVE_TOKEN = "canSaveToken";
    public static final String REMEMBER_IDENT = "rememberIdent";
    public static final String STAR_CODE = "code_etoile";
    public static final String PROFILE_ID = "profil_id";
    public static final String ID_STAT = "id_stat";
    public static final String LAST_CONNECTION_CHANNEL_DATE = "date_dern_con_canal";
    public static final String LAST_CONNECTION_DATE = "date_dern_con";
    public static final String LAST_CONNECTION_CHANNEL = "canal_dern_con";

    private static final String TAG = "AuthenticationLevelTwoCommand";

    /**
     * Set each time a request is built. saveResult reads mCanSaveToken to choose where the token
     * goes, so it relies on a request having been built first in this instance.
     */
    private boolean mCanSaveToken, mRememberIdent;
    /**
     * Read from configuration in runAsPromise. It is both the screen's "baseUrl" parameter and the
     * prefix of the authentication url.
     */
    private String mBaseUrl;

    /**
     * Display the authentication keyboard (level two)
     *
     * @return the result of the authentication
     */
    private Observable<ActionResult> displayAuthenticationKeyboardController() {

        // The screen receives the same base url that the authentication call will use.
        NavigationRequest navigateToControllerRequest = new NavigationRequest(AuthenticationKeyboardPlugin.getExposedNavigation("AuthenticationKeyboardController"));
        navigateToControllerRequest.getParameters().putString("baseUrl", mBaseUrl);

        // Three calls of the same secured get command differ only by key. The data of each
        // successful one is merged into the screen's result below.
        CommandRequest currentProfileTokenRequest = new CommandRequest(AuthenticationKeyboardPlugin.getConsumedCommand("CurrentProfilePreferencesSecuredGetCommand"));
        currentProfileTokenRequest.getParameters().putString("key", "jeton");

        CommandRequest currentProfileCanSaveTokenRequest = new CommandRequest(AuthenticationKeyboardPlugin.getConsumedCommand("CurrentProfilePreferencesSecuredGetCommand"));
        currentProfileCanSaveTokenRequest.getParameters().putString("key", "canSaveToken");

        CommandRequest currentProfileRememberIdentRequest = new CommandRequest(AuthenticationKeyboardPlugin.getConsumedCommand("CurrentProfilePreferencesSecuredGetCommand"));
        currentProfileRememberIdentRequest.getParameters().putString("key", "rememberIdent");

        // The screen reports LOADED once shown, before the code typed on it: only the latter is
        // zipped.
        Observable<ActionResult> observableNavigation = BasePlugin.getPluginContext().navigateTo(navigateToControllerRequest)
                .filter(new Func1<ActionResult, Boolean>() {
                    @Override
                    public Boolean call(ActionResult result) {
                        return result.getState() != ActionResult.ActionResultState.LOADED;
                    }
                });
        Observable<ActionResult> observableCurrentProfileToken = BasePlugin.getPluginContext().runCommand(currentProfileTokenRequest);
        Observable<ActionResult> observableCurrentProfileCanSaveToken = BasePlugin.getPluginContext().runCommand(currentProfileCanSaveTokenRequest);
        Observable<ActionResult> observableCurrentProfileRememberIdent = BasePlugin.getPluginContext().runCommand(currentProfileRememberIdentRequest);

        // zip waits for one emission from each of the four sources and pairs them in order, so the
        // first non-LOADED screen result is combined with the first result of each read.
        // Bundle.putAll overwrites same-named keys, so a preference value replaces anything the
        // screen returned under that key. A read whose state is not SUCCEED adds nothing, which
        // leaves the defaults below in force.
        return Observable.zip(observableNavigation, observableCurrentProfileToken, observableCurrentProfileCanSaveToken, observableCurrentProfileRememberIdent, new Func4<ActionResult, ActionResult, ActionResult, ActionResult, ActionResult>() {
            @Override
            public ActionResult call(ActionResult navigation, ActionResult currentProfileToken, ActionResult currentProfileCanSaveToken, ActionResult observableCurrentProfileRememberIdent) {
                if (currentProfileToken.getState() == ActionResult.ActionResultState.SUCCEED) {
                    navigation.getData().putAll(currentProfileToken.getData());
                }
                if (currentProfileCanSaveToken.getState() == ActionResult.ActionResultState.SUCCEED) {
                    navigation.getData().putAll(currentProfileCanSaveToken.getData());
                }
                if (observableCurrentProfileRememberIdent.getState() == ActionResult.ActionResultState.SUCCEED) {
                    navigation.getData().putAll(observableCurrentProfileRememberIdent.getData());
                }
                return navigation;
            }
        }).flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
            @Override
            public Observable<ActionResult> call(ActionResult result) {
                // The request takes the integer list the screen returned as "inputInGrid" and its
                // "crypto" string. generateParametersMap iterates this list, so it must be
                // non-null.
                AuthenticationLevelTwoRequest authentication = new AuthenticationLevelTwoRequest(result.getData().getIntegerArrayList("inputInGrid"), result.getData().getString("crypto"), null);

                // A missing preference falls back to "true" for canSaveToken and "false" for
                // rememberIdent. Boolean.valueOf is true only for "true" in any letter case, so a
                // stored "yes" counts as false.
                mCanSaveToken = Boolean.valueOf(result.getData().getString("canSaveToken", "true"));
                mRememberIdent = Boolean.valueOf(result.getData().getString("rememberIdent", "false"));
                authentication.setCanSaveToken(mCanSaveToken);
                authentication.setRememberId(mRememberIdent);
                // Both values come from the merged Bundle, so each may come from the screen or
                // from a preference read.
                String jeton = result.getData().getString("jeton");
                String userID = result.getData().getString("userId");
                // A user id counts only if it is non-empty and has no asterisk. For example
                // "1234****" and "" are both sent as "", which generateParametersMap then leaves
                // out.
                boolean isUserId = !TextUtils.isEmpty(userID) && !userID.contains("*");

                authentication.setJeton(jeton);
                authentication.setUserId(isUserId ? userID : "");
                // This only logs; the request is still sent, and the map simply omits the empty
                // values.
                if (jeton == null || userID == null) {
                    CdnLog.w(TAG, "No value found for params \"jeton\" and/or \"userId\"");
                }

                // The returned observable replaces the screen chain, so the caller receives the
                // web service outcome rather than the screen result.
                return runAuthenticationWS(authentication.generateParametersMap());
            }
        });
    }

    /**
     * @param commandA first command request to run
     * @param commandB second command request to run
     * @return the aggregate result of commandA and commandB
     */
    private Observable<ActionResult> getZipResult(CommandRequest commandA, CommandRequest commandB) {
        // Runs both commands and waits for one result from each. The combined result SUCCEEDs only
        // when both did; A's data is merged first and then B's, so B wins on a shared key.
        // Otherwise it is a new FAILED result carrying neither command's data.
        return Observable.zip(BasePlugin.getPluginContext().runCommand(commandA), BasePlugin.getPluginContext().runCommand(commandB), new Func2<ActionResult, ActionResult, ActionResult>() {
            @Override
            public ActionResult call(ActionResult commandAResult, ActionResult commandBResult) {
                if (commandAResult.getState() == ActionResult.ActionResultState.SUCCEED && commandBResult.getState() == ActionResult.ActionResultState.SUCCEED) {
                    ActionResult result = new ActionResult(ActionResult.ActionResultState.SUCCEED);
                    result.getData().putAll(commandAResult.getData());
                    result.getData().putAll(commandBResult.getData());
                    return result;
                } else {
                    return new ActionResult(ActionResult.ActionResultState.FAILED);
                }
            }
        });
    }

    /**
     * Send authentication request to the WS
     *
     * @param request the request parameters to send
     * @return the method result
     */
    private Observable<ActionResult> runAuthenticationWS(Map<String, Serializable> request) {
        CommandRequest wsCallCommandRequest = new CommandRequest(AuthenticationKeyboardPlugin.getConsumedCommand("WsCallCommand"));
        // The base url must already be set by runAsPromise, or the string begins with "null".
        final String url = mBaseUrl + "/sec/vk/authent.json";

        wsCallCommandRequest.getParameters().putString("url", url);
        // The cast holds because generateParametersMap builds a HashMap, which is Serializable.
        wsCallCommandRequest.getParameters().putSerializable("params", (Serializable) request);
        wsCallCommandRequest.getParameters().putString("method", "post");

        return BasePlugin.getPluginContext().runCommand(wsCallCommandRequest).flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
            @Override
            public Observable<ActionResult> call(final ActionResult result) {
                final ConsumedCommandName wsCallSgCommandRequest = AuthenticationKeyboardPlugin.getConsumedCommand("WsSGCallWithRulesOnlyCommand");
                // The raw response first goes through handleWsError, with the rules-only SG call
                // command and the url. Only the result it emits drives the branch below.
                return handleWsError(BasePlugin.getPluginContext(), result, wsCallSgCommandRequest, url).flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
                    @Override
                    public Observable<ActionResult> call(final ActionResult finalResult) {
                        // A failed authentication calls runAsPromise again, which re-reads the
                        // base url and reopens the keyboard. The caller then keeps waiting on the
                        // new attempt instead of receiving this response.
                        if (finalResult.getData().containsKey("reason") && "echec_authent".equals(finalResult.getData().getString("reason"))) {
                            return runAsPromise();
                        }
                        // Going back, the login event and the save are all started without
                        // waiting. The result is emitted before they finish, and the save's
                        // outcome is not reflected in it.
                        BasePlugin.getPluginContext().navigateTo(NavigationRequest.BACK_TO_LEVEL).subscribe(new DefaultObserver<ActionResult>());
                        BasePlugin.getPluginContext().sendEvent(EventType.ON_LOGIN.getEvent());
                        // Set before the save and before emission, so both the stored result and
                        // this command's caller see the flag.
                        finalResult.getData().putBoolean("reloadInitialUrl", true);
                        saveResult(finalResult).subscribe(new DefaultObserver<ActionResult>());
                        return Observable.just(finalResult);
                    }
                });
            }
        });
    }

    /**
     * Initiate the base url
     *
     * @return the result with displayed AuthenticationKeyboardController
     */
    @Override
    public Observable<ActionResult> runAsPromise() {
        // Reading the url here rather than in checkParameters means each retry after a failed
        // authentication uses the current configuration.
        mBaseUrl = AuthenticationKeyboardPlugin.getConfiguration("wsBaseUrl");
        return displayAuthenticationKeyboardController();
    }

    /**
     * Expects a JSON string under "result" whose "donnees" object holds all seven keys read below.
     * JSONObject.getString throws for any missing key. That case, and a missing body, end in a
     * logged FAILED result with nothing stored.
     */
    public Observable<ActionResult> saveResult(ActionResult result) {
        try {
            String body = result.getData().getString("result");
            if (body == null) {
                throw new JSONException("No result in web service response");
            }
            JSONObject data = new JSONObject(body).getJSONObject("donnees");

            String jeton = data.getString(TOKEN);
            String starCode = data.getString(STAR_CODE);
            String proId = data.getString(PROFILE_ID);
            String idStat = data.getString(ID_STAT);
            String lastConnectionDate = data.getString(LAST_CONNECTION_DATE);
            String lastConnectionChannel = data.getString(LAST_CONNECTION_CHANNEL);
            String lastConnectionChannelDate = data.getString(LAST_CONNECTION_CHANNEL_DATE);

            CommandRequest tokenCommand = new CommandRequest(AuthenticationKeyboardPlugin.getConsumedCommand("CurrentProfilePreferencesSecuredSetCommand"));
            CommandRequest starCodeCommand = new CommandRequest(AuthenticationKeyboardPlugin.getConsumedCommand("CurrentProfileSetMemoryCommand"));
            Bundle tokenBundle = new Bundle();
            tokenBundle.putString(PROFILE_ID, proId);
            tokenBundle.putString(LAST_CONNECTION_DATE, lastConnectionDate);
            tokenBundle.putString(LAST_CONNECTION_CHANNEL, lastConnectionChannel);
            tokenBundle.putString(LAST_CONNECTION_CHANNEL_DATE, lastConnectionChannelDate);
            // When saving is allowed, the secured store gets the profile id, the three
            // last-connection values and the token. The memory command gets only the star code and
            // id_stat. getZipResult reports success only if both writes succeed.
            if (mCanSaveToken) {
                //Save the token in the secured preferences only if it may be saved.
                tokenBundle.putString(TOKEN, jeton);
                tokenCommand.getParameters().putBundle(KEY_ENTRIES, tokenBundle);
                Bundle starCodeBundle = new Bundle();
                starCodeBundle.putString(STAR_CODE, starCode);
                starCodeBundle.putString(ID_STAT, idStat);
                starCodeCommand.getParameters().putBundle(KEY_ENTRIES, starCodeBundle);
                return getZipResult(tokenCommand, starCodeCommand);
            } else {
                //Otherwise keep everything in memory only, without the token.
                tokenBundle.putString(ID_STAT, idStat);
                tokenBundle.putString(STAR_CODE, starCode);
                // Here the memory command receives the whole bundle: the four connection values
                // plus id_stat and the star code. The secured store is not written at all, so the
                // token is kept nowhere.
                starCodeCommand.getParameters().putBundle(KEY_ENTRIES, tokenBundle);
                return BasePlugin.getPluginContext().runCommand(starCodeCommand);
            }
        } catch (JSONException e) {
            CdnLog.e(TAG, e.getMessage(), e);
            return Observable.just(new ActionResult(ActionResult.ActionResultState.FAILED));
        }
    }

    /**
     * Verify the command parameters
     *
     * @return true, axiom!
     */
    @Override
    public boolean checkParameters() {
        // Always accepted, because nothing is read from the incoming parameters.
        return true;
    }
}
