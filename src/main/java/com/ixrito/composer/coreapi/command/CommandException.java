package com.ixrito.composer.coreapi.command;

/**
 * Thrown when a command fails while it runs.
 */
public class CommandException extends Exception {
    /**
     * Only a message is kept; no cause is attached.
     */
    public CommandException(String message) {
        super(message);
    }
}
