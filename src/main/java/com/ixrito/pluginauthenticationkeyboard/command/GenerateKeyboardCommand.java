/*
 * Validates a base URL and a keyboard mode, then chains two plugin commands. It runs
 * GenerateCryptoWSCommand with the base URL, takes the "crypto" string from its successful result,
 * and passes it as "cryptogram" to GenerateUIWSCommand, together with the base URL, the mode and a
 * style. The first result is kept in a field so the second step can merge both data bundles into
 * one success result. The UI command runs only after the crypto command succeeds, and a failure at
 * either step becomes a FAILED result with empty data.
 */
package com.ixrito.pluginauthenticationkeyboard.command;

import android.text.TextUtils;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginauthenticationkeyboard.AuthenticationKeyboardPlugin;

import rx.Observable;
import rx.functions.Func1;

public class GenerateKeyboardCommand extends BaseCommand {




    private String mBaseUrl;
    private ActionResult mGenCryptoResult;
    private String mCryptogram;
    private int mModeClavier;

    @Override
    public boolean checkParameters() {
        mBaseUrl = parameters.getString("baseUrl");
        mModeClavier = parameters.getInt("modeClavier");
        if (TextUtils.isEmpty(mBaseUrl)) {

            return false;
        }

        // Only the two mode constants declared in GenerateUIWSCommand are accepted, so a mode of 1
        // makes the command refuse to run.
        if(mModeClavier != GenerateUIWSCommand.MODE_ACCESSIBILITY && mModeClavier != GenerateUIWSCommand.MODE_NORMAL ){
            return false;
        }

        return true;
    }

    @Override
    public Observable<ActionResult> runAsPromise() {
        // flatMap sequences the two requests: the UI command is subscribed only once the crypto
        // result arrives, and its result replaces the crypto one in the returned stream.
        return callGenerateCryptoCommand().flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
            @Override
            public Observable<ActionResult> call(ActionResult actionResult) {
                if(actionResult.getState() == ActionResult.ActionResultState.SUCCEED){
                    // The whole crypto result is kept so its data can be merged into the final
                    // result once the UI step succeeds.
                    mGenCryptoResult = actionResult;
                    mCryptogram = actionResult.getData().getString("crypto");
                    return callGenerateUICommand();
                }else{
                    return Observable.just(new ActionResult(ActionResult.ActionResultState.FAILED));
                }

            }
        });
    }

    private Observable<ActionResult> callGenerateCryptoCommand(){
        CommandRequest commandRequest = new CommandRequest(AuthenticationKeyboardPlugin.getExposedCommand("GenerateCryptoWSCommand"));
        commandRequest.getParameters().putString("baseUrl",mBaseUrl);
        return BasePlugin.getPluginContext().runCommand(commandRequest);
    }

    private Observable<ActionResult> callGenerateUICommand(){

        CommandRequest commandRequest = new CommandRequest(AuthenticationKeyboardPlugin.getExposedCommand("GenerateUIWSCommand"));
        commandRequest.getParameters().putString("baseUrl",mBaseUrl);
        commandRequest.getParameters().putString("cryptogram",mCryptogram);
        commandRequest.getParameters().putInt("modeClavier",mModeClavier);
        // The keyboard style defaults to "hr" when this command's own parameters do not supply
        // one.
        commandRequest.getParameters().putString("keyboardStyle",parameters.getString("keyboardStyle","hr"));
        return BasePlugin.getPluginContext().runCommand(commandRequest).flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
            @Override
            public Observable<ActionResult> call(ActionResult actionResult) {
                if(actionResult.getState() == ActionResult.ActionResultState.SUCCEED){
                    ActionResult res = new ActionResult(ActionResult.ActionResultState.SUCCEED);

                    // The order of putAll matters: keys from the UI result overwrite equal keys
                    // from the crypto result, and "cryptogram" is written last so it always holds
                    // the value sent to the UI command.
                    res.getData().putAll(mGenCryptoResult.getData());
                    res.getData().putAll(actionResult.getData());
                    res.getData().putString("cryptogram", mCryptogram);
                    return Observable.just(res);
                }else{
                    return Observable.just(new ActionResult(ActionResult.ActionResultState.FAILED));
                }

            }

        });

    }
}
