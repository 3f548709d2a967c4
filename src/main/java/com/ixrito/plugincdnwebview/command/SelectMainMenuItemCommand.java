/*
 * A command that simulates a click on a main-menu item and passes along an optional return menu
 * id. For "cdnBiometrie" it first asks another plugin whether the user is enrolled. It opens the
 * item if so and the "cdnNewDashboard" item if not. checkParameters must succeed before run, since
 * run reads mIdentifier without a null check.
 */
package com.ixrito.plugincdnwebview.command;

import android.os.Bundle;
import android.text.TextUtils;

import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandException;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.plugincdnwebview.WebviewCDNPlugin;

import rx.Observable;
import rx.functions.Func1;

public class SelectMainMenuItemCommand extends BaseCommand {

    /**
     * Serves as both the parameter key and the bundle key. It is public and not final.
     */
    public static String RETURN_ID_MENU = "returnIdMenu";
    private static final String IDENTIFIER = "itemId";

    private String mIdentifier;
    /**
     * Optional; it is null when the caller gives no return menu.
     */
    private String mreturnIdMenu;

    /**
     * Asks another plugin, through the consumed command name, whether the user is enrolled.
     */
    private Observable<ActionResult> isEnroled()
    {
        // The command name is resolved through this plugin's descriptor under the consumed key
        // "OOBIsEnroledCommand".
        CommandRequest commandRequest = new CommandRequest(
                WebviewCDNPlugin.getConsumedCommand("OOBIsEnroledCommand"));
        return BasePlugin.getPluginContext().runCommand(commandRequest);
    }

    @Override
    public boolean checkParameters() {
        mIdentifier = parameters.getString(IDENTIFIER);
        // Not validated, since only the item id is required.
        mreturnIdMenu = parameters.getString(RETURN_ID_MENU);
        return TextUtils.isEmpty(mIdentifier) ? false : true;
    }

    @Override
    protected ActionResult run() throws CommandException {
        final Bundle bundle = new Bundle();
        // The same bundle goes to every click below, whichever branch runs.
        bundle.putBoolean("SUB_PAGE_CONTROLLER_SIMULATE_KEY", true);

        // The key is added only when present, so the receiver sees no entry rather than a null
        // value.
        if(mreturnIdMenu != null )
        {
            bundle.putString("returnIdMenu",mreturnIdMenu);
        }
        // Safe to call equals here because checkParameters rejected an empty or null id.
        if(mIdentifier.equals("cdnBiometrie"))
        {
            // Only open the requested item once enrolment is confirmed, otherwise fall back to the dashboard
            isEnroled().flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
                @Override
                public Observable<ActionResult> call(ActionResult actionResult) {
                    // A missing "isEnroled" flag counts as false and leads to the dashboard.
                    if(actionResult.getData().getBoolean("isEnroled", false)) {
                        BasePlugin.getPluginContext().simulateClickOnMenuItem(mIdentifier, bundle);
                    }
                    else
                    {
                        BasePlugin.getPluginContext().simulateClickOnMenuItem("cdnNewDashboard",bundle);
                    }
                    ActionResult ret = new ActionResult(ActionResult.ActionResultState.SUCCEED);
                    return Observable.just(ret);
                }
            }).subscribe(new DefaultObserver<ActionResult>());
        }
        else
        {
            BasePlugin.getPluginContext().simulateClickOnMenuItem(mIdentifier, bundle);
        }
        // SUCCEED is returned in every case. It does not depend on the branch taken or on the
        // enrolment answer.
        return new ActionResult(ActionResult.ActionResultState.SUCCEED);
    }
}
