package com.ta.android.diagtool.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Diagtool Stack
 * A stack contain all information about a single tracing.
 */
public class DiagtoolStack {

    private int id;
    private String level;
    private String description;
    private String identifier;

    private String status;
    private String message;
    private long startDate;
    private long endDate;

    private List<DiagtoolStack> children;
    private transient DiagtoolStack parent;

    /**
     * Initialize a new stack with its level, description and identifier.
     *
     * @param id          this stack id
     * @param level       the tag tha is printed on reporting
     * @param description a text that will be show on exit
     * @param identifier  a unique ID to save this entry
     */
    DiagtoolStack(int id, String level, String description, String identifier) {
        this.id = id;
        this.level = level;
        this.description = description;
        this.identifier = identifier;
        // verifyStackId compares against this exact text to decide whether a stack is still open,
        // so the two must stay identical.
        status = "in progress";
        startDate = new Date().getTime();
        parent = null;
        children = new ArrayList<>();
    }

    /**
     * Get this stack id.
     *
     * @return int
     */
    public int getId() {
        return id;
    }

    /**
     * @return String identifier
     */
    public String getIdentifier() {
        return identifier;
    }

    /**
     * @return String level
     */
    public String getLevel() {
        return level;
    }

    /**
     * @return long start date in timestamp
     */
    public long getStartDate() {
        return startDate;
    }

    /**
     * Get status of stack
     * Might be { in progress, success or fail }
     *
     * @return String
     */
    public String getStatus() {
        return status;
    }

    /**
     * Close this stack with its final status and optional message.
     */
    final void close(boolean success, String pMessage) {
        if (success) {
            status = "success";
        } else {
            status = "fail";
        }
        // The message is replaced only when one is given, so closing with null keeps any earlier
        // message.
        if (null != pMessage) {
            message = pMessage;
            endDate = new Date().getTime();
        }
        // The end time is always reset here, so a second close moves it later.
        endDate = new Date().getTime();
    }

    /**
     * Format a log of this stack.
     *
     * @return String
     */
    final String format(int level, long startDate) {
        // In case of the stack begin with underscore, underscore must be removed to get
        // wanted level uniformity.
        String pLevel = this.level;
        // Levels starting with "_" are shown without it; finishStack skips sending for these
        // levels.
        if (pLevel.startsWith("_")) {
            pLevel = pLevel.substring(1);
        }

        // Append description to log.
        String format = DiagtoolUtils.repeat("    ", level) + "[" + pLevel + "] " + description;

        // Append message to log.
        if (null != message && !"".equals(message)) {
            format += " - " + message;
        }

        // Append current duration to log.
        long delta = endDate - startDate;
        format += " (" + DiagtoolUtils.formatDuration(delta) + ")";
        return format;
    }

    /**
     * Get the children of this stack.
     *
     * @return List of children
     */
    final List<DiagtoolStack> getChildren() {
        return children;
    }

    /**
     * Add a new child into current stack children.
     *
     * @param pChild A stack to add.
     */
    final void addChild(DiagtoolStack pChild) {
        children.add(pChild);
    }

    /**
     * Save current stack into internal storage based on level & identifier.
     */
    final void persistAggregate() {
        // The key ends in "true", which keeps persisted entries apart from the in-memory ones
        // built with "false".
        String encodedLevel = DiagtoolUtils.buildKey(level, identifier, true);
        Gson gson = new Gson();
        Context context = DiagtoolUtils.getContext();
        Map<String, List<DiagtoolStack>> current = new HashMap<>();
        final SharedPreferences savePref = context.getSharedPreferences("SHARED_PREFS_KEYS", Context.MODE_PRIVATE);
        final SharedPreferences.Editor savePrefEditor = savePref.edit();
        // Restore previous data in case of other level was stored before.
        String aggregatedStack = savePref.getString("aggregatedStack", "");
        // Each call reads the whole stored map, appends this stack and writes the whole map back,
        // so the stored JSON grows with every persisted stack.
        if (!aggregatedStack.isEmpty()) {
            // Check if the level is already present in map and add the new stack.
            // Otherwize create a new entry with this stack.
            current = gson.fromJson(aggregatedStack, new TypeToken<HashMap<String, List<DiagtoolStack>>>(){}.getType());
            if (current.containsKey(encodedLevel)) {
                current.get(encodedLevel).add(this);
            } else {
                List<DiagtoolStack> l = new ArrayList<>();
                l.add(this);
                current.put(encodedLevel, l);
            }
        } else {
            // Add the first entry to the empty map.
            List<DiagtoolStack> l = new ArrayList<>();
            l.add(this);
            current.put(encodedLevel, l);
        }
        // Store aggregation into internal storage.
        savePrefEditor.putString("aggregatedStack", gson.toJson(current));
        savePrefEditor.apply();
    }

    /**
     * @return Stack parent of current stack.
     */
    final DiagtoolStack getParent() {
        return parent;
    }

    /**
     * @return String start date formatted.
     */
    final String getStartTimestamp() {
        return DiagtoolUtils.formatTimestamp(startDate);
    }

    /**
     * Set current tack parent.
     *
     * @param pParent stack to set.
     */
    final void setParent(DiagtoolStack pParent) {
        parent = pParent;
    }
}
