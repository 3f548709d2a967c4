/*
 * Gives the app one entry point to the SDK's enrolment, configuration and authentication
 * operations, each returning an Observable of WtaResult. A client is made through Builder, whose
 * build creates the shared Wrapper from the context and resets the enrolled flag to false. The
 * Wrapper, the flag and both schedulers are static, so every client and every caller of the static
 * getters share them.
 */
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

import rx.Observable;
import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * @description SdkClient class to use API to call each SDK operation.
 */
public class SdkClient {

    /**
     * Scheduler backed by a single-thread pool for running SDK operations.
     */
    private static Scheduler workerExecutor = Schedulers.from(new ThreadPoolExecutor(
            1, 1, 10, TimeUnit.MILLISECONDS,
            new ArrayBlockingQueue<Runnable>(20)));

    private static Scheduler mainScheduler = AndroidSchedulers.mainThread();

    /**
     * This boxed flag is null until a client is built or setEnrolled runs. It is false after each
     * build, and otherwise holds whatever setEnrolled last stored.
     */
    private static Boolean enrolled;

    /**
     * The pool behind this scheduler runs one task at a time with up to 20 waiting. Its single
     * thread never grows, so a task submitted while 20 are waiting is refused by the executor's
     * default abort policy.
     */
    public static Scheduler getWorkerExecutor() {
        return workerExecutor;
    }

    public static Boolean getEnrolled() {
        return enrolled;
    }

    public static Scheduler getMainScheduler() {
        return mainScheduler;
    }

    /**
     * Null until the first build; each later build replaces it, so holders of an older reference
     * keep the previous Wrapper.
     */
    public static Wrapper getWrapper() {
        return wrapper;
    }

    public static void setEnrolled(Boolean enrolled) {
        SdkClient.enrolled = enrolled;
    }

    private Context context;

    /**
     * @description Wrapper for the imported SDK library.
     */
    private static Wrapper wrapper;

    /**
     * Each operation creates a new method object and returns the Observable from its execute().
     */
    public Observable<WtaResult> authAccept(Map<String, String> params) {
        return new AcceptMethod(params).execute();
    }

    public Observable<WtaResult> enrolActivate(Map<String, String> params) {
        return new ActivateMethod(params).execute();
    }

    public Observable<WtaResult> configSetHeaders(Map<String, String> params) {
        return new SetHeadersMethod(params).execute();
    }

    public Observable<WtaResult> enrolCancel() {
        return new CancelActivationMethod().execute();
    }

    public Observable<WtaResult> configCheckSdk(String propertiesFileName) {
        return new CheckSdkMethod(propertiesFileName).execute();
    }

    public Observable<WtaResult> enrolDeactivate(boolean withForce) {
        return new DeactivateMethod(withForce).execute();
    }

    public Observable<WtaResult> authGetContexts(Map<String, String> parameters) {
        return new GetContextsMethod(parameters).execute();
    }

    public Observable<WtaResult> configGetProfiles() {
        return new GetProfilesMethod().execute();
    }

    public Observable<WtaResult> enrolGetStatus() {
        return new GetStatusActivationMethod().execute();
    }

    public Observable<WtaResult> authGetTransactions(Map<String, String> parameters) {
        return new GetTransactionsMethod(
                parameters).execute();
    }

    public Observable<WtaResult> enrolInitActivation(Map<String, String> eventData) {
        return new InitActivationMethod(
                eventData).execute();
    }

    public Observable<WtaResult> configNotify(SdkAction type, String value) {
        return new NotifyMethod(type, value).execute();
    }

    public Observable<WtaResult> enrolPushActivationData(Map<String, String> parameters) {
        return new PushActivationDataMethod(parameters).execute();
    }

    public Observable<WtaResult> authRefuse(Map<String, String> parameters) {
        return new RefuseMethod(
                parameters).execute();
    }

    /**
     * Called with no fields, varargs passes RetrieveSseInfoMethod an empty array, not null.
     */
    public Observable<WtaResult> configRetrieveSseInfo(ProfileField... profileFields) {
        return new RetrieveSseInfoMethod(
                profileFields).execute();
    }

    public Observable<WtaResult> configUpdateSseInfo(Map<String, String> parameters) {
        return new UpdateSseInfoMethod(
                parameters).execute();
    }

    private SdkClient(Builder builder) {
        this.context = builder.context;
        // Replaces the static Wrapper for every caller, so building a second client moves all
        // later getWrapper calls to the new context.
        wrapper = new Wrapper(context);
        // Every build marks the app as not enrolled, discarding any earlier setEnrolled value.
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
         * Each call makes a new client and repeats the Wrapper and enrolled reset, so calling it
         * again is not free of side effects.
         */
        public SdkClient build() {
            return new SdkClient(this);
        }
    }
}
