package com.ixrito.composer.coreengine.command;

import android.os.Looper;

import com.ixrito.composer.coreapi.ActionIntent;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.BlockingCommand;
import com.ixrito.composer.coreapi.command.Command;
import com.ixrito.composer.coreapi.command.CommandException;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.command.InvalidCommandRequestParametersException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

/**
 * Runs commands by name: the plug-ins' command intents map each exposed name to its class, and a
 * request builds a new instance of that class, hands it the request and its parameters, checks
 * them and runs it as a promise, on the caller's thread (a BlockingCommand called from the main
 * thread on a worker thread).
 */
public final class CommandManager {

    /**
     * reset replaces this instance. Call getInstance each time rather than keeping an instance.
     */
    private static CommandManager sInstance = new CommandManager();

    private final Map<String, Class<?>> mCommands = new ConcurrentHashMap<>();

    private CommandManager() {
    }

    public static CommandManager getInstance() {
        return sInstance;
    }

    /**
     * A new engine context starts from an empty manager.
     */
    public static void reset() {
        sInstance = new CommandManager();
    }

    public void register(ActionIntent intent) {
        // A later intent with the same name replaces the earlier class.
        mCommands.put(intent.getName().getName(), intent.getObjectClass());
    }

    public boolean canRunCommand(CommandRequest request) {
        // A null request gives false, so runCommand returns an error instead of throwing.
        return request != null && mCommands.containsKey(request.getName());
    }

    public Observable<ActionResult> runCommand(final CommandRequest request) {
        if (!canRunCommand(request)) {
            return Observable.error(new CommandException("No command is registered under " + (request != null ? request.getName() : null)));
        }
        Command command;
        try {
            // A fresh instance is built for every run through a no-argument constructor. A class
            // that isn't a Command fails the cast, and that exception is not caught here.
            command = (Command) mCommands.get(request.getName()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return Observable.error(new CommandException("Command " + request.getName() + " can't be built: " + e));
        }
        if (command instanceof BaseCommand) {
            ((BaseCommand) command).setRequest(request);
        }
        command.setParameters(request.getParameters());
        // Invalid parameters give an error before anything runs.
        if (!command.checkParameters()) {
            return Observable.error(new InvalidCommandRequestParametersException("Invalid parameters for command " + request.getName()));
        }
        Observable<ActionResult> promise;
        // Only a BlockingCommand called from the main thread moves. defer makes runAsPromise
        // itself run on the io thread, and the results come back on the main thread.
        if (command instanceof BlockingCommand && Looper.myLooper() == Looper.getMainLooper()) {
            final Command blocking = command;
            promise = Observable.defer(new Func0<Observable<ActionResult>>() {
                @Override
                public Observable<ActionResult> call() {
                    return blocking.runAsPromise();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        } else {
            promise = command.runAsPromise();
        }
        // Each result carries the request that produced it (the OOB test screen shows its parameters).
        return promise.doOnNext(new Action1<ActionResult>() {
            @Override
            public void call(ActionResult result) {
                // A result that already carries a request keeps it. Null results pass through
                // unchanged.
                if (result != null && result.getRequest() == null) {
                    result.setRequest(request);
                }
            }
        });
    }
}
