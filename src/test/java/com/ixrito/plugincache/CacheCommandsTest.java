/*
 * Exercises the cache plugin's set, get, remove and clear commands through the plugin context.
 * Parameters are built as Bundles: params turns key/value pairs into strings, and entries nests a
 * single pair under entries together with a store name. Requests that give no store read and write
 * the same store as GLOBAL, and each numbered store is kept apart from the others.
 */
package com.ixrito.plugincache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Bundle;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.command.InvalidCommandRequestParametersException;
import com.ixrito.composer.coreapi.plugin.BasePlugin;

import org.junit.Test;

import testsupport.AppTestCase;

public class CacheCommandsTest extends AppTestCase {

    /**
     * putAll copies the prepared Bundle into the request's own parameters.
     */
    private static ActionResult run(String command, Bundle parameters) {
        CommandRequest request = new CommandRequest(CachePlugin.getExposedCommand(command));
        request.getParameters().putAll(parameters);
        return await(BasePlugin.getPluginContext().runCommand(request));
    }

    /**
     * Needs an even number of arguments, read as key, value, key, value; an odd count would read
     * past the end of the array.
     */
    private static Bundle params(String... keyValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) {
            bundle.putString(keyValues[i], keyValues[i + 1]);
        }
        return bundle;
    }

    /**
     * The nested form carries a store together with an entries Bundle of key to value.
     */
    private static Bundle entries(String store, String key, String value) {
        Bundle parameters = params("store", store);
        parameters.putBundle("entries", params(key, value));
        return parameters;
    }

    @Test
    public void setThenGetGivesTheValueOfTheStore() {
        // The value is stored as an opaque string, and the same JSON text comes back unchanged.
        assertEquals(ActionResult.ActionResultState.SUCCEED, run("SetCacheCommand", entries("3", "lastBanner", "{\"id\":7}")).getState());

        ActionResult result = run("GetCacheCommand", params("store", "3", "key", "lastBanner"));
        assertEquals(ActionResult.ActionResultState.SUCCEED, result.getState());
        assertEquals("{\"id\":7}", result.getData().getString("value"));
        // another store does not hold it
        assertEquals(ActionResult.ActionResultState.FAILED, run("GetCacheCommand", params("key", "lastBanner")).getState());
    }

    @Test
    public void setTakesTheKeyAndValueFormOfTheWebView() {
        // The flat key and value form, with no store, is accepted too; the key may contain spaces
        // and slashes.
        run("SetCacheCommand", params("key", "Some Key/With Spaces", "value", "v1"));

        assertEquals("v1", run("GetCacheCommand", params("key", "Some Key/With Spaces")).getData().getString("value"));
    }

    @Test
    public void removeForgetsTheKeyAndFailsOnAnUnknownOne() {
        // Setting into GLOBAL, then getting and removing with no store, shows that the default
        // store is GLOBAL.
        run("SetCacheCommand", entries("GLOBAL", "k", "v"));

        assertEquals(ActionResult.ActionResultState.SUCCEED, run("RemoveCacheCommand", params("key", "k")).getState());
        assertEquals(ActionResult.ActionResultState.FAILED, run("GetCacheCommand", params("key", "k")).getState());
        // Removing a key that is already gone fails rather than succeeding silently.
        assertEquals(ActionResult.ActionResultState.FAILED, run("RemoveCacheCommand", params("key", "k")).getState());
    }

    @Test
    public void clearEmptiesOnlyItsStore() {
        run("SetCacheCommand", entries("1", "a", "1"));
        run("SetCacheCommand", entries("2", "a", "2"));

        // Clearing store 1 leaves store 2's value for the same key a untouched.
        assertEquals(ActionResult.ActionResultState.SUCCEED, run("ClearCacheCommand", params("store", "1")).getState());
        assertEquals(ActionResult.ActionResultState.FAILED, run("GetCacheCommand", params("store", "1", "key", "a")).getState());
        assertEquals("2", run("GetCacheCommand", params("store", "2", "key", "a")).getData().getString("value"));
        // the cleared store takes values again
        run("SetCacheCommand", entries("1", "a", "3"));
        assertEquals("3", run("GetCacheCommand", params("store", "1", "key", "a")).getData().getString("value"));
    }

    @Test
    public void anEmptyKeyIsRefused() {
        try {
            // The empty key is rejected before the command runs; await reports this as an
            // AssertionError whose cause is the parameter exception. fail() also throws an
            // AssertionError, but without that cause, so the check below still catches a missing
            // refusal.
            run("GetCacheCommand", params("key", ""));
            fail();
        } catch (AssertionError e) {
            assertTrue(e.getCause() instanceof InvalidCommandRequestParametersException);
        }
    }
}
