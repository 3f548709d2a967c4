package com.ixrito.composer.coreengine.command;

import com.ixrito.composer.coreapi.ActionIntent;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.Command;
import com.ixrito.composer.coreapi.command.CommandException;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.command.InvalidCommandRequestParametersException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.functions.Action1;

/**
 * Runs commands by name: the plug-ins' command intents map each exposed name to its class, and a
 * request builds a new instance of that class, hands it the request and its parameters, checks
 * them and runs it as a promise.
 */
public final class CommandManager {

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
        mCommands.put(intent.getName().getName(), intent.getObjectClass());
    }

    public boolean canRunCommand(CommandRequest request) {
        return request != null && mCommands.containsKey(request.getName());
    }

    public Observable<ActionResult> runCommand(final CommandRequest request) {
        if (!canRunCommand(request)) {
            return Observable.error(new CommandException("No command is registered under " + (request != null ? request.getName() : null)));
        }
        Command command;
        try {
            command = (Command) mCommands.get(request.getName()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return Observable.error(new CommandException("Command " + request.getName() + " can't be built: " + e));
        }
        if (command instanceof BaseCommand) {
            ((BaseCommand) command).setRequest(request);
        }
        command.setParameters(request.getParameters());
        if (!command.checkParameters()) {
            return Observable.error(new InvalidCommandRequestParametersException("Invalid parameters for command " + request.getName()));
        }
        // Each result carries the request that produced it (the OOB test screen shows its parameters).
        return command.runAsPromise().doOnNext(new Action1<ActionResult>() {
            @Override
            public void call(ActionResult result) {
                if (result != null && result.getRequest() == null) {
                    result.setRequest(request);
                }
            }
        });
    }
}
