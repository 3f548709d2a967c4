/*
 * Drives the watch MainActivity under Robolectric against a PhoneSide built per test, or no phone
 * side at all for the unreachable case. Each test starts the activity with start(), waits with
 * eventually or awaitPager, and checks what is on screen. Screen text is gathered by texts() over
 * a breadth-first walk of the view tree. FakePhone is added as an extra listener on the "phone"
 * node, so tests can read the JSON messages the watch sent. tearDown undoes that listener, the
 * DataController registration and the phone side, in that order.
 */
package com.ixrito.cdn.mc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.wearable.activity.ConfirmationActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrito.cdn.mc.activity.DistDetailActivity;
import com.ixrito.cdn.mc.activity.DistListActivity;
import com.ixrito.cdn.mc.activity.MainActivity;
import com.ixrito.cdn.mc.controller.DataController;
import com.ixrito.cdn.mc.fragment.LaunchFragment;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginwebservicescdn.WebservicesCdnPlugin;
import com.ixrito.templateoriginalcdn.LauncherTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import testsupport.AppTestCase;
import wearlink.WearableLink;

/**
 * The watch app against the phone side: WatchService runs the phone's commands through the engine,
 * against the bank web services stand-in; the cash machines' search asks for the location
 * permission through the phone app's launcher, the template's main controller.
 */
public class WatchAppTest extends AppTestCase {

    /**
     * Collects messages in arrival order. The adviser test reads index 1, the second message the
     * watch sent in that test.
     */
    private final FakePhone phone = new FakePhone();
    /**
     * Stays null in tests that never call phoneSide(), which is why tearDown checks it before
     * stopping.
     */
    private PhoneSide phoneSide;

    @After
    public void tearDown() {
        // Removes the listener that start() added, so it does not outlive this test.
        WearableLink.getNode(RuntimeEnvironment.getApplication(), "phone").removeListener(phone);
        // The controller comes from getInstance(), so its registration is undone here rather than
        // left for the next test's activity.
        DataController.getInstance().unregister();
        if (phoneSide != null) {
            phoneSide.stop();
        }
    }

    @Test
    public void startShowsTheBalancePagesThePhoneComputed() throws Exception {
        // addProfile comes first because signIn writes into the current profile. The service is
        // created last, once the profile data it reads is in place.
        phoneSide().addProfile().signIn().startWatchService();
        MainActivity activity = awaitPager(start());

        assertFalse(activity.launchContainer.isShown());
        // Four pages are expected when the balance loads; the refused-balance test expects three.
        assertEquals(4, activity.pagerAdapter.getCount());
        List<String> texts = texts(activity.pager);
        assertTrue(texts.toString(), texts.contains("1 254,32 €"));
        assertTrue(texts.contains("30/01/2024  -42,10 €\n28/01/2024  1 800,00 €"));
        assertTrue(texts.contains("-312,45 €"));
    }

    @Test
    public void balanceRefusedByTheBankShowsItAsUnavailable() throws Exception {
        phoneSide().addProfile().signIn().startWatchService();
        // Logging out on the phone after sign-in makes the bank refuse the balance request the
        // watch triggers. The pager then drops to three pages and shows the unavailable text.
        await(BasePlugin.getPluginContext().runCommand(new CommandRequest(WebservicesCdnPlugin.getExposedCommand("WsCDNLogout"))));
        MainActivity activity = awaitPager(start());

        assertEquals(3, activity.pagerAdapter.getCount());
        assertTrue(texts(activity.pager).contains("Solde indisponible"));
    }

    @Test
    public void noWatchProfileOnThePhoneShowsTheErrorPage() throws Exception {
        // Only the service is started, with no profile and no sign-in, so the phone has no watch
        // profile to answer with.
        phoneSide().startWatchService();
        MainActivity activity = start();
        eventually(() -> activity.errorContainer.isShown());

        assertFalse(activity.pagerContainer.isShown());
        assertTrue(texts(activity.errorContainer).contains("Connectez-vous à l'appli sur votre téléphone"));
    }

    @Test
    public void phoneNotAnsweringShowsTheErrorPageAfterTheLaunchScreenThenRetries() throws Exception {
        // No phone side exists yet, so the launch screen stays up until its timeout.
        MainActivity activity = start();
        assertTrue(activity.launchContainer.isShown());

        // Advances the main looper's clock by exactly the launch timeout. This fires the timeout
        // without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LaunchFragment.LAUNCH_TIMEOUT_MILLIS));

        assertFalse(activity.launchContainer.isShown());
        assertTrue(activity.errorContainer.isShown());
        assertTrue(texts(activity.errorContainer).contains("Téléphone injoignable"));

        // The phone side is started only after the error page shows, so the retry is the first
        // request it answers.
        phoneSide().addProfile().signIn().startWatchService();
        click(activity.errorContainer, "Réessayer");
        awaitPager(activity);
        assertTrue(texts(activity.pager).contains("1 254,32 €"));
    }

    @Test
    @Config(qualifiers = "fr")
    public void cashMachinesNearThePhoneListThenDetail() throws Exception {
        LauncherTest.startApp(false);
        phoneSide().addProfile().signIn().startWatchService();
        // Both location permissions are granted here.
        // approximateLocationIsEnoughForTheCashMachines grants only the coarse one.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        lilleFlandresIsTheLastKnownLocation();
        MainActivity activity = awaitPager(start());

        searchCashMachines(activity);
        Intent[] list = new Intent[1];
        // A one-element array lets the lambda keep the started Intent, since it cannot assign a
        // local variable.
        eventually(() -> (list[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(DistListActivity.class.getName(), list[0].getComponent().getClassName());

        DistListActivity listActivity = Robolectric.buildActivity(DistListActivity.class, list[0]).setup().get();
        idle();
        ViewGroup listView = listActivity.findViewById(com.teldatec.cdn.activity.banquekolb.R.id.dist_list);
        List<String> rows = texts(listView);
        // Lille Grand Place is expected above Roubaix Centre. The two distances must both appear
        // as rows, in the formatting shown.
        assertTrue(rows.toString(), rows.indexOf("Distributeur Lille Grand Place") < rows.indexOf("Distributeur Roubaix Centre"));
        assertTrue(rows.toString(), rows.contains("512 m") && rows.contains("9,6 km"));
        // The row at child index 1 is expected to open Roubaix Centre, as the detail's first page
        // shows.
        listView.getChildAt(1).performClick();
        Intent detail = shadowOf(listActivity).getNextStartedActivity();
        assertEquals(DistDetailActivity.class.getName(), detail.getComponent().getClassName());

        DistDetailActivity detailActivity = Robolectric.buildActivity(DistDetailActivity.class, detail).setup().get();
        idle();
        assertTrue(texts(detailActivity.pager).contains("Distributeur Roubaix Centre"));
        // Page 1 of the detail pager is expected to show the text "2 Grand Place".
        detailActivity.pager.setCurrentItem(1);
        idle();
        assertTrue(texts(detailActivity.pager).contains("2 Grand Place"));
    }

    @Test
    public void noLocationPermissionOnThePhoneShowsTheErrorPage() throws Exception {
        // No permission is granted, so the search ends on the error page. No list activity is
        // started.
        LauncherTest.startApp(false);
        phoneSide().addProfile().signIn().startWatchService();
        MainActivity activity = awaitPager(start());

        searchCashMachines(activity);
        eventually(() -> activity.errorContainer.isShown());

        assertTrue(texts(activity.errorContainer).contains("Localisation du téléphone indisponible"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noKnownLocationOnThePhoneShowsTheErrorPage() throws Exception {
        // Permissions are granted but no last known location is set, which gives the same error
        // text as a missing permission.
        LauncherTest.startApp(false);
        phoneSide().addProfile().signIn().startWatchService();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity activity = awaitPager(start());

        searchCashMachines(activity);
        eventually(() -> activity.errorContainer.isShown());

        assertTrue(texts(activity.errorContainer).contains("Localisation du téléphone indisponible"));
    }

    @Test
    public void approximateLocationIsEnoughForTheCashMachines() throws Exception {
        LauncherTest.startApp(false);
        phoneSide().addProfile().signIn().startWatchService();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        lilleFlandresIsTheLastKnownLocation();
        MainActivity activity = awaitPager(start());

        searchCashMachines(activity);
        Intent[] list = new Intent[1];
        eventually(() -> (list[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(DistListActivity.class.getName(), list[0].getComponent().getClassName());
    }

    @Test
    public void retryAfterAnErrorShowsTheBalanceAgain() throws Exception {
        LauncherTest.startApp(false);
        phoneSide().addProfile().signIn().startWatchService();
        MainActivity activity = awaitPager(start());
        searchCashMachines(activity);
        eventually(() -> activity.errorContainer.isShown());

        click(activity.errorContainer, "Réessayer");
        awaitPager(activity);
        // Page 0 is selected explicitly before checking the balance text, since texts() reads only
        // shown views.
        activity.pager.setCurrentItem(0);
        idle();
        assertTrue(texts(activity.pager).contains("1 254,32 €"));
    }

    @Test
    public void adviserCallIsSentToThePhone() throws Exception {
        phoneSide().addProfile().signIn().startWatchService();
        MainActivity activity = awaitPager(start());

        // Page index 2 holds the adviser's name and call button.
        activity.pager.setCurrentItem(2);
        idle();
        assertTrue(texts(activity.pager).contains("Claire Martin"));
        click(activity.pager, "Appeler");

        JsonObject call = phone.received.get(1);
        assertEquals("/cdn-wear-appel-conseiller", call.get("path").getAsString());
        assertFalse(call.get("isCallableRequest").getAsBoolean());
        assertEquals("cdnAdvisor", call.get("menuIdentifier").getAsString());
        // the watch's confirmation and, on the phone, ON_WATCH's dialer on the adviser's number, in either order
        List<Intent> started = new ArrayList<>();
        // The confirmation and the dialer may start in either order. The loop drains started
        // activities until it holds two.
        eventually(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                started.add(next);
            }
            return started.size() == 2;
        });
        // Whichever intent has ACTION_DIAL decides which index holds the confirmation. For
        // example, if dial is at 0, the confirmation is at 1.
        boolean dialFirst = Intent.ACTION_DIAL.equals(started.get(0).getAction());
        Intent confirmation = started.get(dialFirst ? 1 : 0);
        assertEquals(ConfirmationActivity.class.getName(), confirmation.getComponent().getClassName());
        assertEquals("Demande envoyée au téléphone",
                confirmation.getStringExtra("android.support.wearable.activity.extra.MESSAGE"));
        assertEquals(Intent.ACTION_DIAL, started.get(dialFirst ? 0 : 1).getAction());

        // Stops the phone side and sets the field to null, so tearDown does not stop it again. The
        // listener is also removed, so nothing answers the second call.
        phoneSide.stop();
        phoneSide = null;
        WearableLink.getNode(RuntimeEnvironment.getApplication(), "phone").removeListener(phone);
        click(activity.pager, "Appeler");
        // With no phone answering, the second tap starts no activity, not even a confirmation.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Keeps the new PhoneSide in the field, so tearDown stops it even if the test fails partway.
     */
    private PhoneSide phoneSide() throws IOException {
        phoneSide = new PhoneSide();
        return phoneSide;
    }

    /** Starts the watch app; the phone node also hands each message to this test's phone. */
    private MainActivity start() {
        WearableLink.getNode(RuntimeEnvironment.getApplication(), "phone").addListener(phone);
        // setup() takes the activity through create, start and resume. idle() then runs the work
        // that this posted to the main looper.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Waits for the phone side's answer: the pager in place of the launch screen. */
    private static MainActivity awaitPager(MainActivity activity) throws Exception {
        // Polls until the pager container is visible. The idle() after it runs main-thread work
        // the pager posted once shown.
        eventually(() -> activity.pagerContainer.getVisibility() == View.VISIBLE);
        idle();
        return activity;
    }

    private static void idle() {
        // Runs the main looper tasks already due without moving its clock, unlike idleFor in the
        // timeout test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the first shown Button whose text equals the label, in breadth-first order, then
     * idles so the click's effects run. It throws AssertionError when no such button is shown.
     */
    private static void click(View root, String label) {
        for (View view : views(root)) {
            if (view instanceof Button && view.isShown() && label.equals(((Button) view).getText().toString())) {
                view.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    /**
     * Button is a TextView, so button labels such as "Réessayer" appear in the result too. Views
     * that are not shown are skipped.
     */
    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (View view : views(root)) {
            if (view instanceof TextView && view.isShown()) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    /**
     * The list doubles as the queue of a breadth-first walk, with root first. The index loop is
     * needed because children are appended while iterating, which a for-each loop would reject.
     */
    private static List<View> views(View root) {
        List<View> views = new ArrayList<>();
        views.add(root);
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) views.get(i);
                for (int c = 0; c < group.getChildCount(); c++) {
                    views.add(group.getChildAt(c));
                }
            }
        }
        return views;
    }

    private static void lilleFlandresIsTheLastKnownLocation() {
        Location lilleFlandres = new Location(LocationManager.GPS_PROVIDER);
        lilleFlandres.setLatitude(50.6365);
        lilleFlandres.setLongitude(3.0702);
        // The fix time is set to now rather than left unset.
        lilleFlandres.setTime(System.currentTimeMillis());
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, lilleFlandres);
    }

    /** The cash machine page's search button. */
    private static void searchCashMachines(MainActivity activity) {
        // Page index 3 is the cash machine page holding the search button.
        activity.pager.setCurrentItem(3);
        idle();
        click(activity.pager, "Rechercher");
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Keeps what the phone node receives. */
    private static class FakePhone implements MessageClient.OnMessageReceivedListener {
        final List<JsonObject> received = new ArrayList<>();

        @Override
        public void onMessageReceived(MessageEvent event) {
            // Each payload is decoded as UTF-8 and parsed as a JSON object. A payload that is not
            // a JSON object would throw here.
            received.add(JsonParser.parseString(new String(event.getData(), StandardCharsets.UTF_8)).getAsJsonObject());
        }
    }
}
