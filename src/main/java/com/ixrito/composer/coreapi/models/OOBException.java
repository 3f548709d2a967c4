/*
 * A checked exception that carries an ActionResult. It reads the SDK method name, return code and
 * return label from that result's data, both to format a JSON object string for a JavaScript
 * callback and to build its own toString.
 */
package com.ixrito.composer.coreapi.models;

import com.ixrito.composer.coreapi.command.ActionResult;

public class OOBException extends Exception {

    protected final ActionResult errorActionResult;

    /**
     * No message is passed to Exception, so getMessage() returns null; toString supplies the
     * readable text instead.
     */
    public OOBException(ActionResult errorResult) {
        this.errorActionResult = errorResult;
    }

    /**
     * Inserts each value between quotes without escaping; a null value appears as the text null,
     * e.g. {"sdkMethodName": "null", ...}.
     */
    public String asJsCallBackParameter() {
        return String.format("{\"sdkMethodName\": \"%s\", \"sdkReturnCode\": \"%s\", \"sdkReturnLabel\": \"%s\"}",
                getSdkMethodeName(), getSdkReturnCode(), getSdkReturnLabel());
    }

    public ActionResult getErrorActionResult() {
        return errorActionResult;
    }

    public String getSdkMethodeName() {
        return errorActionResult.getData().getString("sdkMethodName");
    }

    public String getSdkReturnCode() {
        return errorActionResult.getData().getString("sdkReturnCode");
    }

    public String getSdkReturnLabel() {
        return errorActionResult.getData().getString("sdkReturnLabel");
    }

    @Override
    public String toString() {
        return String.format("OOBException: [ %s, %s (%s) ]", getSdkMethodeName(), getSdkReturnLabel(), getSdkReturnCode());
    }
}
