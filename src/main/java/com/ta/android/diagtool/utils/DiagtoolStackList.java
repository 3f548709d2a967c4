package com.ta.android.diagtool.utils;

import com.ta.android.diagtool.exception.DiagtoolException;
import com.ta.android.diagtool.network.DiagtoolNetUtils;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Diagtool Stack List.
 * A stack list contain all started stack.
 */
public class DiagtoolStackList {

    private StackAggregation aggregations;
    /**
     * Ids are never removed from this map, so closed stacks stay reachable through get and
     * getStacks.
     */
    private Map<Integer, DiagtoolStack> stacksById;
    /**
     * Holds the innermost open stack for each identifier; a new stack with the same identifier
     * becomes its child.
     */
    private Map<String, DiagtoolStack> stacksByIdentifier;
    private Map<String, List<String>> history;

    /**
     * Initialize the list of stack.
     */
    public DiagtoolStackList() {

        stacksById = new HashMap<>();
        stacksByIdentifier = new HashMap<>();
        aggregations = new StackAggregation();
        history = new HashMap<>();
    }

    /**
     * Methode used to create a pseudo stack based only on a final message
     * It will be aggregated to build a similar log base on level aggregation
     * of real stack.
     *
     * @param pId          A child stack id to set
     * @param pDescription Description of this stack.
     * @param pMessage     Message to show in this stack.
     * @param pLevel       Level of this aggregation.
     * @param pIdentifier  Identifier on this aggregation
     * @param pPersist     Boolean to specify if stack must be persist locally.
     */
    public void aggregate(int pId, String pDescription, String pMessage, String pLevel, String pIdentifier, boolean pPersist) {
        String encodedLevel = DiagtoolUtils.buildKey(pLevel, pIdentifier, true);
        String encodedCacheLevel = DiagtoolUtils.buildKey(pLevel, pIdentifier, false);

        // Delete cached version of this level.
        aggregations.remove(encodedCacheLevel);

        // Initialize stack and persist it if needed
        DiagtoolStack fakeStack = new DiagtoolStack(pId, pLevel, pDescription, pIdentifier);
        // Pseudo stacks are closed as success at once, so only the persisted list grows from them.
        fakeStack.close(true, pMessage);
        if (pPersist) {
            fakeStack.persistAggregate();
        }

        // Bind to wanted level if aggregation list or create it
        if (aggregations.get(encodedLevel) != null) {
            aggregations.get(encodedLevel).add(fakeStack);
        } else {
            List<DiagtoolStack> l = new ArrayList<>();
            l.add(fakeStack);
            aggregations.put(encodedLevel, l);
        }
    }

    /**
     * Clear all logs persisted in internal storage based on specified level and identifier.
     *
     * @param pLevel      Level of the aggregation.
     * @param pIdentifier Identifier of the aggregation.
     */
    public void clearAggregation(String pLevel, String pIdentifier) {
        // Remove aggregation from internal storage
        DiagtoolNetUtils.removePersistedStackByLevel(DiagtoolUtils.buildKey(pLevel, pIdentifier, true));

        // Remove aggregation from cache storage
        aggregations.remove(DiagtoolUtils.buildKey(pLevel, pIdentifier, true));
    }

    /**
     * Clear all logs persisted in internal storage.
     */
    public void clearAggregationAll() {
        // Remove aggregation from internal storage
        DiagtoolNetUtils.removeAllPersistedStack();

        // Remove aggregation from cache storage
        Iterator iterator = aggregations.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry pair = (Map.Entry) iterator.next();
            // Keys have the form level|identifier|flag; only keys whose third part parses as true
            // are removed. A level or identifier holding "|" breaks this split.
            String[] key = ((String) pair.getKey()).split("[|]");
            boolean persist = false;
            if (key.length == 3) {
                persist = Boolean.parseBoolean(key[2]);
            }
            if (persist) {
                iterator.remove();
            }
        }
    }

    /**
     * Create a stack on beginning of tracing.
     *
     * @param id          A unique id for stack.
     * @param level       The tag tha is printed on reporting.
     * @param description A text that will be show on exit.
     * @param identifier  A unique id to save this entry.
     * @return DiagtoolStack created stack.
     */
    public DiagtoolStack createStack(int id, String level, String description,
                                     String identifier) {
        DiagtoolStack stack = new DiagtoolStack(id, level, description, identifier);
        String encodedLevel = DiagtoolUtils.buildKey(level, identifier, false);

        // A null value left by finishStack means the last open stack for this identifier has
        // closed, so the new one has no parent.
        if (stacksByIdentifier.containsKey(identifier)) {
            DiagtoolStack parent = stacksByIdentifier.get(identifier);
            if (null != parent) {
                stack.setParent(parent);
                parent.addChild(stack);
            }
        }

        stacksById.put(id, stack);
        stacksByIdentifier.put(identifier, stack);

        // Get the top level of stacks for this aggregation.
        // to remove whole part if log is SUCCESS.
        String currentLevel = stack.getLevel();
        DiagtoolStack currentStack = stack;
        Boolean isTopLevelStack = true;
        // A stack is top level unless some ancestor shares its level; for example, an "A" stack
        // under a "B" stack under another "A" stack is not added.
        while (null != currentStack.getParent()) {
            currentStack = currentStack.getParent();
            // Only check if any parent is located in same level.
            if (currentStack.getLevel().equals(currentLevel)) {
                isTopLevelStack = false;
                break;
            }
        }

        // If no parent is match (stack.getParent() == null) -> add it to aggregation list
        // store it as top level stack in case of success to remove whole part of aggregation.
        if (isTopLevelStack) {
            if (aggregations.containsKey(DiagtoolUtils.buildKey(level, identifier, false))) {
                aggregations.get(encodedLevel).add(stack);
            } else {
                List<DiagtoolStack> newAggr = new ArrayList<>();
                newAggr.add(stack);
                aggregations.put(encodedLevel, newAggr);
            }
        }
        return stack;
    }

    /**
     * Remove the stack with the specified level and send log in case of fail.
     *
     * @param id      The stack id to end.
     * @param message The message to associate to this stack.
     * @param fail    if false, stack has been successfully leaved.
     */
    public void finishStack(int id, String message, boolean fail) throws DiagtoolException {
        // Initialize value of this stack in order to update it.
        final DiagtoolStack stack = stacksById.get(id);
        // A missing id throws NullPointerException here; callers are expected to check with
        // verifyStackId first.
        stack.close(!fail, message);
        final String identifier = stack.getIdentifier();
        final String date = stack.getStartTimestamp();
        final String level = stack.getLevel();
        final String cacheKey = DiagtoolUtils.buildKey(level, identifier, false);
        final String persistKey = DiagtoolUtils.buildKey(level, identifier, true);

        // Close current initialized stack with status fail or success &
        // Set his parent at the highest level.
        stacksByIdentifier.put(identifier, stack.getParent());

        // Check if top level stack has not just displayed a start message
        // and if wanted cacheKey is set for specified id.
        if (fail && !level.startsWith("_") && aggregations.containsKey(cacheKey)) {

            // Check if current stack is in aggregation list.
            if (aggregations.get(cacheKey).contains(stack)) {
                // Create a full list of persisted and cached log in order to send whole log.
                List<String> fullLog = new ArrayList<>();
                // Persisted lines come first so the sent log lists earlier sessions before the
                // current trace.
                if (aggregations.containsKey(persistKey)) {
                    fullLog.addAll(DiagtoolUtils.collectMessages(aggregations.get(persistKey)));
                }
                fullLog.addAll(DiagtoolUtils.collectMessages(aggregations.get(cacheKey)));

                // Send all log of stack aggregation in one call.
                DiagtoolNetUtils.sendMessage(level, fullLog, identifier, date);

                // Set log into cache in order to display them if identifier is requested.
                history.put(cacheKey, fullLog);

                // Remove all aggregation list.
                aggregations.remove(cacheKey);
            }

        } else if (!fail && aggregations.containsKey(cacheKey) && aggregations.get(cacheKey).contains(stack)) {
            // A top level stack left with success removes the whole part of its aggregation.
            aggregations.remove(cacheKey);
        }
    }

    /**
     * Get a child Stack with it id.
     *
     * @param id A child id to get.
     * @return DiagtoolStack child.
     */
    public DiagtoolStack get(int id) {
        return stacksById.get(id);
    }

    /**
     * Get history logs of aggregated stack based on identifier & level parameters.
     *
     * @param identifier A unique identifier
     * @param level      A unique level
     * @return List<String> all log associated with identifier parameter.
     */
    public List<String> getHistory(String identifier, String level) {
        String encodedKey = DiagtoolUtils.buildKey(level, identifier, false);
        List<String> history = new ArrayList<>();
        if (this.history.containsKey(encodedKey)) {
            history = this.history.get(encodedKey);
        }
        return history;
    }

    /**
     * @return Map<Integer, DiagtoolStack> the created parent stack.
     */
    public Map<Integer, DiagtoolStack> getStacks() {
        return stacksById;
    }

    /**
     * Restore persisted aggregated stack from previous session.
     */
    public void restoreAggregatedStack() {
        final AbstractMap storedAggregations = DiagtoolNetUtils.getAggregatedStack();
        StackAggregation aggregatedCopy = aggregations;
        // Stored entries overwrite in-memory lists that have the same key.
        for (Map.Entry entry : (Set<Map.Entry>) storedAggregations.entrySet()) {
            aggregatedCopy.put((String) entry.getKey(), (List<DiagtoolStack>) entry.getValue());
        }
    }

    /**
     * Check if specified stack id exist in the list.
     *
     * @param id The stack id to check.
     * @return true if the stack exists.
     */
    final boolean hasStack(int id) {
        return stacksById.containsKey(id);
    }
}
