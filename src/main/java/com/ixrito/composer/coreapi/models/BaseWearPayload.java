/*
 * Wraps an ActionRequest for sending to a wearable. The constructor stamps the request's own
 * parameters with the path, the action name and a command-or-navigation type. It then marks
 * whether the request is callable from its name.
 */
package com.ixrito.composer.coreapi.models;

import com.ixrito.composer.coreapi.ActionRequest;
import com.ixrito.composer.coreapi.command.CommandRequest;

public class BaseWearPayload {

    protected String path;
    private ActionRequest actionRequest;
    private boolean isCallableRequest;

    /**
     * Leaves actionRequest null and isCallableRequest false; getActionRequest then returns null.
     */
    public BaseWearPayload() {
    }

    public ActionRequest getActionRequest() {
        return actionRequest;
    }

    private boolean isCommandRequest() {
        return actionRequest instanceof CommandRequest;
    }

    public boolean isCallableRequest() {
        return isCallableRequest;
    }

    /**
     * Only three names give false, e.g. "app/open"; any other name, such as "some/command", gives
     * true. A null name makes the string switch throw NullPointerException.
     */
    private void setIfRequestIsCallable() {
        switch (actionRequest.getName()) {
            case "app/open":
            case "teldatecFeatures/AdvisorOrAccount":
            case "teldatecFeatures/root":
                isCallableRequest = false;
                break;
            default:
                isCallableRequest = true;
        }
    }

    public BaseWearPayload(ActionRequest actionRequest, String path) {
        super();
        this.actionRequest = actionRequest;
        this.path = path;

        // The fields are already assigned when this check runs, but the exception stops
        // construction before the request is touched.
        if (this.actionRequest == null) {
            throw new IllegalArgumentException("The provided action request must not be null. Please provide a valid CommandRequest or NavigationRequest.");
        }

        // These keys are written into the passed request itself, not into a copy, so wrapping the
        // same request twice overwrites them with the later path.
        actionRequest.getParameters().putString("path", this.path);
        actionRequest.getParameters().putString("actionName", this.actionRequest.getName());
        actionRequest.getParameters().putString("type", isCommandRequest() ? "command" : "navigation");

        // Must come after actionRequest is set, since it reads the request's name.
        setIfRequestIsCallable();
    }
}
