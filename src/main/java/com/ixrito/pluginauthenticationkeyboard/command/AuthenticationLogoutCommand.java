/*
 * Logs out by calling the logout web service, then reads the secured canSaveToken preference to
 * pick which logout popup to show, and finally sends the ON_LOGOUT event. The observable the
 * caller receives emits the preference read's result, not the logout response.
 */
package com.ixrito.pluginauthenticationkeyboard.command;

import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.event.EventType;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginauthenticationkeyboard.AuthenticationKeyboardPlugin;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Command to handle logout
 */
public class AuthenticationLogoutCommand extends BaseCommand {

    /**
     *
     * @return the canSaveToken value
     */
    private Observable<ActionResult> getCanSaveTokenValue() {
        // Uses the same secured get command and key that the level-two flow reads before
        // authenticating.
        CommandRequest currentProfileCanSaveTokenRequest = new CommandRequest(AuthenticationKeyboardPlugin.getConsumedCommand("CurrentProfilePreferencesSecuredGetCommand"));
        currentProfileCanSaveTokenRequest.getParameters().putString("key", "canSaveToken");
        return BasePlugin.getPluginContext().runCommand(currentProfileCanSaveTokenRequest);
    }

    /**
     * Handle logout
     *
     * @return the command result
     */
    @Override
    public Observable<ActionResult> runAsPromise() {
        CommandRequest wsCallCommandRequest = new CommandRequest(AuthenticationKeyboardPlugin.getConsumedCommand("WsCallCommand"));
        final String url = AuthenticationKeyboardPlugin.getConfiguration("wsBaseUrl") + "/logout.json";
        wsCallCommandRequest.getParameters().putString("url", url);
        wsCallCommandRequest.getParameters().putString("method", "get");

        // The logout response is ignored whatever its state; its arrival only triggers the
        // preference read.
        return BasePlugin.getPluginContext().runCommand(wsCallCommandRequest).flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
            @Override
            public Observable<ActionResult> call(ActionResult result) {
                return getCanSaveTokenValue();
            }
        }).doOnNext(new Action1<ActionResult>() {
            @Override
            public void call(ActionResult result) {
                // A missing value reads as "true", so the saved-token message is the default. A
                // stored value other than "true" in any letter case selects the other message.
                if (Boolean.valueOf(result.getData().getString("canSaveToken", "true"))) {
                    // Popups are started without waiting, so the logout event below may be sent
                    // before they are dismissed.
                    BasePlugin.getPluginContext().displayPopup("Déconnexion", AuthenticationKeyboardPlugin.getTranslation("LogoutMessageWithSavedToken"), "OK", null, null)
                            .subscribe(new DefaultObserver<ActionResult>());
                } else {
                    BasePlugin.getPluginContext().displayPopup("Déconnexion", AuthenticationKeyboardPlugin.getTranslation("LogoutMessageWithoutSavedToken"), "OK", null, null)
                            .subscribe(new DefaultObserver<ActionResult>());
                }

                BasePlugin.getPluginContext().sendEvent(EventType.ON_LOGOUT.getEvent());
            }
        });
    }

    /**
     * Verify the command parameters
     *
     * @return true, axiom!
     */
    @Override
    public boolean checkParameters() {
        // Always accepted, because the command takes no parameters.
        return true;
    }
}
