/*
 * Carries an EventType plus a mutable map of string details; EventType creates exactly one
 * instance per constant, so info added through withInfo stays on that shared object until
 * clearInfo empties it.
 */
package com.ixrito.composer.coreapi.event;

import com.ixrito.composer.coreapi.logger.CdnLog;

import java.util.HashMap;
import java.util.Map;

public class Event {

    private EventType mType;
    private Map<String, String> mEventInfo;

    Event(EventType t) {
        this.mEventInfo = new HashMap<>();
        this.mType = t;
    }

    public void clearInfo() {
        if (!this.mEventInfo.isEmpty()) {
            this.mEventInfo.clear();
        }
    }

    public String getInfo(String k) {
        return this.mEventInfo.get(k);
    }

    public EventType getType() {
        return this.mType;
    }

    @Override
    public String toString() {
        // Logs the info map, then returns Object's default text rather than the map.
        CdnLog.d("Event", this.mEventInfo.toString());
        return super.toString();
    }

    public Event withInfo(String k, String o) {
        this.mEventInfo.put(k, o);
        return this;
    }
}
