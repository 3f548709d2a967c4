package com.ixrito.composer.coreengine;

import static org.junit.Assert.assertEquals;

import com.google.firebase.FirebaseApp;

import org.junit.Test;

import testsupport.AppTestCase;

public class EngineTest extends AppTestCase {

    @Test
    public void startSetsUpTheNamedFirebaseAppsFromTheAppSettings() {
        assertEquals(ContextHolder.getInstance().getPluginConfig("BP", "alertingApplicationId"),
                FirebaseApp.getInstance("alerting").getOptions().getApplicationId());
        assertEquals(ContextHolder.getInstance().getPluginConfig("BP", "vPassApiKey"),
                FirebaseApp.getInstance("v_pass").getOptions().getApiKey());
    }
}
