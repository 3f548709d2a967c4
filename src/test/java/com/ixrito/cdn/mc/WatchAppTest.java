package com.ixrito.cdn.mc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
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
import com.ixrito.composer.coreengine.watch.WatchService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import testsupport.AppTestCase;
import wearlink.WearableLink;

/**
 * The watch app against the phone's WatchService, or, for the commands whose plug-ins are not in the
 * build yet, against a phone node on the message link that answers as WatchService does: a
 * WearPayload whose params hold the command's result.
 */
public class WatchAppTest extends AppTestCase {

    private static final String BALANCE = "{\"commun\":{\"statut\":\"OK\"},\"donnees\":{\"parametrageON\":true,"
            + "\"status\":{\"code\":\"OK\"},\"compteSoldeFavorie\":{\"solde\":\"1 234,56 €\",\"listeMouvements\":"
            + "[{\"montant\":\"-12,00 €\",\"dateMov\":\"02/05\"}]},\"carteSoldeFavorie\":{\"solde\":\"-80,10 €\"}}}";
    private static final String DISTS = "{\"list\":[{\"name\":\"Agence Opéra\",\"address\":\"1 rue Auber\",\"zip\":\"75009\","
            + "\"cityName\":\"Paris\",\"distanceFromUser\":350,\"pinType\":3},{\"name\":\"Gare du Nord\",\"address\":"
            + "\"18 rue de Dunkerque\",\"zip\":\"75010\",\"cityName\":\"Paris\",\"distanceFromUser\":1840,\"pinType\":4}]}";

    private final FakePhone phone = new FakePhone();
    private ServiceController<WatchService> service;

    @After
    public void tearDown() {
        WearableLink.getNode(RuntimeEnvironment.getApplication(), "phone").removeListener(phone);
        DataController.getInstance().unregister();
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void startShowsTheBalancePagesThePhoneSent() {
        phone.answer("/cdn-wear-get-solde", "/cdn-wear-get-solde", profile("1", "true"));
        MainActivity activity = start();

        JsonObject request = phone.received.get(0);
        assertEquals("/cdn-wear-get-solde", request.get("path").getAsString());
        assertEquals(DataController.COMMAND_PROFILE_DATA, request.getAsJsonObject("actionRequest").get("name").getAsString());
        assertTrue(request.get("isCallableRequest").getAsBoolean());
        assertEquals(View.VISIBLE, activity.pagerContainer.getVisibility());
        assertFalse(activity.launchContainer.isShown());
        assertEquals(4, activity.pagerAdapter.getCount());
        List<String> texts = texts(activity.pager);
        assertTrue(texts.toString(), texts.contains("1 234,56 €"));
        assertTrue(texts.contains("02/05  -12,00 €"));
        assertTrue(texts.contains("-80,10 €"));
    }

    @Test
    public void balanceInErrorShowsItAsUnavailable() {
        Map<String, String> profile = profile("1", "true");
        profile.put("balanceResult", "balanceError");
        phone.answer("/cdn-wear-get-solde", "/cdn-wear-get-solde", profile);
        MainActivity activity = start();

        assertEquals(3, activity.pagerAdapter.getCount());
        assertTrue(texts(activity.pager).contains("Solde indisponible"));
    }

    @Test
    public void noWatchProfileShowsTheErrorPage() {
        phone.answer("/cdn-wear-get-solde", "/cdn-wear-get-solde", profile("null", "true"));
        MainActivity activity = start();

        assertTrue(activity.errorContainer.isShown());
        assertFalse(activity.pagerContainer.isShown());
        assertTrue(texts(activity.errorContainer).contains("Connectez-vous à l'appli sur votre téléphone"));
    }

    @Test
    public void phoneNotReachableShowsTheErrorPageAfterTheLaunchScreen() {
        MainActivity activity = start();
        assertTrue(activity.launchContainer.isShown());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LaunchFragment.LAUNCH_TIMEOUT_MILLIS));

        assertFalse(activity.launchContainer.isShown());
        assertTrue(activity.errorContainer.isShown());
        assertTrue(texts(activity.errorContainer).contains("Téléphone injoignable"));
    }

    @Test
    @Config(qualifiers = "fr")
    public void cashMachinesListThenDetail() {
        phone.answer("/cdn-wear-get-solde", "/cdn-wear-get-solde", profile("1", "true"));
        Map<String, String> dists = new HashMap<>();
        dists.put("json_poi_datas", DISTS);
        phone.answer("/cdn-wear-get-distributeurs", "/cdn-wear-get-distributeurs", dists);
        MainActivity activity = start();

        activity.pager.setCurrentItem(3);
        idle();
        click(activity.pager, "Rechercher");
        assertEquals(DataController.COMMAND_CASH_MACHINES,
                phone.received.get(1).getAsJsonObject("actionRequest").get("name").getAsString());
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(DistListActivity.class.getName(), list.getComponent().getClassName());

        DistListActivity listActivity = Robolectric.buildActivity(DistListActivity.class, list).setup().get();
        idle();
        List<String> rows = texts(listActivity.findViewById(com.teldatec.cdn.activity.banquekolb.R.id.dist_list));
        assertTrue(rows.toString(), rows.contains("Agence Opéra") && rows.contains("350 m") && rows.contains("1,8 km"));
        ViewGroup listView = listActivity.findViewById(com.teldatec.cdn.activity.banquekolb.R.id.dist_list);
        listView.getChildAt(1).performClick();
        Intent detail = shadowOf(listActivity).getNextStartedActivity();
        assertEquals(DistDetailActivity.class.getName(), detail.getComponent().getClassName());

        DistDetailActivity detailActivity = Robolectric.buildActivity(DistDetailActivity.class, detail).setup().get();
        idle();
        List<String> pages = texts(detailActivity.pager);
        assertTrue(pages.toString(), pages.contains("Gare du Nord") && pages.contains("Distributeur partenaire"));
        detailActivity.pager.setCurrentItem(1);
        idle();
        assertTrue(texts(detailActivity.pager).contains("18 rue de Dunkerque"));
    }

    @Test
    public void noLocationOnThePhoneShowsTheErrorPageThroughThePhoneSide() {
        MainActivity activity = start();
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        WearableLink.getNode(RuntimeEnvironment.getApplication(), "phone").removeListener(phone);
        service = Robolectric.buildService(WatchService.class).create();

        DataController.getInstance().fetchDists();
        for (int i = 0; i < 400 && !activity.errorContainer.isShown(); i++) {
            await(Observable.timer(10, TimeUnit.MILLISECONDS));
        }

        assertTrue(activity.errorContainer.isShown());
        assertTrue(texts(activity.errorContainer).contains("Localisation du téléphone indisponible"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void adviserCallIsSentToThePhone() {
        phone.answer("/cdn-wear-get-solde", "/cdn-wear-get-solde", profile("1", "true"));
        MainActivity activity = start();

        activity.pager.setCurrentItem(2);
        idle();
        assertTrue(texts(activity.pager).contains("Anne Martin"));
        click(activity.pager, "Appeler");

        JsonObject call = phone.received.get(1);
        assertEquals("/cdn-wear-appel-conseiller", call.get("path").getAsString());
        assertFalse(call.get("isCallableRequest").getAsBoolean());
        assertEquals("cdnAdvisor", call.get("menuIdentifier").getAsString());
        Intent confirmation = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfirmationActivity.class.getName(), confirmation.getComponent().getClassName());
        assertEquals("Demande envoyée au téléphone",
                confirmation.getStringExtra("android.support.wearable.activity.extra.MESSAGE"));

        WearableLink.getNode(RuntimeEnvironment.getApplication(), "phone").removeListener(phone);
        click(activity.pager, "Appeler");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private MainActivity start() {
        WearableLink.getNode(RuntimeEnvironment.getApplication(), "phone").addListener(phone);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private static Map<String, String> profile(String watchProfileId, String hasConnectedOnce) {
        Map<String, String> profile = new HashMap<>();
        profile.put("watchProfileId", watchProfileId);
        profile.put("hasConnectedOnce", hasConnectedOnce);
        profile.put("conseillerPrenom", "Anne");
        profile.put("conseillerNom", "Martin");
        profile.put("conseillerTelephone", "0320000000");
        profile.put("balanceResult", BALANCE);
        return profile;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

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

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (View view : views(root)) {
            if (view instanceof TextView && view.isShown()) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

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

    /** Answers each request path with a reply path and params, as the phone's WatchService does. */
    private static class FakePhone implements MessageClient.OnMessageReceivedListener {
        final List<JsonObject> received = new ArrayList<>();
        final Map<String, String> replyPaths = new HashMap<>();
        final Map<String, Map<String, String>> replies = new HashMap<>();

        void answer(String requestPath, String replyPath, Map<String, String> params) {
            replyPaths.put(requestPath, replyPath);
            replies.put(requestPath, params);
        }

        @Override
        public void onMessageReceived(MessageEvent event) {
            JsonObject request = JsonParser.parseString(new String(event.getData(), StandardCharsets.UTF_8)).getAsJsonObject();
            received.add(request);
            String replyPath = replyPaths.get(event.getPath());
            if (replyPath == null) {
                return;
            }
            JsonObject params = new JsonObject();
            for (Map.Entry<String, String> entry : replies.get(event.getPath()).entrySet()) {
                params.addProperty(entry.getKey(), entry.getValue());
            }
            String name = request.getAsJsonObject("actionRequest").get("name").getAsString();
            params.addProperty("path", replyPath);
            params.addProperty("actionName", name);
            params.addProperty("type", "command");
            JsonObject actionRequest = new JsonObject();
            actionRequest.addProperty("type", "command");
            actionRequest.addProperty("name", name);
            actionRequest.add("params", params);
            JsonObject reply = new JsonObject();
            reply.addProperty("path", replyPath);
            reply.add("actionRequest", actionRequest);
            reply.addProperty("isCallableRequest", true);
            WearableLink.getNode(RuntimeEnvironment.getApplication(), "phone")
                    .sendMessage(event.getSourceNodeId(), replyPath, reply.toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}
