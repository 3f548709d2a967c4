/*
 * Wraps four plugin commands as Observables run through the plugin context: clean deactivation,
 * retrieval of SSE terminal information, and reading and setting the terminal name. Each method
 * builds a CommandRequest from an exposed command name and runs it. The command work is subscribed
 * on the io scheduler and results are delivered on the Android main thread. Only deactivation
 * post-processes its result, adding a boolean flag to the result's data.
 */
package com.ixrito.pluginoob.helpers;

import android.os.Bundle;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginoob.OOBPlugin;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final class OOBTerminalInfoHelper {

    /**
     * Key written into the deactivation result's data: true when the command state is SUCCEED,
     * false for any other state such as FAILED.
     */
    public static final String DEACTIVATED = "deactivated";
    private static final String TAG = "OOBTerminalInfoHelper";

    private OOBTerminalInfoHelper() {}

    public static Observable<ActionResult> deactivateTerminal(boolean withForce) {
        CommandRequest commandRequest = new CommandRequest(OOBPlugin.getExposedCommand("OOBCleanDeactivateCommand"));
        // Writes into the request's existing parameter bundle, whereas setTerminalName replaces
        // the bundle with a new one.
        commandRequest.getParameters().putBoolean("withForce", withForce);

        // subscribeOn(io) puts the command's work on the io scheduler wherever it sits in the
        // chain, while observeOn(mainThread) moves emissions, including the flatMap below, onto
        // the main thread.
        return BasePlugin.getPluginContext().runCommand(commandRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
                    @Override
                    public Observable<ActionResult> call(ActionResult actionResult) {
                        // Mutates the received result's data bundle and re-emits that same
                        // instance rather than a copy.
                        if(actionResult.getState() == ActionResult.ActionResultState.SUCCEED){
                            actionResult.getData().putBoolean(DEACTIVATED,true);
                        } else {
                            actionResult.getData().putBoolean(DEACTIVATED,false);
                        }
                        return Observable.just(actionResult);
                    }
                });
    }

    public static Observable<ActionResult> getOOBTerminalInfos() {
        CommandRequest commandRequest = new CommandRequest(OOBPlugin.getExposedCommand("OOBRetrieveSSETerminalInformationCommand"));
      return BasePlugin.getPluginContext().runCommand(commandRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

    public static Observable<ActionResult> getTerminalName() {
        CommandRequest commandRequest = new CommandRequest(OOBPlugin.getExposedCommand("OOBGetTerminalNameCommand"));
        return BasePlugin.getPluginContext().runCommand(commandRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

    public static Observable<ActionResult> setTerminalName(String terminalName) {
        CommandRequest commandRequest = new CommandRequest(OOBPlugin.getExposedCommand("OOBSetTerminalNameCommand"));
        // setParameters below swaps in this bundle, so the request carries only "terminalName"; a
        // null name is stored as a null string.
        Bundle parameters = new Bundle();
        parameters.putString("terminalName", terminalName);

        commandRequest.setParameters(parameters);
        return BasePlugin.getPluginContext().runCommand(commandRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }
}
