/*
 * Turns each SDK call into one synchronous request to the token server and folds the result into
 * an SdkCommonResponse. checkSDK must succeed first: it loads the configuration, builds the
 * network client and stores it in client, and every server-bound operation answers RC_83 while
 * client is null. Each operation fills a request object with the current SEA id from SeaContext
 * and the terminal information, then runs it through execute, which records transport failures,
 * and accepted, which records the server's code. Results are copied into SDK types only on
 * success. Enrolment runs initActivation, pushActivationData, then activate, with progress kept as
 * a persisted step; cancelActivation and deactivate undo it.
 */
package com.alremex.bfi.wta.high;

import android.content.Context;
import android.text.TextUtils;

import com.alremex.bfi.sea.core.context.SeaContext;
import com.alremex.bfi.sea.protocol.common.SEAContext;
import com.alremex.bfi.sea.protocol.common.SEAMetaContext;
import com.alremex.bfi.sea.protocol.common.SEAProfil;
import com.alremex.bfi.sea.protocol.common.SEATransaction;
import com.alremex.bfi.wta.high.client.WtaClient;
import com.alremex.bfi.wta.protocol.codeError.CodeErrorGetter;
import com.alremex.bfi.wta.protocol.common.ConfigurationData;
import com.alremex.bfi.wta.protocol.common.SdkCommonResponse;
import com.alremex.bfi.wta.protocol.common.SdkContext;
import com.alremex.bfi.wta.protocol.common.SdkDataRequest;
import com.alremex.bfi.wta.protocol.common.SdkDataResponse;
import com.alremex.bfi.wta.protocol.common.SdkMetaContext;
import com.alremex.bfi.wta.protocol.common.SdkProfile;
import com.alremex.bfi.wta.protocol.common.SdkTransaction;
import com.alremex.bfi.wta.protocol.common.TermInfosWrapper;
import com.alremex.bfi.wta.protocol.exception.HighLevelCodeException;
import com.alremex.bfi.wta.protocol.network.TaApi;
import com.alremex.bfi.wta.protocol.network.TaNetworkClient;
import com.alremex.bfi.wta.protocol.request.OOB.Objects.AuthenticationActionRequestObject;
import com.alremex.bfi.wta.protocol.request.OOB.Objects.CheckVersionRequestObject;
import com.alremex.bfi.wta.protocol.request.OOB.Objects.GetContextListActionRequestObject;
import com.alremex.bfi.wta.protocol.request.OOB.Objects.GetProfilListRequestObject;
import com.alremex.bfi.wta.protocol.request.OOB.Objects.GetProfileNameActionRequestObject;
import com.alremex.bfi.wta.protocol.request.OOB.Objects.GetTerminalNameActionRequestObject;
import com.alremex.bfi.wta.protocol.request.OOB.Objects.GetTransactionListActionRequestObject;
import com.alremex.bfi.wta.protocol.request.OOB.Objects.InitEnrollmentActionRequestObject;
import com.alremex.bfi.wta.protocol.request.OOB.Objects.NotifyActionRequestObject;
import com.alremex.bfi.wta.protocol.request.OOB.Objects.RefusalActionRequestObject;
import com.alremex.bfi.wta.protocol.request.OOB.Objects.RegisterPinActionRequestObject;
import com.alremex.bfi.wta.protocol.request.OOB.Objects.SendDataActionRequestObject;
import com.alremex.bfi.wta.protocol.request.OOB.Objects.SetTerminalNameActionRequestObject;
import com.alremex.bfi.wta.protocol.request.OOB.Objects.UninstallSecretsActionRequestObject;
import com.alremex.bfi.wta.protocol.request.OOB.containers.AuthenticationActionRequest;
import com.alremex.bfi.wta.protocol.request.OOB.containers.CheckVersionAction;
import com.alremex.bfi.wta.protocol.request.OOB.containers.GetContextListActionRequest;
import com.alremex.bfi.wta.protocol.request.OOB.containers.GetProfilListAction;
import com.alremex.bfi.wta.protocol.request.OOB.containers.GetProfileNameActionRequest;
import com.alremex.bfi.wta.protocol.request.OOB.containers.GetTerminalNameActionRequest;
import com.alremex.bfi.wta.protocol.request.OOB.containers.GetTransactionListActionRequest;
import com.alremex.bfi.wta.protocol.request.OOB.containers.InitEnrollementActionRequest;
import com.alremex.bfi.wta.protocol.request.OOB.containers.NotifyActionRequest;
import com.alremex.bfi.wta.protocol.request.OOB.containers.RefusalActionRequest;
import com.alremex.bfi.wta.protocol.request.OOB.containers.RegisterPinActionRequest;
import com.alremex.bfi.wta.protocol.request.OOB.containers.SendDataActionRequest;
import com.alremex.bfi.wta.protocol.request.OOB.containers.SetTerminalNameActionRequest;
import com.alremex.bfi.wta.protocol.request.OOB.containers.UninstallSecretsActionRequest;
import com.alremex.bfi.wta.protocol.response.CommonServerResponse;
import com.alremex.bfi.wta.protocol.response.OOB.Objects.GetContextListActionResponseObject;
import com.alremex.bfi.wta.protocol.response.OOB.Objects.GetProfilListResponseObject;
import com.alremex.bfi.wta.protocol.response.OOB.Objects.GetProfileNameActionResponseObject;
import com.alremex.bfi.wta.protocol.response.OOB.Objects.GetTerminalNameActionResponseObject;
import com.alremex.bfi.wta.protocol.response.OOB.Objects.GetTransactionListActionResponseObject;
import com.alremex.bfi.wta.protocol.response.OOB.Objects.InitEnrollmentActionResponseObject;
import com.alremex.bfi.wta.protocol.response.OOB.Objects.SendDataActionResponseObject;
import com.alremex.bfi.wta.protocol.response.OOB.Objects.VerifyMultiProfilesSendDataResponseObject;
import com.alremex.bfi.wta.protocol.response.OOB.containers.AuthenticationActionResponse;
import com.alremex.bfi.wta.protocol.response.OOB.containers.CheckVersionResponse;
import com.alremex.bfi.wta.protocol.response.OOB.containers.GetContextListActionResponse;
import com.alremex.bfi.wta.protocol.response.OOB.containers.GetProfilListResponse;
import com.alremex.bfi.wta.protocol.response.OOB.containers.GetProfileNameActionResponse;
import com.alremex.bfi.wta.protocol.response.OOB.containers.GetTerminalNameActionResponse;
import com.alremex.bfi.wta.protocol.response.OOB.containers.GetTransactionListActionResponse;
import com.alremex.bfi.wta.protocol.response.OOB.containers.InitEnrollmentActionResponse;
import com.alremex.bfi.wta.protocol.response.OOB.containers.NotifyActionResponse;
import com.alremex.bfi.wta.protocol.response.OOB.containers.RefusalActionResponse;
import com.alremex.bfi.wta.protocol.response.OOB.containers.RegisterPinActionResponse;
import com.alremex.bfi.wta.protocol.response.OOB.containers.SendDataActionResponse;
import com.alremex.bfi.wta.protocol.response.OOB.containers.SetTerminalNameActionResponse;
import com.alremex.bfi.wta.protocol.response.OOB.containers.UninstallSecretsActionResponse;
import com.ta.android.business.BusinessHandler;
import com.ta.android.code.ReturnCode;
import com.ta.android.network.NetworkError;
import com.ta.android.network.NetworkStatus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The SDK's core: each operation of the SDK client, run against the token server through the WTA
 * client built by checkSDK. Every operation answers an SdkCommonResponse carrying the server's
 * return code, or the SDK's own when the server could not be asked.
 */
public class Wrapper implements BusinessHandler {

    /**
     * Keys of the SdkDataRequest and SdkDataResponse entries exchanged with callers; incoming
     * entries are first turned into a key-to-value map by toMap.
     */
    private static final String KEY_SEA_ID = "seaId";
    private static final String KEY_TERMINAL_NAME = "terminalName";
    private static final String KEY_PROFILE_NAME = "profileName";
    private static final String KEY_SEA_TERMINAL_INFORMATION = "seaTerminalInformation";
    private static final String KEY_TYPE = "type";
    private static final String KEY_DETAIL = "detail";
    private static final String KEY_TRANSACTION_ID = "transactionId";
    private static final String KEY_CONTEXT_ID = "contextId";
    private static final String KEY_STATE = "state";

    /** Activation steps: initialised, data pushed, activated. */
    private static final int STEP_INITIALISED = 1;
    private static final int STEP_DATA_PUSHED = 2;
    /**
     * The last step, and also the divisor getStatusActivation uses to turn the step into a
     * percentage.
     */
    private static final int STEP_ACTIVATED = 3;

    private final Context context;
    private final SeaContext seaContext;
    private final TermInfosWrapper termInfos;
    /**
     * Normalises the server's return codes before accepted sets them on a response.
     */
    private final CodeErrorGetter codeErrorGetter = new CodeErrorGetter();
    /**
     * Starts empty and is replaced as a whole by setHeaders, never merged. It is kept here so that
     * a network client built later by checkSDK still receives headers set before it existed.
     */
    private Map<String, String> headers = new HashMap<>();
    /**
     * Null until checkSDK has fully configured a client. Each server-bound method checks it before
     * calling api(), which would otherwise fail on null.
     */
    private WtaClient client;

    public Wrapper(Context context) {
        // No network work happens here, only the SEA state is opened; the server cannot be reached
        // until checkSDK runs.
        this.context = context;
        this.seaContext = new SeaContext(context);
        this.termInfos = new TermInfosWrapper(seaContext);
    }

    /**
     * Reads the SDK's properties file, builds the network client it names and checks this version
     * of the application with the server.
     */
    public SdkCommonResponse checkSDK(String propertiesFileName) {
        seaContext.setPropertiesFileName(propertiesFileName);
        // The configuration is read from seaContext only after the WtaClient has been constructed
        // with it. If it is still null, init fails with RC_83 and any earlier client stays in
        // place.
        WtaClient wtaClient = new WtaClient(seaContext, context, this);
        ConfigurationData configuration = seaContext.getConfiguration();
        if (configuration == null) {
            return new SdkCommonResponse(ReturnCode.RC_83_SDK_INIT_FAILED);
        }
        try {
            TaNetworkClient networkClient = new TaNetworkClient(configuration.getServerUrl(),
                    configuration.getAppId(), configuration.getNetworkConfig());
            // Applies headers stored by an earlier setHeaders call to the new network client.
            networkClient.setHeaders(headers);
            wtaClient.setConfiguration(configuration);
            wtaClient.setNetworkClient(networkClient);
        } catch (HighLevelCodeException e) {
            // A failure while setting up the network client reports the exception level's value
            // and tag as code and label, again leaving client unchanged.
            return new SdkCommonResponse(e.getLevel().getValue(), e.getLevel().getTag());
        }
        // Published only after its configuration and network client are set, so other methods see
        // either no client or a complete one.
        client = wtaClient;

        CheckVersionRequestObject request = new CheckVersionRequestObject();
        // The current SEA id may be null on a device with no enrolment; it is sent as it is.
        request.setSeaId(seaContext.getSeaId());
        request.setSeaTerminalInformation(termInfos.getSeaTerminalInformation());
        CheckVersionAction body = new CheckVersionAction();
        body.setCheckVersionAction(request);
        SdkCommonResponse response = new SdkCommonResponse();
        // When execute gets no body, its network error stays on response; otherwise accepted
        // overwrites it with the server's code.
        CheckVersionResponse answer = execute(api().checkVersionAction(body), response);
        if (answer != null) {
            // The version check answers only its return code, with no data.
            accepted(answer.getResponse(), response);
        }
        return response;
    }

    /**
     * Keeps the headers sent with every later call to the server.
     */
    public SdkCommonResponse setHeaders(ArrayList<SdkDataRequest> requests) {
        // On duplicate keys the last entry wins. The call always answers RC_00, with or without a
        // client.
        headers = toMap(requests);
        if (client != null) {
            // An existing network client switches to the new map at once.
            client.getNetworkClient().setHeaders(headers);
        }
        return new SdkCommonResponse(ReturnCode.RC_00_OK);
    }

    public SdkCommonResponse getProfiles() {
        if (client == null) {
            return new SdkCommonResponse(ReturnCode.RC_83_SDK_INIT_FAILED);
        }
        GetProfilListRequestObject request = new GetProfilListRequestObject();
        request.setSeaId(seaContext.getSeaId());
        // Sends the current id together with every enrolled id; the list is a copy of the stored
        // set, in HashSet order.
        request.setSeaIdList(new ArrayList<>(seaContext.getSeaIds()));
        request.setSeaTerminalInformation(termInfos.getSeaTerminalInformation());
        GetProfilListAction body = new GetProfilListAction();
        body.setGetProfilListAction(request);
        SdkCommonResponse response = new SdkCommonResponse();
        GetProfilListResponse answer = execute(api().getProfileListAction(body), response);
        // The profile list is set only when the server accepted. On failure, the response carries
        // just the error code and no list.
        if (answer != null && accepted(answer.getResponse(), response)) {
            GetProfilListResponseObject server = answer.getResponse();
            ArrayList<SdkProfile> profiles = new ArrayList<>();
            // A missing list from the server yields an empty profile list, not null.
            if (server.getSeaProfilList() != null) {
                for (SEAProfil seaProfil : server.getSeaProfilList()) {
                    SdkProfile profile = new SdkProfile();
                    profile.setSeaId(seaProfil.getSeaId());
                    profile.setProfileName(seaProfil.getProfilName());
                    profile.setAlias(seaProfil.getAlias());
                    profile.setDeviceName(seaProfil.getDeviceName());
                    profile.setNbPendingTrs(seaProfil.getNbPendingTrs());
                    profile.setStatus(seaProfil.getStatus());
                    profile.setSdkMetaContextList(toSdkMetas(seaProfil.getSeaMetaContextList()));
                    profiles.add(profile);
                }
            }
            response.setSdkProfileList(profiles);
        }
        return response;
    }

    /**
     * Transactions of the current SEA id, of the type given under "type" (PENDING).
     */
    public SdkCommonResponse getTransactions(ArrayList<SdkDataRequest> requests) {
        if (client == null) {
            return new SdkCommonResponse(ReturnCode.RC_83_SDK_INIT_FAILED);
        }
        GetTransactionListActionRequestObject request = new GetTransactionListActionRequestObject();
        request.setSeaId(seaContext.getSeaId());
        // An absent "type" entry sends a null type.
        request.setType(toMap(requests).get(KEY_TYPE));
        request.setSeaTerminalInformation(termInfos.getSeaTerminalInformation());
        GetTransactionListActionRequest body = new GetTransactionListActionRequest();
        body.setGetTransactionListAction(request);
        SdkCommonResponse response = new SdkCommonResponse();
        GetTransactionListActionResponse answer = execute(api().getTransactionListAction(body), response);
        if (answer != null && accepted(answer.getResponse(), response)) {
            GetTransactionListActionResponseObject server = answer.getResponse();
            ArrayList<SdkTransaction> transactions = new ArrayList<>();
            // Same shape as getProfiles: the list is copied only on an accepted answer, and a null
            // server list gives an empty one.
            if (server.getSeaTransactionList() != null) {
                for (SEATransaction seaTransaction : server.getSeaTransactionList()) {
                    SdkTransaction transaction = new SdkTransaction();
                    transaction.setTransactionId(seaTransaction.getTransactionId());
                    transaction.setTransactionDate(seaTransaction.getTransactionDate());
                    transaction.setTransactionType(seaTransaction.getTransactionType());
                    transaction.setTransactionStatus(seaTransaction.getTransactionStatus());
                    transaction.setTransactionTitle(seaTransaction.getTransactionTitle());
                    transaction.setLogo(seaTransaction.getLogo());
                    transaction.setSdkMetaContextList(toSdkMetas(seaTransaction.getSeaMetaContextList()));
                    transactions.add(transaction);
                }
            }
            response.setSdkTransactionInfosList(transactions);
        }
        return response;
    }

    /**
     * Authentication contexts of the transaction given under "transactionId".
     */
    public SdkCommonResponse getContexts(ArrayList<SdkDataRequest> requests) {
        if (client == null) {
            return new SdkCommonResponse(ReturnCode.RC_83_SDK_INIT_FAILED);
        }
        // Read once because it is both sent and copied into each returned context.
        String transactionId = toMap(requests).get(KEY_TRANSACTION_ID);
        GetContextListActionRequestObject request = new GetContextListActionRequestObject();
        request.setSeaId(seaContext.getSeaId());
        request.setTransactionId(transactionId);
        request.setSeaTerminalInformation(termInfos.getSeaTerminalInformation());
        GetContextListActionRequest body = new GetContextListActionRequest();
        body.setGetContextListAction(request);
        SdkCommonResponse response = new SdkCommonResponse();
        GetContextListActionResponse answer = execute(api().getContextListAction(body), response);
        if (answer != null && accepted(answer.getResponse(), response)) {
            GetContextListActionResponseObject server = answer.getResponse();
            ArrayList<SdkContext> contexts = new ArrayList<>();
            if (server.getSeaContextList() != null) {
                for (SEAContext seaAuthentication : server.getSeaContextList()) {
                    SdkContext sdkContext = new SdkContext();
                    sdkContext.setContextId(seaAuthentication.getContextId());
                    // A context without an auth context gets null text instead of failing.
                    sdkContext.setContext(seaAuthentication.getSeaAuthContext() != null ? seaAuthentication.getSeaAuthContext().getContext() : null);
                    // Filled from the request, not from the server entry.
                    sdkContext.setTransactionId(transactionId);
                    sdkContext.setTransactionType(seaAuthentication.getTransactionType());
                    sdkContext.setTransactionDate(seaAuthentication.getTransactionDate());
                    sdkContext.setSdkMetaContextList(toSdkMetas(seaAuthentication.getSeaMetaContextList()));
                    contexts.add(sdkContext);
                }
            }
            response.setSdkContextList(contexts);
        }
        return response;
    }

    /**
     * Accepts the transaction of the context given under "contextId".
     */
    public SdkCommonResponse accept(ArrayList<SdkDataRequest> requests) {
        if (client == null) {
            return new SdkCommonResponse(ReturnCode.RC_83_SDK_INIT_FAILED);
        }
        AuthenticationActionRequestObject request = new AuthenticationActionRequestObject();
        request.setSeaId(seaContext.getSeaId());
        // A missing "contextId" sends null.
        request.setContextId(toMap(requests).get(KEY_CONTEXT_ID));
        request.setSeaTerminalInformation(termInfos.getSeaTerminalInformation());
        AuthenticationActionRequest body = new AuthenticationActionRequest();
        body.setAuthenticationAction(request);
        SdkCommonResponse response = new SdkCommonResponse();
        // For an accept, a refusal or a notification, nothing but the server's return code reaches
        // the caller.
        AuthenticationActionResponse answer = execute(api().authenticationAction(body), response);
        if (answer != null) {
            accepted(answer.getResponse(), response);
        }
        return response;
    }

    /**
     * Refuses the transaction of the context given under "contextId".
     */
    public SdkCommonResponse refuse(ArrayList<SdkDataRequest> requests) {
        if (client == null) {
            return new SdkCommonResponse(ReturnCode.RC_83_SDK_INIT_FAILED);
        }
        RefusalActionRequestObject request = new RefusalActionRequestObject();
        request.setSeaId(seaContext.getSeaId());
        request.setContextId(toMap(requests).get(KEY_CONTEXT_ID));
        request.setSeaTerminalInformation(termInfos.getSeaTerminalInformation());
        RefusalActionRequest body = new RefusalActionRequest();
        body.setRefusalAction(request);
        SdkCommonResponse response = new SdkCommonResponse();
        RefusalActionResponse answer = execute(api().refusalAction(body), response);
        if (answer != null) {
            accepted(answer.getResponse(), response);
        }
        return response;
    }

    /**
     * Sends the event given under "type" with its "detail" (a push id, for UPDATE_PUSH_ID).
     */
    public SdkCommonResponse notify(ArrayList<SdkDataRequest> requests) {
        if (client == null) {
            return new SdkCommonResponse(ReturnCode.RC_83_SDK_INIT_FAILED);
        }
        // "type" and "detail" both come from the same map, and either may be null when absent.
        Map<String, String> values = toMap(requests);
        NotifyActionRequestObject request = new NotifyActionRequestObject();
        request.setSeaId(seaContext.getSeaId());
        request.setType(values.get(KEY_TYPE));
        request.setDetail(values.get(KEY_DETAIL));
        request.setSeaTerminalInformation(termInfos.getSeaTerminalInformation());
        NotifyActionRequest body = new NotifyActionRequest();
        body.setNotifyAction(request);
        SdkCommonResponse response = new SdkCommonResponse();
        NotifyActionResponse answer = execute(api().notifyAction(body), response);
        if (answer != null) {
            accepted(answer.getResponse(), response);
        }
        return response;
    }

    /**
     * Answers the fields asked for by their keys: the current SEA id, its terminal and profile names
     * (from the server) and this terminal's information.
     */
    public SdkCommonResponse retrieveSSEInfo(ArrayList<SdkDataRequest> requests) {
        // Starts as OK, so a request with only local keys, or no keys at all, answers RC_00.
        // Unknown keys are skipped.
        SdkCommonResponse response = new SdkCommonResponse(ReturnCode.RC_00_OK);
        ArrayList<SdkDataResponse> data = new ArrayList<>();
        for (SdkDataRequest request : requests) {
            String key = request.getKey();
            // Answered from local storage without the server; the value may be null.
            if (KEY_SEA_ID.equals(key)) {
                data.add(new SdkDataResponse(key, seaContext.getSeaId()));
            } else if (KEY_SEA_TERMINAL_INFORMATION.equals(key)) {
                // Terminal information goes on the response's own field, not into the data list.
                response.setSeaTerminalInformation(termInfos.getSdkTerminalInformation());
            } else if (KEY_TERMINAL_NAME.equals(key) || KEY_PROFILE_NAME.equals(key)) {
                // Without a client, the whole call answers a fresh RC_83 and drops any entries
                // already collected.
                if (client == null) {
                    return new SdkCommonResponse(ReturnCode.RC_83_SDK_INIT_FAILED);
                }
                // The name helpers write the server's outcome into this same response, so its code
                // is checked right after. On failure the method returns at once without the data
                // list. For example, [seaId, profileName] with the profile name refused answers
                // the server's code and no seaId entry.
                String name = KEY_TERMINAL_NAME.equals(key) ? getTerminalName(response) : getProfileName(response);
                if (!ReturnCode.RC_00_OK.getCode().equals(response.getSdkReturnCode())) {
                    return response;
                }
                // Reached only when the name call succeeded; the name itself may still be null if
                // the server sent none.
                data.add(new SdkDataResponse(key, name));
            }
        }
        response.setSdkDataResponseList(data);
        return response;
    }

    /**
     * Makes the SEA id given under "seaId" the current one, and gives it the terminal name given
     * under "terminalName" on the server.
     */
    public SdkCommonResponse updateSSEInfo(ArrayList<SdkDataRequest> requests) {
        Map<String, String> values = toMap(requests);
        // The local current id changes first and stays changed even when the server call below
        // fails or there is no client.
        if (!TextUtils.isEmpty(values.get(KEY_SEA_ID))) {
            seaContext.setSeaId(values.get(KEY_SEA_ID));
        }
        String terminalName = values.get(KEY_TERMINAL_NAME);
        // Without a terminal name there is nothing to send, so no client is needed.
        if (TextUtils.isEmpty(terminalName)) {
            return new SdkCommonResponse(ReturnCode.RC_00_OK);
        }
        if (client == null) {
            return new SdkCommonResponse(ReturnCode.RC_83_SDK_INIT_FAILED);
        }
        SetTerminalNameActionRequestObject request = new SetTerminalNameActionRequestObject();
        // Reads back the id just stored, so the name is sent for the new current id.
        request.setSeaId(seaContext.getSeaId());
        request.setTerminalName(terminalName);
        request.setSeaTerminalInformation(termInfos.getSeaTerminalInformation());
        SetTerminalNameActionRequest body = new SetTerminalNameActionRequest();
        body.setSetTerminalNameAction(request);
        SdkCommonResponse response = new SdkCommonResponse();
        SetTerminalNameActionResponse answer = execute(api().setTerminalNameAction(body), response);
        if (answer != null) {
            accepted(answer.getResponse(), response);
        }
        return response;
    }

    /**
     * Opens an enrolment on the server: the new SEA id is kept on this device (its profile is listed,
     * not activated) and becomes the pending and the current one; it is answered under "seaId".
     */
    public SdkCommonResponse initActivation(ArrayList<SdkDataRequest> requests) {
        if (client == null) {
            return new SdkCommonResponse(ReturnCode.RC_83_SDK_INIT_FAILED);
        }
        InitEnrollmentActionRequestObject request = new InitEnrollmentActionRequestObject();
        // No SEA id is sent; the new one is taken from the answer.
        request.setSeaTerminalInformations(termInfos.getSeaTerminalInformation());
        InitEnrollementActionRequest body = new InitEnrollementActionRequest();
        body.setInitEnrolmentAction(request);
        SdkCommonResponse response = new SdkCommonResponse();
        InitEnrollmentActionResponse answer = execute(api().initEnrolmentAction(body), response);
        // Nothing is stored locally unless the server accepted the enrolment.
        if (answer != null && accepted(answer.getresponse(), response)) {
            InitEnrollmentActionResponseObject server = answer.getresponse();
            // An empty random id leaves the stored one as it was.
            if (!TextUtils.isEmpty(server.getRandomId())) {
                seaContext.setRandomId(server.getRandomId());
            }
            // The id is enrolled, pending at step 1 and current all at once. A cancel therefore
            // removes it from the set and, while it is still current, clears the current id too.
            seaContext.addSeaId(server.getSeaId());
            seaContext.setActivation(server.getSeaId(), STEP_INITIALISED);
            seaContext.setSeaId(server.getSeaId());
            ArrayList<SdkDataResponse> data = new ArrayList<>();
            data.add(new SdkDataResponse(KEY_SEA_ID, server.getSeaId()));
            response.setSdkDataResponseList(data);
        }
        return response;
    }

    /**
     * Sends the activation data of the pending enrolment: the action under "type" (SEND_DATA,
     * CHECK_OTP), the other entries as its parameters.
     */
    public SdkCommonResponse pushActivationData(ArrayList<SdkDataRequest> requests) {
        if (client == null) {
            return new SdkCommonResponse(ReturnCode.RC_83_SDK_INIT_FAILED);
        }
        Map<String, String> parameters = toMap(requests);
        // Every entry except "type" is forwarded as given.
        SendDataActionRequestObject<Map<String, String>> request = new SendDataActionRequestObject<>();
        // "type" is taken out of the map so it is not sent among the parameters. For example,
        // {type=CHECK_OTP, code=1} sends action CHECK_OTP with parameters {code=1}.
        request.setActionType(parameters.remove(KEY_TYPE));
        request.setParameters(parameters);
        request.setSeaTerminalInformation(termInfos.getSeaTerminalInformation());
        SendDataActionRequest body = new SendDataActionRequest();
        body.setSendDataAction(request);
        SdkCommonResponse response = new SdkCommonResponse();
        SendDataActionResponse<VerifyMultiProfilesSendDataResponseObject> answer =
                execute(api().sendDataActionVerifyMultiProfiles(body), response);
        if (answer != null && accepted(answer.getResponse(), response)) {
            SendDataActionResponseObject<VerifyMultiProfilesSendDataResponseObject> server = answer.getResponse();
            // An id in the server's parameters replaces the pending one. No step check is made, so
            // this also runs when no enrolment was opened.
            String seaId = server.getParameters() != null ? server.getParameters().getSeaId() : seaContext.getPendingSeaId();
            // Step 2 is the only step activate accepts next.
            seaContext.setActivation(seaId, STEP_DATA_PUSHED);
            ArrayList<SdkDataResponse> data = new ArrayList<>();
            data.add(new SdkDataResponse(KEY_SEA_ID, seaId));
            response.setSdkDataResponseList(data);
        }
        return response;
    }

    /**
     * Activates the pending enrolment: its SEA id becomes an enrolled one, and the current one.
     */
    public SdkCommonResponse activate(ArrayList<SdkDataRequest> requests) {
        String seaId = seaContext.getPendingSeaId();
        // Runs only right after pushActivationData: the step must be exactly 2 with a pending id.
        // This check comes before the client check, so RC_10 wins over RC_83.
        if (seaContext.getActivationStep() != STEP_DATA_PUSHED || seaId == null) {
            return new SdkCommonResponse(ReturnCode.RC_10_ACTIVATION_REQUIRED);
        }
        if (client == null) {
            return new SdkCommonResponse(ReturnCode.RC_83_SDK_INIT_FAILED);
        }
        RegisterPinActionRequestObject request = new RegisterPinActionRequestObject();
        // Sends the pending id, not the current one, which the caller may have changed since
        // initActivation.
        request.setSeaId(seaId);
        request.setSeaTerminalInformation(termInfos.getSeaTerminalInformation());
        RegisterPinActionRequest body = new RegisterPinActionRequest();
        body.setRegisterPinAction(request);
        SdkCommonResponse response = new SdkCommonResponse();
        RegisterPinActionResponse answer = execute(api().registerPinAction(body), response);
        if (answer != null && accepted(answer.getResponse(), response)) {
            // Adding again changes nothing, since the enrolled ids are a set. The pending id stays
            // stored with step 3, which cancelActivation treats as closed.
            seaContext.addSeaId(seaId);
            seaContext.setSeaId(seaId);
            seaContext.setActivation(seaId, STEP_ACTIVATED);
        }
        return response;
    }

    /**
     * Progress of the activation in progress, in percent, under "state".
     */
    public SdkCommonResponse getStatusActivation() {
        // Read from storage only, so no client is needed.
        int step = seaContext.getActivationStep();
        if (step == 0) {
            return new SdkCommonResponse(ReturnCode.RC_10_ACTIVATION_REQUIRED);
        }
        SdkCommonResponse response = new SdkCommonResponse(ReturnCode.RC_00_OK);
        ArrayList<SdkDataResponse> data = new ArrayList<>();
        // Integer division: step 1 gives 33, step 2 gives 66 and step 3 gives 100. The step stays
        // 3 after activation until a cancel resets it to 0.
        data.add(new SdkDataResponse(KEY_STATE, String.valueOf(step * 100 / STEP_ACTIVATED)));
        response.setSdkDataResponseList(data);
        return response;
    }

    /**
     * Drops the activation in progress, on the server too when its enrolment is open there.
     */
    public SdkCommonResponse cancelActivation() {
        String seaId = seaContext.getPendingSeaId();
        // Open means a pending id exists and activation has not finished. After step 3, a cancel
        // only clears the pending state and keeps the id enrolled.
        boolean open = seaId != null && seaContext.getActivationStep() != STEP_ACTIVATED;
        // Local state is reset before the server is asked, so it is gone even when uninstall
        // fails.
        seaContext.setActivation(null, 0);
        if (open) {
            // Also clears the current id when it is still this one, as initActivation set it.
            seaContext.removeSeaId(seaId);
        }
        // Without a client the server is not told, and the call still answers OK.
        if (!open || client == null) {
            return new SdkCommonResponse(ReturnCode.RC_00_OK);
        }
        return uninstall(seaId);
    }

    /**
     * Removes the current SEA id from the server and from this device. With force, it leaves this
     * device whatever the server answers.
     */
    public SdkCommonResponse deactivate(boolean force) {
        // Acts on the current id only; with none set, RC_10 is answered, even with force.
        String seaId = seaContext.getSeaId();
        if (seaId == null) {
            return new SdkCommonResponse(ReturnCode.RC_10_ACTIVATION_REQUIRED);
        }
        // A missing client counts as a failed removal with RC_83, which force can still override.
        SdkCommonResponse response = client != null ? uninstall(seaId) : new SdkCommonResponse(ReturnCode.RC_83_SDK_INIT_FAILED);
        boolean removed = ReturnCode.RC_00_OK.getCode().equals(response.getSdkReturnCode());
        // removeSeaId also clears the current id, since it is the one removed; the pending
        // activation state is not touched.
        if (removed || force) {
            seaContext.removeSeaId(seaId);
        }
        // Force reports OK over any server or network error. For example, a KO answer with force
        // true removes the id locally and answers RC_00.
        if (!removed && force) {
            response.set(ReturnCode.RC_00_OK);
        }
        return response;
    }

    /**
     * Shared by cancelActivation and deactivate, which both check client before calling it.
     */
    private SdkCommonResponse uninstall(String seaId) {
        UninstallSecretsActionRequestObject request = new UninstallSecretsActionRequestObject();
        request.setSeaId(seaId);
        request.setSeaTerminalInformation(termInfos.getSeaTerminalInformation());
        UninstallSecretsActionRequest body = new UninstallSecretsActionRequest();
        body.setUninstallSecretsAction(request);
        SdkCommonResponse response = new SdkCommonResponse();
        UninstallSecretsActionResponse answer = execute(api().uninstallSecretsAction(body), response);
        // A null answer means execute has already put the network error on response.
        if (answer != null) {
            accepted(answer.getResponse(), response);
        }
        return response;
    }

    /**
     * Writes the server's outcome into the caller's response and answers null on any failure; the
     * caller must check the code.
     */
    private String getTerminalName(SdkCommonResponse response) {
        GetTerminalNameActionRequestObject request = new GetTerminalNameActionRequestObject();
        request.setSeaId(seaContext.getSeaId());
        request.setSeaTerminalInformation(termInfos.getSeaTerminalInformation());
        GetTerminalNameActionRequest body = new GetTerminalNameActionRequest();
        body.setGetTerminalNameAction(request);
        GetTerminalNameActionResponse answer = execute(api().getTerminalNameAction(body), response);
        if (answer == null || !accepted(answer.getResponse(), response)) {
            return null;
        }
        GetTerminalNameActionResponseObject server = answer.getResponse();
        return server.getTerminalName();
    }

    /**
     * Same contract as getTerminalName, with the name taken from getSseName.
     */
    private String getProfileName(SdkCommonResponse response) {
        GetProfileNameActionRequestObject request = new GetProfileNameActionRequestObject();
        request.setSeaId(seaContext.getSeaId());
        request.setSeaTerminalInformation(termInfos.getSeaTerminalInformation());
        GetProfileNameActionRequest body = new GetProfileNameActionRequest();
        body.setGetSSeNameAction(request);
        GetProfileNameActionResponse answer = execute(api().getProfileNameAction(body), response);
        if (answer == null || !accepted(answer.getResponse(), response)) {
            return null;
        }
        GetProfileNameActionResponseObject server = answer.getResponse();
        return server.getSseName();
    }

    /**
     * Needs client to be set; every caller checks it, or assigns it, beforehand.
     */
    private TaApi api() {
        return client.getNetworkClient().getService();
    }

    /**
     * Runs the call and answers its body; when the server gives none, the network error is set on
     * the response and null answered.
     */
    private <T> T execute(Call<T> call, SdkCommonResponse response) {
        try {
            // Retrofit's execute blocks the calling thread until the server answers, so these
            // operations must not run on the Android main thread.
            Response<T> answer = call.execute();
            // A non-2xx status and an empty body both count as failure; for example, a 503 sets
            // the error text "HTTP 503".
            if (answer.isSuccessful() && answer.body() != null) {
                return answer.body();
            }
            response.set(new NetworkError("HTTP " + answer.code()));
        } catch (IOException e) {
            response.set(new NetworkError(e.getMessage()));
        }
        return null;
    }

    /**
     * Sets the server's return code on the response; true when it is OK.
     */
    private boolean accepted(CommonServerResponse server, SdkCommonResponse response) {
        // A body without its inner response object is reported as RC_99_KO.
        if (server == null) {
            response.set(ReturnCode.RC_99_KO);
            return false;
        }
        // The code is normalised before the comparison, so success is judged on the uniform value
        // rather than on what the server sent.
        response.set(new NetworkStatus(codeErrorGetter.uniformCode(server.getReturnCode()), server.getReturnLabel()));
        return ReturnCode.RC_00_OK.getCode().equals(response.getSdkReturnCode());
    }

    /**
     * Later entries overwrite earlier ones with the same key; for example, [a=1, a=2] maps a to 2.
     */
    private static Map<String, String> toMap(List<SdkDataRequest> requests) {
        Map<String, String> values = new HashMap<>();
        for (SdkDataRequest request : requests) {
            values.put(request.getKey(), request.getValue());
        }
        return values;
    }

    /**
     * A null list from the server gives an empty list, so the SDK objects filled from here never
     * get a null meta list.
     */
    private static ArrayList<SdkMetaContext> toSdkMetas(List<SEAMetaContext> metas) {
        ArrayList<SdkMetaContext> sdkMetas = new ArrayList<>();
        if (metas != null) {
            for (SEAMetaContext meta : metas) {
                SdkMetaContext sdkMeta = new SdkMetaContext();
                sdkMeta.setKey(meta.getKey());
                sdkMeta.setValue(meta.getValue());
                sdkMetas.add(sdkMeta);
            }
        }
        return sdkMetas;
    }
}
