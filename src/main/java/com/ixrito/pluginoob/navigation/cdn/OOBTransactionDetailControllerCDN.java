/*
 * Drives the screen where a user approves or rejects an out-of-band transaction by entering a code
 * on a generated crypto keyboard. Transaction info comes from the arguments or is loaded by id,
 * and is then handed to an OOBCinematic. The cinematic reports back through the
 * OOBCinematicListener callbacks, notably onReceivedSdkContext, which triggers keyboard generation
 * and rendering of the details. On accept, the grid input and the stored cryptogram go through a
 * headers command and then an intercept command, and handleResult maps the JSON return code to
 * accept, retry, timeout or error screens. With auto-dismiss on, final results and timeouts go to
 * the current subscriber and the screen pops back instead of showing messages.
 */
package com.ixrito.pluginoob.navigation.cdn;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.models.OOBException;
import com.ixrito.composer.coreapi.navigation.NavigationRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.views.AuthenticationKeyboardView;
import com.ixrito.pluginoob.OOBCinematic;
import com.ixrito.pluginoob.OOBPlugin;
import com.ixrito.pluginoob.R;
import com.ixrito.pluginoob.enums.TransactionType;
import com.ixrito.pluginoob.helpers.AssertionHelper;
import com.ixrito.pluginoob.helpers.OOBHelper;
import com.ixrito.pluginoob.helpers.OOBTransactionsHelper;
import com.ixrito.pluginoob.helpers.SdkHelper;
import com.ixrito.pluginoob.interfaces.OOBCinematicListener;
import com.ixrito.pluginoob.models.ErrorMessage;
import com.ixrito.pluginoob.models.OOBTransactionInfo;
import com.ixrito.pluginoob.views.MessageView;

import app.sdk.model.SdkErrorCode;

import rx.Observable;
import rx.Observer;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment-style controller that acts as the cinematic's listener and as the click listener for
 * the continue, refuse and accept buttons. The listener link exists only between onAttach and
 * onDetach.
 */
public class OOBTransactionDetailControllerCDN extends OOBErrorHandlerController implements OOBCinematicListener,
		View.OnClickListener {

	private static final String TAG = "OOBTransactionDetail";


	private Button mAcceptButton;

	private AuthenticationKeyboardView mAuthenticationKeyboardView;

	private TextView mBackToHomeButton;
	private Button mContinueButton;

	/**
	 * Cryptogram from the latest keyboard generation, replaced on each regeneration.
	 * triggerInterceptAction sends it with the entered key codes, so both must come from the same
	 * keyboard.
	 */
	private String mCrypto;

	protected TextView mDetailOOBTitle;
	private View mDetailTitle;
	private LinearLayout mKeyboardZone;

	private MessageView mMessageView;

	/**
	 * One cinematic per controller instance. It holds the transaction info that displayOOBDetails,
	 * onClick and onOOBDAuthentRequired read back.
	 */
	protected OOBCinematic mOOBCinematic = new OOBCinematic();
	/**
	 * Set from the "oobTransaction" parcelable argument or by the transaction loading callback.
	 * triggerInterceptAction reads its transaction id, SSE id and terminal information.
	 */
	private OOBTransactionInfo mOOBTransactionInfo;

	private TextView mOobTitleKeyboard;

	private ProgressBar mProgressBar;
	private Button mRefuseButton;

	private String mSeaId;
	private String mTransactionId;

	/**
	 * True only when the "autoDismiss" argument equals "1". It switches success and timeout
	 * handling from on-screen messages to returning a result and popping back.
	 */
	private boolean mShouldAutoDismiss;
	/**
	 * SDK return codes that isTimeoutError treats as timeouts. "97" is also the code of the
	 * timeout result built in handleErrorTimeout, and refuseObserver gives "93" its own
	 * back-to-home message.
	 */
	public static final String TIMEOUT_CODE_93 = "93";
	public static final String TIMEOUT_CODE_97 = "97";

	private LinearLayout mTransactionButtonsBloc;
	private WebView mWebView;


	/**
	 * Receives the result of the cinematic accept command, which starts when the intercept
	 * response has return code "0". Successes are forwarded only under auto-dismiss, and failures
	 * go through handleOnError.
	 */
	private Observer<ActionResult> acceptObserver = new Observer<ActionResult>() {


		@Override
		public void onCompleted() {
		}

		@Override
		public void onError(Throwable throwable) {
			CdnLog.d(TAG, "acceptObserver" + throwable.getLocalizedMessage(), throwable);
			OOBHelper.logSas("warning", "acceptObserver_" + throwable.getMessage());
			handleOnError(throwable);
		}

		@Override
		public void onNext(ActionResult result) {
			sendSuccesResultToWebview(result);
		}

	};

	/**
	 * For an OOBException with SDK return code "93", shows the unavailable-service warning and
	 * switches the layout to its back-to-home state. Other OOBException codes go through
	 * handleOnError.
	 */
	private Observer<ActionResult> refuseObserver = new Observer<ActionResult>() {
		@Override
		public void onCompleted() {
		}

		@Override
		public void onError(Throwable throwable) {
			CdnLog.d(TAG, "refuseObserver" + throwable.getLocalizedMessage(), throwable);
			OOBHelper.logSas("warning", "refuseObserver_" + throwable.getMessage());
			if (throwable instanceof OOBException) {
				if (TIMEOUT_CODE_93.equals(((OOBException) throwable).getSdkReturnCode())) {
					showMessageView(OOBPlugin.getTranslation("OOBUnavailableServiceMessage") + "\nCode erreur : A93", OOBMessageControllerCDN.OOBMessageType.WARNING, true);
				}else{
					handleOnError(throwable);
				}
			}

		}

		@Override
		public void onNext(ActionResult result) {
			sendSuccesResultToWebview(result);
		}
	};


	/**
	 * Observer for the cinematic run started in runCinematic. Emitted values are ignored because
	 * progress arrives through the listener callbacks; only errors are handled.
	 */
	private Observer<ActionResult> cinematicObserver = new Observer<ActionResult>() {
		@Override
		public void onCompleted() {

		}

		@Override
		public void onError(Throwable e) {
			handleOnError(e);
		}

		@Override
		public void onNext(ActionResult result) {
		}
	};

	/**
	 * Shows the progress bar before building the request, so the subscriber is responsible for
	 * hiding it again.
	 */
	private Observable<ActionResult> callActivateSecureFlagCommand() {
		showProgress(true);
		CommandRequest request = new CommandRequest(OOBPlugin.getConsumedCommand("ActivateSecureFlagCommand"));

		return BasePlugin.getPluginContext()
		                 .runCommand(request);
	}

	private Observable<ActionResult> callDesactivateSecureFlagCommand() {
		showProgress(true);
		CommandRequest request = new CommandRequest(OOBPlugin.getConsumedCommand("DesactivateSecureFlagCommand"));

		// Keyboard mode is 2 when the keyboard view is in accessibility mode, otherwise 0. The
		// same base URL, style and mode parameters are sent as in callGenerateKeyboardCommand.
		int mode = (mAuthenticationKeyboardView.isAccessibilityMode()) ? 2 : 0;
		request.getParameters()
		       .putString("baseUrl", OOBPlugin.getConfiguration("wsBaseUrlAtosSG"));
		request.getParameters()
		       .putString("keyboardStyle", "swm_cdnAppli");
		request.getParameters()
		       .putInt("modeClavier", mode);
		return BasePlugin.getPluginContext()
		                 .runCommand(request);
	}

	/**
	 * Requests a new keyboard. The result bundle carries the cryptogram, grid dimensions, grid,
	 * media bytes, audio URL and media type that prepareCryptoKeyboard consumes.
	 */
	private Observable<ActionResult> callGenerateKeyboardCommand() {
		showProgress(true);

		CommandRequest request = new CommandRequest(OOBPlugin.getConsumedCommand("GenerateKeyboardCommand"));
		int mode = (mAuthenticationKeyboardView.isAccessibilityMode()) ? 2 : 0;
		request.getParameters()
		       .putString("baseUrl", OOBPlugin.getConfiguration("wsBaseUrlAtosSG"));
		request.getParameters()
		       .putString("keyboardStyle", "swm_cdnAppli");
		request.getParameters()
		       .putInt("modeClavier", mode);

		return BasePlugin.getPluginContext()
		                 .runCommand(request);
	}

	private ErrorMessage createErrorMessage(String title, String message, OOBMessageControllerCDN.OOBMessageType oobMessageType, boolean isRetry, boolean isExit, boolean isRevoked) {
		return new ErrorMessage(title, message, oobMessageType, isRetry, isExit, isRevoked,false);
	}

	private void displayErrorMessageInView(ErrorMessage errorMessage) {
		displayErrorMessageInView(errorMessage.getMessage(), errorMessage.getOobMessageType());
	}

	/**
	 * hideKeyboard(false) makes the keyboard zone INVISIBLE so it keeps its layout space, unlike
	 * the accepted and refused screens. The method then shows the continue button and hides
	 * progress.
	 */
	private void displayMessageOOBTimeout(String errorCode) {
		hideKeyboard(false);
		showMessageView(OOBPlugin.getTranslation("OOBValidationTimeExpired"), OOBMessageControllerCDN.OOBMessageType.WARNING, errorCode);
		showContinueButton();
		showProgress(false);
	}


	/**
	 * Called for return code "97". With auto-dismiss, an error result with status "accept" and
	 * code "97" goes back to the subscriber; otherwise the timeout message shows the given code,
	 * for example "A-" plus the mapped label.
	 */
	private void handleErrorTimeout(String errorCode) {
		if (mShouldAutoDismiss) {

			String status = "accept";
			sendResponseBackToWebview(SdkHelper.createErrorActionResult(status, TIMEOUT_CODE_97, "ERROR_TIMEOUT"));

		} else {
			displayMessageOOBTimeout(errorCode);
		}
	}

	/**
	 * Progress is hidden first for every throwable, but only an OOBException gets further
	 * handling; any other throwable leaves the current screen as it is.
	 */
	private void handleOnError(Throwable throwable) {
		showProgress(false);
		if (throwable instanceof OOBException) {
			OOBException oobException = ((OOBException) throwable);

			// A timeout (SDK code "93" or "97") under auto-dismiss returns the exception's own
			// error result to the subscriber and pops the screen.
			if (isTimeoutError(oobException) && mShouldAutoDismiss) {
				ActionResult actionResult = oobException.getErrorActionResult();
				sendResponseBackToWebview(actionResult);
			} else {
				// Integrity-check and revoked-status codes ask OOBHelper.handleOOBError to clean
				// data and send the resulting message to the full message controller. Every other
				// code shows its message inline.
				boolean shouldCleanDatas = shouldCleanDatas(oobException.getSdkReturnCode());
				OOBHelper.handleOOBError(oobException, shouldCleanDatas)
				         .subscribe(shouldCleanDatas
				            ? processRevokedMessage()
				            : processErrorMessage());
			}
		}
	}

	/**
	 * Reload path used after a wrong code. It refills the keyboard from the new result without
	 * rendering the transaction details again.
	 */
	private Action1<ActionResult> handleReloadKeyboardSuccessResult() {
		return new Action1<ActionResult>() {
			@Override
			public void call(ActionResult actionResult) {
				prepareCryptoKeyboard(actionResult);
				showCryptoKeyboard();
				showProgress(false);
			}
		};
	}

	/**
	 * Parses the intercept response: the "result" string in the data bundle is JSON whose
	 * "response" object carries "returnCode". Any exception while parsing, including a missing key
	 * or an empty return code, ends in the catch below.
	 */
	private void handleResult(ActionResult actionResult) {
		try {
			showProgress(false);
			Bundle data = actionResult.getData();
			String responseString = data.getString("result");
			JSONObject jSONResult = new JSONObject(responseString);
			JSONObject response = jSONResult.getJSONObject("response");
			String defaultLabel = OOBPlugin.getTranslation("technical_error_message");
			String returnCode = response.getString("returnCode");
			if (TextUtils.isEmpty(returnCode)){
				throw new IllegalArgumentException("The returnCode must not be null or empty!");
			}
			// The label comes from OOBHelper.returnCodeMapping, falling back to "Undefined" plus
			// the code. For example, if "42" is unmapped, the label is "Undefined42" and the
			// default branch shows "Code erreur : A-Undefined42".
			String label = "Undefined" + returnCode;
			if (OOBHelper.returnCodeMapping.containsKey(returnCode)) {
				label = OOBHelper.returnCodeMapping.get(returnCode);
			}

			switch (returnCode) {
				// On success the progress bar is shown again because the cinematic accept command
				// now runs, and acceptObserver handles its outcome.
				case "0":
					showProgress(true);
					mOOBCinematic.acceptCommand().subscribe(acceptObserver);
					OOBHelper.logSas("info", "result_OK_RETURNCODE_" + returnCode);
					return;
				// Unlike the exception path, return code "93" here is not treated as a timeout. It
				// shows a technical warning inline whether or not auto-dismiss is set.
				case "93":
					OOBHelper.logSas("error", "KO_UNAVAILABLE_TRANSACTION_RETURNCODE_" + returnCode);
					displayErrorMessageInView(OOBPlugin.getTranslation("OOBTechnicalErrorMessage") + "\nCode erreur : A-" + label, OOBMessageControllerCDN.OOBMessageType.WARNING);
					tagEvent("VPASS_KO_UNAVAILABLE_TRANSACTION");
					return;
				case "97":
					OOBHelper.logSas("error", "KO_TIMEOUT_RETURNCODE_" + returnCode);
					handleErrorTimeout("A-" + label);
					return;
				// Revoked status shows an error page with isRevoked true and neither retry nor
				// exit.
				case "98":
					OOBHelper.logSas("error", "KO_ERROR_REVOKED_STATUS_RETURNCODE_" + returnCode);
					showOOBErrorPage(OOBPlugin.getTranslation("OOBTechnicalErrorRevokedMessage"), false, false, true, "A-" + label);
					tagEvent("VPASS_KO_TECHNICAL_ERROR");
					return;
				case "99":
					OOBHelper.logSas("error", "KO_TECHNICAL_ERROR_RETURNCODE_" + returnCode);
					showOOBErrorPage(OOBPlugin.getTranslation("OOBTechnicalErrorMessageRetry"), false, false, false, "A-" + label);
					tagEvent("VPASS_KO_TECHNICAL_ERROR");
					return;
				// On a wrong code the grid is cleared and a fresh keyboard, and with it a fresh
				// cryptogram, is generated before the user tries again.
				case "SEA_P_AUT_01":
					OOBHelper.logSas("error", "KO_PIN_INCORRECT_RETURNCODE_" + returnCode);
					onShowErrorAndRetry(OOBPlugin.getTranslation("OOBIncorrectCode"), "A-" + label);
					tagEvent("VPASS_KO_PIN_INCORRECT");
					return;
				// When the maximum number of tries is reached, the error page is shown with isExit
				// true.
				case "SEA_P_INT_01":
					OOBHelper.logSas("error", "KO_PIN_MAX_TRY_REACHED_RETURNCODE_" + returnCode);
					showOOBErrorPage(OOBPlugin.getTranslation("OOBAuthentMaxTryReachedErrorMessage"), false, true, false, "A-" + label);
					tagEvent("VPASS_KO_PIN_MAX_TRY_REACHED");
					return;
				default:
					OOBHelper.logSas("error", "DEFAULT_ERROR_CODEERROR_" + returnCode);
					displayErrorMessageInView(defaultLabel + "\nCode erreur : A-" + label, OOBMessageControllerCDN.OOBMessageType.ERROR);
					tagEvent("VPASS_KO");
			}

		} catch (Exception localException) {
			CdnLog.d(TAG, localException.getMessage(), localException);
			showOOBErrorPage(OOBPlugin.getTranslation("technical_error_message"), false, false, true, "NCrash");
			OOBHelper.logSas("warning", localException.getMessage());
		}
	}

	/**
	 * First-load path: fills the keyboard, renders the transaction details in the web view, then
	 * reveals the keyboard.
	 */
	private Action1<ActionResult> handleSuccessKeyboardResult() {
		return new Action1<ActionResult>() {
			@Override
			public void call(ActionResult actionResult) {
				prepareCryptoKeyboard(actionResult);
				displayOOBDetails();
				showCryptoKeyboard();
				showProgress(false);
			}
		};
	}

	/**
	 * hide true collapses the keyboard zone with GONE; false uses INVISIBLE so the zone keeps its
	 * space. Nothing happens while the zone or the keyboard view is null, as before onCreateView.
	 */
	private void hideKeyboard(boolean hide) {
		if (mKeyboardZone != null && mAuthenticationKeyboardView != null) {
			mOobTitleKeyboard.setText("");
			mKeyboardZone.setVisibility(hide ? View.GONE : View.INVISIBLE);
			mKeyboardZone.setFocusable(false);
			mKeyboardZone.setFocusableInTouchMode(false);
		}

	}

	/**
	 * Null-safe check that matches only SDK return codes "93" and "97".
	 */
	private boolean isTimeoutError(OOBException oobException) {
		return oobException != null && (TIMEOUT_CODE_93.equals(oobException.getSdkReturnCode()) || TIMEOUT_CODE_97.equals(oobException.getSdkReturnCode()));

	}

	/**
	 * Both paths share onLoadingKeyboardError, which only hides progress, so a failed generation
	 * leaves the keyboard hidden and shows no message.
	 */
	private void loadCryptoKeyboard(boolean reload) {
		if (reload) {
			callGenerateKeyboardCommand().subscribe(handleReloadKeyboardSuccessResult(), onLoadingKeyboardError());
			return;
		}
		callGenerateKeyboardCommand().subscribe(handleSuccessKeyboardResult(), onLoadingKeyboardError());
	}

	private void loadWebviewDatas(String html) {
		mWebView.getSettings()
		        .setDefaultTextEncodingName("utf-8");

		// Prepends an XML declaration with UTF-8 encoding to the HTML and loads it with null base
		// and history URLs.
		mWebView.loadDataWithBaseURL(null, "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + html, "text/html; charset=UTF-8", "UTF-8", null);
	}

	private Action1<Throwable> onLoadingKeyboardError() {
		return new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				showProgress(false);
			}
		};
	}



	/**
	 * Stores the loaded transaction before starting the cinematic, because runCinematic does
	 * nothing while the field is null.
	 */
	private Action1<OOBTransactionInfo> onReceivedOOBTransactionInfo() {
		return new Action1<OOBTransactionInfo>() {
			@Override
			public void call(OOBTransactionInfo oobTransactionInfo) {
				mOOBTransactionInfo = oobTransactionInfo;
				runCinematic();
			}
		};
	}

	private Action1<Throwable> onReceivedTransactionInfoError() {
		return new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				CdnLog.d(TAG, "onReceivedTransactionInfoError() - " + throwable.getMessage(), throwable);
				showErrorOnScreen(throwable);
			}
		};
	}

	/**
	 * An OOBException goes through handleOnError; any other throwable hides progress and shows the
	 * generic technical error.
	 */
	private void showErrorOnScreen(Throwable throwable) {
		if (throwable instanceof OOBException) {
			handleOnError(throwable);
			return;
		}
		showProgress(false);
		showMessageView(OOBPlugin.getTranslation("technical_error_message"), OOBMessageControllerCDN.OOBMessageType.ERROR);
	}

	/**
	 * Clears the grid and removes all views from the keyboard zone before reloading, so
	 * prepareCryptoKeyboard does not add the same keyboard view twice. The reload runs only when
	 * the zone exists.
	 */
	private void onShowErrorAndRetry(String message, String errorCode) {
		if (mAuthenticationKeyboardView != null) {
			mAuthenticationKeyboardView.clearInputGrid();
		}
		if (mKeyboardZone != null) {
			mKeyboardZone.removeAllViews();
			loadCryptoKeyboard(true);
		}
		showMessageView(message, OOBMessageControllerCDN.OOBMessageType.ERROR, errorCode);
	}

	/**
	 * Does nothing for a null result or a null data bundle. Otherwise it stores the cryptogram,
	 * configures the keyboard view from the bundle and makes the transaction buttons visible and
	 * focusable.
	 */
	private void prepareCryptoKeyboard(ActionResult actionResult) {
		if (actionResult != null && actionResult.getData() != null) {
			Bundle data = actionResult.getData();
			mCrypto = data.getString("cryptogram");
			int rows = data.getInt("nbRrows");
			int column = data.getInt("nbCols");
			ArrayList<Integer> grid = data.getIntegerArrayList("grid");
			mAuthenticationKeyboardView.setNbRows(rows);
			mAuthenticationKeyboardView.setNbColumns(column);
			mAuthenticationKeyboardView.setGrid(grid);
			mAuthenticationKeyboardView.setBitmapDatas(data.getByteArray("media"));
			mAuthenticationKeyboardView.setAudioUrl(data.getString("audioUrl"));
			mAuthenticationKeyboardView.setMediaType(data.getString("type"));
			// A view can have only one parent, which is why the retry path empties the zone before
			// this call.
			mKeyboardZone.addView(mAuthenticationKeyboardView);
			mTransactionButtonsBloc.setVisibility(View.VISIBLE);
			mTransactionButtonsBloc.setFocusable(true);
		}
	}

	private Action1<ErrorMessage> processErrorMessage() {
		return new Action1<ErrorMessage>() {
			@Override
			public void call(ErrorMessage errorMessage) {
				displayErrorMessageInView(errorMessage);
			}
		};
	}

	/**
	 * Used when the error calls for data cleanup: the message goes to the message controller
	 * rather than to the inline message view.
	 */
	private Action1<ErrorMessage> processRevokedMessage() {
		return new Action1<ErrorMessage>() {
			@Override
			public void call(ErrorMessage errorMessage) {
				showMessageController(errorMessage);
			}

		};
	}

	/**
	 * Only the FLAG_SECURE step checks the plugin context, template and window for null. The flag
	 * keeps the window content out of screenshots and non-secure displays.
	 */
	private void runCinematic() {
		if (mOOBTransactionInfo != null) {
			mOOBCinematic.setOobTransactionInfo(mOOBTransactionInfo);
			mOOBCinematic.setContext(BasePlugin.getPluginContext()
			                                  .getApplication());
			mOOBCinematic.execute(cinematicObserver);
			if(BasePlugin.getPluginContext()!=null && BasePlugin.getPluginContext().getBaseTemplate()!=null && BasePlugin.getPluginContext().getBaseTemplate().getWindow()!=null) {
				BasePlugin.getPluginContext().getBaseTemplate().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
			}
		}
	}

	/**
	 * Pushes the result to the current subscriber when there is one, then navigates back with
	 * BACK_TO_SCREEN_AND_POPONLY whether or not a subscriber received it.
	 */
	private void sendResponseBackToWebview(final ActionResult typeResponse) {
		if (getCurrentSubscriber() != null) {
			getCurrentSubscriber().onNext(typeResponse);
		}
		BasePlugin.getPluginContext().navigateTo(NavigationRequest.BACK_TO_SCREEN_AND_POPONLY).subscribe(new DefaultObserver<>());
	}

	/**
	 * Forwards only SUCCEED results and only under auto-dismiss. Otherwise the on-screen messages
	 * from the listener callbacks stand as the outcome.
	 */
	private void sendSuccesResultToWebview(ActionResult actionResult) {
		if (actionResult.getState() == ActionResult.ActionResultState.SUCCEED && mShouldAutoDismiss) {
			sendResponseBackToWebview(actionResult);
		}
	}

	/**
	 * Shows the clear button while at least one key is entered and hides it when the input is
	 * empty. Skipped when the keyboard view or its clear button is null.
	 */
	private void setClearPasswordButtonVisibility(boolean isertEnable) {
		if (mAuthenticationKeyboardView == null) {
			return;
		}

		ImageView clearButton = mAuthenticationKeyboardView.getClearButtonImageResource();
		if (clearButton != null) {
			clearButton.setVisibility(isertEnable ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * True only for a non-empty code equal to the SDK integrity-check or revoked-status error
	 * code.
	 */
	private boolean shouldCleanDatas(String sdkReturnCode) {
		return !TextUtils.isEmpty(sdkReturnCode) && (SdkErrorCode.ERROR_INTEGRITY_CHECK.getErrorCode()
		                                                                                .equals(sdkReturnCode) || SdkErrorCode.ERROR_REVOKED_STATUS.getErrorCode()
		                                                                                                                                            .equals(sdkReturnCode));
	}

	/**
	 * Final state after accept, refuse or timeout: the web view and transaction buttons stop
	 * taking focus and only the continue button stays actionable.
	 */
	private void showContinueButton() {
		mWebView.setFocusable(false);
		mWebView.setFocusableInTouchMode(false);
		mTransactionButtonsBloc.setVisibility(View.INVISIBLE);
		mTransactionButtonsBloc.setFocusable(false);
		mTransactionButtonsBloc.setFocusableInTouchMode(false);
		mContinueButton.setVisibility(View.VISIBLE);
	}

	private void showCryptoKeyboard() {
		mKeyboardZone.setVisibility(View.VISIBLE);
		mKeyboardZone.setFocusable(true);
		mKeyboardZone.setFocusableInTouchMode(true);
		mOobTitleKeyboard.setText(OOBPlugin.getTranslation("OOBVCodeBlockTitle"));
		mAuthenticationKeyboardView.show();
	}

	private void showMessageView(String message, OOBMessageControllerCDN.OOBMessageType OOBMessageControllerCDN) {
		if (mMessageView != null) {
			mMessageView.setVisibility(View.VISIBLE);
			mMessageView.setMessageType(OOBMessageControllerCDN);
			mMessageView.setMessage(message);
		}
	}

	/**
	 * Wraps the message in a WARNING ErrorMessage whose text ends with "\nCode erreur : " plus the
	 * code (for example "A-" plus the label) and hands it to the message controller.
	 */
	private void showOOBErrorPage(String message, boolean isRetry, boolean isExit, boolean isRevoked, String errorCode) {
		ErrorMessage errorMessage = createErrorMessage("V-P@ss", message + "\nCode erreur : " + errorCode, OOBMessageControllerCDN.OOBMessageType.WARNING, isRetry, isExit, isRevoked);
		showMessageController(errorMessage);
	}

	private void showProgress(boolean showProgress) {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * The tag request is subscribed and observed on the Schedulers.io() scheduler with a no-op observer, so
	 * failures are ignored.
	 */
	private void tagEvent(String trackingName) {
		CommandRequest tagEventRequest = new CommandRequest(OOBPlugin.getConsumedCommand("TagLogEventCommand"));
		tagEventRequest.getParameters()
		               .putString("identifier", trackingName);
		// Both subscribeOn and observeOn use Schedulers.newThread(), so the tag command runs off
		// the calling thread and its result arrives on a new thread.
		BasePlugin.getPluginContext()
		          .runCommand(tagEventRequest)
		          .observeOn(Schedulers.newThread())
		          .subscribeOn(Schedulers.newThread())
		          .subscribe(new DefaultObserver<>());
	}

	@Override
	public void backToHomeAction() {
		BasePlugin.getPluginContext()
		          .simulateClickOnMenuItemAsRoot("cdnNewDashboard");
	}

	@Override
	public boolean checkParameters() {
		// Missing string arguments default to empty strings, so the emptiness checks here and in
		// onViewCreated cover both absent and empty values.
		mTransactionId = getArguments().getString("transactionId", "");
		mSeaId = getArguments().getString("seaId", "");
		mOOBTransactionInfo = getArguments().getParcelable("oobTransaction");
		mShouldAutoDismiss = getArguments().getString("autoDismiss", "0")
		                                   .equals("1");
		// Valid when either a transaction id or a parcelled transaction is present; a SEA id alone
		// is not enough.
		return !TextUtils.isEmpty(mTransactionId) || mOOBTransactionInfo != null;
	}

	@Override
	public void displayMessageOOBAccepted() {
		hideKeyboard(true);
		showMessageView(OOBPlugin.getTranslation("OOBExtraInfoLabel"), OOBMessageControllerCDN.OOBMessageType.INFO);
		showContinueButton();
	}

	@Override
	public void displayMessageOOBRefused() {
		hideKeyboard(true);
		showMessageView(OOBPlugin.getTranslation("PopupMessageRefuseOOBV"), OOBMessageControllerCDN.OOBMessageType.ERROR);
		showContinueButton();
	}

	/**
	 * Reads the transaction from the cinematic, not from the field, and returns silently when the
	 * cinematic has no transaction info. The title is replaced only by a non-empty transaction
	 * title.
	 */
	protected void displayOOBDetails() {
		if (mOOBCinematic != null && mOOBCinematic.getOobTransactionInfo() != null) {
			if (!TextUtils.isEmpty(mOOBCinematic.getOobTransactionInfo()
			                                    .getTransactionTitle())) {
				mDetailOOBTitle.setText(mOOBCinematic.getOobTransactionInfo()
				                                     .getTransactionTitle());
			}
			String html = OOBHelper.generateOOBDetailsHtml(mOOBCinematic.getOobTransactionInfo()
			                                                            .getHtmlContext());

			AssertionHelper.assertTrue(getActivity(), !TextUtils.isEmpty(html));
			AssertionHelper.assertTrue(getActivity(), mWebView != null);

			loadWebviewDatas(html);
		}
	}

	@Override
	public String getHeaderTitle() {
		return OOBPlugin.getTranslation("OOBLabelType");
	}

	public Observable<ActionResult> getOOBHeaders() {
		CommandRequest oobInterceptActionCmd = new CommandRequest(
				OOBPlugin.getConsumedCommand("BankContextGetOobHeadersCommand"));
		return BasePlugin.getPluginContext().runCommand(oobInterceptActionCmd);
	}

	@Override
	public void onAttach(final Context context) {
		super.onAttach(context);
		// Registering the listener here lets the cinematic call back into this controller;
		// onDetach clears it.
		mOOBCinematic.setOOBCinematicListener(this);
	}

	@Override
	public void onClick(View view) {
		// For an OOBVS transaction, a click on the validate text view accepts directly through the
		// cinematic without keyboard input. Every other click is matched by view identity.
		if (TransactionType.OOBVS.equals(mOOBCinematic.getOobTransactionInfo().getTransactionType())
				&& view.getId() == R.id.oob_details_validate_textview) {
			mOOBCinematic.acceptCommand()
					.subscribe(new DefaultObserver<>());
		}
		else {

			if (view == mContinueButton) {
				onClickContinue();
			}
			if (view == mRefuseButton) {
				OOBHelper.tagEvent("VPASS_REFUS_OPERATION");
				onClickRefuse();
			}
			if (view == mAcceptButton) {
				OOBHelper.tagEvent("VPASS_VALIDATION_OPERATION");
				onClickAccept();
			}
		}
	}

	/**
	 * Does nothing without a keyboard view and sends nothing when the grid input is null or empty.
	 * The request is subscribed on a new thread and the error callback runs on the main thread.
	 * The success callback is empty because handleResult has already run inside
	 * triggerInterceptAction.
	 */
	public void onClickAccept() {
		if (mAuthenticationKeyboardView != null) {
			showProgress(true);
			List<Integer> keyCode = mAuthenticationKeyboardView.getInputInGrid();
			if (keyCode != null && !keyCode.isEmpty()) {
				triggerInterceptAction(keyCode).subscribeOn(Schedulers.newThread())
				                               .observeOn(AndroidSchedulers.mainThread())
				                               .subscribe(new Action1<ActionResult>() {
					                               @Override
					                               public void call(ActionResult actionResult) {
					                               }
				                               }, new Action1<Throwable>() {
					                               @Override
					                               public void call(Throwable throwable) {
						                               CdnLog.d(TAG, "triggerInterceptAction() - " + throwable.getMessage(), throwable);
						                               showErrorOnScreen(throwable);
					                               }
				                               });
			}
		}
	}

	public void onClickContinue() {
		BasePlugin.getPluginContext()
		          .simulateClickOnMenuItemAsRoot("cdnNewDashboard");
	}

	/**
	 * refuseObserver receives the outcome; the on-screen refusal message comes through
	 * displayMessageOOBRefused.
	 */
	public void onClickRefuse() {
		mOOBCinematic.refuseCommand()
		             .subscribe(refuseObserver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_oob_details_cdn, container, false);
		mWebView = view.findViewById(R.id.oob_details_buttons_webview);
		mDetailTitle = view.findViewById(R.id.detailTitle);
		mBackToHomeButton = view.findViewById(R.id.backToHomeTextView);
		mBackToHomeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backToHomeAction();
			}
		});
		mOobTitleKeyboard = view.findViewById(R.id.title_keyboard_bloc);
		mDetailOOBTitle = view.findViewById(R.id.grayHeader);
		// Tints the transaction picto white before placing it to the left of the title.
		Drawable leftDrawable = androidx.core.content.ContextCompat.getDrawable(getActivity(), OOBHelper.getProperOOBPicto(""));
		leftDrawable = OOBHelper.filterColorDrawable(BasePlugin.getPluginContext()
		                                                       .getApplication(), R.color.white, leftDrawable);
		mDetailOOBTitle.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
		mKeyboardZone = view.findViewById(R.id.keyboardZone);
		mTransactionButtonsBloc = view.findViewById(R.id.transactionButtonsBloc);
		// The transaction buttons stay hidden until prepareCryptoKeyboard reveals them with the
		// keyboard.
		mTransactionButtonsBloc.setVisibility(View.INVISIBLE);
		mTransactionButtonsBloc.setFocusable(false);
		mMessageView = view.findViewById(R.id.messageView);

		mContinueButton = view.findViewById(R.id.continueButton);
		mContinueButton.setOnClickListener(this);

		mRefuseButton = view.findViewById(R.id.refuseButton);
		mRefuseButton.setOnClickListener(this);

		mAcceptButton = view.findViewById(R.id.acceptButton);
		mAcceptButton.setOnClickListener(this);
		mProgressBar = view.findViewById(R.id.progressBar);
		// The keyboard view comes from the plugin context; prepareCryptoKeyboard attaches it to
		// the zone later.
		mAuthenticationKeyboardView = BasePlugin.getPluginContext()
		                                        .getKeyboardView(getActivity());

		mAuthenticationKeyboardView.setClearButtonImageResource(R.drawable.ico_delete_profile);
		// Hides the keyboard's own validate button, so validation goes through mAcceptButton. The
		// listener below enables that button only for a complete code, and onValidate is left
		// empty.
		mAuthenticationKeyboardView.setForceHideValidateButton(true);
		mAuthenticationKeyboardView.setAuthenticationKeyboardListener(new AuthenticationKeyboardView.AuthentKeyboardListener() {
			@Override
			public void onPasswordFullySet() {
				mAcceptButton.setEnabled(true);
				CdnLog.d(TAG, "Password fully set");
			}

			@Override
			public void onPasswordIncomplete(List<Integer> keyCode) {
				mAcceptButton.setEnabled(false);
				if (keyCode.size() > 0) {
					setClearPasswordButtonVisibility(true);
				}
				else {
					setClearPasswordButtonVisibility(false);
				}
				CdnLog.d(TAG, "Password not complete: (count: " + keyCode.size() + ")");
			}

			@Override
			public void onValidate(List<Integer> list) {
			}
		});
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clearing the listener stops cinematic callbacks from reaching a detached controller.
		mOOBCinematic.setOOBCinematicListener(null);
	}

	@Override
	public void onLoading(boolean loading) {
		showProgress(loading);
	}

	@Override
	public void onOOBDAuthentRequired(OOBTransactionInfo transactionInfo) {
		// For any transaction type except OOBA, reopens this controller's exposed navigation with
		// the given transaction as the "oobTransaction" parcelable, which checkParameters then
		// reads.
		if (mOOBCinematic.getOobTransactionInfo()
		                 .getTransactionType() != TransactionType.OOBA) {
			NavigationRequest navigationRequest = new NavigationRequest(
					OOBPlugin.getExposedNavigation("OOBTransactionDetailController"));
			navigationRequest.getParameters()
			                 .putParcelable("oobTransaction", transactionInfo);
			BasePlugin.getPluginContext()
			          .navigateTo(navigationRequest)
			          .subscribe(new DefaultObserver<>());
		}
	}

	@Override
	public void onReceivedSdkContext() {
		// The cinematic signals that its SDK context is ready; only then is the first keyboard
		// generated and the details rendered.
		loadCryptoKeyboard(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		hideKeyboard(getActivity());
	}

	@Override
	public void onShowErrorAndExit(String errorMessage, OOBMessageControllerCDN.OOBMessageType OOBMessageControllerCDN) {
		if (mAuthenticationKeyboardView != null) {
			mAuthenticationKeyboardView.clearInputGrid();
		}
		showMessageView(errorMessage, OOBMessageControllerCDN);
	}

	/**
	 * A parcelled transaction wins over ids. Otherwise the transaction is built from the SEA id
	 * plus transaction id, or from the transaction id alone, and the result is delivered on the
	 * scheduler from AndroidSchedulers.mainThread(). Both branches pass the same error callback.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Progress stays visible until the keyboard loads or an error path hides it.
		showProgress(true);
		// A parcelled transaction starts the cinematic at once; otherwise the transaction is
		// loaded by id first.
		if (mOOBTransactionInfo != null) {
			runCinematic();
		}
		else if (!TextUtils.isEmpty(mTransactionId)) {
			if (!TextUtils.isEmpty(mSeaId)) {
				OOBTransactionsHelper.createTransactionWithSeaIdAndTransactionId(mSeaId, mTransactionId)
				                     .observeOn(AndroidSchedulers.mainThread())
				                     .subscribe(onReceivedOOBTransactionInfo(), onReceivedTransactionInfoError());
			}
			else {

				OOBTransactionsHelper.createTransactionWithTransactionId(mTransactionId)
				                     .observeOn(AndroidSchedulers.mainThread())
				                     .subscribe(onReceivedOOBTransactionInfo(), onReceivedTransactionInfoError());
			}
		}
		// Logged on every creation, even when neither branch above ran.
		OOBHelper.logSas("info", "start_transactionDetailControler");
	}

	@Override
	public void resetLoadingMessage() {
		if (mAuthenticationKeyboardView != null) {
			mAuthenticationKeyboardView.clearInputGrid();
		}
	}

	@Override
	public void displayErrorMessageInView(String errorMessage, OOBMessageControllerCDN.OOBMessageType OOBMessageControllerCDN) {
		showMessageView(errorMessage, OOBMessageControllerCDN);
		mOOBCinematic.cancelNotification(getActivity());
	}

	/**
	 * With backToHome, hides the detail, keyboard, web view, buttons and progress, leaving only
	 * the message and the back-to-home link. This branch expects onCreateView to have run.
	 */
	private void showMessageView(String message, OOBMessageControllerCDN.OOBMessageType oobMessageType, boolean backToHome) {
		showMessageView(message, oobMessageType);
		if (backToHome) {
			mKeyboardZone.setVisibility(View.INVISIBLE);
			mDetailOOBTitle.setVisibility(View.INVISIBLE);
			mWebView.setVisibility(View.INVISIBLE);
			mTransactionButtonsBloc.setVisibility(View.INVISIBLE);
			mBackToHomeButton.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.INVISIBLE);
			mDetailTitle.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Same as the two-argument form, but passes the error code to the message view separately from
	 * the message text.
	 */
	private void showMessageView(String message, OOBMessageControllerCDN.OOBMessageType oobMessageType, String errorCode) {
		if (mMessageView != null) {
			mMessageView.setVisibility(View.VISIBLE);
			mMessageView.setMessageType(oobMessageType);
			mMessageView.setMessage(message, errorCode);
		}
	}

	@Override
	public boolean showTabbar() {
		return true;
	}

	@Override
	public boolean showToolBar() {
		return true;
	}

	/**
	 * Chains two commands: it first fetches the OOB headers, then, if they are present, runs the
	 * intercept command with the cryptogram, key codes and transaction identifiers.
	 */
	public Observable<ActionResult> triggerInterceptAction(final List<Integer> keyCode) {
		return getOOBHeaders().flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
			@Override
			public Observable<ActionResult> call(ActionResult headers) {
				// A headers result without a "headers" entry becomes an OOBException built from
				// that result, which reaches the subscriber's error path.
				if (headers.getData()
				           .getSerializable("headers") == null) {
					return Observable.error(new OOBException(
							headers));
				}
				CommandRequest oobInterceptActionCmd = new CommandRequest(
						OOBPlugin.getExposedCommand("OOBInterceptActionCommand"));
				oobInterceptActionCmd.getParameters()
				                     .putString("baseUrl", OOBPlugin.getConfiguration("wsBaseUrlAtosSG"));
				oobInterceptActionCmd.getParameters()
				                     .putString("cryptogram", mCrypto);
				// Sends the key codes as an Integer array in entry order; for example, input [3,
				// 7, 1, 9] becomes an Integer[4] holding 3, 7, 1, 9.
				oobInterceptActionCmd.getParameters()
				                     .putSerializable("keyCode", keyCode.toArray(new Integer[keyCode.size()]));
				oobInterceptActionCmd.getParameters()
				                     .putString("transactionId", mOOBTransactionInfo.getTransactionId());
				oobInterceptActionCmd.getParameters()
				                     .putString("idSSE", mOOBTransactionInfo.getIdSSE());
				oobInterceptActionCmd.getParameters()
				                     .putSerializable("terminalInformation", mOOBTransactionInfo.getSeaTerminalInformation());
				oobInterceptActionCmd.getParameters()
				                     .putSerializable("headers", headers.getData()
				                                                        .getSerializable("headers"));
				return BasePlugin.getPluginContext()
				                 .runCommand(oobInterceptActionCmd)
				                 .flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
					                 @Override
					                 public Observable<ActionResult> call(ActionResult actionResult) {
						                 handleResult(actionResult);
						                 return Observable.just(actionResult);
					                 }
				                 });
			}
		});
	}
}
