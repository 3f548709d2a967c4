/*
 * Reports whether strong biometric authentication can be used on this device, as two
 * "true"/"false" strings in a result that always succeeds. On API 28 and above it asks the
 * AndroidX BiometricManager about BIOMETRIC_STRONG authenticators and maps the answer to the two
 * flags; below API 28 both flags stay false.
 */
package com.ixrito.templateoriginalcdn.command.biometric.authent;

import android.content.Context;
import android.os.Build;

import androidx.biometric.BiometricManager;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandException;
import com.ixrito.composer.coreapi.plugin.BasePlugin;

public class CheckBioAvailableOnDeviceCommand extends BaseCommand {
    @Override
    protected ActionResult run() throws CommandException {
        Context context = BasePlugin.getPluginContext().getApplication().getApplicationContext();
        boolean isBioAvailable = false;
        boolean isStrongBioPresent = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            BiometricManager biometricManager = BiometricManager.from(context);
            // The answer depends on the hardware, on enrolment and on whether the device offers
            // strong (class 3) biometrics.
            int result = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG);
            switch (result) {
                case BiometricManager.BIOMETRIC_SUCCESS:
                    isBioAvailable = true;
                    break;
                // statut inconnu ou aucune biométrie enregistrée : signalé comme biométrie forte présente
                case BiometricManager.BIOMETRIC_STATUS_UNKNOWN:
                case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                    isStrongBioPresent = true;
                    break;
                // Any other code, such as no hardware or hardware unavailable, leaves both flags
                // false.
                default:
                    break;
            }
        }
        ActionResult res = new ActionResult(ActionResult.ActionResultState.SUCCEED);
        // Both keys are always written, so callers can read them even when the SDK check skipped
        // the query.
        res.getData().putString("isBioAvailable", (isBioAvailable) ? "true" : "false");
        res.getData().putString("isStrongBioPresent", Boolean.toString(isStrongBioPresent));
        return res;
    }

    @Override
    public boolean checkParameters() {
        // No parameters are read, so validation always passes.
        return true;
    }
}
