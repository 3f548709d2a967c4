/*
 * Pairs an ActionName with a raw Class; both are set in the constructor and only read afterwards,
 * since no setters exist.
 */
package com.ixrito.composer.coreapi;

import com.ixrito.composer.coreapi.plugin.ActionName;

public class ActionIntent {
    private ActionName mName;
    private Class mObjectClass;

    public ActionIntent(ActionName name, Class objectClass) {
        mName = name;
        mObjectClass = objectClass;
    }

    public ActionName getName() {
        return mName;
    }

    public Class getObjectClass() {
        return mObjectClass;
    }
}
