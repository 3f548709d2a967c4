package com.ixrito.composer.coreapi.command;

import android.net.Uri;
import android.os.Bundle;

import com.ixrito.composer.coreapi.PluginContext;
import com.ixrito.composer.coreapi.plugin.CommandName;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Base class for commands.
 * All methods should be overriden if needed.
 */
public abstract class BaseCommand implements Command {

    protected String actionName;
    protected String actionRequestType;
    /**
     * Parameters attached to the caller request that would be used by the command
     */
    protected Bundle parameters;
    /**
     * path description of the action executed
     */
    protected String path;
    /**
     * Request attached to the command
     */
    private CommandRequest request;
    /**
     * Scheduler used to run the command as a Rx Promise
     */
    private Scheduler subscribedScheduler;
    private Scheduler observerScheduler;

    public BaseCommand() {
        // Work runs on a new thread; results are delivered on the Android main
        // thread.
        subscribedScheduler = Schedulers.newThread();
        observerScheduler = AndroidSchedulers.mainThread();
    }

    /**
     * Returns the minimal informations of a command
     *
     * @return the minimal informations of the command
     */
    protected Bundle getMinInfosActionResult() {
        // Any of these fields that was never set is stored as a null string.
        Bundle minInfosActionResult = new Bundle();
        minInfosActionResult.putString("path", path);
        minInfosActionResult.putString("actionName", actionName);
        minInfosActionResult.putString("type", actionRequestType);
        return minInfosActionResult;
    }

    /**
     * Returns the request attached to the command
     *
     * @return the command request executed
     */
    public CommandRequest getRequest() {
        return request;
    }

    /**
     * Runs the given command, if it can be run, with the path of the request url and the
     * response of the given result, keeping the data of the given result in its result.
     *
     * @param pluginContext the context used to run the command
     * @param commandResult result passed to the command to play
     * @param commandName   name of the command to play
     * @param requestUrl    url of the request that failed
     * @return the result of the played command, or the given result if it cannot be run
     */
    protected Observable<ActionResult> handleWsError(final PluginContext pluginContext, final ActionResult commandResult, final CommandName commandName, final String requestUrl) {
        // Builds a follow-up command that receives the failing URL path and the raw "result"
        // string of the previous result.
        CommandRequest request = new CommandRequest(commandName);
        Uri uri = Uri.parse(requestUrl);
        String responseData = commandResult.getData().getString("result");
        request.getParameters().putString("path", uri.getPath());
        request.getParameters().putString("response", responseData);

        if (pluginContext.canRunCommand(request)) {
            // The follow-up command's result gets the previous data merged in, and previous keys
            // overwrite keys of the same name.
            return pluginContext.runCommand(request).flatMap(
                    new Func1<ActionResult, Observable<ActionResult>>() {
                        @Override
                        public Observable<ActionResult> call(ActionResult actionResult) {
                            // Persiste the data from previous commands.
                            actionResult.getData().putAll(commandResult.getData());
                            return Observable.just(actionResult);
                        }
                    }
            );
        }

        // When no plugin can run the follow-up command, the original result passes through
        // unchanged.
        return Observable.just(commandResult);
    }

    /**
     * Used by subClass to run a command
     * This method is made protected from public Rx Promise
     *
     * @return the result of running the command
     * @throws CommandException If error happened while executing the command
     */
    protected ActionResult run() throws CommandException {
        // Subclasses must override; otherwise every runAsPromise emits this exception as an error.
        throw new CommandException("Must be overridden!");
    }

    /**
     * Returns this command as an Rx Promise allowing to run the command asynchronously, as a promise.
     *
     * @return an Rx promise
     */
    @Override
    public Observable<ActionResult> runAsPromise() {
        // run is called once per subscription, so each subscriber runs the command again.
        return Observable.create(
                new Observable.OnSubscribe<ActionResult>() {
                    @Override
                    public void call(Subscriber<? super ActionResult> subscriber) {
                        try {
                            subscriber.onNext(run());
                            subscriber.onCompleted();
                        } catch (Exception e) {
                            // Any exception, checked or not, reaches the subscriber as onError
                            // instead of being thrown.
                            subscriber.onError(e);
                        }
                    }
                }).subscribeOn(subscribedScheduler).observeOn(
                observerScheduler);
    }

    /**
     * Method called when setting parameters
     *
     * @param parameters parameters attached to the command
     */
    @Override
    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Setter for the request passes to the {@link com.ixrito.composer.coreapi.CoreApi}
     *
     * @param request the command request attached to the command
     */
    public void setRequest(CommandRequest request) {
        this.request = request;
    }

    @Override
    public abstract boolean checkParameters();
}
