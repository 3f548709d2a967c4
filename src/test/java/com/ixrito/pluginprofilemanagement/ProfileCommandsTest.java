package com.ixrito.pluginprofilemanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.CookieManager;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.command.InvalidCommandRequestParametersException;
import com.ixrito.composer.coreapi.event.EventType;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.plugincache.CachePlugin;
import com.ixrito.pluginprofilemanagement.helpers.ProfileHelper;

import org.junit.Test;

import java.util.Arrays;

import testsupport.AppTestCase;

public class ProfileCommandsTest extends AppTestCase {

    private static final String WS_BASE_URL = "http://127.0.0.1:18080";

    private static ActionResult run(String command, Bundle parameters) {
        CommandRequest request = new CommandRequest(ProfileManagementPlugin.getExposedCommand(command));
        request.getParameters().putAll(parameters);
        return await(BasePlugin.getPluginContext().runCommand(request));
    }

    private static Bundle params(String... keyValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) {
            bundle.putString(keyValues[i], keyValues[i + 1]);
        }
        return bundle;
    }

    private static Bundle entries(String... keyValues) {
        Bundle parameters = new Bundle();
        parameters.putBundle("entries", params(keyValues));
        return parameters;
    }

    /**
     * Removal merges three commands: it is done when all have completed.
     */
    private static void remove(int profileId) {
        CommandRequest request = new CommandRequest(ProfileManagementPlugin.getExposedCommand("RemoveProfilesCommand"));
        request.getParameters().putInt("profileId", profileId);
        awaitAll(BasePlugin.getPluginContext().runCommand(request));
    }

    private static int add(String name) {
        return run("AddProfilesCommand", params("ProfileName", name)).getData().getInt("profileId");
    }

    private static void switchTo(int profileId, boolean saveCookies) {
        Bundle parameters = params("profileId", String.valueOf(profileId));
        parameters.putBoolean("saveCookies", saveCookies);
        assertEquals(ActionResult.ActionResultState.SUCCEED, run("SwitchProfilesCommand", parameters).getState());
    }

    private static SharedPreferences store(String name) {
        Context context = BasePlugin.getPluginContext().getApplication();
        return context.getSharedPreferences(context.getPackageName() + "~" + name, Context.MODE_PRIVATE);
    }

    @Test
    public void startCreatesTheInitialProfile() throws Exception {
        BasePlugin.getPluginContext().sendEvent(EventType.ON_START.getEvent());

        eventually(() -> "true".equals(store("0").getString("isInitialProfile", null)));
        assertEquals(Arrays.asList(0), run("GetAllIdProfilesCommand", new Bundle()).getData().getIntegerArrayList("profiles"));
        assertEquals("0", run("GetCurrentIdProfilesCommand", new Bundle()).getData().getString("profileId"));
        assertEquals("Profil initial", run("GetCurrentProfileNameCommand", new Bundle()).getData().getString("ProfileName"));
        assertFalse(ProfileHelper.isMultiProfileActive());
    }

    @Test
    public void addGivesTheNextIdAndSwitchChangesTheCurrentProfile() {
        assertEquals(0, add("Perso"));
        assertEquals(1, add("Pro"));
        assertEquals(Arrays.asList(0, 1), run("GetAllIdProfilesCommand", new Bundle()).getData().getIntegerArrayList("profiles"));

        switchTo(1, false);
        assertEquals("1", run("GetCurrentIdProfilesCommand", new Bundle()).getData().getString("profileId"));
        assertEquals("1", run("GetCurrentProfileStoreCommand", new Bundle()).getData().getString("profileId"));
        assertEquals("Pro", run("GetCurrentProfileNameCommand", new Bundle()).getData().getString("ProfileName"));

        run("SetCurrentProfileNameCommand", params("ProfileName", "Boutique"));
        assertEquals("Boutique", store("1").getString("ProfileName", null));
        assertEquals("Perso", store("0").getString("ProfileName", null));
        assertTrue(ProfileHelper.isMultiProfileActive());
    }

    @Test
    public void switchSavesTheCookiesOfTheProfileLeftAndLoadsThoseOfTheProfileEntered() throws Exception {
        add("Perso");
        add("Pro");
        switchTo(0, false);
        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie(WS_BASE_URL, "JSESSION=perso");

        switchTo(1, true);
        assertEquals("JSESSION=perso", store("0").getString("profile_cookies", null));
        cookies.setCookie(WS_BASE_URL, "JSESSION=pro");

        switchTo(0, true);
        assertEquals("JSESSION=pro", store("1").getString("profile_cookies", null));
        eventually(() -> "JSESSION=perso".equals(cookies.getCookie(WS_BASE_URL)));
    }

    @Test
    public void removeDropsTheProfileWithItsPreferencesAndCache() {
        add("Perso");
        add("Pro");
        switchTo(1, false);
        run("CurrentProfileSetUserPreferencesCommand", entries("civilite", "2"));
        run("CurrentProfileSetCacheCommand", entries("menu", "[]"));

        remove(1);

        assertEquals(Arrays.asList(0), run("GetAllIdProfilesCommand", new Bundle()).getData().getIntegerArrayList("profiles"));
        assertTrue(store("1").getAll().isEmpty());
        CommandRequest getCache = new CommandRequest(CachePlugin.getExposedCommand("GetCacheCommand"));
        getCache.getParameters().putString("store", "1");
        getCache.getParameters().putString("key", "menu");
        assertEquals(ActionResult.ActionResultState.FAILED, await(BasePlugin.getPluginContext().runCommand(getCache)).getState());
    }

    @Test
    public void removingAnUnknownProfileKeepsTheOthers() {
        add("Perso");
        add("Pro");

        remove(7);

        assertEquals(Arrays.asList(0, 1), run("GetAllIdProfilesCommand", new Bundle()).getData().getIntegerArrayList("profiles"));
        assertEquals("Pro", store("1").getString("ProfileName", null));
    }

    @Test
    public void currentProfilePreferencesGoToTheCurrentProfilesStore() {
        add("Perso");
        add("Pro");
        switchTo(1, false);

        run("CurrentProfileSetUserPreferencesCommand", entries("nbContracts", "3"));
        assertEquals("3", store("1").getString("nbContracts", null));
        assertFalse(store("0").contains("nbContracts"));
        assertEquals("3", run("CurrentProfileGetUserPreferencesCommand", params("key", "nbContracts")).getData().getString("nbContracts"));
        run("CurrentProfileRemoveUserPreferencesCommand", params("key", "nbContracts"));
        assertFalse(store("1").contains("nbContracts"));

        run("CurrentProfileSetSecuredUserPreferencesCommand", entries("jeton", "T0K3N"));
        assertEquals("T0K3N", run("CurrentProfileGetSecuredUserPreferencesCommand", params("key", "jeton")).getData().getString("jeton"));
        run("CurrentProfileRemoveSecuredUserPreferencesCommand", params("key", "jeton"));
        assertEquals("", run("CurrentProfileGetSecuredUserPreferencesCommand", params("key", "jeton")).getData().getString("jeton"));
    }

    @Test
    public void currentProfileCacheGoesToTheCurrentProfilesStore() {
        add("Perso");
        add("Pro");
        switchTo(1, false);

        run("CurrentProfileSetCacheCommand", entries("menu", "[1]"));
        assertEquals("[1]", run("CurrentProfileGetCacheCommand", params("key", "menu")).getData().getString("value"));
        switchTo(0, false);
        assertEquals(ActionResult.ActionResultState.FAILED, run("CurrentProfileGetCacheCommand", params("key", "menu")).getState());

        switchTo(1, false);
        run("CurrentProfileRemoveCacheCommand", params("key", "menu"));
        assertEquals(ActionResult.ActionResultState.FAILED, run("CurrentProfileGetCacheCommand", params("key", "menu")).getState());
        run("CurrentProfileSetCacheCommand", entries("menu", "[2]"));
        run("CurrentProfileClearCacheCommand", new Bundle());
        assertEquals(ActionResult.ActionResultState.FAILED, run("CurrentProfileGetCacheCommand", params("key", "menu")).getState());
    }

    @Test
    public void memoryKeepsValuesAndReportsUnknownKeys() {
        run("CurrentProfileSetMemoryCommand", entries("lastLoadedBannerData", "{}"));
        assertEquals("{}", run("CurrentProfileGetMemoryCommand", params("key", "lastLoadedBannerData")).getData().getString("value"));

        assertEquals(ActionResult.ActionResultState.SUCCEED, run("CurrentProfileRemoveMemoryCommand", params("key", "lastLoadedBannerData")).getState());
        ActionResult unknown = run("CurrentProfileGetMemoryCommand", params("key", "lastLoadedBannerData"));
        assertEquals(ActionResult.ActionResultState.FAILED, unknown.getState());
        assertEquals("UNKNOWN_KEY", unknown.getData().getString("errorType"));

        run("CurrentProfileSetMemoryCommand", entries("a", "1"));
        run("CurrentProfileClearMemoryCommand", new Bundle());
        assertEquals(ActionResult.ActionResultState.FAILED, run("CurrentProfileGetMemoryCommand", params("key", "a")).getState());
    }

    @Test
    public void anEmptyKeyIsRefused() {
        try {
            run("CurrentProfileGetMemoryCommand", params("key", ""));
            fail();
        } catch (AssertionError e) {
            assertTrue(e.getCause() instanceof InvalidCommandRequestParametersException);
        }
    }

    @Test
    public void exitClearsTheCookies() {
        add("Perso");
        switchTo(0, false);
        CookieManager.getInstance().setCookie(WS_BASE_URL, "GDASESSID=s1");

        awaitAll(BasePlugin.getPluginContext().runCommand(new CommandRequest(ProfileManagementPlugin.getExposedCommand("CurrentProfileExitCommand"))));

        assertNull(CookieManager.getInstance().getCookie(WS_BASE_URL));
    }
}
