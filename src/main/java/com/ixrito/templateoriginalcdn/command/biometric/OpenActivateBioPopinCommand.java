/*
 * Decides whether to offer a biometric activation bottom sheet and shows it, remembering the
 * user's answers in current-profile preferences. runAsPromise finds the user navigation menu and
 * passes its sub-entries to manageBiometricMenu. That method chains two device checks and tests
 * the stored flags before opening the dialog. Each dialog button writes state that later runs read
 * back: a "do not ask" flag, a dismissal counter and the last dismissal time. All preference reads
 * block on the preference command, and all writes are sent without waiting for them to finish.
 */
package com.ixrito.templateoriginalcdn.command.biometric;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.models.MenuEntry;
import com.ixrito.composer.coreapi.models.SubMenuEntry;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.template.BaseTemplate;
import com.ixrito.templateoriginalcdn.OriginalCDNTemplate;
import com.ixrito.templateoriginalcdn.R;
import com.ixrito.templateoriginalcdn.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class OpenActivateBioPopinCommand extends BaseCommand {

    /**
     * The four keys name string entries in the current profile's preferences; each is read back
     * under the same key it was written with.
     */
    private static final String FIRST_ACTIVATION_POPIN_SHOW = "FIRST_ACTIVATION_POPIN_SHOW";
    private static final String NOT_ASK_FLAG_BIO_POPIN = "NOT_ASK_FLAG_BIO_POPIN";
    private static final String NUMBER_TIME_BIO_POPIN_SHOW = "NUMBER_TIME_BIO_POPIN_SHOW";
    private static final String LAST_DATE_POPIN_SHOW = "LAST_DATE_POPIN_SHOW";

    /**
     * Returns true to allow the popup; the popup is refused only when a last-dismissal time parses
     * and a month after it has not yet passed.
     */
    private boolean isPopinFirstTimeOfMoreOneWeekShow() {

        // Shown on first use, then again once a month has passed since the last dismissal

        String lastDateShowPopin = getCurrentProfilePreference(LAST_DATE_POPIN_SHOW).toBlocking().first().getData().getString(LAST_DATE_POPIN_SHOW);
        // Both values are read with blocking calls, so this method stalls its thread until the
        // preference command emits.
        String checkFirstTIme = getCurrentProfilePreference(FIRST_ACTIVATION_POPIN_SHOW).toBlocking().first().getData().getString(FIRST_ACTIVATION_POPIN_SHOW);

        boolean isOk = true;

        // On the first call the marker is absent, so it is written and the popup is allowed
        // without looking at the stored date; every later call goes on to the date check.
        if (checkFirstTIme == null) {
            setCurrentProfileStringPreference(FIRST_ACTIVATION_POPIN_SHOW, "true");
            isOk = true;
            return isOk;
        }
        // With the marker set but no dismissal time stored, isOk stays true and the popup is
        // allowed.
        if (lastDateShowPopin != null && !lastDateShowPopin.isEmpty()) {
            Calendar c = Calendar.getInstance();

            // The current time is formatted and reparsed with the same pattern as the stored
            // value, so both dates carry the same minute precision before they are compared.
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm aa");
            String currentDateString = sdf.format(c.getTime());
            Date currFromDate = new Date();
            Date currToDate = new Date();

            try {
                currFromDate = sdf.parse(currentDateString);
                currToDate = sdf.parse(lastDateShowPopin);
                if (currFromDate != null && currToDate != null) {

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(currToDate);
                    // The threshold is the last dismissal plus one calendar month; for example, a
                    // dismissal one month and one minute ago gives a threshold one minute in the
                    // past, so the popup is allowed.
                    cal.add(Calendar.MONTH, 1);
                    Date newCalDate = cal.getTime();
                    // after() is strict, so a time exactly equal to the threshold still refuses
                    // the popup.
                    if (currFromDate.after(newCalDate)) {
                        isOk = true;
                    } else {
                        isOk = false;
                    }
                }
            } catch (Exception ex) {

                // A stored value that fails to parse allows the popup instead of blocking it.
                isOk = true;
            }
        }
        return isOk;
    }


    /**
     * Records the current time in the same pattern that isPopinFirstTimeOfMoreOneWeekShow parses;
     * only the cancel button calls this.
     */
    private void saveDateLastTimeIsShow() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm aa");
        String currentDateString = sdf.format(c.getTime());
        if (currentDateString != null && !currentDateString.isEmpty()) {
            setCurrentProfileStringPreference(LAST_DATE_POPIN_SHOW, currentDateString);
        }
    }

    /**
     * Once this flag holds "true", checkIfPopinNotAskFlag returns false and manageBiometricMenu
     * opens neither dialog variant.
     */
    private void saveNotAskFlag() {
        setCurrentProfileStringPreference(NOT_ASK_FLAG_BIO_POPIN, "true");
    }


    /**
     * Sends the key as the "key" parameter to the exposed preference-reading command; callers then
     * read the result's data under that same key.
     */
    public Observable<ActionResult> getCurrentProfilePreference(String key) {
        CommandRequest commandRequest = new CommandRequest(OriginalCDNTemplate.getExposedCommand("CurrentProfileGetUserPreferencesCommand"));
        commandRequest.getParameters().putString("key", key);
        return BasePlugin.getPluginContext().runCommand(commandRequest);
    }


    /**
     * Increments the dismissal counter: an absent or empty value counts as 0, so it is stored as
     * "1", and a stored "2" becomes "3". A non-numeric stored value makes parseInt throw.
     */
    private void upNumberTimePopInIsShow() {
        int i = 0;

        String string = getCurrentProfilePreference(NUMBER_TIME_BIO_POPIN_SHOW).toBlocking().first().getData().getString(NUMBER_TIME_BIO_POPIN_SHOW);

        if (string != null && !string.isEmpty()) {
            i = Integer.parseInt(string);
        }
        i++;

        setCurrentProfileStringPreference(NUMBER_TIME_BIO_POPIN_SHOW, Integer.toString(i));

    }

    /**
     * Returns true, meaning the user may still be asked, when the flag is absent, empty or
     * "false"; any other value blocks the popup.
     */
    private boolean checkIfPopinNotAskFlag() {

        String checkIfNotAskFlagPopIn = getCurrentProfilePreference(NOT_ASK_FLAG_BIO_POPIN).toBlocking().first().getData().getString(NOT_ASK_FLAG_BIO_POPIN);
        if (checkIfNotAskFlagPopIn == null || checkIfNotAskFlagPopIn.isEmpty() || checkIfNotAskFlagPopIn.equals("false")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the same counter that upNumberTimePopInIsShow increments, with the same default of 0.
     */
    private int numberTimePopInIsShow() {
        int i = 0;

        String string = getCurrentProfilePreference(NUMBER_TIME_BIO_POPIN_SHOW).toBlocking().first().getData().getString(NUMBER_TIME_BIO_POPIN_SHOW);

        if (string != null && !string.isEmpty()) {
            i = Integer.parseInt(string);
        }
        return i;
    }


    /**
     * Wraps the single key and value in a Bundle under "entries". Subscribing with a
     * DefaultObserver starts the write without the caller waiting for it.
     */
    public void setCurrentProfileStringPreference(String key, String value) {

        CommandRequest setUserPreferenceCommandRequest = new CommandRequest(OriginalCDNTemplate.getExposedCommand("CurrentProfileSetUserPreferencesCommand"));
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        setUserPreferenceCommandRequest.getParameters().putBundle("entries", bundle);
        BasePlugin.getPluginContext().runCommand(setUserPreferenceCommandRequest).subscribe(new DefaultObserver<>());

    }


    /**
     * Asks the exposed enrolment command for its state; the caller reads the boolean "isEnroled"
     * from the result.
     */
    private Observable<ActionResult> isEnroled() {
        CommandRequest commandRequest = new CommandRequest(OriginalCDNTemplate.getExposedCommand("OOBIsEnroledCommand"));
        return BasePlugin.getPluginContext().runCommand(commandRequest);
    }


    /**
     * Acts only when the sub-menu contains the "cdnBiometrie" entry, which is also the item
     * clicked later for enrolled users.
     */
    private void manageBiometricMenu(List<SubMenuEntry> list) {
        boolean hasBiometricEntry = false;
        if (list != null) {
            Iterator<SubMenuEntry> it = list.iterator();
            while (true) {
                if (it.hasNext()) {
                    MenuEntry menuEntry = it.next();
                    if (menuEntry.getIdentifier() != null && menuEntry.getIdentifier().equals("cdnBiometrie")) {
                        hasBiometricEntry = true;
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        if (hasBiometricEntry) {
            //On test si le contructeur supporte la bio
            CommandRequest bioAvailableRequest = new CommandRequest(OriginalCDNTemplate.getConsumedCommand("CheckBioAvailableOnDeviceCommand"));
            // Non-SUCCEED results skip both dialogs, and every branch resolves to SUCCEED, so the
            // chain never reports a failure.
            BasePlugin.getPluginContext().runCommand(bioAvailableRequest).flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
                @Override
                public Observable<ActionResult> call(ActionResult actionResult) {
                    if (actionResult.getState() == ActionResult.ActionResultState.SUCCEED) {
                        String isBioAvailable = actionResult.getData().getString("isBioAvailable");
                        // Only the exact string "true" leads to the enrolment check; null or any
                        // other value falls to the fingerprint branch.
                        if (isBioAvailable != null && isBioAvailable.equals("true")) {
                            //Puis on test si l'utilisateur est enrolé
                            CommandRequest enrolementRequest = new CommandRequest(OriginalCDNTemplate.getConsumedCommand("CheckEnrolementBioDeviceCommand"));
                            BasePlugin.getPluginContext().runCommand(enrolementRequest).flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
                                @Override
                                public Observable<ActionResult> call(ActionResult result) {
                                    if (result.getState() == ActionResult.ActionResultState.SUCCEED) {
                                        String isEnroled = result.getData().getString("isEnroledDevice");
                                        // The standard dialog is offered only when enrolment is
                                        // explicitly "false"; a null or other value shows nothing.
                                        if (isEnroled != null && isEnroled.equals("false")) {

                                            // Because of short-circuit evaluation, the first-use
                                            // marker is written only when the "do not ask" flag is
                                            // not set.
                                            if (checkIfPopinNotAskFlag() && isPopinFirstTimeOfMoreOneWeekShow()) {
                                                showBioVpassBottomSheetDialog(false);
                                            }
                                        }
                                    }
                                    return Observable.just(new ActionResult(ActionResult.ActionResultState.SUCCEED));
                                }
                            }).subscribe(new DefaultObserver<ActionResult>());
                        } else {
                            //si l'empreinte digitale est présence on remplace la popin de biométrie
                            String isStrongBioPresent = actionResult.getData().getString("isStrongBioPresent");
                            // The fingerprint variant needs an explicit "false" for the general
                            // check together with "true" for the strong-biometric check.
                            if (isBioAvailable != null && isBioAvailable.equals("false") && isStrongBioPresent != null && isStrongBioPresent.equals("true")) {
                                if (checkIfPopinNotAskFlag() && isPopinFirstTimeOfMoreOneWeekShow()) {
                                    showBioVpassBottomSheetDialog(true);
                                }
                            }
                        }
                    }
                    return Observable.just(new ActionResult(ActionResult.ActionResultState.SUCCEED));
                }
            }).subscribe(new DefaultObserver<>());
        }
    }


    /**
     * The dialog is attached to the activity of the currently displayed controller. The flag
     * chooses the fingerprint variant, which changes the texts and the action of the activate
     * button.
     */
    private void showBioVpassBottomSheetDialog(boolean flag_fingerRPrint) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(BasePlugin.getPluginContext().getDisplayedController().getActivity(), R.style.BioVpassBottomDialog);
        bottomSheetDialog.setContentView(R.layout.bio_activate_bottom_dialog);
        TextView whatVpass = (AppCompatTextView) bottomSheetDialog.findViewById(R.id.what_vpass_textview);
        Button vpassButton = (AppCompatButton) bottomSheetDialog.findViewById(R.id.activateBio);
        Button cancelVpassButton = (AppCompatButton) bottomSheetDialog.findViewById(R.id.cancelBio);
        TextView infoTextView = (AppCompatTextView) bottomSheetDialog.findViewById(R.id.infoText);
        if(flag_fingerRPrint){
            vpassButton.setText("Configurer");
            infoTextView.setText("Pour bénéficier de la reconnaissance biométrique, veuillez activer l'empreinte digitale dans les paramètres de votre téléphone.");

        }

        // Tapping this text marks the user as not to be asked again and closes the dialog without
        // recording a dismissal time.
        whatVpass.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                saveNotAskFlag();
                bottomSheetDialog.dismiss();
            }
        });
        vpassButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // In fingerprint mode on API 28 and above this opens the system fingerprint
                // enrolment screen. FLAG_ACTIVITY_NEW_TASK is needed because the application
                // context, not an activity, starts it. On older versions even the fingerprint
                // variant falls through to the enrolment check.
                if(flag_fingerRPrint && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

                    BasePlugin.getPluginContext().getApplication().getApplicationContext().startActivity(new Intent(Settings.ACTION_FINGERPRINT_ENROLL).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    bottomSheetDialog.dismiss();
                }else {
                    isEnroled().flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
                        @Override
                        public Observable<ActionResult> call(ActionResult actionResult) {
                            // A missing "isEnroled" value counts as not enrolled.
                            if (actionResult.getData().getBoolean("isEnroled", false)) {
                                // An enrolled user is taken to the biometric menu entry; otherwise
                                // the helper in Utils is given the current activity.
                                BasePlugin.getPluginContext().simulateClickOnMenuItem("cdnBiometrie");
                            } else {
                                Utils.showBioVpassBottomSheetDialog(BasePlugin.getPluginContext().getDisplayedController().getActivity());
                            }
                            bottomSheetDialog.dismiss();
                            return Observable.just(new ActionResult(ActionResult.ActionResultState.SUCCEED));
                        }
                    }).subscribe(new DefaultObserver<>());
                }

            }
        });
        // Cancelling is the only path that updates the counter and the last-dismissal time, which
        // together start the one-month wait read by isPopinFirstTimeOfMoreOneWeekShow.
        cancelVpassButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                upNumberTimePopInIsShow();
                saveDateLastTimeIsShow();
                bottomSheetDialog.dismiss();
            }
        });
        bottomSheetDialog.show();
    }

    /**
     * Takes no parameters, so validation always passes.
     */
    @Override
    public boolean checkParameters() {
        return true;
    }


    @Override
    public Observable<ActionResult> runAsPromise() {
        Application application = BasePlugin.getPluginContext().getApplication();
        application.getApplicationContext();
        MenuEntry userMenu = null;
        List<MenuEntry> mainMenuEntries = BaseTemplate.getApplicationContext().getMainMenuEntries();
        if (mainMenuEntries != null) {
            Iterator<MenuEntry> it = mainMenuEntries.iterator();
            while (true) {
                if (it.hasNext()) {
                    MenuEntry next = it.next();
                    // Only the first entry with the identifier "cdnUserNav" is used.
                    if (next.getIdentifier() != null && next.getIdentifier().equals("cdnUserNav")) {
                        userMenu = next;
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        // Nothing is checked when the user menu or its sub-menu list is absent.
        if (!(userMenu == null || userMenu.getSubMenuEntries() == null)) {
            manageBiometricMenu(userMenu.getSubMenuEntries());
        }
        return Observable.just(new ActionResult(ActionResult.ActionResultState.SUCCEED));

    }
}
