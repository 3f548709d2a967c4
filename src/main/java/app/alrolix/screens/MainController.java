/*
 * Screen that fires host commands from buttons and shows three profile preferences when opened.
 * Each private helper builds a CommandRequest from a command name looked up through the plugin
 * descriptor and adds its parameters. It then runs the request through the plugin context and
 * attaches toast or text-view side effects to the returned Observable. Nothing happens until a
 * click handler or onViewCreated subscribes with a DefaultObserver. The three load calls at the
 * end of onViewCreated depend on the text-view fields assigned at its start.
 */
package app.alrolix.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.navigation.BaseController;
import com.ixrito.composer.coreapi.plugin.BasePlugin;

import app.alrolix.LayoutIds;
import app.alrolix.AlroLixPlugin;
import app.alrolix.StringIds;
import app.alrolix.ViewIds;
import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;

public class MainController extends BaseController {

    /**
     * These three fields are null until onViewCreated assigns them; the load helpers' callbacks
     * write to them, so those helpers are only subscribed after the assignment.
     */
    private TextView userNameView;
    private TextView statusView;
    private TextView seaIdView;

    /**
     * Runs the consumed logout command with no parameters; the toast appears for each emitted
     * result, whatever its state.
     */
    private Observable<ActionResult> logout() {
        CommandRequest request = new CommandRequest(AlroLixPlugin.getConsumedCommand("AuthenticationLogoutCommand"));
        Observable<ActionResult> o = BasePlugin.getPluginContext().runCommand(request);
        return o.doOnNext(new Action1<ActionResult>() {
            @Override
            public void call(ActionResult actionResult) {
                String msg = "logout ok";
                Toast.makeText(BasePlugin.getPluginContext().getApplication(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs the web-service command with a url built from the configured base URL and toasts each
     * result, noting whether it came from cache.
     */
    private Observable<ActionResult> callWebService(String serviceName) {
        CommandRequest request = new CommandRequest(AlroLixPlugin.getConsumedCommand("WsSGCallCommand"));

        // With a wsBaseUrl of X and serviceName "/res-mob/mob/res-liste-services.json", the url
        // parameter becomes X followed directly by that path, with no separator added.
        String url = AlroLixPlugin.getConfiguration("wsBaseUrl") + serviceName;
        request.getParameters().putString("url", url);

        Observable<ActionResult> o = BasePlugin.getPluginContext().runCommand(request);
        return o.doOnNext(new Action1<ActionResult>() {

            @Override
            public void call(ActionResult actionResult) {
                // Any origin other than "cache", including a missing one, is reported as a live
                // call; the constant comes first so a null origin does not throw.
                if ("cache".equals(actionResult.getData().getString("origin"))) {
                    String msg = "received from CACHE : " + actionResult.getData().getString("result");
                    Toast.makeText(BasePlugin.getPluginContext().getApplication(), msg, Toast.LENGTH_SHORT).show();

                } else {
                    String msg = "received from sg/ws/call : " + actionResult.getData().getString("result");
                    Toast.makeText(BasePlugin.getPluginContext().getApplication(), msg, Toast.LENGTH_SHORT).show();
                }
                // The log always says sg/ws/call, even for a cached answer.
                CdnLog.d("AlroLixController", "received from sg/ws/call : " + actionResult.getData().getString("result"));
            }

        }).doOnError(new Action1<Throwable>() {

            @Override
            public void call(Throwable throwable) {
                // An error ends the stream, so the completion toast below is not shown for a
                // failed call.
                CdnLog.d("AlroLixController", "Webservice call KO", throwable);
                Toast.makeText(BasePlugin.getPluginContext().getApplication(),
                        "Webservice call KO - " + throwable.getMessage(),
                        Toast.LENGTH_SHORT).show();
            }

        }).doOnCompleted(new Action0() {

            @Override
            public void call() {
                // Runs once the command stream completes without error, after every result has
                // been toasted.
                CdnLog.d("AlroLixController", "All webService calls OK");
                Toast.makeText(BasePlugin.getPluginContext().getApplication(), "All webService calls OK",
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Clears the current profile's cache through the host command and toasts "clear ok" on each
     * result, without checking its state.
     */
    private Observable<ActionResult> clearCache() {
        CommandRequest request = new CommandRequest(AlroLixPlugin.getConsumedCommand("CurrentProfileClearCacheCommand"));
        Observable<ActionResult> o = BasePlugin.getPluginContext().runCommand(request);
        return o.doOnNext(new Action1<ActionResult>() {
            @Override
            public void call(ActionResult result) {
                String msg = "clear ok";
                Toast.makeText(BasePlugin.getPluginContext().getApplication(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Removes one entry from the secured user preferences, selected by the key parameter, and
     * reuses the same "clear ok" toast as clearCache.
     */
    private Observable<ActionResult> removeSecuredPreference() {
        CommandRequest request = new CommandRequest(AlroLixPlugin.getConsumedCommand("CurrentProfileRemoveSecuredUserPreferencesCommand"));
        request.getParameters().putString("key", "jeton");

        Observable<ActionResult> o = BasePlugin.getPluginContext().runCommand(request);
        return o.doOnNext(new Action1<ActionResult>() {
            @Override
            public void call(ActionResult result) {
                String msg = "clear ok";
                Toast.makeText(BasePlugin.getPluginContext().getApplication(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The three load helpers share one command and differ only in the preference key, the
     * translation prefix and the target view; each reads the value back from the result data under
     * the same key it requested.
     */
    private Observable<ActionResult> loadSeaId() {
        CommandRequest request = new CommandRequest(AlroLixPlugin.getConsumedCommand("CurrentProfileGetUserPreferencesCommand"));
        request.getParameters().putString("key", "oobSeaId");

        Observable<ActionResult> o = BasePlugin.getPluginContext().runCommand(request);
        return o.doOnNext(new Action1<ActionResult>() {
            @Override
            public void call(ActionResult result) {
                // Only a SUCCEED result updates the view; other states leave its previous text.
                if (result.getState() == ActionResult.ActionResultState.SUCCEED) {
                    // The text is the translated label followed directly by the value, with no
                    // separator added here.
                    String msg = AlroLixPlugin.getTranslation("PTOSeaIdProfile") + result.getData().getString("oobSeaId");
                    seaIdView.setText(msg);
                }
            }
        });
    }

    private Observable<ActionResult> loadOobStatus() {
        CommandRequest request = new CommandRequest(AlroLixPlugin.getConsumedCommand("CurrentProfileGetUserPreferencesCommand"));
        request.getParameters().putString("key", "oobStatus");

        Observable<ActionResult> o = BasePlugin.getPluginContext().runCommand(request);
        return o.doOnNext(new Action1<ActionResult>() {
            @Override
            public void call(ActionResult result) {
                if (result.getState() == ActionResult.ActionResultState.SUCCEED) {
                    String msg = AlroLixPlugin.getTranslation("PTOStatusOOBProfile") + result.getData().getString("oobStatus");
                    statusView.setText(msg);
                }
            }
        });
    }

    private Observable<ActionResult> loadProfileName() {
        CommandRequest request = new CommandRequest(AlroLixPlugin.getConsumedCommand("CurrentProfileGetUserPreferencesCommand"));
        request.getParameters().putString("key", "ProfileName");

        Observable<ActionResult> o = BasePlugin.getPluginContext().runCommand(request);
        return o.doOnNext(new Action1<ActionResult>() {
            @Override
            public void call(ActionResult result) {
                if (result.getState() == ActionResult.ActionResultState.SUCCEED) {
                    String msg = AlroLixPlugin.getTranslation("PTOCurrentProfile") + result.getData().getString("ProfileName");
                    userNameView.setText(msg);
                }
            }
        });
    }

    /**
     * The three native helpers attach no callbacks, so their results go only to the subscriber.
     */
    private Observable<ActionResult> callNative() {
        CommandRequest request = new CommandRequest(AlroLixPlugin.getConsumedCommand("NativeCallCommand"));
        // The recipient and message values are fixed literals passed as command parameters.
        request.getParameters().putString("to", "0102030405");
        return BasePlugin.getPluginContext().runCommand(request);
    }

    private Observable<ActionResult> sendMail() {
        CommandRequest request = new CommandRequest(AlroLixPlugin.getConsumedCommand("NativeMailToCommand"));
        request.getParameters().putString("to", "test.user@mail.example");
        request.getParameters().putString("body", "ceci est un test");
        return BasePlugin.getPluginContext().runCommand(request);
    }

    private Observable<ActionResult> sendSms() {
        CommandRequest request = new CommandRequest(AlroLixPlugin.getConsumedCommand("NativeSmsCommand"));
        request.getParameters().putString("to", "0102030405");
        request.getParameters().putString("body", "ceci est un test");
        return BasePlugin.getPluginContext().runCommand(request);
    }

    @Override
    public String getHeaderTitle() {
        // The header title comes from the application's string resources, so it follows the device
        // locale.
        return BasePlugin.getPluginContext().getApplication().getString(StringIds.mainTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, which leaves attaching the view to the caller.
        return inflater.inflate(LayoutIds.mainLayout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        userNameView = (TextView) view.findViewById(ViewIds.profileNameText);
        statusView = (TextView) view.findViewById(ViewIds.oobStatusText);
        seaIdView = (TextView) view.findViewById(ViewIds.seaIdText);

        // Each button lookup assumes the id exists in mainLayout; a missing id would make the
        // setOnClickListener call below throw a NullPointerException.
        Button btKpi = (Button) view.findViewById(ViewIds.kpiButton);
        Button btServiceList = (Button) view.findViewById(ViewIds.serviceListButton);
        Button btLogout = (Button) view.findViewById(ViewIds.logoutButton);
        Button btPreference = (Button) view.findViewById(ViewIds.preferenceButton);
        Button btClearCache = (Button) view.findViewById(ViewIds.clearCacheButton);
        Button btSms = (Button) view.findViewById(ViewIds.smsButton);
        Button btNativeCall = (Button) view.findViewById(ViewIds.nativeCallButton);
        Button btMail = (Button) view.findViewById(ViewIds.mailButton);
        Button btPopup = (Button) view.findViewById(ViewIds.popupButton);

        // Every click builds and subscribes a new request, so repeated clicks run the command
        // again each time.
        btKpi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The KPI and service-list buttons share callWebService and differ only in the
                // path appended to the base URL.
                callWebService("/res-mob/mob/res-donnees-jauges.json").subscribe(new DefaultObserver<ActionResult>());
            }
        });

        btServiceList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callWebService("/res-mob/mob/res-liste-services.json").subscribe(new DefaultObserver<ActionResult>());
            }
        });

        btLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout().subscribe(new DefaultObserver<ActionResult>());
            }
        });

        btPreference.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference button removes the secured entry rather than reading a
                // preference.
                removeSecuredPreference().subscribe(new DefaultObserver<ActionResult>());
            }
        });

        btClearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCache().subscribe(new DefaultObserver<ActionResult>());
            }
        });

        btSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSms().subscribe(new DefaultObserver<ActionResult>());
            }
        });
        btNativeCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callNative().subscribe(new DefaultObserver<ActionResult>());
            }
        });

        btMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMail().subscribe(new DefaultObserver<ActionResult>());
            }
        });

        btPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The five strings are passed to the host popup in the order shown; the user's
                // choice comes back as an ActionResult.
                Observable<ActionResult> mPopupButton = BasePlugin.getPluginContext().displayPopup(
                        "Question",
                        "La popup s'affiche t-elle ?",
                        "Yes",
                        "No",
                        "I don't know"
                );
                // The callbacks are chained onto the popup stream before subscribing, so each logs
                // when the user's answer or an error arrives.
                mPopupButton
                        .doOnNext(new Action1<ActionResult>() {
                            @Override
                            public void call(ActionResult actionResult) {
                                // The index is read before the state check so both the SUCCEED and
                                // CANCELED logs include it; any other state logs nothing.
                                int buttonIndex = actionResult.getData().getInt("buttonIndex");
                                if (actionResult.getState() == ActionResult.ActionResultState.SUCCEED) {
                                    CdnLog.d("AlroLixController", "User clicked a button: (index: " + buttonIndex + ")");
                                } else if (actionResult.getState() == ActionResult.ActionResultState.CANCELED) {
                                    CdnLog.d("AlroLixController", "User clicked cancel: (index: " + buttonIndex + ")");
                                }
                            }
                        }).doOnError(new Action1<Throwable>() {
                    // Completion and error are only logged; no toast is shown for the popup.
                    @Override
                    public void call(Throwable throwable) {
                        CdnLog.d("AlroLixController", "mPopupButton ERROR");
                    }
                }).doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        CdnLog.d("AlroLixController", "mPopupButton COMPLETED");
                    }
                }).subscribe(new DefaultObserver<ActionResult>());
            }
        });

        // Each of the three preference loads writes only its own view, so their completion order
        // does not matter.
        loadProfileName().subscribe(new DefaultObserver<ActionResult>());
        loadOobStatus().subscribe(new DefaultObserver<ActionResult>());
        loadSeaId().subscribe(new DefaultObserver<ActionResult>());
    }

    @Override
    public boolean showTabbar() {
        // Both the tab bar and the toolbar stay visible on this screen.
        return true;
    }

    @Override
    public boolean showToolBar() {
        return true;
    }
}
