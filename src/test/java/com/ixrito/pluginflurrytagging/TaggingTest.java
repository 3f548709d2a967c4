/*
 * Stores a consent value, then runs the exposed tag command through the plug-in context with a
 * fixed identifier. It checks that the command fails with one stored value and succeeds with
 * another, and that a success echoes the identifier back in its result data.
 */
package com.ixrito.pluginflurrytagging;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppTestCase;

public class TaggingTest extends AppTestCase {

    private static ActionResult tag(String consent) {
        // commit writes synchronously, so the value is stored before the command below is run, and
        // each call replaces the previous value.
        RuntimeEnvironment.getApplication().getSharedPreferences("COOKIES_PREF", Context.MODE_PRIVATE)
                .edit().putString("valeur_eu_consent", consent).commit();
        CommandRequest request = new CommandRequest(PFTPlugin.getExposedCommand("TagLogEventCommand"));
        request.getParameters().putString("identifier", "VIREMENTS_FLYING");
        return await(BasePlugin.getPluginContext().runCommand(request));
    }

    @Test
    public void tagIsSentOnlyWithConsent() {
        // The two calls depend on order only through the stored value each one rewrites: "10"
        // gives FAILED, then "11" gives SUCCEED.
        assertEquals(ActionResult.ActionResultState.FAILED, tag("10").getState());
        ActionResult result = tag("11");
        assertEquals(ActionResult.ActionResultState.SUCCEED, result.getState());
        assertEquals("VIREMENTS_FLYING", result.getData().getString("identifier"));
    }
}
