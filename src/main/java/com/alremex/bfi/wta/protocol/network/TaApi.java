/*
 * Declares the HTTP endpoints of the remote service as a Retrofit interface. Retrofit builds an
 * implementation at run time, and each method maps to one POST: the annotation gives the relative
 * path, and the single @Body argument, converted by the converter set on the Retrofit instance, is
 * the request body. Each method only returns a Call, and nothing is sent until the caller runs
 * execute() or enqueue(); a Call runs once unless cloned. The methods share no state, so any
 * ordering between init, action and finalize steps lies with the caller.
 */
package com.alremex.bfi.wta.protocol.network;

import com.alremex.bfi.wta.protocol.request.OOB.containers.AuthenticationActionRequest;
import com.alremex.bfi.wta.protocol.request.OOB.containers.ChangePinActionRequest;
import com.alremex.bfi.wta.protocol.request.OOB.containers.CheckVersionAction;
import com.alremex.bfi.wta.protocol.request.OOB.containers.FinalizeAuthenticationRequest;
import com.alremex.bfi.wta.protocol.request.OOB.containers.FinalizeChangePinActionRequest;
import com.alremex.bfi.wta.protocol.request.OOB.containers.GetAuthentKeyActionRequest;
import com.alremex.bfi.wta.protocol.request.OOB.containers.GetChallengeKeyActionRequest;
import com.alremex.bfi.wta.protocol.request.OOB.containers.GetContextListActionRequest;
import com.alremex.bfi.wta.protocol.request.OOB.containers.GetDynamicKeyboardActionRequest;
import com.alremex.bfi.wta.protocol.request.OOB.containers.GetProfilListAction;
import com.alremex.bfi.wta.protocol.request.OOB.containers.GetProfileNameActionRequest;
import com.alremex.bfi.wta.protocol.request.OOB.containers.GetSSENameActionRequest;
import com.alremex.bfi.wta.protocol.request.OOB.containers.GetTerminalNameActionRequest;
import com.alremex.bfi.wta.protocol.request.OOB.containers.GetTransactionListActionRequest;
import com.alremex.bfi.wta.protocol.request.OOB.containers.InitAuthenticationActionRequest;
import com.alremex.bfi.wta.protocol.request.OOB.containers.InitChangePinActionRequest;
import com.alremex.bfi.wta.protocol.request.OOB.containers.InitEnrollementActionRequest;
import com.alremex.bfi.wta.protocol.request.OOB.containers.InitRegisterAFActionRequest;
import com.alremex.bfi.wta.protocol.request.OOB.containers.NotifyActionRequest;
import com.alremex.bfi.wta.protocol.request.OOB.containers.RefusalActionRequest;
import com.alremex.bfi.wta.protocol.request.OOB.containers.RegisterAFActionRequest;
import com.alremex.bfi.wta.protocol.request.OOB.containers.RegisterPinActionRequest;
import com.alremex.bfi.wta.protocol.request.OOB.containers.SendDataActionRequest;
import com.alremex.bfi.wta.protocol.request.OOB.containers.SetProfileNameActionRequest;
import com.alremex.bfi.wta.protocol.request.OOB.containers.SetTerminalNameActionRequest;
import com.alremex.bfi.wta.protocol.request.OOB.containers.TestAuthenticationRequest;
import com.alremex.bfi.wta.protocol.request.OOB.containers.UninstallSecretsActionRequest;
import com.alremex.bfi.wta.protocol.request.OOB.containers.UnregisterAFActionRequest;
import com.alremex.bfi.wta.protocol.request.OOB.containers.UserDataActionRequest;
import com.alremex.bfi.wta.protocol.response.OOB.Objects.VerifyMultiProfilesSendDataResponseObject;
import com.alremex.bfi.wta.protocol.response.OOB.containers.AuthenticationActionResponse;
import com.alremex.bfi.wta.protocol.response.OOB.containers.ChangePinActionResponse;
import com.alremex.bfi.wta.protocol.response.OOB.containers.CheckVersionResponse;
import com.alremex.bfi.wta.protocol.response.OOB.containers.FinalizeAuthenticationActionResponse;
import com.alremex.bfi.wta.protocol.response.OOB.containers.FinalizeChangePinActionResponse;
import com.alremex.bfi.wta.protocol.response.OOB.containers.GetChallengeKeyActionResponse;
import com.alremex.bfi.wta.protocol.response.OOB.containers.GetContextListActionResponse;
import com.alremex.bfi.wta.protocol.response.OOB.containers.GetDynamicKeyboardActionResponse;
import com.alremex.bfi.wta.protocol.response.OOB.containers.GetProfilListResponse;
import com.alremex.bfi.wta.protocol.response.OOB.containers.GetProfileNameActionResponse;
import com.alremex.bfi.wta.protocol.response.OOB.containers.GetSSENameActionResponse;
import com.alremex.bfi.wta.protocol.response.OOB.containers.GetTerminalNameActionResponse;
import com.alremex.bfi.wta.protocol.response.OOB.containers.GetTransactionListActionResponse;
import com.alremex.bfi.wta.protocol.response.OOB.containers.InitAuthenticationActionResponse;
import com.alremex.bfi.wta.protocol.response.OOB.containers.InitChangePinActionResponse;
import com.alremex.bfi.wta.protocol.response.OOB.containers.InitEnrollmentActionResponse;
import com.alremex.bfi.wta.protocol.response.OOB.containers.InitRegisterAFActionResponse;
import com.alremex.bfi.wta.protocol.response.OOB.containers.NotifyActionResponse;
import com.alremex.bfi.wta.protocol.response.OOB.containers.RefusalActionResponse;
import com.alremex.bfi.wta.protocol.response.OOB.containers.RegisterAFActionResponse;
import com.alremex.bfi.wta.protocol.response.OOB.containers.RegisterPinActionResponse;
import com.alremex.bfi.wta.protocol.response.OOB.containers.SendDataActionResponse;
import com.alremex.bfi.wta.protocol.response.OOB.containers.SetProfileNameActionResponse;
import com.alremex.bfi.wta.protocol.response.OOB.containers.SetTerminalNameActionResponse;
import com.alremex.bfi.wta.protocol.response.OOB.containers.TestAuthenticationResponse;
import com.alremex.bfi.wta.protocol.response.OOB.containers.UninstallSecretsActionResponse;
import com.alremex.bfi.wta.protocol.response.OOB.containers.UnregisterAFActionResponse;
import com.alremex.bfi.wta.protocol.response.OOB.containers.UserDataActionResponse;

import com.ta.android.diagtool.base.ExtendedBase;
import com.ta.android.diagtool.base.IntermediateBase;
import com.ta.android.diagtool.base.RootBase;
import com.ta.android.diagtool.base.SimpleBase;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Relative paths here have no leading slash, so Retrofit appends them to the path of the base URL;
 * that base URL must end in a slash or its last segment is replaced.
 */
public interface TaApi {

    /**
     * Declares Call<Object>, so the converter gets no concrete target type and the caller must
     * interpret the untyped result itself; the next three endpoints reply the same way.
     */
    @POST("seatoken/init")
    Call<Object> initEnrolment(@Body RootBase rootBase);


    /**
     * Each seatoken endpoint takes a different base type as body; Retrofit picks the converter
     * from the declared parameter type, here IntermediateBase.
     */
    @POST("seatoken/credentials")
    Call<Object> checkCredentials(@Body IntermediateBase intermediateBase);


    /**
     * The declared body type is ExtendedBase whatever the parameter is called, and that type is
     * what selects the converter.
     */
    @POST("seatoken/reactivation")
    Call<Object> reactivation(@Body ExtendedBase baseRequestExtended);

    /**
     * A single segment with no slash, so it resolves directly under the base URL rather than under
     * seatoken/.
     */
    @POST("seatokenproperties")
    Call<Object> seaTokenProperties( @Body SimpleBase baseExtendedRequest);

    /**
     * First endpoint with a typed reply: the converter builds a CheckVersionResponse, and on a
     * non-2xx status body() is null and the payload sits in errorBody().
     */
    @POST("checkVersionAction")
    Call<CheckVersionResponse> checkVersionAction(@Body CheckVersionAction baseExtendedRequest);

    //ACTIONS *************************************************************************************
    @POST("getSSENameAction")
    Call<GetSSENameActionResponse> getSSENameAction(@Body GetSSENameActionRequest getSSENameActionRequest);

    /**
     * Not the same endpoint as initEnrolment above: the path ends in Action and the reply is
     * typed.
     */
    @POST("initEnrolmentAction")
    Call<InitEnrollmentActionResponse> initEnrolmentAction(@Body InitEnrollementActionRequest initEnrollementActionRequest);

    @POST("uninstallSecretsAction")
    Call<UninstallSecretsActionResponse> uninstallSecretsAction(@Body UninstallSecretsActionRequest uninstallSecretsActionRequest);

    /**
     * The get/set terminal-name and profile-name pairs each use separate paths and separate
     * request and response types.
     */
    @POST("getTerminalNameAction")
    Call<GetTerminalNameActionResponse> getTerminalNameAction(@Body GetTerminalNameActionRequest getTerminalNameActionRequest);

    @POST("setTerminalNameAction")
    Call<SetTerminalNameActionResponse> setTerminalNameAction(@Body SetTerminalNameActionRequest setTerminalNameActionRequest);

    @POST("getProfileNameAction")
    Call<GetProfileNameActionResponse> getProfileNameAction(@Body GetProfileNameActionRequest getProfileNameActionRequest);

    @POST("setProfileNameAction")
    Call<SetProfileNameActionResponse> setProfileNameAction(@Body SetProfileNameActionRequest setProfileNameActionRequest);

    /**
     * The Java method name spells Profile while the path and types spell Profil; only the path
     * string reaches the server.
     */
    @POST("getProfilListAction")
    Call<GetProfilListResponse> getProfileListAction(@Body GetProfilListAction getProfilListAction);

    @POST("getContextListAction")
    Call<GetContextListActionResponse> getContextListAction(@Body GetContextListActionRequest getContextListActionRequest);

    @POST("getTransactionListAction")
    Call<GetTransactionListActionResponse> getTransactionListAction(@Body GetTransactionListActionRequest getTransactionListActionRequest);

    @POST("userDataAction")
    Call<UserDataActionResponse> userDataAction(@Body UserDataActionRequest userDataActionRequest);

    //AUTHENTICATION
    @POST("initAuthenticationAction")
    Call<InitAuthenticationActionResponse> initAuthenticationAction(@Body InitAuthenticationActionRequest initAuthenticationActionRequest);

    /**
     * Middle endpoint of the authentication group; init, this and finalize are independent POSTs,
     * so the caller decides their order and passes any ids between them.
     */
    @POST("authenticationAction")
    Call<AuthenticationActionResponse> authenticationAction(@Body AuthenticationActionRequest authenticationActionRequest);

    @POST("finalizeAuthenticationAction")
    Call<FinalizeAuthenticationActionResponse> finalizeAuthenticationAction(@Body FinalizeAuthenticationRequest finalizeAuthenticationRequest);

    //VERIFY PIN
    @POST("getDynamicKeyboardAction")
    Call<GetDynamicKeyboardActionResponse> getDynamicKeyboard(@Body GetDynamicKeyboardActionRequest getDynamicKeyboardActionRequest);

    /**
     * Returns the raw ResponseBody without a converter; the caller reads the bytes itself and must
     * close the body to free the connection, and body() is null on a non-2xx status.
     */
    @POST("getAuthentKeyAction")
    Call<ResponseBody> getAuthentKeyAction(@Body GetAuthentKeyActionRequest getAuthentKeyActionRequest);

    /**
     * Retrofit keeps the full generic return type, so the converter builds the nested payload as
     * VerifyMultiProfilesSendDataResponseObject; another payload shape from sendDataAction would
     * need its own method with a different type argument.
     */
    @POST("sendDataAction")
    Call<SendDataActionResponse<VerifyMultiProfilesSendDataResponseObject>> sendDataActionVerifyMultiProfiles(@Body SendDataActionRequest sendDataActionRequest);

    //CHANGE PIN
    @POST("initChangePinAction")
    Call<InitChangePinActionResponse> initChangePinAction(@Body InitChangePinActionRequest initChangePinActionRequest);

    /**
     * Change-PIN endpoints, like the authentication ones, are independent calls; nothing here ties
     * a changePinAction to an earlier initChangePinAction.
     */
    @POST("changePinAction")
    Call<ChangePinActionResponse> changePinAction(@Body ChangePinActionRequest changePinActionRequest);

    @POST("finalizeChangePinAction")
    Call<FinalizeChangePinActionResponse> finalizeChangePinAction(@Body FinalizeChangePinActionRequest finalizeChangePinActionRequest);

    /**
     * Sits after the change-PIN group but takes its own request type and has its own path.
     */
    @POST("getChallengeKeyAction")
    Call<GetChallengeKeyActionResponse> getChallengeKeyAction(@Body GetChallengeKeyActionRequest getChallengeKeyActionRequest);

    //REGISTER AUTHENTICATION FACTOR
    @POST("initRegisterAFAction")
    Call<InitRegisterAFActionResponse> initRegisterAFAction(@Body InitRegisterAFActionRequest getChallengeKeyActionRequest);

    /**
     * Declared parameter types differ per method in this group even where parameter names
     * coincide; only the types affect serialization.
     */
    @POST("registerAFAction")
    Call<RegisterAFActionResponse> registerAFAction(@Body RegisterAFActionRequest getChallengeKeyActionRequest);

    @POST("notifyAction")
    Call<NotifyActionResponse> notifyAction(@Body NotifyActionRequest getChallengeKeyActionRequest);

    /**
     * The method name spells Autentication; the path testAuthenticationAction is what is sent.
     */
    @POST("testAuthenticationAction")
    Call<TestAuthenticationResponse> testAutenticationAction(@Body TestAuthenticationRequest testAuthenticationRequest);

    @POST("refusalAction")
    Call<RefusalActionResponse> refusalAction(@Body RefusalActionRequest refusalActionRequest);

    //REGISTER PIN
    @POST("registerPinAction")
    Call<RegisterPinActionResponse> registerPinAction(@Body RegisterPinActionRequest registerPinActionRequest);

    @POST("authenticationFactor/FINGERPRINT/revoke")
    Call<UnregisterAFActionResponse> revokeFPAction(@Body UnregisterAFActionRequest unregisterAfActionRequest);
}
