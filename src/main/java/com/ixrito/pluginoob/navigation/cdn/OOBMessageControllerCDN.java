/*
 * Shows a full-screen message built from navigation arguments, using a blocked-account or a normal
 * layout, and can offer a retry or an app-restart action. checkParameters copies the arguments
 * into fields before any view exists; onCreateView picks the layout from isBlockedAccount, and
 * onViewCreated fills the MessageView and wires the buttons from the same fields. The keys match
 * the ones OOBErrorHandlerController writes when it navigates here, except isFromProfilesList,
 * which that sender never sets, so it reads as false on that path. When cleanOOBDatas is set, the
 * clean command runs on each view creation, and back navigation either returns to the previous
 * screen or resets to the dashboard.
 */
package com.ixrito.pluginoob.navigation.cdn;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.navigation.BaseController;
import com.ixrito.composer.coreapi.navigation.NavigationRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginoob.OOBPlugin;
import com.ixrito.pluginoob.R;
import com.ixrito.pluginoob.helpers.OOBHelper;
import com.ixrito.pluginoob.views.MessageView;

import androidx.core.content.ContextCompat;

import rx.Observable;
import rx.functions.Action1;

/**
 * Controller that displays a simple text message to the user.
 */

public class OOBMessageControllerCDN extends BaseController {

    /**
     * Severity handed to MessageView.setMessageType; it arrives as a Serializable argument under
     * the messageType key.
     */
    public enum OOBMessageType {
        ERROR,
        WARNING,
        INFO
    }

    /**
     * These fields are filled only by checkParameters and read later by onCreateView,
     * onViewCreated and goBackToRoot; until checkParameters runs they hold Java defaults (null or
     * false).
     */
    private String message;
    private boolean shouldCleanOOBDatas;
    private boolean isBlockedAccount;
    private boolean isFromProfileList;
    private boolean shouldDisplayRetryBtn;
    private boolean restartApp;
    private OOBMessageType oobMessageType;

    @Override
    public boolean checkParameters() {
        message = getArguments().getString("message", "");
        shouldCleanOOBDatas = getArguments().getBoolean("cleanOOBDatas");
        isBlockedAccount = getArguments().getBoolean("blockedAccount");
        isFromProfileList = getArguments().getBoolean("isFromProfilesList");
        restartApp = getArguments().getBoolean("restartApp", false);
        // The instanceof test already rejects null; a value of any other type leaves
        // oobMessageType unchanged, which on first use is null, and that null is then passed to
        // setMessageType.
        if (getArguments().get("messageType") != null && getArguments().get("messageType") instanceof OOBMessageType)
            oobMessageType = (OOBMessageType) getArguments().get("messageType");
        shouldDisplayRetryBtn = getArguments().getBoolean("shouldDisplayRetryBtn", false);

        // True only when a non-empty message was supplied; none of the boolean flags affects the
        // result.
        return !TextUtils.isEmpty(message);
    }

    @Override
    public String getHeaderTitle() {
        return getArguments().getString("headerTitle", "");
    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    public boolean showTabbar() {
        return true;
    }

    @Override
    public Observable<ActionResult> onBackPressed() {
        // Back does not simply pop this screen; goBackToRoot decides between returning to the
        // previous screen and resetting to the dashboard.
        return goBackToRoot();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (isBlockedAccount) {
            return inflater.inflate(R.layout.fragment_blocked_account_message, container, false);
        } else {
            return inflater.inflate(R.layout.fragment_normal_message, container, false);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The context of the controller displayed at this moment is captured now because the
        // restart listener uses it later, on click.
        final Context context = BasePlugin.getPluginContext().getDisplayedController().getContext();

        Button backToHomeButton = (Button) view.findViewById(R.id.backToHomeButton);
        backToHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BasePlugin.getPluginContext().simulateClickOnMenuItem("cdnNewDashboard");
            }
        });

        final MessageView messageView = (MessageView) view.findViewById(R.id.messageView);
        messageView.setMessageType(oobMessageType);
        messageView.setMessage(message);

        // For a blocked account the messageTextView label is overwritten with the translated
        // blocked-account text, while setMessage above still receives the passed message.
        if (isBlockedAccount) {
            TextView viewById = (TextView) view.findViewById(R.id.messageTextView);
            viewById.setText(OOBPlugin.getTranslation("OOBDetailBlockedAccountLabel"));
        }

        if (shouldCleanOOBDatas) {
            cleanOOBDatas();
        }

        // Cases: restartApp false and shouldDisplayRetryBtn true shows a retry button that opens
        // the cdnVpass menu; restartApp true shows the same button relabelled for restart,
        // whatever shouldDisplayRetryBtn says; both false leave the button as the layout defines
        // it. The null checks cover layouts without retry_vpass_button.
        if (!restartApp && shouldDisplayRetryBtn) {
            Button retryBtn = (Button) view.findViewById(R.id.retry_vpass_button);
            if (retryBtn != null) {
                retryBtn.setVisibility(View.VISIBLE);
                retryBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BasePlugin.getPluginContext().simulateClickOnMenuItem("cdnVpass");
                    }
                });
                // View.setBackground exists only from API 16; when the second button is shown, the
                // home button is restyled white with blue text, and below API 16 it keeps its
                // layout style.
                if (Build.VERSION.SDK_INT >= 16) {
                    backToHomeButton.setBackground(ContextCompat.getDrawable(getContext(), R.color.white01));
                    backToHomeButton.setTextColor(ContextCompat.getColor(getContext(), R.color.blue03));
                }
            }
        } else {
            if (restartApp) {
                Button retryBtn = (Button) view.findViewById(R.id.retry_vpass_button);
                if (retryBtn != null) {
                    retryBtn.setVisibility(View.VISIBLE);
                    retryBtn.setText("Redémarrer");
                    retryBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // makeRestartActivityTask builds an intent that starts the package's
                            // launch activity as the root of a new task; the process is then ended
                            // with exit(0) so the app starts over from that activity.
                            Intent mStartActivity = Intent.makeRestartActivityTask(context.getPackageManager()
                                    .getLaunchIntentForPackage(context.getPackageName()).getComponent());
                            context.startActivity(mStartActivity);
                            Runtime.getRuntime().exit(0);
                        }
                    });
                    if (Build.VERSION.SDK_INT >= 16) {
                        backToHomeButton.setBackground(ContextCompat.getDrawable(getContext(), R.color.white01));
                        backToHomeButton.setTextColor(ContextCompat.getColor(getContext(), R.color.blue03));
                    }

                }

            }
        }
        // Logged at the end of every view creation, after the optional data cleanup has been
        // started.
        OOBHelper.logSas("info", "start_messageControler");
    }

    private void cleanOOBDatas() {

        // Runs the exposed OOBCleanCommand; the result state is only logged as success or failure
        // and never changes what the screen shows.
        CommandRequest request = new CommandRequest(OOBPlugin.getExposedCommand("OOBCleanCommand"));
        BasePlugin.getPluginContext().runCommand(request)
                .doOnNext(new Action1<ActionResult>() {
                    @Override
                    public void call(ActionResult actionResult) {
                        if (actionResult.getState() == ActionResult.ActionResultState.SUCCEED) {
                            CdnLog.d("OOBMessageControllerCDN", "** cleanOOBDatas() - OOB datas have been cleaned");
                        } else {
                            CdnLog.e("OOBMessageControllerCDN", "** cleanOOBDatas() - OOB datas have not been cleaned");
                        }
                    }
                })
                .subscribe(new DefaultObserver<ActionResult>());
    }

    private Observable<ActionResult> goBackToRoot() {
        // From a profile list the navigation stack is walked back; otherwise the dashboard menu
        // item is clicked as the new root.
        if (isFromProfileList) {
            return BasePlugin.getPluginContext().navigateTo(NavigationRequest.BACK_TO_SCREEN);
        } else {
            BasePlugin.getPluginContext().simulateClickOnMenuItemAsRoot("cdnNewDashboard");

            // Success is reported at once, without waiting for the simulated dashboard click to
            // finish.
            return Observable.just(new ActionResult(ActionResult.ActionResultState.SUCCEED));
        }

    }
}
