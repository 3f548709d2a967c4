package com.ta.android.diagtool;

import android.content.Context;

import com.ta.android.diagtool.exception.DiagtoolException;
import com.ta.android.diagtool.network.DiagtoolNetUtils;
import com.ta.android.diagtool.utils.DiagtoolStack;
import com.ta.android.diagtool.utils.DiagtoolStackList;
import com.ta.android.diagtool.utils.DiagtoolUtils;

import java.util.List;
import java.util.Map;

/**
 * The main class of the package.
 * To use Diagtool you have to instantiate only one object from this class.
 * It's a singleton.
 */
public class Diagtool {

    private static Diagtool instance;
    private DiagtoolStackList stackList;
    private int stackId;
    private boolean verbose = false;
    /**
     * Reporting modes of an url :
     * - DIAG : the stack is sent with the information.
     * - STAT : only the information is sent, without stack.
     */
    public enum Mode {
        DIAG, STAT
    }

    private long lastTime = 0;

    private Diagtool() {

        // In a fresh object stackList is always null here, so only the else branch runs.
        if (stackList != null) {
            synchronized (stackList) {
                stackId = 0;
                stackList = new DiagtoolStackList();
            }
        } else {
            stackId = 0;
            stackList = new DiagtoolStackList();
        }

        // Load the aggregated stack from SharedPreferences
        stackList.restoreAggregatedStack();
    }

    /**
     * Method to access the main object.
     *
     * @return The Diagtool instance.
     * @throws DiagtoolException if the initialization was forgotten.
     */
    public static Diagtool getInstance() throws DiagtoolException {
        // The no-argument form never creates the instance; getInstance(Context) must have run
        // first.
        if (instance == null)
            throw new DiagtoolException("Context needed for first instanciation.");

        // The lock is taken and released before returning, so it gives no mutual exclusion to
        // callers.
        synchronized (instance) {
            return instance;
        }
    }

    /**
     * Method to access the main object (only for first instanciation).
     * It must be called at least one time in a class that will be use with Diagtool.
     *
     * @param context The context of your APP.
     * @return The Diagtool instance.
     * @throws DiagtoolException
     */
    public static Diagtool getInstance(Context context) throws DiagtoolException {
        // The null check and assignment are not atomic, so two threads calling this at once can
        // each build an instance.
        if (instance == null) {
            // The context is checked before the singleton exists, so a rejected context leaves
            // instance null.
            DiagtoolUtils.verifyContext(context);
            instance = new Diagtool();
        }

        synchronized (instance) {
            return instance;
        }
    }

    /**
     * Method to activate/deactivate the verbose mode of Diagtool.
     * This mode is useful to debug the use of Diagtool.
     *
     * @param verbose True or false.
     * @throws DiagtoolException
     */
    public void setVerbose(boolean verbose)
            throws DiagtoolException {
        // The argument goes to DiagtoolUtils; the verbose field of this class is never updated.
        DiagtoolUtils.setVerbose(verbose);
    }

    /**
     * Method to add keys in the information stack. It will be sent on all the stack of all identifiers but only for this level.
     *
     * @param level The level of information.
     * @param info  The map you want to add on the information stack.
     * @throws DiagtoolException
     */
    public void setInfo(String level, Map<String, String> info)
            throws DiagtoolException {
        DiagtoolUtils.verifyLevel(level);
        DiagtoolUtils.verifyInfo(info);

        // Keys are merged into any map already held for this level, and a repeated key overwrites
        // the earlier value.
        DiagtoolNetUtils.setInfo(level, info);
    }

    /**
     * Method to clear the information stack.
     *
     * @param level The level of information.
     * @throws DiagtoolException
     */
    public void clearInfo(String level)
            throws DiagtoolException {
        DiagtoolUtils.verifyLevel(level);

        DiagtoolNetUtils.clearInfo(level);
    }

    /**
     * Set the current stack status to "success".
     *
     * @param stackId The stack ID on which you want to set the status.
     * @throws DiagtoolException
     */
    public void successStack(int stackId)
            throws DiagtoolException {
        finishStack(stackId, null, false);
    }

    /**
     * Set the current stack status to "success".
     *
     * @param stackId The stack ID on which you want to set the status.
     * @param message The success message.
     * @throws DiagtoolException
     */
    public void successStack(int stackId, String message)
            throws DiagtoolException {
        finishStack(stackId, message, false);
    }

    /**
     * Set the current cur process to "fail".
     *
     * @param stackId The stack ID on which you want to set the status.
     * @param message The fail message.
     * @throws DiagtoolException
     */
    public void failStack(int stackId, String message)
            throws DiagtoolException {
        finishStack(stackId, message, true);
    }

    /**
     * Method to call when a stack finish.
     *
     * @param stackId The stack ID on which you want to set the status.
     * @param message The success/fail message.
     * @param fail    Set true if the process fails.
     * @throws DiagtoolException
     */
    private void finishStack(int stackId, String message, boolean fail)
            throws DiagtoolException {
        // When stackList is null the call is ignored and no ID check happens.
        if (stackList != null) {
            synchronized (stackList) {
                // The ID check and the finish happen under one lock, so the stack cannot change
                // between them.
                DiagtoolUtils.verifyStackId(stackId, stackList);

                // The message passed on is the value returned by verifyMessage, not the raw
                // argument, so null from successStack(int) goes through it.
                String tmpMessage = DiagtoolUtils.verifyMessage(message);

                stackList.finishStack(stackId, tmpMessage, fail);
            }
        }
    }

    /**
     * Get a stack in the current process stack list.
     *
     * @param stackId The stack ID you want to get.
     * @return The wanted stack.
     * @throws DiagtoolException
     */
    public DiagtoolStack get(int stackId)
            throws DiagtoolException {
        if (stackList != null) {
            synchronized (stackList) {
                return stackList.get(stackId);
            }
        }
        // Returns null only when no stack list exists; otherwise the result is whatever
        // stackList.get gives.
        return null;
    }

    /**
     * Method to parametrize the reporting url. This url has to be available.
     * If not, monitoring messages can not be send.
     * The mode used is "DIAG".
     *
     * @param url   The url where you want to send monitoring data.
     * @param tag   The tag sent with the information.
     * @param level The aggregation level identifier.
     * @throws DiagtoolException
     */
    public void enable(String url, String tag, String level)
            throws DiagtoolException {
        enable(url, tag, level, Mode.DIAG);
    }

    /**
     * Method to parametrize the reporting url. This url has to be available.
     * If not, monitoring messages cannot be sent.
     *
     * @param url   The url where you want to send monitoring data.
     * @param tag   The tag sent with the information.
     * @param level The aggregation level identifier.
     * @param mode  The mode for this URL - DIAG or STAT.
     * @throws DiagtoolException When the params are invalid.
     */
    public void enable(String url, String tag, String level, Mode mode)
            throws DiagtoolException {
        DiagtoolUtils.verifyURL(url);
        DiagtoolUtils.verifyTag(tag);
        DiagtoolUtils.verifyLevel(level);
        DiagtoolUtils.verifyMode(mode);

        // Argument order differs from the signature: level goes in the tag slot and tag in the
        // identifier slot of enableUrl.
        DiagtoolNetUtils.enableUrl(url, level, tag, mode);
    }

    /**
     * Method to disable a reporting url for monitoring messages.
     *
     * @param url The url to disable.
     * @throws DiagtoolException
     */
    public void disable(String url)
            throws DiagtoolException {
        DiagtoolUtils.verifyURL(url);

        // Removes every registration for this URL, whatever its level or mode.
        DiagtoolNetUtils.disableUrl(url);
    }

    /**
     * Method to disable a reporting url for monitoring messages.
     *
     * @param url   The url to disable.
     * @param level The aggregation level identifier.
     * @throws DiagtoolException
     */
    public void disable(String url, String level)
            throws DiagtoolException {
        DiagtoolUtils.verifyURL(url);
        DiagtoolUtils.verifyLevel(level);

        // Removes every mode registered for this URL at this level.
        DiagtoolNetUtils.disableUrl(url, level);
    }

    /**
     * Method to disable a reporting url for monitoring messages.
     *
     * @param url   The url to disable.
     * @param level The aggregation level identifier.
     * @param mode  The mode to disable.
     * @throws DiagtoolException
     */
    public void disable(String url, String level, Mode mode)
            throws DiagtoolException {
        DiagtoolUtils.verifyURL(url);
        DiagtoolUtils.verifyLevel(level);
        DiagtoolUtils.verifyMode(mode);

        DiagtoolNetUtils.disableUrl(url, level, mode);
    }

    /**
     * Create a new stack process.
     *
     * @param level  The aggregation level identifier.
     * @param method The method name where you want to create the stack.
     * @return The stack ID you created.
     * @throws DiagtoolException
     */
    public int startStack(String level,
                          String method)
            throws DiagtoolException {

        return startStack(level, method, null);
    }

    /**
     * Create a new stack process.
     *
     * @param level      The aggregation level identifier.
     * @param method     The method name where you want to create the stack.
     * @param identifier The project identifier.
     * @return The stack ID you created.
     * @throws DiagtoolException
     */
    public int startStack(String level,
                          String method,
                          String identifier)
            throws DiagtoolException {

        DiagtoolUtils.verifyLevel(level);
        DiagtoolUtils.verifyMethod(method);

        // The identifier is replaced by the value verifyIdentifier returns, so the null from the
        // two-argument overload is resolved there.
        identifier = DiagtoolUtils.verifyIdentifier(identifier);
        if (stackList != null) {
            synchronized (stackList) {
                stackList.createStack(stackId, level, method, identifier);
                return stackId++;
            }
        }

        // Reached only when no stack list exists; post-increment returns the ID just used.
        return stackId++;
    }

    /**
     * Aggregate this error in monitor data.
     *
     * @param level The aggregation level identifier.
     * @throws DiagtoolException
     */
    public void aggregate(String method,
                          String message,
                          String level)
            throws DiagtoolException {

        aggregate(method, message, level, null, true);
    }

    /**
     * Aggregate this error in monitor data.
     *
     * @param level      The aggregation level identifier.
     * @param identifier The project identifier.
     * @throws DiagtoolException
     */
    public void aggregate(String method,
                          String message,
                          String level,
                          String identifier)
            throws DiagtoolException {

        aggregate(method, message, level, identifier, true);
    }

    /**
     * Aggregate this error in monitor data.
     *
     * @param level              The aggregation level identifier.
     * @param persistIfConnexion Whether this aggregation may be persisted.
     * @throws DiagtoolException
     */
    public void aggregate(String method,
                          String message,
                          String level,
                          boolean persistIfConnexion)
            throws DiagtoolException {

        aggregate(method, message, level, null, persistIfConnexion);
    }

    /**
     * Aggregate this error in monitor data.
     *
     * @param level              The aggregation level identifier.
     * @param identifier         The project identifier.
     * @param persistIfConnexion Whether this aggregation may be persisted.
     * @throws DiagtoolException
     */
    public void aggregate(String method,
                          String message,
                          String level,
                          String identifier,
                          boolean persistIfConnexion)
            throws DiagtoolException {

        DiagtoolUtils.verifyMethod(method);
        DiagtoolUtils.verifyMessage(message);
        DiagtoolUtils.verifyLevel(level);
        identifier = DiagtoolUtils.verifyIdentifier(identifier);

        if (stackList != null) {
            synchronized (stackList) {
                // Passes the current counter, the ID the next startStack will return, not an ID
                // from a finished stack.
                stackList.aggregate(stackId, method, message, level, identifier, persistIfConnexion);
            }
        }
    }

    /**
     * Get all aggregated errors.
     *
     * @param level The aggregation level identifier.
     * @return A JSON string containing the array of all aggregated errors.
     * @throws DiagtoolException
     */
    public String getLastStack(String level)
            throws DiagtoolException {

        return getLastStack(level, null);
    }

    /**
     * Get all aggregated errors.
     *
     * @param level        The aggregation level identifier.
     * @param identfier The project identifier.
     * @return A JSON string containing the array of all aggregated errors.
     * @throws DiagtoolException
     */
    public String getLastStack(String level, String identfier)
            throws DiagtoolException {

        DiagtoolUtils.verifyLevel(level);
        String identifier = DiagtoolUtils.verifyIdentifier(identfier);

        // With no stack list the result is an empty string, not "[]".
        String toReturn = "";
        if (stackList != null) {
            synchronized (stackList) {
                List<String> recovery = stackList.getHistory(identifier, level);
                // Entries are wrapped in quotes with backslashes and quotes escaped. For entries a
                // and b the result is ["a","b"].
                toReturn = "[";
                for (String s : recovery) {
                    // A length above 1 means at least one entry follows the opening bracket, so a
                    // comma is needed.
                    if (toReturn.length() > 1) {
                        toReturn += ",";
                    }
                    toReturn += "\"";
                    toReturn += s.replace("\\", "\\\\").replace("\"", "\\\"");
                    toReturn += "\"";
                }
                toReturn += "]";
            }
        }
        return toReturn;
    }

    /**
     * Clear all aggregated errors.
     *
     * @throws DiagtoolException
     */
    public void clearAggregation()
            throws DiagtoolException {

        // No null check here, unlike the other stackList methods.
        stackList.clearAggregationAll();
    }

    /**
     * Clear a specific aggregation.
     *
     * @param level The aggregation level identifier.
     * @throws DiagtoolException
     */
    public void clearAggregation(String level)
            throws DiagtoolException {

        DiagtoolUtils.verifyLevel(level);
        String identifier = null;
        // Passes null so verifyIdentifier decides which identifier is cleared.
        identifier = DiagtoolUtils.verifyIdentifier(identifier);

        stackList.clearAggregation(level, identifier);
    }

    /**
     * Clear a specific aggregation.
     *
     * @param level        The aggregation level identifier.
     * @param identfier The project identifier.
     * @throws DiagtoolException
     */
    public void clearAggregation(String level, String identfier)
            throws DiagtoolException {

        DiagtoolUtils.verifyLevel(level);
        String identifier = DiagtoolUtils.verifyIdentifier(identfier);

        stackList.clearAggregation(level, identifier);
    }
}
