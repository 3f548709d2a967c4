/*
 * Asks the main controller to run its hide call and, when that call returns false, posts
 * hideStateCloche to the UI thread; the command then reports success at once.
 */
package com.ixrito.templateoriginalcdn.command;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.template.BaseTemplate;
import com.ixrito.templateoriginalcdn.OriginalCDNMainController;

import rx.Observable;

public class HideInbentaCommand extends BaseCommand {

    @Override
    public boolean checkParameters() {
        return true;
    }

    @Override
    public Observable<ActionResult> runAsPromise() {
        OriginalCDNMainController mainController =
                (OriginalCDNMainController)BaseTemplate.getApplicationContext().getBaseMainController();
        // The cast requires the base main controller to be an OriginalCDNMainController. A false
        // return is the only case that triggers the posted runnable.
        if (!mainController.hideInbenta()
                && BaseTemplate.getApplicationContext().getBaseMainController() != null) {
            // hideInbenta returned false: hide the bell state on the UI thread
            BaseTemplate.getApplicationContext().getBaseMainController().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The controller is fetched again inside the runnable, when it actually runs
                    // on the UI thread, instead of reusing the outer variable.
                    OriginalCDNMainController mainController = (OriginalCDNMainController)BaseTemplate.getApplicationContext().
                            getBaseMainController();
                    mainController.hideStateCloche();
                }
            });

        }

        // The success result is emitted immediately, without waiting for the posted runnable to
        // run.
        return Observable.just(new ActionResult(ActionResult.ActionResultState.SUCCEED));
    }

}
