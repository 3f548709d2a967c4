/*
 * Entry point of the OOB home. It runs the exposed OOBIsEnroledCommand and branches on flags in
 * its result data. Enrolled leads to the transactions list screen. Not enrolled with a network or
 * technical error flag shows a popup and re-emits the same result. Any other case opens the
 * enrolment page in a web view. checkParameters stores the optional returnIdMenu that the
 * enrolment URL appends, so it has to run before runAsPromise for that value to be used.
 */
package com.ixrito.pluginoob.command;

import android.os.Bundle;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.helpers.MenuEntryHelper;
import com.ixrito.composer.coreapi.navigation.NavigationRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.plugin.ExposedNavigationName;
import com.ixrito.pluginoob.OOBPlugin;
import com.ixrito.pluginoob.helpers.OOBHelper;

import rx.Observable;
import rx.functions.Func1;

public class OOBHomeCommand extends BaseCommand {

    /**
     * Key looked up inside the additionalParameters bundle of the incoming request.
     */
    public static String RETURN_ID_MENU = "returnIdMenu";

    /**
     * Null means no return item; only checkParameters sets it, and only navigateToOOBEnrolmentPage
     * reads it.
     */
    private String returnIdMenu = null;

    /**
     * Checking if the OOB is enrolled
     *
     * @return Observable<ActionResult>
     */
    private Observable<ActionResult> isEnroled() {

        // Check if the user is enrolled
        CommandRequest request = new CommandRequest(OOBPlugin.getExposedCommand("OOBIsEnroledCommand"));
        // Delegates to another command through the plugin context; its result data supplies the
        // isEnroled, isNetworkError and technicalError flags read in runAsPromise.
        return BasePlugin.getPluginContext().runCommand(request);
    }

    private Observable<ActionResult> navigateToOOBEnrolmentPage() {

        OOBHelper.logSas("info", "HomePage_callWebView_/swm/swm-enrolement-oob.html");

        NavigationRequest enrolRequest;
        enrolRequest = new NavigationRequest(ExposedNavigationName.getUnsafeExposedNavigationName("webview/default"));
        enrolRequest.setMainMenuEntry(MenuEntryHelper.createUnenroledVpassMenuEntry());


        // Example: returnIdMenu "42" gives insideUrl
        // "{wsBaseUrl}/swm/swm-enrolement-oob.html?itemIdRetour=42"; the braces prefix is passed
        // as literal text in both branches.
        if(returnIdMenu != null) {

            enrolRequest.getParameters().putString("insideUrl", "{wsBaseUrl}" + "/swm/swm-enrolement-oob.html"+"?itemIdRetour="+returnIdMenu);
        }else{

            enrolRequest.getParameters().putString("insideUrl", "{wsBaseUrl}" + "/swm/swm-enrolement-oob.html");

        }

        enrolRequest.getParameters().putString("headerTitle", "V-P@ss");
        enrolRequest.getParameters().putString("accessibilityHeaderTitle", "V-P@ss");

        return BasePlugin.getPluginContext().navigateTo(enrolRequest);
    }

    @Override
    public boolean checkParameters() {

        // A missing bundle or missing key leaves returnIdMenu null. The method always returns
        // true, so this command is never rejected on its parameters.
        Bundle additionalParameters = getRequest().getParameters().getBundle("additionalParameters");

        if(additionalParameters != null){
            if(additionalParameters.containsKey(RETURN_ID_MENU)){
                returnIdMenu = additionalParameters.getString(RETURN_ID_MENU);
            }
        }

        return true;
    }

    /**
     * Navigate to enrolment page if user is not enrolled else navigate to transactions list
     *
     * @return Observable<ActionResult>
     */
    @Override
    public Observable<ActionResult> runAsPromise() {

        OOBHelper.logSas("info", "start_HomePage");

        return isEnroled().flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
            @Override
            public Observable<ActionResult> call(ActionResult actionResult)
            {

                // Each flag defaults to false, so a missing flag counts as not enrolled. The flags
                // are tested in order: enrolled, then network error, then technical error. If both
                // error flags are set, only the network popup appears.
                if (actionResult.getData().getBoolean("isEnroled",false)) {

                    // if enrolled, navigate to transactions list
                    return navigateToOOBTransactionsList();

                } else {

                    if (actionResult.getData().getBoolean("isNetworkError",false)) {

                        // if network error, show a popup
                        OOBHelper.showPopup("Problème réseau","Problème de connexion réseau, impossible d'afficher ces informations.",false,false);

                        // Re-emitting the enrolment check's own result ends the chain without any
                        // navigation.
                        return Observable.just(actionResult);
                    } else if (actionResult.getData().getBoolean("technicalError",false)) {

                        // if technical error, show a popup
                        OOBHelper.showPopup("Problème technique","Problème technique, merci de réessayer plus tard", false,false);

                        return Observable.just(actionResult);
                    } else {

                        // if not enrolled, navigate to the enrolment page
                        return navigateToOOBEnrolmentPage();
                    }

                }
            }
        });

    }

    /**
     * Navigating to Transactions List
     *
     * @return Observable<ActionResult>
     */
    private Observable<ActionResult> navigateToOOBTransactionsList() {

        NavigationRequest request;
        request = new NavigationRequest(ExposedNavigationName.getUnsafeExposedNavigationName("oob/transactionsList")).asLevel();
        request.setMainMenuEntry(MenuEntryHelper.createEnroledVpassMenuEntry());
        // Passes this command's own request parameters on to the list screen before headerTitle is
        // added.
        request.setParameters(getRequest().getParameters());
        request.getParameters().putString("headerTitle", "V-P@ss");


        return BasePlugin.getPluginContext().navigateTo(request);
    }
}
