package com.ixrito.composer.coreapi.command;

import android.os.Bundle;

import com.ixrito.composer.coreapi.ActionRequest;

/**
 * Represent the result of running a {@link Command} or the loading of a page
 */
@SuppressWarnings("unused")
public class ActionResult {

    /**
     * Outcome of an action; LOADED is the state for a page load as opposed to a command run.
     */
    public enum ActionResultState {
        SUCCEED,
        FAILED,
        CANCELED,
        LOADED
    }

    /**
     * Extra data kept from the execution of command
     */
    private Bundle mData;
    /**
     * Request that produced this result; stays null until setRequest is called.
     */
    private ActionRequest mRequest;
    /**
     * Keep the status of the action executed
     */
    private ActionResultState mState;

    public ActionResult(ActionResultState state) {
        mState = state;
        // The data bundle is never null, so callers can put values into it directly.
        mData = new Bundle();
    }

    public Bundle getData() {
        return mData;
    }

    public ActionRequest getRequest() {
        return mRequest;
    }

    public ActionResultState getState() {
        return mState;
    }

    public void setRequest(ActionRequest request) {
        mRequest = request;
    }
}
