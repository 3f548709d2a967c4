package com.ixrito.pluginoob.navigation.cdn;

import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.helpers.MenuEntryHelper;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.models.OOBException;
import com.ixrito.composer.coreapi.navigation.BaseController;
import com.ixrito.composer.coreapi.navigation.NavigationRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.plugin.ExposedNavigationName;
import com.ixrito.pluginoob.OOBPlugin;
import com.ixrito.pluginoob.helpers.OOBHelper;
import com.ixrito.pluginoob.models.ErrorMessage;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Class that is used as a base controller for each I-Code Controllers that should treat their errors.
 * <p>
 * The goal is to intercept and handle any errors returned by the I-Code and display an error message.
 */

public abstract class OOBErrorHandlerController extends BaseController {

    /**
     * Receives the error message built from an OOBException and turns it into navigation; errors
     * from that stream are only logged, never shown to the user.
     */
    private Observer<ErrorMessage> errorObserver = new Observer<ErrorMessage>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            CdnLog.d("OOBErrorHandler", e.getMessage(), e);
            // The SAS event name embeds the raw exception message, so a null message yields
            // "onError_null".
            OOBHelper.logSas("warning", "onError_" + e.getMessage());
        }

        @Override
        public void onNext(ErrorMessage errorMessage) {
            // Runs on whichever scheduler handleOOBError observes on; showMessageController may
            // silently do nothing depending on bank type.
            showMessageController(errorMessage);
        }
    };

    /**
     * Navigate to the I-Code ErrorMessage controller with the Error Message as a param.
     *
     * @param errorMessage The error message to display.
     */
    private Observable<ActionResult> showErrorMessageController(ErrorMessage errorMessage) {

        // The keys below must match the ones OOBMessageControllerCDN reads in checkParameters, or
        // the flags fall back to false and the screen refuses to open on an empty message.
        NavigationRequest request = new NavigationRequest(ExposedNavigationName.getUnsafeExposedNavigationName("oob/message"));
        // A dedicated menu entry is attached so the message screen is not pushed under the current
        // tab's menu entry.
        request.setMainMenuEntry(MenuEntryHelper.createMenuEntry("cdnErrorMessage", null, null));

        request.getParameters().putString("headerTitle", errorMessage.getTitle());
        request.getParameters().putString("message", errorMessage.getMessage());
        request.getParameters().putBoolean("cleanOOBDatas", errorMessage.shouldCleanOOBDatas());
        request.getParameters().putBoolean("blockedAccount", errorMessage.isBlockedAccount());
        request.getParameters().putBoolean("shouldDisplayRetryBtn", errorMessage.shouldDisplayRetryButton());
        request.getParameters().putBoolean("restartApp", errorMessage.isRestartApp());
        request.getParameters().putSerializable("messageType", errorMessage.getOobMessageType());

        // Result is observed on the scheduler from AndroidSchedulers.mainThread(); callers subscribe but ignore the
        // outcome.
        return BasePlugin.getPluginContext().navigateTo(request).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Intercept the Error send by the I-Code, and display the appropriate error message.
     *
     * @param oobException        the Exception
     * @param shouldCleanOOBDatas Should the I-Code clean the datas.
     */
    protected void handleOOBError(OOBException oobException, boolean shouldCleanOOBDatas) {
        // Both subscription and observation use AndroidSchedulers.mainThread(), so showMessageController runs there and may
        // touch views.
        OOBHelper.handleOOBError(oobException, shouldCleanOOBDatas)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(errorObserver);
    }

    protected void showMessageController(ErrorMessage errorMessage) {

        // Only the "CDN" bank type shows the screen; any other configuration value drops the
        // error. A null configuration value throws here.
        if (OOBPlugin.getConfiguration("bankType").equals("CDN")) {

            // Tabs are hidden before navigating even though the message screen itself asks for the
            // tab bar.
            BasePlugin.getPluginContext().hideTabs();
            showErrorMessageController(errorMessage).subscribe(new DefaultObserver<ActionResult>());
        }
    }

}
