/*
 * Opens a PDF from a name and a content passed as parameters, after handling the external storage
 * write permission. checkParameters fills both fields, and the permission handler later runs one
 * of two deferred observables built when the command is created.
 */
package com.ixrito.pluginocitofeatures.command;

import android.Manifest;
import android.text.TextUtils;

import com.teldatec.cdn.activity.statiq.Utile;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.models.PermissionInfo;
import com.ixrito.composer.coreapi.utils.PermissionsUtil;

import java.util.concurrent.Callable;

import rx.Observable;

public class TeldatecOpenPdfCommand extends BaseCommand {

	private String name;
    private String content;

    /**
     * Built at field initialisation, before checkParameters runs. fromCallable defers the work, so
     * name and content are read only when the granted observable executes.
     */
    private PermissionInfo<ActionResult, ActionResult> permissionInfo = new PermissionInfo<>(Manifest.permission.WRITE_EXTERNAL_STORAGE,
																			onGrantedPermission(),
																			onDeniedPermission());

    private Observable<ActionResult> onDeniedPermission() {

        return Observable.fromCallable(new Callable<ActionResult>() {
			@Override
			public ActionResult call() throws Exception {
                // On denial the result is FAILED and the PDF is not touched.
                return new ActionResult(ActionResult.ActionResultState.FAILED);
			}
		});
    }

    private Observable<ActionResult> onGrantedPermission() {
        return Observable.fromCallable(new Callable<ActionResult>() {

            @Override
            public ActionResult call() throws Exception {
                CdnLog.d("Utile", "SUCCESS: executing observable now.");
                Utile.openPdfFromNativeUri(name,content);
                return new ActionResult(ActionResult.ActionResultState.SUCCEED);
            }
        });
    }

	@Override
	public boolean checkParameters() {
		// A missing name defaults to "".
		name = parameters.getString("name", "");
		content = parameters.getString("content", "");

		// Empty or missing content fails validation.
		return !TextUtils.isEmpty(content);
	}

    @Override
    public Observable<ActionResult> runAsPromise() {
        // Any value this call returns is not used, and the SUCCEED below is emitted at once,
        // independent of the permission outcome.
        PermissionsUtil.handlePermissionsWithObservable(permissionInfo);

        return Observable.just(new ActionResult(ActionResult.ActionResultState.SUCCEED));
    }

}
