package app.sdk;

import android.content.Context;

import com.alremex.bfi.wta.high.Wrapper;

import auth.AcceptMethod;
import auth.GetContextsMethod;
import auth.GetTransactionsMethod;
import auth.RefuseMethod;
import config.CheckSdkMethod;
import config.DeactivateMethod;
import config.GetProfilesMethod;
import config.NotifyMethod;
import config.RetrieveSseInfoMethod;
import config.SetHeadersMethod;
import config.UpdateSseInfoMethod;
import enrol.ActivateMethod;
import enrol.CancelActivationMethod;
import enrol.GetStatusActivationMethod;
import enrol.InitActivationMethod;
import enrol.PushActivationDataMethod;
import app.sdk.model.ProfileField;
import app.sdk.model.SdkAction;
import result.WtaResult;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import k.d_2;
import k.g_2;

/**
 * @description SdkClient class to use API to call each SDK operation.
 */
public class SdkClient {

    /**
     * Scheduler backed by a single-thread pool for running SDK operations.
     */
    private static g_2 workerExecutor = k.p.a.b(new ThreadPoolExecutor(
            1, 1, 10, TimeUnit.MILLISECONDS,
            new ArrayBlockingQueue<Runnable>(20)));

    /**
     * Scheduler for delivering results on the main thread.
     */
    private static g_2 mainScheduler = k.j.c.a.b();

    /**
     * Null until a client is built. The constructor sets it to false.
     */
    private static Boolean enrolled;

    public static g_2 getWorkerExecutor() {
        return workerExecutor;
    }

    public static Boolean getEnrolled() {
        return enrolled;
    }

    public static g_2 getMainScheduler() {
        return mainScheduler;
    }

    public static Wrapper getWrapper() {
        return wrapper;
    }

    public static void setEnrolled(Boolean enrolled) {
        SdkClient.enrolled = enrolled;
    }

    /**
     * Context passed in through the Builder. It is only used to create wrapper.
     */
    private Context context;

    /**
     * @description Wrapper for the imported SDK library.
     */
    private static Wrapper wrapper;

    /**
     * Each operation creates a new method object and returns the d_2 from its execute().
     */
    public d_2<WtaResult> enrolInitActivation(Map<String, String> params) {
        d_2<WtaResult> o = new AcceptMethod(params).execute();
        return o;
    }

    public d_2<WtaResult> enrolPushActivationData(Map<String, String> params) {
        return new ActivateMethod(params).execute();
    }

    public d_2<WtaResult> enrolActivate(Map<String, String> params) {
        return new SetHeadersMethod(params).execute();
    }

    public d_2<WtaResult> enrolCancel() {
        return new CancelActivationMethod().execute();
    }

    public d_2<WtaResult> enrolRegisterPin(String ciphertext) {
        return new CheckSdkMethod(ciphertext).execute();
    }

    public d_2<WtaResult> configCheckSdk(boolean includeContent) {
        return new DeactivateMethod(includeContent).execute();
    }

    public d_2<WtaResult> enrolDeactivate(Map<String, String> parameters) {
        return new GetContextsMethod(parameters).execute();
    }

    public d_2<WtaResult> configGetProfiles() {
        return new GetProfilesMethod().execute();
    }

    public d_2<WtaResult> authGetTransactions() {
        return new GetStatusActivationMethod().execute();
    }

    public d_2<WtaResult> pinInitChange(Map<String, String> parameters) {
        return new GetTransactionsMethod(
                parameters).execute();
    }

    public d_2<WtaResult> configNotify(Map<String, String> eventData) {
        return new InitActivationMethod(
                eventData).execute();
    }

    public d_2<WtaResult> enrolGetStatus(SdkAction operationULT, String operationUI) {
        return new NotifyMethod(operationULT, operationUI).execute();
    }

    public d_2<WtaResult> authGetContexts(Map<String, String> parameters) {
        return new PushActivationDataMethod(parameters).execute();
    }

    public d_2<WtaResult> authAccept(Map<String, String> parameters) {
        return new RefuseMethod(
                parameters).execute();
    }

    public d_2<WtaResult> authRefuse(ProfileField... profileFields) {
        return new RetrieveSseInfoMethod(
                profileFields).execute();
    }

    public d_2<WtaResult> configSetHeaders(Map<String, String> parameters) {
        return new UpdateSseInfoMethod(
                parameters).execute();
    }

    private SdkClient(Builder builder) {
        this.context = builder.context;
        // Creating a client resets the shared wrapper and clears the enrolled flag.
        wrapper = new Wrapper(context);
        SdkClient.enrolled = false;
    }

    /**
     * @description SdkClient builder class for wrapping data required for SDK initialization.
     */
    public static class Builder {

        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Every build creates a new client and resets the static SDK state.
         */
        public SdkClient build() {
            return new SdkClient(this);
        }
    }
}
