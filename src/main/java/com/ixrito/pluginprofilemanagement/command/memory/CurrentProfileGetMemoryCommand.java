/*
 * Reads one value from the in-memory map that ProfileManagementUtils supplies for the current
 * parameters. The value is emitted as a single-result observable. checkParameters stores the "key"
 * parameter in a field that runAsPromise reads, so checkParameters must run first.
 */
package com.ixrito.pluginprofilemanagement.command.memory;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.pluginprofilemanagement.ProfileManagementUtils;

import rx.Observable;

public class CurrentProfileGetMemoryCommand extends BaseCommand {
    /**
     * This field is filled only by checkParameters and stays null until that method runs.
     */
    private String memoryKey;

    @Override
    public boolean checkParameters() {
        memoryKey = this.parameters.getString("key");
        // A missing, null or empty key is rejected; for example, "" fails the length test.
        return parameters.containsKey("key") && memoryKey != null && memoryKey.length() > 0;
    }

    @Override
    public Observable<ActionResult> runAsPromise() {

        // An unknown key does not produce an error signal. Instead it yields a FAILED result
        // carrying errorType "UNKNOWN_KEY", so both paths emit exactly one result.
        if(!ProfileManagementUtils.getMemory(this.parameters).containsKey(memoryKey)){
            ActionResult error =new ActionResult(ActionResult.ActionResultState.FAILED);
            error.getData().putString("errorType", "UNKNOWN_KEY");
            return Observable.just(error);
        }

        String value = ProfileManagementUtils.getMemory(this.parameters).get(memoryKey);

        ActionResult result = new ActionResult(ActionResult.ActionResultState.SUCCEED);
        result.getData().putString("value", value);

        return Observable.just(result);
    }
}
