/*
 * Returns a redirection URL for an action under the "url" key, chosen from one of two lookup
 * tables by environment. "PRO_PRI" and "ENT" are matched case-insensitively; for example,
 * environment "ent" with action A gives SUCCEED carrying getEntUrlForAction(A).
 */
package com.ixrito.plugincompatibilitycdn.command;

import android.text.TextUtils;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.plugincompatibilitycdn.constants.RedirectionMaps;

import rx.Observable;

public class CdnRedirectionsCommand extends BaseCommand {

    private String mEnvironment;
    private String mAction;

    private static final String PROPRI = "PRO_PRI";
    private static final String ENT = "ENT";

    @Override
    public boolean checkParameters() {
        mEnvironment = parameters.getString("environment");
        mAction = parameters.getString("action");

        // Both values must be non-empty; runAsPromise relies on mEnvironment being non-null.
        return !TextUtils.isEmpty(mEnvironment) && !TextUtils.isEmpty(mAction);
    }

    @Override
    public Observable<ActionResult> runAsPromise() {
        ActionResult result;
        if (mEnvironment.equalsIgnoreCase(PROPRI)) {
            result = populateResult(RedirectionMaps.getProUrlForAction(mAction));
        } else if (mEnvironment.equalsIgnoreCase(ENT)) {
            result = populateResult(RedirectionMaps.getEntUrlForAction(mAction));
        } else {
            // Any other environment, such as "PRO", gives FAILED; the url key is still set to an
            // empty string, so callers always find it.
            result = new ActionResult(ActionResult.ActionResultState.FAILED);
            result.getData().putString("url", "");
        }
        // The result is computed when runAsPromise is called, and the observable emits only that
        // single value.
        return Observable.just(result);
    }

    private ActionResult populateResult(String url) {
        final ActionResult actionResult = new ActionResult(ActionResult.ActionResultState.SUCCEED);
        actionResult.getData().putString("url", url);
        return actionResult;
    }

}
