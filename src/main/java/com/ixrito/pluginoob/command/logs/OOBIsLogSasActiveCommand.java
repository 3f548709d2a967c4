/*
 * Asks the web service whether the diagnostic log tool is active and hands its answer back
 * unchanged. runAsPromise loads the plugin context into the ctx field, then addWebServiceCall runs
 * the consumed WsCallCommand as a GET on a URL built from the wsBaseUrl configuration. Each result
 * is forwarded to the caller, and completion or error is relayed. Work is subscribed on the io
 * scheduler and delivered on the Android main thread.
 */
package com.ixrito.pluginoob.command.logs;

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

public class OOBIsLogSasActiveCommand extends BaseCommand {

    /**
     * Assigned at the start of each subscription. addWebServiceCall dereferences it, so it must be
     * set before that call is made.
     */
    private PluginContext ctx;

    private Observable<ActionResult> addWebServiceCall() {
        final CommandRequest request = new CommandRequest(OOBPlugin.getConsumedCommand("WsCallCommand"));
        request.getParameters().putString("url", getUrl());
        request.getParameters().putString("method", "GET");
        HashMap<String, String> hashMap = new HashMap<>();
        // No headers are sent, but an empty map is still supplied under the headers key.
        request.getParameters().putSerializable("headers", hashMap);
        // Identity mapping: the web-service result reaches the caller as it is, with its own state
        // and data.
        return ctx.runCommand(request).map(new Func1<ActionResult, ActionResult>() {
            @Override
            public ActionResult call(ActionResult actionResult) {
                return actionResult;
            }
        });
    }

    private String getUrl() {
        return OOBPlugin.getConfiguration("wsBaseUrl")
                + "/sites-api/data/ressource/isDiagToolActive";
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
                        //transmet le resultat de l'appel
                        subscriber.onNext(actionResult);
                        // Only the value forwarded by onNext above reaches the caller; this
                        // returned result is ignored by the inner subscriber below.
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

                    // Results were already pushed to the caller in the map step, so nothing is
                    // done here.
                    @Override
                    public void onNext(ActionResult actionResult) {
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public boolean checkParameters() {
        return true;
    }
}
