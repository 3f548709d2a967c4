/*
 * Shows the details of one out-of-band transaction and lets the user accept it with a code from a
 * generated keyboard, or refuse it. Arguments give the transaction to checkParameters, and
 * onViewCreated passes it to the OOBCinematic, whose listener callbacks call back into this
 * controller. onReceivedSdkContext renders the details in a WebView and then reveals the buttons.
 * Accepting runs a keyboard generation command, which stores the cryptogram and base URL and shows
 * the keyboard. Validating the keyboard sends those values, with the key codes and transaction
 * ids, to an intercept command, whose return code picks the message or dialog shown.
 */
package com.ixrito.pluginoob.navigation.sg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.navigation.BaseController;
import com.ixrito.composer.coreapi.navigation.NavigationRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.views.AuthenticationKeyboardView;
import com.ixrito.pluginoob.OOBCinematic;
import com.ixrito.pluginoob.OOBPlugin;
import com.ixrito.pluginoob.R;
import com.ixrito.pluginoob.enums.TransactionType;
import com.ixrito.pluginoob.helpers.AssertionHelper;
import com.ixrito.pluginoob.helpers.OOBHelper;
import com.ixrito.pluginoob.interfaces.OOBCinematicListener;
import com.ixrito.pluginoob.models.OOBTransactionInfo;
import com.ixrito.pluginoob.navigation.cdn.OOBMessageControllerCDN;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

import org.json.JSONObject;

/**
 * Acts as its own cinematic listener and as the click listener of the refuse and validate buttons,
 * which onClick tells apart.
 */
public class OOBTransactionDetailController extends BaseController implements OOBCinematicListener, View.OnClickListener {

    /**
     * Registered as listener in onAttach and cleared in onDetach. Display code reads the
     * transaction from it, not from mOOBTransactionInfo, so it must be given the transaction
     * before onReceivedSdkContext runs.
     */
    protected OOBCinematic mOOBCinematic = new OOBCinematic();

    private static final String TAG = "OOBTransactionDetail";

    /**
     * Set only when keyboard generation succeeds, and sent back by triggerInterceptAction, so each
     * code is sent with the cryptogram of the keyboard it was typed on.
     */
    private String mCrypto;
    /**
     * Read from configuration in callGenerateKeyboardCommand and reused unchanged by
     * triggerInterceptAction.
     */
    private String mBaseUrl;

    protected TextView mDetailOOBTitle;

    private LinearLayout mButtonsLinearLayout;
    private LinearLayout mMessageBlockLayout;
    private LinearLayout mKeyboardZone;

    private AuthenticationKeyboardView mAuthenticationKeyboardView;
    private RelativeLayout mGlobalProgressBar;
    private TextView mOobTitleKeyboard;

    private TextView mOobaRefuseLink;
    /**
     * Filled by checkParameters from the "oobTransaction" argument. It supplies the transaction
     * id, SSE id and terminal information for the intercept command.
     */
    private OOBTransactionInfo mOOBTransactionInfo;
    private TextView mMessageTextView;

    private TextView mBackToHomeButton;
    private WebView mWebView;
    private ProgressBar mAcceptOOBProgressBar;
    private TextView mRefuseTextView;
    private TextView mValidateTextView;
    /**
     * Delay in milliseconds between loading the WebView and revealing the accept and refuse
     * buttons.
     */
    public static final int LOADING_DELAY_MILLIS = 500;

    @Override
    public void onResume() {
        super.onResume();
        // onPause clears the keyboard listener, so it is installed again here. Otherwise
        // validations after a pause would be ignored.
        if(mAuthenticationKeyboardView != null) {
            mAuthenticationKeyboardView.setAuthenticationKeyboardListener(new AuthenticationKeyboardView.AuthentKeyboardListener() {
                @Override
                public void onPasswordIncomplete(List<Integer> passwordData) {
                }

                @Override
                public void onPasswordFullySet() {
                }

                @Override
                public void onValidate(List<Integer> passwordData) {
                    // The result is handled inside triggerInterceptAction's flatMap, so a default
                    // observer is enough here.
                    triggerInterceptAction(passwordData).subscribe(new DefaultObserver<>());
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mAuthenticationKeyboardView != null) {
            // Without a listener, a validation while paused sends no code to the server.
            mAuthenticationKeyboardView.setAuthenticationKeyboardListener(null);
        }
    }

    /**
     * Called from onReceivedSdkContext. The title icon comes from the transaction's template id,
     * and the body is HTML built from its context.
     */
    protected void displayOOBDetails() {
        mDetailOOBTitle.setText(mOOBCinematic.getOobTransactionInfo().getTransactionTitle());
        mDetailOOBTitle.setCompoundDrawablesWithIntrinsicBounds(OOBHelper.getProperOOBPicto(mOOBCinematic.getOobTransactionInfo().getSeaTemplateId()), 0, 0, 0);

        // SET CONTENT IN WEBVIEW //
        String buttonContextDetails = OOBHelper.generateOOBDetailsHtml(mOOBCinematic.getOobTransactionInfo().getHtmlContext());
        AssertionHelper.assertTrue(getActivity(), !TextUtils.isEmpty(buttonContextDetails));
        AssertionHelper.assertTrue(getActivity(), mWebView != null);
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        // The XML declaration and the UTF-8 encoding passed twice keep accented text intact. No
        // base URL is given, so the HTML has no origin to resolve relative links against.
        mWebView.loadDataWithBaseURL(null, "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + buttonContextDetails, "text/html; charset=UTF-8", "UTF-8", null);

        // The buttons start hidden behind the global progress bar set in onCreateView. After 500
        // ms they are swapped in, giving the WebView time to render.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mButtonsLinearLayout.setVisibility(View.VISIBLE);
                mGlobalProgressBar.setVisibility(View.GONE);
            }
        }, LOADING_DELAY_MILLIS);
    }

    /**
     * Shows the loading state first, which also removes the keyboard view through hideKeyboard. It
     * then builds the request from the keyboard generation state and transaction ids. Every
     * result, whatever its state, goes through handleResult before being emitted unchanged.
     */
    public Observable<ActionResult> triggerInterceptAction(List<Integer> passwordData) {
        shouldShowProgressBar(true);

        CommandRequest cmdRequest = new CommandRequest(OOBPlugin.getExposedCommand("OOBInterceptActionCommand"));

        // put parameters
        cmdRequest.getParameters().putString("baseUrl", mBaseUrl);
        cmdRequest.getParameters().putString("cryptogram", mCrypto);
        // The key positions become an Integer array for the bundle. For example [3, 7, 1] becomes
        // {3, 7, 1}, and an empty list gives an empty array.
        cmdRequest.getParameters().putSerializable("keyCode", passwordData.toArray(new Integer[passwordData.size()]));
        cmdRequest.getParameters().putString("transactionId", mOOBTransactionInfo.getTransactionId());
        cmdRequest.getParameters().putString("idSSE", mOOBTransactionInfo.getIdSSE());
        cmdRequest.getParameters().putSerializable("terminalInformation", mOOBTransactionInfo.getSeaTerminalInformation());

        // run command and observe result
        return BasePlugin.getPluginContext().runCommand(cmdRequest).flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
            @Override
            public Observable<ActionResult> call(ActionResult result) {
                // Runs before the result is re-emitted, so the screen is updated before any
                // subscriber sees it.
                handleResult(result);
                return Observable.just(result);
            }
        });
    }

    /**
     * The response is parsed as JSON of the form {"response":{"returnCode":...}} inside the
     * "result" string. A missing key or bad JSON throws, is logged, and shows the generic technical
     * error. An empty returnCode changes nothing.
     */
    private void handleResult(ActionResult actionResult) {
        JSONObject acceptOobResult;
        JSONObject response;
        try {
            acceptOobResult = new JSONObject(actionResult.getData().getString("result"));
            response =acceptOobResult.getJSONObject("response");
            String technicalErrMsg = OOBPlugin.getTranslation("technical_error_message");

            String returnCode;

            returnCode = response.getString("returnCode");

            if (!TextUtils.isEmpty(returnCode)) {
                // Unmapped codes get a made-up label. For example "42" with no mapping entry gives
                // "Undefined42", shown as "Code erreur : A-Undefined42".
                String erreurLibelle = "Undefined"+returnCode;
                if (OOBHelper.returnCodeMapping.containsKey(returnCode)) {
                    erreurLibelle = OOBHelper.returnCodeMapping.get(returnCode);
                }


                // Code "0" means the code was accepted, and the cinematic's accept command
                // finishes the transaction. No message is set here.
                if ("0".equals(returnCode)) {
                    mOOBCinematic.acceptCommand().subscribe(new DefaultObserver<>());
                } else if ("97".equals(returnCode)) {
                    // Shows the cinematic's timeout text with the red cross icon, and leaves the
                    // back-to-home button as the only action.
                    displayMessageOOBTimeout();
                }else if("SEA_P_AUT_01".equals(returnCode)){
                    //ask user to refill the keyboard
                    onShowErrorAndRetry(OOBPlugin.getTranslation("OOBIncorrectCode")
                            +"\nCode erreur : A-"+erreurLibelle, OOBPlugin.getTranslation("OOBRetryButton"));
                } else  if("SEA_P_INT_01".equals(returnCode)){
                    //display error message
                    displayErrorMessageInView(OOBPlugin.getTranslation("OOBAuthentMaxTryReachedErrorMessage")
                            +"\nCode erreur : A-"+erreurLibelle,OOBMessageControllerCDN.OOBMessageType.WARNING);
                }else  if(returnCode.equals("93")){
                    // displayErrorMessageInView ignores its message type, so this WARNING looks
                    // the same as an ERROR. It also cancels the notification.
                    displayErrorMessageInView(OOBPlugin.getTranslation("OOBTechnicalErrorMessage")
                            +"\nCode erreur : A-"+erreurLibelle,OOBMessageControllerCDN.OOBMessageType.WARNING);

                }else  if("99".equals(returnCode)){

                    // Unlike the other errors, this one ends in a dialog rather than an inline
                    // message.
                    String erreurMsg = OOBPlugin.getTranslation("OOBTechnicalErrorMessageRetry")
                            + "\nCode erreur : A-"+erreurLibelle;

                    // The buttons are hidden before the dialog, so the dialog's button is the only
                    // way forward.
                    mButtonsLinearLayout.setVisibility(View.GONE);
                    onShowErrorAndExit(erreurMsg, OOBMessageControllerCDN.OOBMessageType.WARNING);
                }  else   {
                    //generic NOK
                    displayErrorMessageInView(technicalErrMsg+"\nCode erreur : A-"+erreurLibelle,OOBMessageControllerCDN.OOBMessageType.ERROR);
                }

            }
        } catch (Exception e) {
            // Logged at debug level only, and the user sees the translated generic technical error
            // without a code.
            CdnLog.d(TAG, e.getMessage(), e);
            displayErrorMessageInView(OOBPlugin.getTranslation("technical_error_message"), OOBMessageControllerCDN.OOBMessageType.ERROR);
        }
    }

    /**
     * The dialog button clears the grid and message, then calls onClickAccept. That generates a
     * new keyboard, which replaces mCrypto before the user types again.
     */
    private void onShowErrorAndRetry(String message, String actionlabel) {

        displayOneButtonDialog("Erreur", message, actionlabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                mButtonsLinearLayout.setVisibility(View.GONE);
                resetLoadingMessage();
                onClickAccept();
            }
        });
    }

    /**
     * One neutral button. The listener runs only when that button is pressed, not when the dialog
     * is cancelled by other means.
     */
    private void displayOneButtonDialog (String erreur, String message, String actionlabel, DialogInterface.OnClickListener onDismissListener) {
        new AlertDialog.Builder(getActivity())
                .setTitle(erreur)
                .setMessage(message)
                .setNeutralButton(actionlabel, onDismissListener)
                .create()
                .show();
    }




    @Override
    public boolean showToolBar() {
        return true;
    }

    /**
     * Called only after a successful keyboard generation, once the view has been added to
     * mKeyboardZone.
     */
    private void showKeyboard() {
        shouldShowProgressBar(false);
        // Only the exact string "true" selects the auto-validation title. A missing or other value
        // falls back to the validation title.
        if ("true".equals(OOBPlugin.getConfiguration("OOBDetailAutoValidation"))) {
            mOobTitleKeyboard.setText(OOBPlugin.getTranslation("OOBACodeBlockTitle"));
        } else {
            mOobTitleKeyboard.setText(OOBPlugin.getTranslation("OOBVCodeBlockTitle"));
        }
        mAuthenticationKeyboardView.show();
    }

    @Override
    public String getHeaderTitle() {
        return OOBPlugin.getTranslation("OOBLabelType");
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered here and not in onCreateView, so callbacks can arrive as soon as the
        // controller is attached.
        mOOBCinematic.setOOBCinematicListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mOOBCinematic.setOOBCinematicListener(null);
    }

    @Override
    public void onClick(View v) {
        // An OOBVS transaction accepts directly from the validate button and skips the keyboard.
        // For other types the refuse and validate views are compared by reference.
        if ((TransactionType.OOBVS.equals(mOOBCinematic.getOobTransactionInfo().getTransactionType())) &&
                v.getId() == R.id.oob_details_validate_textview) {
            mOOBCinematic.acceptCommand().subscribe(new DefaultObserver<>());
        } else {
            if (v == mRefuseTextView) {
                onClickRefuse();
            }

            if (v == mValidateTextView) {
                onClickAccept();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_oob_details, container, false);

        mWebView = (WebView) view.findViewById(R.id.oob_details_buttons_webview);
        mOobTitleKeyboard = (TextView) view.findViewById(R.id.title_keyboard_bloc);

        mButtonsLinearLayout = (LinearLayout) view.findViewById(R.id.oob_details_buttons_linearlayout);
        // Initial state: buttons and accept spinner hidden, global progress bar shown and refuse
        // link invisible. displayOOBDetails and updateDisplayForEnt change this later.
        mButtonsLinearLayout.setVisibility(View.GONE);
        mRefuseTextView = (TextView) view.findViewById(R.id.oob_details_refuse_textview);
        mRefuseTextView.setOnClickListener(this);
        mValidateTextView = (TextView) view.findViewById(R.id.oob_details_validate_textview);
        mValidateTextView.setOnClickListener(this);
        mDetailOOBTitle = (TextView) view.findViewById(R.id.grayHeader);

        mAcceptOOBProgressBar = (ProgressBar) view.findViewById(R.id.oob_details_progress_bar);
        mAcceptOOBProgressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.loader_animation));
        mAcceptOOBProgressBar.setVisibility(View.GONE);

        mGlobalProgressBar = (RelativeLayout) view.findViewById(R.id.oob_global_progress_bar);
        mGlobalProgressBar.setVisibility(View.VISIBLE);

        mKeyboardZone = (LinearLayout) view.findViewById(R.id.keyboardZone);
        mMessageBlockLayout = (LinearLayout) view.findViewById(R.id.messageBlock);
        mMessageTextView = (TextView) view.findViewById(R.id.messageTextView);
        mBackToHomeButton = (TextView) view.findViewById(R.id.backToHomeTextView);
        mBackToHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToHomeAction();
            }
        });

        mOobaRefuseLink = (TextView) view.findViewById(R.id.ent_refuse_link);
        mOobaRefuseLink.setVisibility(View.INVISIBLE);
        // The existing paint flags are kept, so only underlining is added.
        mOobaRefuseLink.setPaintFlags(mOobaRefuseLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mOobaRefuseLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickRefuse();
            }
        });

        // Created here but added to mKeyboardZone only when keyboard generation succeeds.
        mAuthenticationKeyboardView = BasePlugin.getPluginContext().getKeyboardView(getActivity());
        // Also set in onResume, because onPause clears it.
        mAuthenticationKeyboardView.setAuthenticationKeyboardListener(new AuthenticationKeyboardView.AuthentKeyboardListener() {
            @Override
            public void onPasswordIncomplete(List<Integer> passwordData) {
            }

            @Override
            public void onPasswordFullySet() {
            }

            @Override
            public void onValidate(List<Integer> passwordData) {
                triggerInterceptAction(passwordData).subscribe(new DefaultObserver<>());
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // If checkParameters found no transaction, the cinematic never starts, and the global
        // progress bar stays on screen.
        if (mOOBTransactionInfo != null) {
            mOOBCinematic.setOobTransactionInfo(mOOBTransactionInfo);
            mOOBCinematic.setContext(BasePlugin.getPluginContext().getApplication());
            mOOBCinematic.execute(new DefaultObserver<>());
        }
    }

    /**
     * With auto-validation set to "true", the refuse link is prepared and accept starts at once.
     * The keyboard is generated without the user pressing validate.
     */
    @Override
    public void onReceivedSdkContext() {
        displayOOBDetails();

        if ("true".equals(OOBPlugin.getConfiguration("OOBDetailAutoValidation"))) {
            updateDisplayForEnt(mOOBCinematic.getOobTransactionInfo().getTransactionType());
            onClickAccept();
        }
    }

    /**
     * The link is reset to the generic cancel text and kept invisible. Only OOBA transactions get
     * their own text and a visible link.
     */
    private void updateDisplayForEnt(TransactionType transactionType) {
        if (mOobaRefuseLink != null) {
            mOobaRefuseLink.setText(OOBPlugin.getTranslation("OOBCancelOtherOOB"));
            mOobaRefuseLink.setVisibility(View.INVISIBLE);
            if (TransactionType.OOBA.equals(transactionType)) {
                mOobaRefuseLink.setText(OOBPlugin.getTranslation("OOBCancelOOBAOOBBAuth"));
                mOobaRefuseLink.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean checkParameters() {
        // Returns false when the argument is missing, and onViewCreated then leaves the cinematic
        // unstarted.
        mOOBTransactionInfo = getArguments().getParcelable("oobTransaction");
        return mOOBTransactionInfo != null;
    }

    @Override
    public boolean showTabbar() {
        return true;
    }

    /**
     * Asks the server for a keyboard in default or accessibility mode. On SUCCEED it fills the
     * keyboard view from the returned bundle, stores the cryptogram and shows the keyboard. On any
     * other state nothing changes, so the progress state from onClickAccept remains and the
     * buttons stay hidden.
     */
    private Observable<ActionResult> callGenerateKeyboardCommand() {
        mBaseUrl = OOBPlugin.getConfiguration("wsBaseUrlAtosSG");
        final CommandRequest cmdRequest = new CommandRequest(OOBPlugin.getConsumedCommand("GenerateKeyboardCommand"));

        // keyboard mode: 0 = default, 2 = accessibility
        int keyboardAppearance = 0;
        if (mAuthenticationKeyboardView.isAccessibilityMode()) {
            keyboardAppearance = 2;
        }

        cmdRequest.getParameters().putString("baseUrl",mBaseUrl);
        cmdRequest.getParameters().putInt("modeClavier",keyboardAppearance);

        return BasePlugin.getPluginContext().runCommand(cmdRequest).flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
            @Override
            public Observable<ActionResult> call(ActionResult result) {

                if (result.getState() == ActionResult.ActionResultState.SUCCEED) {

                    Bundle data = result.getData();
                    mCrypto = data.getString("cryptogram");
                    mAuthenticationKeyboardView.setNbRows(data.getInt("nbRrows"));
                    mAuthenticationKeyboardView.setNbColumns(data.getInt("nbCols"));
                    mAuthenticationKeyboardView.setGrid(data.getIntegerArrayList("grid"));
                    mAuthenticationKeyboardView.setBitmapDatas(data.getByteArray("media"));
                    mAuthenticationKeyboardView.setAudioUrl(data.getString("audioUrl"));
                    mAuthenticationKeyboardView.setMediaType(data.getString("type"));
                    // addView fails if the view already has a parent. Callers reach this only
                    // after shouldShowProgressBar has removed it through hideKeyboard.
                    mKeyboardZone.addView(mAuthenticationKeyboardView);

                    showKeyboard();
                }

                return Observable.just(result);
            }
        });
    }

    @Override
    public void onOOBDAuthentRequired(OOBTransactionInfo oobTransactionInfo) {
        // For anything but an OOBA transaction, a new instance of this controller opens for the
        // transaction given by the cinematic.
        if (mOOBCinematic.getOobTransactionInfo().getTransactionType() != TransactionType.OOBA) {
            NavigationRequest navRequest = new NavigationRequest(OOBPlugin.getExposedNavigation("OOBTransactionDetailController"));
            navRequest.getParameters().putParcelable("oobTransaction", oobTransactionInfo);
            BasePlugin.getPluginContext().navigateTo(navRequest).subscribe(new DefaultObserver<>());
        }
    }

    @Override
    public void onLoading(boolean isLoading) {
        // Loading changes from the cinematic use the same loading state as the accept and
        // intercept steps.
        shouldShowProgressBar(isLoading);
    }

    @Override
    public void resetLoadingMessage() {
        // The keyboard view is null until onCreateView has run.
        if (mAuthenticationKeyboardView != null) {
            mAuthenticationKeyboardView.clearInputGrid();
        }
        mMessageTextView.setText("");
        mMessageTextView.setVisibility(View.GONE);
    }

    @Override
    public void backToHomeAction() {
        // Returns to the dashboard menu entry as the root screen.
        BasePlugin.getPluginContext().simulateClickOnMenuItemAsRoot("cdnNewDashboard");
    }

    @Override
    public void displayMessageOOBAccepted() {
        // Shows the accepted text with the green tick. The cinematic supplies the refused and
        // timeout texts instead.
        updateMessageInView(OOBPlugin.getTranslation("OOBExtraInfoLabel"), R.drawable.ico_tick_vert);
    }

    private void displayMessageOOBTimeout() {
        updateMessageInView(mOOBCinematic.getTimeoutMsg(), R.drawable.ico_red_cross_oob);
    }

    @Override
    public void displayMessageOOBRefused() {
        updateMessageInView(mOOBCinematic.getRefusedMsg(), R.drawable.ico_red_cross_oob);
    }

    /**
     * The message type is not used, so every error gets the red cross. The pending notification is
     * cancelled because the transaction is finished.
     */
    @Override
    public void displayErrorMessageInView(String errorMessage, OOBMessageControllerCDN.OOBMessageType msgType) {
        updateMessageInView(errorMessage, R.drawable.ico_red_cross_oob);
        mOOBCinematic.cancelNotification(getActivity());
    }

    @Override
    public void onShowErrorAndExit(String message, OOBMessageControllerCDN.OOBMessageType msgType) {
        // The single button uses the retry label. Dismissing the dialog through it starts a new
        // keyboard generation, the same as a retry.
        displayOneButtonDialog("Erreur", message, OOBPlugin.getTranslation("OOBRetryButton"),  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                mButtonsLinearLayout.setVisibility(View.GONE);
                resetLoadingMessage();
                onClickAccept();
            }
        });
    }

    /**
     * Puts the screen in its final state: buttons hidden, message shown with its icon, accept
     * spinner hidden, and back to home visible and enabled as the way out.
     */
    private void updateMessageInView(String message, int drawable) {
        mButtonsLinearLayout.setVisibility(View.GONE);
        mMessageBlockLayout.setVisibility(View.VISIBLE);
        mMessageTextView.setVisibility(View.VISIBLE);
        mMessageTextView.setText(message);
        mMessageTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
        mBackToHomeButton.setVisibility(View.VISIBLE);
        mBackToHomeButton.setEnabled(true);
        mAcceptOOBProgressBar.setVisibility(View.GONE);
    }

    /**
     * Both buttons are disabled and hidden before the command, so a second tap cannot send a
     * second refusal.
     */
    public void onClickRefuse() {
        updateButtonsState(false);
        mOOBCinematic.refuseCommand().subscribe(new DefaultObserver<>());
    }

    /**
     * Also used as the retry path from both error dialogs. Each call requests a new keyboard and
     * cryptogram.
     */
    public void onClickAccept() {
        updateButtonsState(false);
        shouldShowProgressBar(true);

       callGenerateKeyboardCommand().subscribe(new DefaultObserver<ActionResult>());
    }

    /**
     * Passing false both disables and removes the buttons, so the layout collapses as well.
     */
    public void updateButtonsState(boolean isEnabled) {
        mValidateTextView.setEnabled(isEnabled);
        mRefuseTextView.setEnabled(isEnabled);

        mValidateTextView.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
        mRefuseTextView.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
    }

    /**
     * resetLoadingMessage runs in both cases, clearing the grid and message text. When showing,
     * the loading text is written, the home button is hidden and disabled, and the keyboard view
     * is removed so it can be added again later.
     */
    public void shouldShowProgressBar(boolean isDisplayed) {
        mAcceptOOBProgressBar.setVisibility(isDisplayed ? View.VISIBLE : View.GONE);
        mMessageTextView.setVisibility(isDisplayed ? View.VISIBLE : View.GONE);
        mMessageBlockLayout.setVisibility(isDisplayed ? View.VISIBLE : View.GONE);

        resetLoadingMessage();
        if (!isDisplayed) return;
        mMessageTextView.setText(OOBPlugin.getTranslation("OOBSignLoadingText"));
        mMessageTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        mBackToHomeButton.setVisibility(View.INVISIBLE);
        mBackToHomeButton.setEnabled(false);
        hideKeyboard();
    }

    private void hideKeyboard() {
        // removeView does nothing if the keyboard is not a child, so this also runs before the
        // first generation.
        if (mKeyboardZone != null && mAuthenticationKeyboardView != null) {
            mOobTitleKeyboard.setText("");
            mKeyboardZone.removeView(mAuthenticationKeyboardView);
        }
    }
}
