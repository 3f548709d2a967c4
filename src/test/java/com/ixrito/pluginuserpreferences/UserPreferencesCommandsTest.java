/*
 * Tests the user-preferences plugin's commands by dispatching them through the plugin context,
 * then checking both each command's result and the SharedPreferences file the command wrote. `run`
 * builds a request for an exposed command name and copies in a bundle of string parameters.
 * `params` and `entries` build that bundle from key/value pairs. `file` opens the private
 * preferences file named after the package plus a store suffix such as "~2", or "~secured~s" for a
 * secured store.
 */
package com.ixrito.pluginuserpreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.command.InvalidCommandRequestParametersException;
import com.ixrito.composer.coreapi.plugin.BasePlugin;

import org.junit.Test;

import testsupport.AppTestCase;

public class UserPreferencesCommandsTest extends AppTestCase {

    private static ActionResult run(String command, Bundle parameters) {
        // The request starts from the exposed command's name, and `putAll` copies every given
        // parameter into the request's own bundle before dispatch.
        CommandRequest request = new CommandRequest(UserPreferencesPlugin.getExposedCommand(command));
        request.getParameters().putAll(parameters);
        return await(BasePlugin.getPluginContext().runCommand(request));
    }

    private static Bundle params(String... keyValues) {
        Bundle bundle = new Bundle();
        // Arguments are read in pairs, so an odd count throws ArrayIndexOutOfBoundsException on
        // the last key; for example ("store", "2", "key", "lang") gives store=2, key=lang.
        for (int i = 0; i < keyValues.length; i += 2) {
            bundle.putString(keyValues[i], keyValues[i + 1]);
        }
        return bundle;
    }

    private static Bundle entries(String store, String... keyValues) {
        // For example entries("2", "lang", "fr-FR") gives store=2 plus a nested "entries" bundle
        // holding lang=fr-FR.
        Bundle parameters = params("store", store);
        parameters.putBundle("entries", params(keyValues));
        return parameters;
    }

    private static SharedPreferences file(String name) {
        Context context = BasePlugin.getPluginContext().getApplication();
        // The file name is the package name followed by the suffix, so store "2" is read from
        // packageName + "~2".
        return context.getSharedPreferences(context.getPackageName() + name, Context.MODE_PRIVATE);
    }

    @Test
    public void setThenGetReadsTheStore() {
        ActionResult set = run("SetUserPreferencesCommand", entries("2", "lang", "fr-FR", "theme", "clair"));
        assertEquals(ActionResult.ActionResultState.SUCCEED, set.getState());

        assertEquals("fr-FR", run("GetUserPreferencesCommand", params("store", "2", "key", "lang")).getData().getString("lang"));
        assertEquals("clair", file("~2").getString("theme", null));
        // an unknown key reads as empty
        assertEquals("", run("GetUserPreferencesCommand", params("key", "lang")).getData().getString("lang"));
    }

    @Test
    public void setTakesTheFlatFormsOfTheWebView() {
        run("SetUserPreferencesCommand", params("store", "w", "key", "pp1", "value", "v1"));
        run("SetUserPreferencesCommand", params("store", "w", "pp2", "v2"));

        assertEquals("v1", file("~w").getString("pp1", null));
        assertEquals("v2", file("~w").getString("pp2", null));
        assertFalse(file("~w").contains("store"));
    }

    @Test
    public void removeDropsTheKeyAndFailsOnAnAbsentOne() {
        run("SetUserPreferencesCommand", entries("GLOBAL", "k", "v"));

        assertEquals(ActionResult.ActionResultState.SUCCEED, run("RemoveUserPreferencesCommand", params("key", "k")).getState());
        assertFalse(file("~GLOBAL").contains("k"));
        // Removing the same key a second time must report FAILED rather than succeed quietly.
        assertEquals(ActionResult.ActionResultState.FAILED, run("RemoveUserPreferencesCommand", params("key", "k")).getState());
    }

    @Test
    public void clearEmptiesOnlyItsStore() {
        run("SetUserPreferencesCommand", entries("a", "k", "1"));
        run("SetUserPreferencesCommand", entries("b", "k", "2"));

        assertEquals(ActionResult.ActionResultState.SUCCEED, run("ClearUserPreferencesCommand", params("store", "a")).getState());
        assertTrue(file("~a").getAll().isEmpty());
        assertEquals("2", file("~b").getString("k", null));
    }

    @Test
    public void securedValuesAreKeptEncrypted() {
        run("SetSecuredUserPreferencesCommand", entries("s", "jeton", "T0K3N"));

        assertEquals("T0K3N", run("GetSecuredUserPreferencesCommand", params("store", "s", "key", "jeton")).getData().getString("jeton"));
        SharedPreferences securedFile = file("~secured~s");
        assertFalse(securedFile.getAll().isEmpty());
        assertFalse(securedFile.getAll().toString().contains("T0K3N"));
        assertFalse(securedFile.contains("jeton"));

        assertEquals(ActionResult.ActionResultState.SUCCEED, run("RemoveSecuredUserPreferencesCommand", params("store", "s", "key", "jeton")).getState());
        assertEquals("", run("GetSecuredUserPreferencesCommand", params("store", "s", "key", "jeton")).getData().getString("jeton"));
        run("SetSecuredUserPreferencesCommand", entries("s", "jeton", "T0K3N"));
        run("ClearSecuredUserPreferencesCommand", params("store", "s"));
        assertEquals("", run("GetSecuredUserPreferencesCommand", params("store", "s", "key", "jeton")).getData().getString("jeton"));
    }

    @Test
    public void anEmptyKeyIsRefused() {
        // If `run` does not throw, `fail()` throws its own AssertionError with a null cause, which
        // the instanceof check then rejects.
        try {
            run("GetUserPreferencesCommand", params("key", ""));
            fail();
        } catch (AssertionError e) {
            assertTrue(e.getCause() instanceof InvalidCommandRequestParametersException);
        }
    }
}
