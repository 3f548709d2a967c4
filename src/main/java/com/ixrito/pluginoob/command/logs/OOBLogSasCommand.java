/*
 * Sends one log line to the server as a GET request whose query carries the level and the message,
 * through the consumed WsCallCommand. checkParameters stores both values, and runAsPromise loads
 * the plugin context into ctx before addWebServiceCall uses it. Whatever the server answers, the
 * caller receives a SUCCEED result; only an error signal from the web-service call reaches the
 * caller as an error. Subscription happens on the io scheduler and results arrive on the Android
 * main thread.
 */
package com.ixrito.pluginoob.command.logs;

import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.PluginContext;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginoob.OOBPlugin;

import java.util.HashMap;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class OOBLogSasCommand extends BaseCommand {

    private static final String LOG = "log";
    private static final String LEVEL = "level";
    private String level;
    private String log;
    private PluginContext ctx;


    private Observable<ActionResult> addWebServiceCall() {
        final CommandRequest request = new CommandRequest(OOBPlugin.getConsumedCommand("WsCallCommand"));
        request.getParameters().putString("url", getUrl());
        request.getParameters().putString("method", "GET");
        HashMap<String, String> hashMap = new HashMap<>();
        request.getParameters().putSerializable("headers", hashMap);
        return ctx.runCommand(request).map(new Func1<ActionResult, ActionResult>() {
            @Override
            public ActionResult call(ActionResult actionResult) {
                //retourne toujours un succes quel que soit le resultat
                return new ActionResult(ActionResult.ActionResultState.SUCCEED);
            }
        });
    }

    private String getUrl() {
        // Values are concatenated as given. wsBaseUrl "B", level "info" and log "start_X" give
        // "B/sec/log.json?level=info&log=start_X".
        return OOBPlugin.getConfiguration("wsBaseUrl")
                + "/sec/log.json?level=" + level + "&log=" + log;
    }

    @Override
    public boolean checkParameters() {
        level = parameters.getString(LEVEL);
        log = parameters.getString(LOG);
        // Both values are required. An empty string still passes; only a missing value fails.
        return (level != null && log != null);
    }

    @Override
    public Observable<ActionResult> runAsPromise() {

        return rx.Observable.create(new rx.Observable.OnSubscribe<ActionResult>() {
            @Override
            public void call(final Subscriber<? super ActionResult> subscriber) {

                ctx = BasePlugin.getPluginContext();
                addWebServiceCall().map(new Func1<ActionResult, ActionResult>() {
                    @Override
                    public ActionResult call(ActionResult actionResult) {
                        // addWebServiceCall has already mapped every response to SUCCEED, so this
                        // forwards that success result, not the server's own.
                        subscriber.onNext(actionResult);
                        return new ActionResult(ActionResult.ActionResultState.SUCCEED);
                    }
                }).subscribe(new Subscriber<ActionResult>() {
                    @Override
                    public void onCompleted() {
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        subscriber.onError(e);
                    }

                    // Nothing to do here, because the value was pushed to the caller in the map
                    // step.
                    @Override
                    public void onNext(ActionResult actionResult) {
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
