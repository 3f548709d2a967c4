package com.ta.android.diagtool.network;

import com.ta.android.diagtool.Diagtool;

/**
 * Diagtool Request POJO
 * An object used to send data to the server.
 */
final class DiagtoolRequest {

    private String tag;
    private String level;
    private String identifier;
    private Diagtool.Mode mode;

    /**
     * Initialize new request to send to the server.
     *
     * @param tag        tag of the request
     * @param level      level of log
     * @param identifier identifier for log ( ex: terminal id ).
     * @param mode       log mode
     */
    DiagtoolRequest(String tag, String level, String identifier, Diagtool.Mode mode) {
        // No argument is checked here; any null passes straight through to the getters.
        this.tag = tag;
        this.level = level;
        this.identifier = identifier;
        this.mode = mode;
    }

    /**
     * Get identifier of this request.
     *
     * @return String
     */
    public final String getIdentifier() {
        return identifier;
    }

    /**
     * Get level of this request.
     *
     * @return String
     */
    public final String getLevel() {
        return level;
    }

    /**
     * Get tag of this request.
     *
     * @return String
     */
    public final String getTag() {
        return tag;
    }

    /**
     * Get log mode.
     *
     * @return Mode
     */
    public final Diagtool.Mode getMode() {
        return mode;
    }
}
