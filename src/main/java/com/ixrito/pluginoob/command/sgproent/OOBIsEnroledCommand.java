/*
 * Decides whether the current profile is enroled for OOB and reports the answer as a SUCCEED
 * result with an "isEnroled" flag. runAsPromise zips three lookups: the stored SEA ID and status
 * from the current profile preferences, and the profile list from OOBGetProfilesCommand. The SEA
 * ID and status lookups copy their values into fields as a side effect. processing reads those
 * fields once all three results have arrived. Enrolment holds only when the stored SEA ID matches
 * a profile whose status is ACTIVATED.
 */
package com.ixrito.pluginoob.command.sgproent;

import android.text.TextUtils;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginoob.OOBPlugin;
import com.ixrito.pluginoob.helpers.OOBHelper;

import java.util.HashMap;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func3;

/**
 * Command checks activation status for the current profile. Reads state from the current profile preferences and returns result.
 *
 *
 */
public class OOBIsEnroledCommand extends BaseCommand {

    private String mSeaId = "";

    /**
     * Stored status; processing tests only whether it is empty, never its value.
     */
    private String mStatus = "NOT_ACTIVATED";

    /**
     * Status of the profile whose seaId matches mSeaId; stays NOT_ACTIVATED when no profile
     * matches.
     */
    private String mStatusProfile = "NOT_ACTIVATED";

    public OOBIsEnroledCommand() {

    }

    private ActionResult createActionResult(ActionResult.ActionResultState aState, boolean aIsEnroled) {
        ActionResult isEnroledResult = new ActionResult(aState);

        isEnroledResult.getData().putBoolean("isEnroled", aIsEnroled);

        return isEnroledResult;
    }

    /**
     * Same as createActionResult, plus a boolean set to true under the given key, such as
     * "isNetworkError" or "technicalError".
     */
    private ActionResult createErrorActionResult(ActionResult.ActionResultState aState, boolean aIsEnroled, String aException) {
        ActionResult isEnroledResult = new ActionResult(aState);

        isEnroledResult.getData().putBoolean("isEnroled", aIsEnroled);
        isEnroledResult.getData().putBoolean(aException, true);

        return isEnroledResult;
    }

    /**
     * Reads a single key from the current profile preferences. The callers read the value back
     * under the same key name.
     */
    private Observable<ActionResult> createGetCommand(String aStatus) {
        // Building Command
        final CommandRequest preferenceCommandRequest = new CommandRequest(
                OOBPlugin.getConsumedCommand("CurrentProfilePreferencesGetCommand"));

        preferenceCommandRequest.getParameters().putString("key", aStatus);

        return BasePlugin.getPluginContext().runCommand(preferenceCommandRequest);
    }

    private Observable<ActionResult> getProfiles() {

        // Passes each profile-list result through unchanged; its state and data are examined later
        // in processing.
        return getOOBProfiles().flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
            @Override
            public Observable<ActionResult> call(ActionResult aResult) {
                if (aResult.getState() == ActionResult.ActionResultState.SUCCEED) {
                    aResult.getData();
                }
                return Observable.just(aResult);
            }
        });
    }

    private Observable<ActionResult> getSeaId() {
        return createGetCommand("oobSeaId").flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
            @Override
            public Observable<ActionResult> call(ActionResult result) {
                if (result.getState() == ActionResult.ActionResultState.SUCCEED) {
                    // Only a SUCCEED read updates the field. Otherwise mSeaId keeps its previous
                    // value, which is initially empty.
                    mSeaId = result.getData().getString("oobSeaId");
                }

                return Observable.just(result);
            }
        });
    }

    private Observable<ActionResult> getStatus() {
        return createGetCommand("oobStatus").flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
            @Override
            public Observable<ActionResult> call(ActionResult result) {
                if (result.getState() == ActionResult.ActionResultState.SUCCEED) {
                    // A failed read leaves mStatus at its previous value.
                    mStatus = result.getData().getString("oobStatus");
                }
                return Observable.just(result);
            }
        });
    }

    private Func3<ActionResult, ActionResult, ActionResult, ActionResult> processing() {

        return new Func3<ActionResult, ActionResult, ActionResult, ActionResult>() {
            @Override
            public ActionResult call(ActionResult aSeaIdResult, ActionResult aStatusResult, ActionResult aProfilesResult) {

                ActionResult result = null;

                // zip calls this only after all three lookups have emitted, so mSeaId and mStatus
                // are already set by the flatMaps above.
                if (aSeaIdResult.getState() == ActionResult.ActionResultState.SUCCEED
                        && aStatusResult.getState() == ActionResult.ActionResultState.SUCCEED
                        && aProfilesResult.getState() == ActionResult.ActionResultState.SUCCEED) {

                    if (!TextUtils.isEmpty(mSeaId) && aProfilesResult.getData() != null) {
                        Object profileList = aProfilesResult.getData().get("profileList");
                        // The profile list must be an array of HashMap; any other type is skipped.
                        // Example: mSeaId "A1" with profiles [{seaId "B2"}, {seaId "A1", status
                        // "ACTIVATED"}] matches the second entry and sets mStatusProfile to
                        // ACTIVATED.
                        if (profileList != null && profileList instanceof HashMap[]) {
                            HashMap[] profiles = (HashMap[]) aProfilesResult.getData().get("profileList");
                            for (HashMap profile : profiles) {
                                if (profile != null && profile.get("seaId") != null && ((String) profile.get("seaId")).equals(mSeaId) && profile.get("status") != null) {
                                    // profile found
                                    mStatusProfile = (String) profile.get("status");
                                    break;
                                }
                            }
                        }
                    }
                    // All three conditions must hold for a true answer. Any other case leaves
                    // result null and falls through to the false result below.
                    if (!TextUtils.isEmpty(mSeaId)
                            && !TextUtils.isEmpty(mStatus)
                            && "ACTIVATED".equals(mStatusProfile)) {

                        // key step for end parsing
                        OOBHelper.logSas("info", "IsEnroledCommand:_seaId_" + mSeaId + "profil_status_activated_" + mStatusProfile + "_isEnroled_TRUE");
                        result = createActionResult(ActionResult.ActionResultState.SUCCEED, true);

                    }
                } else {
                    // Only a FAILED profile lookup that carries data is mapped to an error: "91"
                    // sets isNetworkError, "00" and "16" give a plain false, and any other code
                    // sets technicalError. A failure of the SEA ID or status lookup alone gives a
                    // plain false.
                    if (aProfilesResult.getState() == ActionResult.ActionResultState.FAILED &&
                            aProfilesResult.getData() != null) {
                        String returnCode = aProfilesResult.getData().getString("sdkReturnCode");
                        if (returnCode.equals("91")) {
                            result = createErrorActionResult(ActionResult.ActionResultState.SUCCEED, false,
                                    "isNetworkError");
                        } else if (returnCode.equals("00") || returnCode.equals("16")) {
                            // Do Nothing!
                        } else {
                            result = createErrorActionResult(ActionResult.ActionResultState.SUCCEED, false,
                                    "technicalError");
                        }
                    }
                }

                // Every outcome has state SUCCEED; the isEnroled flag and the optional error key
                // carry the answer.
                if (result == null) {
                    // key step for end parsing
                    OOBHelper.logSas("info", "IsEnroledCommand:_seaId_" + mSeaId + "profil_status_activated_" + mStatusProfile + "_isEnroled_FALSE");
                    result = createActionResult(ActionResult.ActionResultState.SUCCEED, false);
                }

                return result;
            }
        };
    }

    /**
     * Runs OOBGetProfilesCommand with no parameters and returns its result unchanged.
     */
    public Observable<ActionResult> getOOBProfiles() {
        // Building Command
        CommandRequest preferenceCommandRequest = new CommandRequest(OOBPlugin.getConsumedCommand("OOBGetProfilesCommand"));

        return BasePlugin.getPluginContext().runCommand(preferenceCommandRequest);
    }

    @Override
    public Observable<ActionResult> runAsPromise() {
        // key step for begin parsing
        OOBHelper.logSas("info", "start_IsEnroledCommand");
        // The three lookups are subscribed when the returned observable is. zip emits one combined
        // result per set of three, and an error in any lookup ends the stream with that error.
        return Observable.zip(getSeaId(), getStatus(), getProfiles(), processing());
    }

    @Override
    public boolean checkParameters() {
        return true;
    }
}
