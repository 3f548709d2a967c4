/*
 * Holds the body that DiagtoolNetUtils turns into JSON with Gson before posting it: a list of
 * stack lines and a list of info entries, where each entry is a map holding a "key" and a "value".
 */
package com.ta.android.diagtool.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The request object to send.
 */
public class RequestBodyObject {

    // Stack to send
    private List<String> stack = new ArrayList<>();

    // Informations as key/value entries
    private List<Map<String, String>> info = new ArrayList<>();

    /**
     * Each call appends a new map, so a repeated key gives two entries instead of replacing the
     * first.
     */
    public void addToInfo(String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put("value", value);
        map.put("key", key);
        info.add(map);
    }

    public List<Map<String, String>>  getInfo() {
        return info;
    }

    public List<String> getStack() {
        return stack;
    }

    public void setInfo(List<Map<String, String>> info) {
        this.info = info;
    }

    /**
     * Null is accepted here; DiagtoolNetUtils passes null to drop the stack for STAT urls or while
     * an OFF-DIAG window is active.
     */
    public void setStack(List<String> stack) {
        this.stack = stack;
    }

    public void addToInfo(Map<String, String> info) {

        for (Map.Entry<String, String> entry : info.entrySet()) {
            // Add on the info stack
           addToInfo(entry.getKey(), entry.getValue());
        }
    }
}
