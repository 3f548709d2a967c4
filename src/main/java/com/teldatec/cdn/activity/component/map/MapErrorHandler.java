package com.teldatec.cdn.activity.component.map;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ixrito.composer.coreapi.logger.CdnLog;

/**
 * Handles Google API connection failures, running at most one resolution or error dialog at a
 * time.
 */
public class MapErrorHandler implements
		GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Request code to use when launching the resolution activity
	 */
	private static final int REQUEST_RESOLVE_ERROR = 1001;
	/**
	 * Unique tag for the error dialog fragment
	 */
	private static final String DIALOG_ERROR = "dialog_error";
	/**
	 * Activity which calls the error handler
	 */
	private FragmentActivity callingActivity;
	/**
	 * Bool to track whether the app is already resolving an error
	 */
	private boolean mResolvingError = false;
	/**
	 * Google API client to reconnect on error
	 */
	private GoogleApiClient mGoogleApiClient;

	/**
	 * Public constructor
	 *
	 * @param callingActivity
	 *            activity that needs to store this
	 */
	public MapErrorHandler(FragmentActivity callingActivity) {
		this.callingActivity = callingActivity;
	}

	private void showErrorDialog(int errorCode) {
		try {
			// Create a fragment for the error dialog
			ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
			dialogFragment.errorHandler = this;
			// Pass the error that should be displayed
			Bundle args = new Bundle();
			// The error code travels in the fragment arguments so it survives fragment recreation.
			args.putInt(DIALOG_ERROR, errorCode);
			dialogFragment.setArguments(args);
			dialogFragment.show(this.callingActivity.getSupportFragmentManager(),
					"errordialog");
		} catch (IllegalStateException e) {
			// FragmentManager cannot be called inside methods like onPause(),
			// onSaveInstanceState(), or onStop()
			CdnLog.d("MapErrorHandler", e.getMessage(), e);
		}
	}

	public boolean isResolvingError() {
		return this.mResolvingError;
	}

	/**
	 * This should be called inside onActivityResult
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns true only for this handler's request code, so the caller can tell whether the
		// result was consumed.
		if (requestCode == REQUEST_RESOLVE_ERROR) {
			mResolvingError = false;
			if (resultCode == FragmentActivity.RESULT_OK) {
				// Make sure the app is not already connected or attempting to
				// connect
				if (!this.mGoogleApiClient.isConnecting()
						&& !this.mGoogleApiClient.isConnected()) {
					this.mGoogleApiClient.connect();
				}
			}
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// The flag blocks repeated failures from stacking resolutions or dialogs until a result or
		// dismissal clears it.
		if (this.mResolvingError) {
			// Already attempting to resolve an error.
			return;
		} else if (result.hasResolution()) {
			try {
				// Set before starting, so a failure arriving during the launch is ignored.
				this.mResolvingError = true;
				result.startResolutionForResult(this.callingActivity,
						REQUEST_RESOLVE_ERROR);
			} catch (IntentSender.SendIntentException e) {
				// There was an error with the resolution intent. Try
				// again.
				if(mGoogleApiClient != null) {
					// Here the flag stays true, so later failures are ignored until
					// onActivityResult or a dialog dismissal resets it.
					mGoogleApiClient.connect();
				}
			}
		} else {
			// Show the error dialog
			showErrorDialog(result.getErrorCode());
			// Cleared again by onDialogDismissed when the dialog closes.
			mResolvingError = true;
		}
	}

	/**
	 * Call this after the dialog fragment is dismissed
	 */
	public void onDialogDismissed() {
		this.mResolvingError = false;
	}

	/**
	 * This must be called before trying to connect, for the class variable to be
	 * properly filled
	 *
	 * @param googleApiClient client to reconnect on error
	 */
	public void setGoogleApiClient(GoogleApiClient googleApiClient) {
		this.mGoogleApiClient = googleApiClient;
	}

	/* Creates a dialog for an error message */
    @SuppressLint("ValidFragment")
	public static class ErrorDialogFragment extends DialogFragment {
    	// Null when the framework recreated the fragment; the handler that showed it is gone then
    	MapErrorHandler errorHandler;

    	// Called by the error handler
    	public ErrorDialogFragment() { }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Get the error code and retrieve the appropriate dialog
            int errorCode = this.getArguments().getInt(DIALOG_ERROR);
            // The dialog uses the same request code, so its result is routed to onActivityResult.
            return GooglePlayServicesUtil.getErrorDialog(errorCode,
                    this.getActivity(), REQUEST_RESOLVE_ERROR);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // Clears the flag so later failures are handled again.
            if (errorHandler != null)
                errorHandler.onDialogDismissed();
        }
    }
}
