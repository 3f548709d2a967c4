/*
 * Finds the terminal name for enrolment. It uses the oobTerminalName stored in the current
 * profile's preferences when one is set, and otherwise the device name from OOBHelper. Every path
 * ends in createSuccessResult, so the caller always gets a SUCCEED result carrying terminalName,
 * plus a log line. Only an error signalled by the preference read escapes as an error.
 */
package com.ixrito.pluginoob.command.sgproent;

import android.os.Bundle;
import android.text.TextUtils;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginoob.OOBPlugin;
import com.ixrito.pluginoob.helpers.OOBHelper;

import rx.Observable;
import rx.functions.Func1;

public class OOBGetTerminalNameCommand extends BaseCommand {

    /**
     * Shared end point for all branches. It fixes the output key terminalName and the SUCCEED
     * state.
     */
    private rx.Observable<ActionResult> createSuccessResult(String deviceName) {
        OOBHelper.logSas("info", "end_GetTerminalNameCommand_SUCCESS_deviceName_" + deviceName);

        ActionResult actionResult = new ActionResult(ActionResult.ActionResultState.SUCCEED);
        actionResult.getData().putString("terminalName", deviceName);
        return rx.Observable.just(actionResult);
    }

    private rx.Observable<ActionResult> getDefautDeviceName() {

        String deviceName = OOBHelper.getDeviceName();
        return createSuccessResult(deviceName);
    }

    @Override
    public rx.Observable<ActionResult> runAsPromise() {

        OOBHelper.logSas("info", "start_GetTerminalNameCommand");

        CommandRequest request = new CommandRequest(OOBPlugin.getConsumedCommand("CurrentProfilePreferencesGetCommand"));
        Bundle parameters = new Bundle();
        parameters.putString("key", "oobTerminalName");
        // The request's parameters are set to a new bundle that holds only the key.
        request.setParameters(parameters);

        return BasePlugin.getPluginContext().runCommand(request).flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
            @Override
            public Observable<ActionResult> call(ActionResult actionResult) {

                // Only FAILED is checked here; any other state goes on to inspect the data. For
                // example, a stored empty name or a missing key falls back to the device-name
                // default.
                if (actionResult.getState() == ActionResult.ActionResultState.FAILED) {
                    String deviceName = OOBHelper.getDeviceName();
                    OOBHelper.logSas("info", "GetTerminalNameCommand_FAILED_deviceName_" + deviceName);
                    return createSuccessResult(deviceName);
                } else {
                    if ((actionResult.getData().containsKey("oobTerminalName")) && (!TextUtils.isEmpty(actionResult.getData().getString("oobTerminalName")))) {

                        return createSuccessResult(actionResult.getData().getString("oobTerminalName"));

                    } else {

                        return getDefautDeviceName();
                    }
                }
            }
        });
    }

    @Override
    public boolean checkParameters() {
        return true;
    }
}
