/*
 * Registers this plugin's command and navigation handlers and reacts to platform events by driving
 * an SDK obtained from SdkInstance. On ON_START_CHECK_SDK it initializes the SDK and runs the
 * check command up to twice, recording enrolment on SdkClient. It then reads terminal information,
 * force-deactivates profiles whose status is REVOKED or ERROR, and sends ON_START. Bank headers
 * are applied to the SDK, after which a pending-transactions check event is sent. The static
 * helpers resolve names, colors, configuration and translations through the descriptor that the
 * constructor loads, so the constructor must run before any of them. Background work mostly runs
 * on new threads, and its results go to a DefaultObserver.
 */
package com.ixrito.pluginoob;

import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.alremex.bfi.wta.protocol.common.SdkTerminalInformation;
import com.ixrito.composer.coreapi.ActionIntent;
import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.GenericObserver;
import com.ixrito.composer.coreapi.PluginContext;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.event.Event;
import com.ixrito.composer.coreapi.event.EventType;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.models.MenuEntry;
import com.ixrito.composer.coreapi.navigation.NavigationRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.plugin.ConsumedCommandName;
import com.ixrito.composer.coreapi.plugin.ConsumedNavigationName;
import com.ixrito.composer.coreapi.plugin.ExposedCommandName;
import com.ixrito.composer.coreapi.plugin.ExposedNavigationName;
import com.ixrito.composer.coreapi.plugin.PluginDescriptionHelper;
import com.ixrito.pluginoob.command.OOBHomeCommand;
import com.ixrito.pluginoob.command.authentication.OOBAcceptCommand;
import com.ixrito.pluginoob.command.authentication.OOBGetContextCommand;
import com.ixrito.pluginoob.command.authentication.OOBRefuseCommand;
import com.ixrito.pluginoob.command.configuration.OOBCheckSdkCommand;
import com.ixrito.pluginoob.command.configuration.OOBDeactivateWithForceProfileCommand;
import com.ixrito.pluginoob.command.configuration.OOBGetProfilesCommand;
import com.ixrito.pluginoob.command.configuration.OOBGetTransactionsCommand;
import com.ixrito.pluginoob.command.configuration.OOBRetrieveIdSSECommand;
import com.ixrito.pluginoob.command.configuration.OOBRetrieveSSETerminalInformationCommand;
import com.ixrito.pluginoob.command.configuration.OOBUpdateSSEInfosCommand;
import com.ixrito.pluginoob.command.enrolment.OOBActivateCommand;
import com.ixrito.pluginoob.command.enrolment.OOBCancelActivationCommand;
import com.ixrito.pluginoob.command.enrolment.OOBDeactivateCommand;
import com.ixrito.pluginoob.command.enrolment.OOBFinalizeEnrolmentCommand;
import com.ixrito.pluginoob.command.enrolment.OOBGetStatusActivationCommand;
import com.ixrito.pluginoob.command.enrolment.OOBInitActivationCommand;
import com.ixrito.pluginoob.command.enrolment.OOBNotifyCommand;
import com.ixrito.pluginoob.command.enrolment.OOBPushActivationDatasCommand;
import com.ixrito.pluginoob.command.enrolment.OOBPushActivationDatasWithCodeCommand;
import com.ixrito.pluginoob.command.logs.OOBIsLogSasActiveCommand;
import com.ixrito.pluginoob.command.logs.OOBLogSasCommand;
import com.ixrito.pluginoob.command.sgproent.OOBCleanCancelActivationCommand;
import com.ixrito.pluginoob.command.sgproent.OOBCleanCommand;
import com.ixrito.pluginoob.command.sgproent.OOBCleanDeactivateCommand;
import com.ixrito.pluginoob.command.sgproent.OOBGetActivationTokenCommand;
import com.ixrito.pluginoob.command.sgproent.OOBGetIdSSECommand;
import com.ixrito.pluginoob.command.sgproent.OOBGetTerminalNameCommand;
import com.ixrito.pluginoob.command.sgproent.OOBInitEnrolmentCommand;
import com.ixrito.pluginoob.command.sgproent.OOBInterceptActionCommand;
import com.ixrito.pluginoob.command.sgproent.OOBIsEnroledCommand;
import com.ixrito.pluginoob.command.sgproent.OOBSetActivationCodeCommand;
import com.ixrito.pluginoob.command.sgproent.OOBSetActivationTokenCommand;
import com.ixrito.pluginoob.command.sgproent.OOBSetTerminalNameCommand;
import com.ixrito.pluginoob.helpers.OOBHelper;
import com.ixrito.pluginoob.helpers.OOBTransactionsHelper;
import com.ixrito.pluginoob.helpers.SdkHelper;
import com.ixrito.pluginoob.navigation.OOBTestController;
import com.ixrito.pluginoob.navigation.cdn.OOBDeenrolmentControllerCDN;
import com.ixrito.pluginoob.navigation.cdn.OOBMessageControllerCDN;
import com.ixrito.pluginoob.navigation.cdn.OOBTransactionDetailControllerCDN;
import com.ixrito.pluginoob.navigation.cdn.OOBTransactionsListControllerCDN;
import com.ixrito.pluginoob.navigation.sg.OOBDeenrolmentController;
import com.ixrito.pluginoob.navigation.sg.OOBTransactionDetailController;
import com.ixrito.pluginoob.navigation.sg.OOBTransactionsListController;

import app.sdk.SdkClient;
import app.sdk.model.ProfileField;
import oob.sdk.client.api.SdkInstance;
import result.WtaResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.functions.Action1;

public class OOBPlugin extends BasePlugin
{
    //================================================================================
    // Constants
    //================================================================================

    private static final String TAG = "OOBPlugin";

    /**
     * The id of the descriptor files of the plugin
     */
    private static final int DESCRIPTOR_FILE_RES_ID = R.raw.pao_descriptor;


    //================================================================================
    // Constructor
    //================================================================================

    public OOBPlugin(PluginContext pluginContext)
    {
        // The descriptor must be initialized here, before any lookup, because every static helper
        // below reads it through getPluginDescriptor with the same resource id; a lookup made
        // before construction would find no descriptor.
        super(pluginContext);

        // Initializes the PluginDescriptionHelper
        PluginDescriptionHelper.initInstance(sPluginContext, DESCRIPTOR_FILE_RES_ID);
    }


    //================================================================================
    // Methods
    //================================================================================

    //--------------------------------------------------------------------------------
    // Private Methods
    //--------------------------------------------------------------------------------

    private Observable<WtaResult> applyHeaders(final HashMap<String, String> header)
    {
        // The headers go to the SDK first, and the pending-transactions event is sent for each
        // result the SDK emits, so the check only runs once the headers are in place. An error
        // from configSetHeaders skips the event and passes on down the chain.
        return SdkInstance.getInstance().getClient().configSetHeaders(header).doOnNext
        (
            new Action1<WtaResult>()
            {
                @Override
                public void call(WtaResult wtaResult)
                {
                    // Runs as a side effect and does not change the WtaResult, which continues to
                    // the caller unchanged.
                    sendCheckForOOBPendingTransactions();
                }
            }
        );
    }

    private Observable<ActionResult> callNotityCommand(String token)
    {
        // The name is resolved through the descriptor's exposed commands, and the token goes under
        // the parameter key "token". The command is run through the plugin context, so the result
        // is whatever that command emits.
        CommandRequest commandRequest = new CommandRequest(getExposedCommand("OOBNotifyCommand"));
        commandRequest.getParameters().putString("token", token);
        return getPluginContext().runCommand(commandRequest);
    }

    /**
     * Fire-and-forget cleanup: fetch the profile list, then start one forced deactivation per
     * flagged profile. For example, with the entries {seaId A, ACTIVE}, {seaId B, REVOKED} and
     * {status ERROR, no seaId}, only B is deactivated, because an entry without a seaId is
     * skipped.
     */
    private void desactivateRevokeOrErrorProfil()
    {
        try
        {
            OOBHelper.logSas("info", "start_desactivateRevokeOrErrorProfil_method");
            final CommandRequest commandRequest = new CommandRequest(getConsumedCommand("OOBGetProfilesCommand"));
            getPluginContext().runCommand(commandRequest).flatMap(new Func1<ActionResult, Observable<ActionResult>>()
            {
                @Override
                public Observable<ActionResult> call(final ActionResult result)
                {
                    // A failed result or a result without data is passed through with no
                    // deactivation attempted.
                    if (result.getState().equals(ActionResult.ActionResultState.SUCCEED) && (result.getData() != null))
                    {
                        Object profileListObject = result.getData().get("profileList");
                        // Only an array of HashMap is accepted, so profile data held in any other
                        // shape is skipped silently and no deactivation happens.
                        if(profileListObject != null && profileListObject instanceof HashMap[])
                        {
                            for (HashMap<String, String> data : (HashMap<String, String>[]) result.getData().get("profileList"))
                            {
                                if (data != null && data.get("seaId") != null)
                                {
                                    final String seaId = data.get("seaId");

                                    // Only the exact strings REVOKED and ERROR trigger a
                                    // deactivation, and the status must be present. Any other
                                    // status, including one in lower case, leaves the profile
                                    // alone.
                                    if (data.get("status") != null && (data.get("status").equals("REVOKED") || data.get("status").equals("ERROR")))
                                    {
                                        CommandRequest c = new CommandRequest(getConsumedCommand("OOBDeactivateWithForceProfileCommand"));
                                        c.getParameters().putString("seaId", seaId);
                                        // Each deactivation is subscribed on its own, so the loop
                                        // does not wait for one to finish before starting the
                                        // next. Their outcomes are never fed back into this chain.
                                        getPluginContext().runCommand(c).subscribeOn(Schedulers.newThread()).
                                                observeOn(Schedulers.newThread()).
                                                subscribe(new DefaultObserver<ActionResult>());
                                    }
                                }
                            }
                        }
                    }
                    // The original profile result is always emitted, whether or not any
                    // deactivation was started.
                    return Observable.just(result);
                }
            }).subscribeOn(Schedulers.newThread())
             .observeOn(Schedulers.newThread())
             .subscribe(new DefaultObserver<ActionResult>());
        }
        catch (Exception e)
        {
        }
    }

    /**
     * These static lookups all resolve through the descriptor loaded in the constructor: color,
     * configuration and translation are keyed by the plugin's acronym, and command and navigation
     * names by the descriptor's entries.
     */
    public static String getColor(String name)
    {
        return BasePlugin.getColor(getPluginDescriptor().getAcronym(), name);
    }

    public static String getConfiguration(String name)
    {
        return BasePlugin.getConfiguration(getPluginDescriptor().getAcronym(), name);
    }

    public static ConsumedCommandName getConsumedCommand(String name)
    {
        return PluginDescriptionHelper.getConsumedCommand(getPluginDescriptor(), name);
    }

    public static ConsumedNavigationName getConsumedNavigation(String name)
    {
        return PluginDescriptionHelper.getConsumedNavigation(getPluginDescriptor(), name);
    }

    public static ExposedCommandName getExposedCommand(String name)
    {
        return PluginDescriptionHelper.getExposedCommand(getPluginDescriptor(), name);
    }

    public static ExposedNavigationName getExposedNavigation(String name)
    {
        return PluginDescriptionHelper.getExposedNavigation(getPluginDescriptor(), name);
    }

    /**
     * Gets the bank OOB headers, applies them to the SDK, and maps the SDK response to an
     * ActionResult. If the header command fails, or returns no "headers", an empty header map is
     * applied instead. A later failure, such as that of the terminal information, ends the chain
     * without a result, since its subscriber has no error handler.
     */
    private Observable<ActionResult> getOOBHeaders()
    {
        // The name is resolved through the descriptor's consumed commands, unlike the exposed
        // commands this plugin registers in getCommandIntents.
        final CommandRequest commandRequest = new CommandRequest(getConsumedCommand("BankContextGetOobHeadersCommand"));

        return getPluginContext().runCommand(commandRequest)
                .flatMap(new Func1<ActionResult, Observable<WtaResult>>()
                {
                    @Override
                    public Observable<WtaResult> call(final ActionResult headersResult)
                    {
                        HashMap<String, String> header = new HashMap<>();
                        // Example: if the state is FAILED, or "headers" is absent, header stays
                        // the new empty map, and applyHeaders({}) still runs and still sends the
                        // pending-transactions event.
                        if (headersResult.getState() == ActionResult.ActionResultState.SUCCEED)
                        {
                            Serializable dataHeader = headersResult.getData().getSerializable("headers");
                            if (dataHeader != null)
                            {
                                // noinspection unchecked
                                header = (HashMap<String, String>) dataHeader;
                            }
                        }

                        // Passing through applyHeaders rather than calling the SDK directly is
                        // what triggers the pending-transactions check after the headers are set.
                        return applyHeaders(header);
                    }
                }).flatMap(SdkHelper.wtaResponseToActionResult()).flatMap(SdkHelper.actionResultToGeneric(getTerminalInformations(false)))
                .onErrorResumeNext(Observable.<ActionResult>empty());
    }

    /**
     * Every call looks up the descriptor again by DESCRIPTOR_FILE_RES_ID; nothing is cached in
     * this class.
     */
    private static PluginDescriptionHelper.PluginDescriptor getPluginDescriptor()
    {
        return PluginDescriptionHelper.getDescriptor(DESCRIPTOR_FILE_RES_ID);
    }

    /**
     * The afterInitSdk flag splits two callers. The SDK start path passes true, which adds the
     * profile cleanup and the ON_START event. The header path passes false, which only logs. Any
     * value the SDK emits maps to SUCCEED, even a null response. doOnError only shows a dialog,
     * and the error still propagates to the subscriber.
     */
    private Observable<ActionResult> getTerminalInformations(final boolean afterInitSdk)
    {
        return SdkInstance.getInstance().getClient().configRetrieveSseInfo(ProfileField.SEA_TERMINAL_INFORMATION)
                .map
                (
                    new Func1<WtaResult, ActionResult>()
                    {
                        @Override
                        public ActionResult call(WtaResult response)
                        {
                            if (response != null)
                            {
                                // The terminal information is only logged here; its value does not
                                // affect the returned ActionResult.
                                SdkTerminalInformation trerminalInformation = response.getResponse().getSeaTerminalInformation();
                                if (trerminalInformation != null)
                                {
                                    CdnLog.d(TAG, "** getTrerminalInformations() - APPIDENT: " + trerminalInformation.getAppIdent());
                                }
                            }

                            if (afterInitSdk)
                            {
                                // The cleanup is started first but runs on its own threads, so
                                // ON_START is sent without waiting for any deactivation to finish.
                                desactivateRevokeOrErrorProfil();
                                getPluginContext().sendEvent(EventType.ON_START.getEvent());
                            }

                            // The SDK's response is not passed on; callers only learn that
                            // retrieval emitted a value.
                            return new ActionResult(ActionResult.ActionResultState.SUCCEED);
                        }
                    }
                )
                .doOnError
                (
                    new Action1<Throwable>()
                    {
                        @Override
                        public void call (Throwable e)
                        {
                            try
                            {
                                // The error dialog is shown on the template's activity. Any
                                // failure while building it is caught and only logged, so the
                                // error handler itself never throws.
                                AlertDialog.Builder builder = new AlertDialog.Builder(BasePlugin.sPluginContext.getBaseTemplate());
                                builder.setTitle("title");
                                // The message asks the user to uninstall and reinstall the app,
                                // and the single OK button just dismisses the dialog.
                                builder.setMessage("Veuillez d\u00e9sinstaller et re r\u00e9installer l'application");
                                builder.setCancelable(true);

                                builder.setNegativeButton
                                (
                                    "OK",
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            dialog.dismiss();
                                        }
                                    }
                                );

                                builder.show();
                            }
                            catch (Exception e2)
                            {
                                CdnLog.d(TAG, "** getTrerminalInformations() - Error load SDKTA");
                            }
                        }
                    }
                );
    }

    public static String getTranslation(String name)
    {
        return BasePlugin.getTranslation(getPluginDescriptor().getAcronym(), name);
    }

    /**
     * First attempt: on SUCCEED, enrolment is set to true and terminal information is read in
     * post-init mode. Any other state goes to one more attempt instead of failing.
     */
    private Observable<ActionResult> initializeSdk()
    {
        final CommandRequest commandRequest = new CommandRequest(getExposedCommand("OOBCheckSdkCommand"));

        return getPluginContext().runCommand(commandRequest).flatMap(new Func1<ActionResult, Observable<ActionResult>>()
        {
            @Override
            public Observable<ActionResult> call(final ActionResult active)
            {
                if (active.getState() == ActionResult.ActionResultState.SUCCEED)
                {
                    SdkClient.setEnrolled(Boolean.TRUE);
                    return getTerminalInformations(true);
                }

                // Second and last attempt
                return initializeSdklastTime();
            }
        });
    }

    /**
     * Second attempt: only FAILED sets enrolment to false, and any other state sets it to true.
     * Either way terminal information is read with afterInitSdk true, so the cleanup and ON_START
     * happen even when both checks fail. Example: FAILED then FAILED leads to setEnrolled(FALSE),
     * then getTerminalInformations(true).
     */
    private Observable<ActionResult> initializeSdklastTime()
    {
        final CommandRequest commandRequest = new CommandRequest(getExposedCommand("OOBCheckSdkCommand"));

        return getPluginContext().runCommand(commandRequest).flatMap(new Func1<ActionResult, Observable<ActionResult>>()
        {
            @Override
            public Observable<ActionResult> call(ActionResult active)
            {
                if (active.getState() == ActionResult.ActionResultState.FAILED)
                {
                    SdkClient.setEnrolled(Boolean.FALSE);
                }
                else
                {
                    SdkClient.setEnrolled(Boolean.TRUE);
                }

                return getTerminalInformations(true);
            }
        });
    }

    private void sendCheckForOOBPendingTransactions()
    {
        Event event = EventType.ON_CHECK_PENDING_TRANSACTIONS.getEvent();
        // Clears any info carried by the event object, so receivers of the check get no leftover
        // data.
        event.clearInfo();
        getPluginContext().sendEvent(event);

        CdnLog.d("DashboardCDN", "** sendCheckForOOBPendingTransactions() - sent.");
    }

    /**
     * Both failure cases come back as Observable errors rather than thrown exceptions. An empty or
     * null token fails at once without running a command. A profile that is not enrolled fails
     * after the enrolment check.
     */
    private Observable<ActionResult> updateAtosNotificationToken(final String token)
    {
        if (TextUtils.isEmpty(token))
        {
            return Observable.error(new IllegalArgumentException("** Can't send Notification Token to ATOS because no token available."));
        }

        CdnLog.d(TAG, "start updateAtosNotificationToken");
        final CommandRequest commandRequest = new CommandRequest(getExposedCommand("OOBIsEnroledCommand"));
        return getPluginContext().runCommand(commandRequest).flatMap
        (
            new Func1<ActionResult, Observable<ActionResult>>()
            {
                @Override
                public Observable<ActionResult> call(ActionResult active)
                {
                    // If the "isEnroled" key is missing it reads as false, so the token is not
                    // sent.
                    boolean isEnroled = active.getData().getBoolean("isEnroled", false);
                    if (isEnroled)
                    {
                        CdnLog.d(TAG, "is enroled updateAtosNotificationToken");
                        return callNotityCommand(token);
                    }

                    return Observable.error(new IllegalArgumentException("** Can't send Notification Token to ATOS because current profile is not enroled."));
                }
            }
        );

    }

    /**
     * Fire-and-forget: the SSE info update runs on a new thread, and its result goes only to a
     * DefaultObserver.
     */
    private void updateCurrentOOBProfile()
    {
        OOBTransactionsHelper.updateSSEInfosOnCurrentProfile().subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.newThread())
                .subscribe(new DefaultObserver<ActionResult>());
    }


    //--------------------------------------------------------------------------------
    // Overridden Methods
    //--------------------------------------------------------------------------------

    @Override
    public List<ActionIntent> getCommandIntents()
    {
        // Each handler class is paired with the exposed name resolved from the descriptor, so
        // every name used here must exist in the descriptor file for the lookup to resolve.
        final List<ActionIntent> actions = new ArrayList<>();

        actions.add(new ActionIntent(getExposedCommand("OOBActivateCommand"),                    OOBActivateCommand.class));
        actions.add(new ActionIntent(getExposedCommand("OOBCancelActivationCommand"),            OOBCancelActivationCommand.class));
        actions.add(new ActionIntent(getExposedCommand("OOBDeactivateCommand"),                  OOBDeactivateCommand.class));
        actions.add(new ActionIntent(getExposedCommand("OOBGetStatusActivationCommand"),         OOBGetStatusActivationCommand.class));
        actions.add(new ActionIntent(getExposedCommand("OOBInitActivationCommand"),              OOBInitActivationCommand.class));
        actions.add(new ActionIntent(getExposedCommand("OOBPushActivationDatasCommand"),         OOBPushActivationDatasCommand.class));
        actions.add(new ActionIntent(getExposedCommand("OOBCheckSdkCommand"),                    OOBCheckSdkCommand.class));
        actions.add(new ActionIntent(getExposedCommand("OOBHomeCommand"),                        OOBHomeCommand.class));
        actions.add(new ActionIntent(getExposedCommand("OOBNotifyCommand"),                      OOBNotifyCommand.class));
        actions.add(new ActionIntent(getExposedCommand("OOBDeactivateWithForceProfileCommand"),  OOBDeactivateWithForceProfileCommand.class));
        actions.add(new ActionIntent(getExposedCommand("OOBGetProfilesCommand"),                 OOBGetProfilesCommand.class));
        actions.add(new ActionIntent(getExposedCommand("OOBRetrieveIdSSECommand"),               OOBRetrieveIdSSECommand.class));
        actions.add(new ActionIntent(getExposedCommand("OOBUpdateSSEInfosCommand"),              OOBUpdateSSEInfosCommand.class));
        actions.add(new ActionIntent(getExposedCommand("OOBRetrieveSSETerminalInformationCommand"),  OOBRetrieveSSETerminalInformationCommand.class));
        actions.add(new ActionIntent(getExposedCommand("OOBAcceptCommand"),                      OOBAcceptCommand.class));
        actions.add(new ActionIntent(getExposedCommand("OOBRefuseCommand"),                      OOBRefuseCommand.class));
        actions.add(new ActionIntent(getExposedCommand("OOBGetContextCommand"),                  OOBGetContextCommand.class));
        actions.add(new ActionIntent(getExposedCommand("OOBGetTransactionsCommand"),             OOBGetTransactionsCommand.class));
        actions.add(new ActionIntent(getExposedCommand("OOBCleanCancelActivationCommand"),       OOBCleanCancelActivationCommand.class));

        actions.add(new ActionIntent(getExposedCommand("OOBIsEnroledCommand"),                   OOBIsEnroledCommand.class));
        actions.add(new ActionIntent(getExposedCommand("OOBInitEnrolmentCommand"),               OOBInitEnrolmentCommand.class));
        actions.add(new ActionIntent(getExposedCommand("OOBSetTerminalNameCommand"),             OOBSetTerminalNameCommand.class));
        actions.add(new ActionIntent(getExposedCommand("OOBGetTerminalNameCommand"),             OOBGetTerminalNameCommand.class));
        actions.add(new ActionIntent(getExposedCommand("OOBSetActivationTokenCommand"),          OOBSetActivationTokenCommand.class));
        actions.add(new ActionIntent(getExposedCommand("OOBGetActivationTokenCommand"),          OOBGetActivationTokenCommand.class));
        actions.add(new ActionIntent(getExposedCommand("OOBSetActivationCodeCommand"),           OOBSetActivationCodeCommand.class));
        actions.add(new ActionIntent(getExposedCommand("OOBPushActivationDatasWithCodeCommand"), OOBPushActivationDatasWithCodeCommand.class));
        actions.add(new ActionIntent(getExposedCommand("OOBFinalizeEnrolmentCommand"),           OOBFinalizeEnrolmentCommand.class));
        actions.add(new ActionIntent(getExposedCommand("OOBInterceptActionCommand"),             OOBInterceptActionCommand.class));
        actions.add(new ActionIntent(getExposedCommand("OOBGetIdSSECommand"),                    OOBGetIdSSECommand.class));

        actions.add(new ActionIntent(getExposedCommand("OOBCleanCommand"),                       OOBCleanCommand.class));
        actions.add(new ActionIntent(getExposedCommand("OOBCleanDeactivateCommand"),             OOBCleanDeactivateCommand.class));

        actions.add(new ActionIntent(getExposedCommand("OOBLogSasCommand"),                      OOBLogSasCommand.class));
        actions.add(new ActionIntent(getExposedCommand("OOBIsLogSasActiveCommand"),              OOBIsLogSasActiveCommand.class));

        return actions;
    }

    @Override
    public List<MenuEntry> getMainMenuEntries()
    {
        // The menu's only entry points to the debug test screen, whose navigation name is built
        // directly rather than looked up in the descriptor. It must match the name that
        // getNavigationIntents registers.
        final List<MenuEntry> entries = new ArrayList<>();
        entries.add(
            new MenuEntry
            (
                    "pluginoob",
                    BasePlugin.sPluginContext.getApplication().getString(R.string.pluginoob_menu_entry_label),
                    new NavigationRequest(ExposedNavigationName.getUnsafeExposedNavigationName("debug/oob/testScreen"))
            )
        );

        return entries;
    }

    @Override
    public List<ActionIntent> getNavigationIntents()
    {
        // The test screen is always registered. With bankType "CDN", the CDN list, detail, disable
        // and message controllers are added, for five intents. Any other value adds the other
        // list, detail and disable controllers and no message controller, for four intents.
        final List<ActionIntent> actions = new ArrayList<>();
        // Controller for test screen
        actions.add
        (
            new ActionIntent
            (

                ExposedNavigationName.getUnsafeExposedNavigationName("debug/oob/testScreen"),
                OOBTestController.class
            )
        );

        if (this.getConfiguration("bankType").equals("CDN"))
        {
            actions.add(new ActionIntent(getExposedNavigation("OOBTransactionsListController"), OOBTransactionsListControllerCDN.class));
            actions.add(new ActionIntent(getExposedNavigation("OOBTransactionDetailController"), OOBTransactionDetailControllerCDN.class));

            actions.add(new ActionIntent(getExposedNavigation("OOBDisableController"), OOBDeenrolmentControllerCDN.class));

            actions.add(new ActionIntent(getExposedNavigation("OOBMessageController"), OOBMessageControllerCDN.class));
        }
        else
        {
            actions.add(new ActionIntent(getExposedNavigation("OOBTransactionsListController"), OOBTransactionsListController.class));
            actions.add(new ActionIntent(getExposedNavigation("OOBTransactionDetailController"), OOBTransactionDetailController.class));

            actions.add(new ActionIntent(getExposedNavigation("OOBDisableController"), OOBDeenrolmentController.class));
        }

        return actions;
    }

    @Override
    public void onEvent(final Event event)
    {
        // Types other than the three handled here are ignored.
        switch (event.getType())
        {
            case ON_START_CHECK_SDK:
                CdnLog.i(TAG, "OOBPlugin started");

                // Must come before the next line, because building each getOOBHeaders() argument
                // already calls getClient().configRetrieveSseInfo through
                // getTerminalInformations(false).
                SdkInstance.getInstance().init(BasePlugin.sPluginContext.getApplication());

                // The start chain is subscribed here. Two separate header chains are built and
                // handed to GenericObserver; each was assembled in full before subscribe is
                // called.
                initializeSdk().subscribe(new GenericObserver<>(getOOBHeaders(), getOOBHeaders()));
                break;
            case ON_PROFILE_CHANGED:
                // Refreshes the SSE info of the newly current profile in the background.
                updateCurrentOOBProfile();
                break;
            case ON_PUSH_TOKEN_RECEIVED:
                // Errors for an empty token or a profile that is not enrolled end in the
                // DefaultObserver, so the token is simply not sent.
                updateAtosNotificationToken(event.getInfo("token")).subscribe(new DefaultObserver<ActionResult>());
                break;
            default:
                break;
        }
    }

}
