package com.ixrito.composer.coreapi.command;

/**
 * A command whose runAsPromise waits for a result that is delivered on the main thread (the
 * out-of-band SDK's): called from the main thread, the engine builds its promise on a worker
 * thread and hands its results back on the main thread.
 */
public interface BlockingCommand extends Command {
}
