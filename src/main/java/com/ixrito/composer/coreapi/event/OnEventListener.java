/*
 * Callback contract for receiving an Event, whose type and info describe what happened.
 */
package com.ixrito.composer.coreapi.event;

public interface OnEventListener {
    void onEvent(Event e);
}
