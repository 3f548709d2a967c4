/*
 * Plain bean of three string fields, action, message and status code, each with its own getter and
 * setter; nothing is validated, and each field starts as null.
 */
package com.ta.android.diagtool.network;

/**
 * Response POJO
 * A POJO to get the response from the server.
 */
public class ResponseBodyObject {

    private String action;
    private String message;
    private String statusCode;

    public String getAction() {
        return action;
    }

    public String getMessage() {
        return message;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }
}
