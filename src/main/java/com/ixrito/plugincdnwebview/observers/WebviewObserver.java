package com.ixrito.plugincdnwebview.observers;

import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.logger.CdnLog;

/**
 * Observer of the commands and navigations the web view starts without waiting for them: a result
 * that is not a success is logged, errors are logged as by {@link DefaultObserver}.
 */
public class WebviewObserver<T extends ActionResult> extends DefaultObserver<T> {

    private static final String TAG = "WebviewObserver";

    @Override
    public void onNext(T result) {
        // Only FAILED is logged. CANCELED and null results pass silently.
        if (result != null && result.getState() == ActionResult.ActionResultState.FAILED) {
            CdnLog.d(TAG, "Action started from the web view failed: " + result.getData());
        }
    }
}
