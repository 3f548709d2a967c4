package com.ixrito.composer.coreapi.command;

import android.os.Bundle;

import rx.Observable;

/**
 * Base command interface
 */
public interface Command {

    /**
     * Method used to allow command developer to check the parameters passed to the command
     * and returns whether or not the parameters are correct.
     */
    boolean checkParameters();

    /**
     * Returns this command as an Rx Promise allowing to run the command asynchronously, as a promise.
     *
     * @return an Rx promise
     */
    Observable<ActionResult> runAsPromise();

    /**
     * Method called when setting parameters
     *
     * @param parameters parameters attached to the command
     */
    void setParameters(Bundle parameters);
}
