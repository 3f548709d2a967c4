/*
 * Adds a settable path accessor and an optional menu identifier to the wearable payload. The base
 * constructor still stamps the request and decides whether it is callable.
 */
package com.ixrito.composer.coreapi.models;

import com.ixrito.composer.coreapi.ActionRequest;

public class WearPayload extends BaseWearPayload {

    private String menuIdentifier;

    /**
     * menuIdentifier stays null with this constructor.
     */
    public WearPayload(ActionRequest actionRequest, String path) {
        super(actionRequest, path);
    }

    public WearPayload(ActionRequest actionRequest, String path, String menuIdentifier) {
        super(actionRequest, path);
        this.menuIdentifier = menuIdentifier;
    }

    public String getMenuIdentifier() {
        return menuIdentifier;
    }

    public void setMenuIdentifier(String menuIdentifier) {
        this.menuIdentifier = menuIdentifier;
    }

    public String getPath() {
        return path;
    }

    /**
     * Changes only the field; the "path" value already written into the request's parameters keeps
     * the constructor's path.
     */
    public void setPath(String path) {
        this.path = path;
    }
}
