/*
 * Lets the user rename the device's terminal and deactivate it, and shows the app version and id.
 * onViewCreated binds views, wires the rename and deactivate buttons, starts watching the name
 * field, and fetches the terminal information and name. Each helper result goes to one of the
 * Observer fields, which hide the loading view, fill labels, or swap the form for a confirmation
 * panel; rename and fetch errors go through onErrorHandling, deactivation errors straight to
 * handleOOBError. Helper subscriptions collect in a CompositeSubscription that onDestroy releases.
 * initialTerminalName, set from the fetched name, gates the rename button.
 */
package com.ixrito.pluginoob.navigation.cdn;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.models.OOBException;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.template.BaseMainController;
import com.ixrito.composer.coreapi.template.BaseTemplate;
import com.ixrito.pluginoob.OOBPlugin;
import com.ixrito.pluginoob.R;
import com.ixrito.pluginoob.helpers.OOBHelper;
import com.ixrito.pluginoob.helpers.OOBTerminalInfoHelper;

import app.sdk.model.SdkErrorCode;
import com.jakewharton.rxbinding.widget.RxTextView;

import java.util.Map;

import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;
import rx.Observable;
import rx.Observer;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class OOBDeenrolmentControllerCDN extends  OOBErrorHandlerController {

    /**
     * Keys inside the terminalInformation map returned by the terminal info request.
     */
    private static final String APP_VERSION = "appVersion";
    private static final String RANDOM_ID = "randomId";
    private static final String TERMINAL_INFORMATION = "terminalInformation";
    private EditText mTerminalName;
    private TextView mAppVersion;
    private TextView mAppId;
    private Button mBackButton;
    private Button mDeRegisterBtn;
    private Button mValidateTerminalNameButton;
    private RelativeLayout mMessageView;
    private TextView mMesageTextView;
    private TextView mSecondMessageTextView;

    /**
     * Holds the rename, deactivation and fetch subscriptions; the text watcher and popup
     * subscriptions are not added to it.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Null until a terminal name is fetched, and while it is null or empty renaming is never
     * allowed.
     */
    private String initialTerminalName;

    /**
     * After a rename result, whatever its state, the terminal information and name are fetched
     * again, which resets initialTerminalName to the stored name.
     */
    private Observer<ActionResult> setTerminalNameObserver = new Observer<ActionResult>() {
        @Override
        public void onError(Throwable e) {
            OOBDeenrolmentControllerCDN.this.onErrorHandling(e);
        }

        @Override
        public void onNext(ActionResult actionResult) {
            handleSetTerminalNameCommand(actionResult);
            // upate terminal information
            displayTerminalInformations();
        }

        @Override
        public void onCompleted() {
        }

    };

    private Observer<ActionResult> getTerminalInformationObserver = new Observer<ActionResult>() {
        @Override
        public void onError(Throwable e) {
            OOBDeenrolmentControllerCDN.this.onErrorHandling(e);
        }

        @Override
        public void onNext(ActionResult actionResult) {
           handleGetTerminalInformationCommand(actionResult);
        }

        @Override
        public void onCompleted() {
        }
    };

    private Observer<ActionResult> getTerminalNameObserver = new Observer<ActionResult>() {
        @Override
        public void onError(Throwable e) {
            OOBDeenrolmentControllerCDN.this.onErrorHandling(e);
        }

        @Override
        public void onNext(ActionResult actionResult) {
            handleGetTerminalNameCommandResponse(actionResult);
        }

        @Override
        public void onCompleted() {
        }
    };

    /**
     * Any error hides the loading view, but only OOBException gets an error display, always
     * without data cleaning.
     */
    private Observer<ActionResult> deactivateObserver = new Observer<ActionResult>() {
        @Override
        public void onError(Throwable throwable) {
            shouldShowGlobalLoadingView(false);
            if (throwable instanceof OOBException) {
                OOBException oobException = (OOBException) throwable;
                handleOOBError(oobException, false);
            }
        }

        @Override
        public void onNext(ActionResult actionResult) {
            handleDeactivateCommand(actionResult);
        }

        @Override
        public void onCompleted() {
        }

    };

    @Override
    public String getHeaderTitle() {
        return OOBPlugin.getTranslation("OOBListTitle");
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Shows the soft keyboard and pans the window, not resizing it, so the name field stays
        // visible.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return inflater.inflate(R.layout.fragment_de_enrolment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(subscriptions != null){
            subscriptions.unsubscribe();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAppVersion = (TextView) view.findViewById(R.id.appVersionTextView);
        mAppId = (TextView) view.findViewById(R.id.appIdTextView);
        mTerminalName = (EditText) view.findViewById(R.id.terminalNameEditText);
        mMessageView =  (RelativeLayout) view.findViewById(R.id.messageView);
        mMesageTextView = (TextView) view.findViewById(R.id.messageTextView);
        mSecondMessageTextView = (TextView) view.findViewById(R.id.secondMessageTextView);
        mBackButton = (Button) view.findViewById(R.id.backButton);

        // Labels start with an empty argument until the terminal information arrives.
        mAppVersion.setText(getString(R.string.app_version_text, ""));
        mAppId.setText(getString(R.string.app_id_text, ""));

        // The rename button is bound from the layout's backToHomeButton id.
        mValidateTerminalNameButton = (Button) view.findViewById(R.id.backToHomeButton);
        mValidateTerminalNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String terminalName = mTerminalName.getText().toString();
                // Rename runs only when the name is non-empty and differs from the fetched one.
                if(canSetTeminalName(terminalName)) {
                    shouldShowGlobalLoadingView(true);
                    hideKeyboard(getActivity());
                    OOBHelper.tagEvent("VPASS_MODIFICATION_NOM_PS");
                    subscriptions.add(OOBTerminalInfoHelper.setTerminalName(terminalName).subscribe(setTerminalNameObserver));
                }
            }
        });

        mDeRegisterBtn = (Button) view.findViewById(R.id.deenrolementButton);
        mDeRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayDeenrolmentPopup();
            }
        });

        // The watcher is set up before the fetch, so the fetched name's setText also passes
        // through it.
        setupTerminalNameEditText();
        displayTerminalInformations();
        OOBHelper.logSas("info", "start_onDeenrolmentControler");
    }

    /**
     * Only button index 0, the positive answer, starts deactivation, and any other result passes
     * through unchanged. Bundle.getInt returns 0 for a missing key, so data lacking buttonIndex
     * counts as index 0.
     */
    private Func1<ActionResult, ActionResult> handlePopupClick() {
        return new Func1<ActionResult, ActionResult>() {
            @Override
            public ActionResult call(ActionResult actionResult) {
                if(actionResult != null) {
                    Bundle data = actionResult.getData();
                    if(data != null) {
                        int buttonTapped = data.getInt("buttonIndex");
                        if(0 == buttonTapped){
                            // Yes tapped
                            shouldShowGlobalLoadingView(true);
                            // Disabled so the user cannot start a second deactivation while one is
                            // running.
                            mDeRegisterBtn.setEnabled(false);
                            //TAGGING
                            OOBHelper.tagEvent("VPASS_DESENROLEMENT");
                            subscriptions.add(
                                    OOBTerminalInfoHelper.deactivateTerminal(false).subscribe(deactivateObserver));
                        }
                    }
                }
                return actionResult;
            }
        };
    }

    /**
     * Changes the screen only for a SUCCEED result whose data has the "deactivated" key; any other
     * result leaves it as it is.
     */
    private void handleDeactivateCommand(ActionResult actionResult) {
        Bundle bundle = actionResult.getData();
        ActionResult.ActionResultState state = actionResult.getState();
        if (state == ActionResult.ActionResultState.SUCCEED && bundle.containsKey("deactivated")) {
            // Tabs and the form are hidden before the confirmation panel is shown.
            hideTabs();
            shouldShowGlobalLoadingView(false);
            updateComponentsVisibility(false);
            showConfirmationView(
                    getString(R.string.deactivate_message_success_1),
                    getString(R.string.deactivate_message_success_2),
                    getString(R.string.deenrolment_confirmation_back_home_button),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Navigate to the CDN dashboard
                            BasePlugin.getPluginContext().simulateClickOnMenuItemAsRoot("cdnNewDashboard");
                        }
                    }
            );
        }
    }

    /**
     * On success the form is swapped for a confirmation panel, and its button swaps them back.
     */
    private void handleSetTerminalNameCommand(ActionResult actionResult) {
        if (actionResult.getState() == ActionResult.ActionResultState.SUCCEED) {
            shouldShowGlobalLoadingView(false);
            updateComponentsVisibility(false);
            showConfirmationView(
                    getString(R.string.device_name_updated),
                    "",
                    getString(R.string.next_button),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            updateComponentsVisibility(true);
                            hideConfirmationView();
                        }
                    }
            );
        }
    }

    /**
     * The popup result goes through handlePopupClick in map, which starts deactivation on a
     * positive answer.
     */
    private void displayDeenrolmentPopup(){
        OOBHelper.logSas("info", "onDeenrolmentControler_displayDeenrolmentPopup");
        BasePlugin.getPluginContext()
                .displayThemedPopup("",
                        getString(R.string.popup_deactivate_message),
                        getString(R.string.popup_deactivate_positive_text),
                        getString(R.string.popup_deactivate_negative_text))
                .map(handlePopupClick())
                .subscribe(new DefaultObserver<ActionResult>());
    }

    /**
     * Starts two independent requests, and their results may arrive in either order.
     */
    private void displayTerminalInformations() {
        subscriptions.addAll(
            OOBTerminalInfoHelper.getOOBTerminalInfos().subscribe(getTerminalInformationObserver),
            OOBTerminalInfoHelper.getTerminalName().subscribe(getTerminalNameObserver)
        );
    }

    /**
     * The information is a string map under terminalInformation; a missing appVersion or randomId
     * entry passes null into the label format.
     */
    private void handleGetTerminalInformationCommand(final ActionResult actionResult) {
        if (actionResult.getState() == ActionResult.ActionResultState.SUCCEED) {
            final Bundle data = actionResult.getData();
            if(data.containsKey(TERMINAL_INFORMATION)) {
                @SuppressWarnings("unchecked")
                final Map<String, String> terminalInfo = (Map<String, String>) data.getSerializable(TERMINAL_INFORMATION);
                if(terminalInfo != null) {
                    mAppVersion.setText(getString(R.string.app_version_text, terminalInfo.get(APP_VERSION)));
                    mAppId.setText(getString(R.string.app_id_text, terminalInfo.get(RANDOM_ID)));
                }
            }
        }
    }

    /**
     * Only a SUCCEED result with a terminalName entry updates the field.
     */
    private void handleGetTerminalNameCommandResponse(final ActionResult actionResult) {
        if (actionResult.getState() == ActionResult.ActionResultState.SUCCEED) {
            final Bundle data = actionResult.getData();
            if (data.containsKey("terminalName"))
                updateTerminalName(data.getString("terminalName"));
        }
    }

    private void updateTerminalName(String terminalName) {
        // Set before setText so that the text watcher, fired by setText, compares against the new
        // name and reports false.
        initialTerminalName = terminalName;
        mTerminalName.setText(terminalName);
        mValidateTerminalNameButton.setEnabled(false);
    }

    /**
     * Shows or hides the whole form at once; GONE also frees its layout space for the confirmation
     * panel.
     */
    private void updateComponentsVisibility(boolean visible) {
        int visibility = (visible) ? View.VISIBLE : View.GONE;
        mAppVersion.setVisibility( visibility);
        mAppId.setVisibility(visibility);
        mTerminalName.setVisibility(visibility);
        mValidateTerminalNameButton.setVisibility(visibility);
        mDeRegisterBtn.setVisibility(visibility);
    }

    /**
     * True only for the integrity check or revoked status codes; null or empty codes give false.
     */
    private boolean shouldCleanDatas(String code) {
        return !TextUtils.isEmpty(code)
                && (SdkErrorCode.ERROR_INTEGRITY_CHECK.getErrorCode().equals(code)
                || SdkErrorCode.ERROR_REVOKED_STATUS.getErrorCode().equals(code));
    }

    /**
     * Any error hides the loading view, but only OOBException is shown and logged, with cleaning
     * decided by its return code.
     */
    private void onErrorHandling(Throwable e) {
        shouldShowGlobalLoadingView(false);
        if (e instanceof OOBException) {
            final OOBException oobException = (OOBException) e;
            boolean shouldClean = shouldCleanDatas(oobException.getSdkReturnCode());
            handleOOBError(oobException, shouldClean);
            OOBHelper.logSas("warning", "onErrorHandling_" + e.getMessage());
        }
    }

    /**
     * Sends a TagLogEventCommand with the identifier on new threads and ignores its result.
     */
    private void tagEvent(String message) {
        CommandRequest request = new CommandRequest(OOBPlugin.getConsumedCommand("TagLogEventCommand"));
        request.getParameters().putString("identifier", message);
        BasePlugin.getPluginContext().runCommand(request)
                .observeOn(Schedulers.newThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new DefaultObserver<ActionResult>());
    }

    /**
     * Example: with a fetched name of "Pixel", typing "Pixel" or "" gives false and "Pixel 2"
     * gives true.
     */
    private boolean canSetTeminalName(String str) {
        return !TextUtils.isEmpty(initialTerminalName) && !TextUtils.isEmpty(str) && !initialTerminalName.equals(str);
    }

    /**
     * Every text change re-checks the input and enables or disables the rename button.
     */
    private void setupTerminalNameEditText() {
        RxTextView.textChanges(mTerminalName).flatMap(flatMapFiltering()).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean terminalInfoValid) {
                        mValidateTerminalNameButton.setEnabled(terminalInfoValid);
                    }
                }
        );
    }

    /**
     * Wraps each check result as a single-value Observable, so one text change gives exactly one
     * boolean.
     */
    private Func1<CharSequence, Observable<Boolean>> flatMapFiltering() {
        return new Func1<CharSequence, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(final CharSequence charSequence) {
                return  Observable.just(canSetTeminalName(charSequence.toString()));
            }
        };
    }

    /**
     * One panel and one button serve every confirmation, and each call replaces the button's
     * listener.
     */
    private void showConfirmationView(String mainMessage, String secondaryMessage, String buttonText, View.OnClickListener listener){
        mMessageView.setVisibility(View.VISIBLE);
        mMesageTextView.setText(mainMessage);
        mSecondMessageTextView.setText(secondaryMessage);
        mBackButton.setText(buttonText);
        mBackButton.setOnClickListener(listener);
    }

    private void hideConfirmationView(){
        mMessageView.setVisibility(View.GONE);
    }

    private void hideTabs(){
        // Tabs are hidden only when a main controller exists.
        BaseMainController baseMainController = BaseTemplate.getApplicationContext().getBaseMainController();
        if(baseMainController != null)
            baseMainController.hideTabs();
    }

}
