/*
 * Builds a test screen with one button per SdkOperation value and two navigation buttons, and runs
 * the matching plugin command when an operation button is tapped. onViewCreated binds the views,
 * adds the operation buttons through initUI, then runs the enrolment check, whose outcome enables
 * or disables both navigation buttons. A tap goes through onClick, which builds a parameter Bundle
 * for some operations and hands it to launchCommand. launchCommand shows each result in a snackbar
 * and runs the enrolment check again once a deactivation completes.
 */
package com.ixrito.pluginoob.navigation;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.navigation.BaseController;
import com.ixrito.composer.coreapi.navigation.NavigationRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.plugin.ConsumedCommandName;
import com.ixrito.pluginoob.OOBPlugin;
import com.ixrito.pluginoob.R;

import app.sdk.model.ProfileField;
import app.sdk.model.SdkOperation;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.Observable;

/**
 * Serves as the click listener for the operation buttons, both navigation buttons and the snackbar
 * action, and tells them apart in onClick by identity or by the SdkOperation tag.
 */
public class OOBTestController extends BaseController implements View.OnClickListener {

    private LinearLayout mRootLayout;
    private EditText mEditText;
    private Button mGoToOOBListButton;
    private Button mGoToDeactivateButton;
    /**
     * Set from the last OOBIsEnroledCommand result, and true only when that result's state was
     * SUCCEED.
     */
    private boolean mEnroledProfile;

    /**
     * The operation is stored as the view tag so onClick can recover which command the button
     * stands for.
     */
    private Button createButton(SdkOperation sdkOperation) {
        Button btn = new Button(getActivity());
        btn.setText(sdkOperation.getValue());
        btn.setBackgroundResource(android.R.color.darker_gray);
        btn.setTextColor(getResources().getColor(android.R.color.black));
        btn.setTag(sdkOperation);
        btn.setOnClickListener(this);
        // Let's set some padding
        float density = getResources().getDisplayMetrics().density;
        // Converts 5 dp to pixels, rounded to nearest: at density 2.0 this gives 10.5, cast to 10;
        // at density 1.5 it gives 8.0, so 8.
        int padding = (int) (5.0f * density + 0.5f);
        btn.setPadding(padding, padding, padding, padding);
        // And a margin
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The same pixel value is reused as the margin on all four sides.
        layoutParams.setMargins(padding, padding, padding, padding);
        btn.setLayoutParams(layoutParams);
        return btn;
    }

    /**
     * Appends one button per enum value, in declaration order, and each call appends a full set,
     * so it runs once per view creation.
     */
    private void initUI() {
        // Returns quietly if the root layout has not been bound yet.
        if (mRootLayout == null) {return;}

        for(SdkOperation op : SdkOperation.values()) {
            mRootLayout.addView(createButton(op));
        }
    }

    /**
     * Runs the enrolment check and, inside flatMap, stores the outcome and enables both navigation
     * buttons only when the state is SUCCEED, passing the result on unchanged. Both buttons must
     * already be bound when a result arrives.
     */
    private Observable<ActionResult> isCurrentProfileEnroled() {
        CommandRequest request = new CommandRequest(OOBPlugin.getExposedCommand("OOBIsEnroledCommand"));
        return BasePlugin.getPluginContext().runCommand(request).flatMap(
                new Func1<ActionResult, Observable<ActionResult>>() {
                    @Override
                    public Observable<ActionResult> call(final ActionResult actionResult) {
                        mEnroledProfile = actionResult.getState() == ActionResult.ActionResultState.SUCCEED;
                        mGoToOOBListButton.setEnabled(mEnroledProfile);
                        mGoToDeactivateButton.setEnabled(mEnroledProfile);
                        return Observable.just(actionResult);
                    }
                });
    }

    /**
     * The message has four parts: method name, return label (default "OK"), return code (default
     * "00") and the request parameters. Max lines is raised to 5 so they are not cut short.
     */
    private void showSnackBar(ActionResult actionResult) {

        // Build snackbar message
        String methodName = actionResult.getData().getString("sdkMethodName");
        String label = actionResult.getData().getString("sdkReturnLabel", "OK");
        String retCode = actionResult.getData().getString("sdkReturnCode", "00");
        String params = "Input params: "+actionResult.getRequest().getParameters().toString();

        final String message = String.format("%s\n%s\n%s\n%s", methodName, label, retCode, params);
        View view = getView();
        // Once the fragment has no view, the result is dropped without a snackbar.
        if (view == null) return;
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT);
        // Changing message text color
        ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setMaxLines(5);
        ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
        // Action button labelled with the result state
        snackbar.setAction(actionResult.getState().name(), this);
        // color depending on the result state
        int color = (actionResult.getState() == ActionResult.ActionResultState.SUCCEED) ? android.R.color.holo_green_dark : android.R.color.holo_red_dark;
        // Green for SUCCEED and red for any other state.
        snackbar.setBackgroundTint(getResources().getColor(color));

        snackbar.show();
    }

    /**
     * The command name comes from the operation's value.
     */
    private Observable<ActionResult> launchCommand(final SdkOperation command, final Bundle params) {
        CommandRequest request = new CommandRequest(ConsumedCommandName.getUnsafeConsumedCommandName(command.getValue()));
        // Parameters are set only when given, so operations with no inputs keep the request's own
        // parameters.
        if(params != null) {
            request.setParameters(params);
        }

        // Each emitted result is shown in a snackbar before it reaches the subscriber.
        return BasePlugin.getPluginContext().runCommand(request).doOnNext(new Action1<ActionResult>() {
                    @Override
                    public void call(ActionResult actionResult) {
                        showSnackBar(actionResult);
                    }
                }
        ).doOnCompleted(
                new Action0() {

                    @Override
                    public void call() {
                        // Runs only on completion, not on error, and only for deactivation, so the
                        // navigation buttons follow the new enrolment state.
                        if(command != SdkOperation.ENROL_DEACTIVATE) return;
                        // Refresh enrolment state
                        isCurrentProfileEnroled().subscribe(new DefaultObserver<ActionResult>());
                    }
                }
        );

    }

    @Override
    public String getHeaderTitle() {
        return BasePlugin.getPluginContext().getApplication().getString(R.string.title);
    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    public boolean showTabbar() {
        return true;
    }

    // BaseController overrides
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_oob_test, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These lookups must come before initUI and the enrolment check, which both use the bound
        // views.
        mRootLayout = (LinearLayout) view.findViewById(R.id.rootLayout);
        mEditText = (EditText) view.findViewById(R.id.editText);
        mGoToOOBListButton = (Button) view.findViewById(R.id.goToOOBListButton);
        mGoToOOBListButton.setOnClickListener(this);
        mGoToDeactivateButton = (Button) view.findViewById(R.id.goToDeactivateOOBButton);
        mGoToDeactivateButton.setOnClickListener(this);

        initUI();
        // Enable the navigation buttons according to the enrolment state
        isCurrentProfileEnroled().subscribe(new DefaultObserver<ActionResult>());
    }

    // OnClickListener
    @Override
    public void onClick(final View viewClicked) {

        // Navigation buttons are matched by identity before the tag check, because their tags are
        // not operations.
        if(viewClicked == mGoToOOBListButton) {
            NavigationRequest nr = new NavigationRequest(OOBPlugin.getExposedNavigation("OOBTransactionsListController"));
            BasePlugin.getPluginContext().navigateTo(nr).subscribe(new DefaultObserver<>());
            return;
        }

        if(viewClicked == mGoToDeactivateButton) {
            NavigationRequest nr = new NavigationRequest(OOBPlugin.getExposedNavigation("OOBDisableController"));
            BasePlugin.getPluginContext().navigateTo(nr).subscribe(new DefaultObserver<>());
            return;
        }

        // Any other view whose tag is not an SdkOperation is ignored.
        if(!(viewClicked.getTag() instanceof SdkOperation)) return;

        final SdkOperation command = (SdkOperation) viewClicked.getTag();
        Bundle params = null;

        // Check input parameters for commands requiring datas
        switch (command){
            // Operations that need inputs get fixed test values here.
            case ENROL_PUSH_ACTIVATION_DATA:
                params = new Bundle();
                params.putString("terminalName", "Nexus 5");
                break;
            case CONFIG_UPDATE_SSE_INFO:
                // The field's text is sent as idSSE, not as terminalName, and "17441" is used when
                // the field is empty.
                String terminalName =  mEditText.getText().toString();
                params = new Bundle();
                params.putString("terminalName", "LGE Nexus 5");
                params.putString("idSSE", TextUtils.isEmpty(terminalName) ?  "17441" : terminalName);
                break;
            case CONFIG_RETRIEVE_SSE_INFO:
                params = new Bundle();
                // Asks for a one-element list holding only the SEA_ID profile field.
                ProfileField fields[] = { ProfileField.SEA_ID };
                params.putSerializable("sseInfosList", fields);
                break;
            case AUTH_GET_CONTEXTS:
                params = new Bundle();
                params.putString("transactionId", "12345678910111213");
                break;
            // Accept and refuse send the same context id.
            case AUTH_ACCEPT:
            case AUTH_REFUSE:
                params = new Bundle();
                params.putString("contextId", "123456");
                break;
        }
        // Operations without a case above send null params.
        launchCommand(command, params).subscribe(new DefaultObserver<ActionResult>());
    }
}
