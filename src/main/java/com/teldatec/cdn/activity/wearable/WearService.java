/*
 * Bridges the phone app and a connected watch through the Google Play services client: it reads
 * the last known location, asks web services for nearby points or the account balance, and sends
 * results back as Wearable messages on named paths. One lazily created instance holds the Context,
 * the API client and the latest location. getLocation, run from onConnected, fills location and
 * calls notify, which releases launchItinerary or loadListDist waiting on the same monitor.
 * Outgoing messages all go through sendMessage, which does the blocking work on a new thread.
 */
package com.teldatec.cdn.activity.wearable;

import com.flurry.android.FlurryAgent;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;
import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.bean.BottinPOI;
import com.teldatec.cdn.activity.singleton.ProfilSingletonV2;
import com.teldatec.cdn.activity.singleton.URLSingleton;
import com.teldatec.cdn.activity.webservice.CartoBottinWebService;
import com.teldatec.cdn.activity.webservice.WearableSoldeWebService;
import com.ixrito.composer.coreapi.logger.CdnLog;

import java.util.ArrayList;

public class WearService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, WearableSoldeWebService.OnSoldeRequested {

    private static final String TAG = "CDN_WEAR_CNX";
    /**
     * Shared instance, created on the first getInstance call; every caller then works on the same
     * context, client and location.
     */
    private static WearService instance = null;
    private Context context;

    protected GoogleApiClient mApiClient;
    /**
     * Stays null until getLocation gets a fix; the waiting loops below read it while holding this
     * object's monitor.
     */
    private LatLng location = null;
    private Location mLastLocation = null;

    private boolean isConnected = false;

    private WearService() {

    }

    public static WearService getInstance() {
        if (instance == null) {
            instance = new WearService();
        }
        return instance;
    }

    /**
     * Builds a balance request with this object as listener; the outcome comes back through
     * onSoldeRequested, which relays it to the watch. The boolean returned by getSolde is not
     * checked here.
     */
    private void getSolde() {
        MainActivity.addToLogs("WebServiceSingleton getWearableSolde");
        URLSingleton.getInstance();
        String url = URLSingleton.getInstance().getUrlSoldeWear();
        CdnLog.i(TAG, "url getSolde : " + url);
        WearableSoldeWebService wearableSoldeWebService = new WearableSoldeWebService(this);
        wearableSoldeWebService.getSolde(url);
    }

    /**
     * Blocks until location is set, then opens a maps directions URL from the current position to
     * the destination in the message. Both strings lose their first ten characters and their last
     * one: LatLng.toString gives "lat/lng: (48.8,2.3)", so loc becomes "48.8,2.3". The message
     * payload is cut the same way.
     */
    private synchronized void launchItinerary(MessageEvent messageEvent) {

        // A loop rather than a single wait, so a wake-up that leaves location null goes back to
        // waiting; an interrupt is only printed and the wait resumes.
        while (location == null) {
            try {
                wait();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        String destination = new String((messageEvent.getData())).substring(10, new String((messageEvent.getData())).length() - 1);
        String loc = location.toString().substring(10, location.toString().length() - 1);

        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/maps?saddr="
                        + loc + "&daddr=" + destination));
        // resolveActivity returns null when no app can handle the URL, so nothing is started
        // instead of startActivity throwing.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            // Starting an activity from a Context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
        CdnLog.v("wear", "itinéraire");

    }

    /**
     * Looks up nearby points for the current position and sends them to the watch as JSON.
     * Otherwise it sends an error on the directory path or on the geoloc path.
     */
    private synchronized void loadListDist() {

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Stays false if the provider check throws, which makes the wait below be skipped.
        boolean gps_enabled = false;

        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        // Waits only while there is no location, GPS is on and the client is not yet connected.
        // Once connected, or with GPS off, it goes on with location possibly still null and falls
        // to the geoloc error branch.
        while (location == null && gps_enabled && !mApiClient.isConnected()) {
            try {
                wait();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        if (location != null) {
            double lat = location.latitude;
            double lon = location.longitude;
            CartoBottinWebService cartoBottinWebService = new CartoBottinWebService();
            cartoBottinWebService.setLatitude(lat);
            cartoBottinWebService.setLongitude(lon);
            cartoBottinWebService.setMask("_____1_");
            // Runs the HTTP request and the XML parse on this thread while the monitor is held;
            // null here means either no points or a failure.
            ArrayList<BottinPOI> bottinPOIMiniArray = cartoBottinWebService.getPoiForCurrentLocation(context.getApplicationContext());

            if (bottinPOIMiniArray == null) {
                CdnLog.v("wear", "impossible de récupérer les infos depuis bottinCarto");
                sendMessage("/cdn-wear-erreur-bottincarto", "erreur bottincarto");
                return;
            }

            // Each point is wrapped with its distance from the user and the user position, stored
            // in the shared DistributeursList singleton, and that singleton is then serialised as
            // a whole.
            ArrayList<MiniBottinPOI> pois = new ArrayList<>();
            for (BottinPOI poi : bottinPOIMiniArray) {
                MiniBottinPOI miniBottinPOI = new MiniBottinPOI(poi);
                miniBottinPOI.calculateDistanceFromUser(lat, lon);
                miniBottinPOI.setUserLocation(location);
                pois.add(miniBottinPOI);
            }
            DistributeursList.getInstance().setDistributeursList(pois);

            Gson gson = new Gson();
            String json = gson.toJson(DistributeursList.getInstance());
            CdnLog.v("wear", json);
            sendMessage("/cdn-wear-get-distributeurs", json);
        } else {
            CdnLog.v("wear", "please activate GPS");
            sendMessage("/cdn-wear-geoloc", "erreur geoloc");
        }
    }

    /**
     * Copies advisor and patrimony advisor details from the profile singleton into the
     * PreferenceData singleton, reducing emails and phones to presence flags. Both emptiness
     * checks treat null and "" alike.
     */
    private void setObject() {
        boolean hasProfil_pro = false;
        boolean hasEmail_cons = false;
        boolean hasPhone_cons = false;
        boolean hasEmail_cep = false;
        boolean hasPhone_cep = false;
        PreferenceData preferenceData = PreferenceData.getInstance();
        hasProfil_pro = ProfilSingletonV2.getInstance().getStatusClient() == ProfilSingletonV2.StatusClient.CLIENT_PRO;
        preferenceData.isProfessional(hasProfil_pro);
        preferenceData.isLoggedIn(ProfilSingletonV2.getInstance().getHasConnectedOnce());
        preferenceData.getConsultant().setLoadedOnce(!ProfilSingletonV2.getInstance().isConseillerEmpty());
        preferenceData.getConsultant().setName(ProfilSingletonV2.getInstance().getAdvisorLastName());
        preferenceData.getConsultant().setFirstname(ProfilSingletonV2.getInstance().getAdvisorFirstName());
        hasEmail_cons = (!TextUtils.isEmpty(ProfilSingletonV2.getInstance().getAdvisorEmail())) ? true : false;
        preferenceData.getConsultant().hasEmailAddress(hasEmail_cons);
        hasPhone_cons = (!TextUtils.isEmpty(ProfilSingletonV2.getInstance().getAdvisorPhone())) ? true : false;
        preferenceData.getConsultant().hasPhoneNumber(hasPhone_cons);
        preferenceData.getConsultantPatrimony().setLoadedOnce(ProfilSingletonV2.getInstance().getHasCep());
        preferenceData.getConsultantPatrimony().setName(ProfilSingletonV2.getInstance().getCepNom());
        preferenceData.getConsultantPatrimony().setFirstname(ProfilSingletonV2.getInstance().getCepPrenom());
        hasEmail_cep = (ProfilSingletonV2.getInstance().getCepEmail() != null && !ProfilSingletonV2.getInstance().getCepEmail().isEmpty()) ? true : false;
        preferenceData.getConsultantPatrimony().hasEmailAddress(hasEmail_cep);
        hasPhone_cep = (ProfilSingletonV2.getInstance().getCepTel() != null && !ProfilSingletonV2.getInstance().getCepTel().isEmpty()) ? true : false;
        preferenceData.getConsultantPatrimony().hasPhoneNumber(hasPhone_cep);
    }


    public Context getContext() {
        return context;
    }

    /**
     * Reads the fused provider's last known location; when that is null the previous location is
     * kept. notify runs either way and wakes a single thread waiting on this instance.
     */
    synchronized void getLocation() {
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mApiClient);
        if (mLastLocation != null) {
            location = new LatLng((mLastLocation.getLatitude()), (mLastLocation.getLongitude()));
        }
        notify();
    }

    /**
     * getLastLocation needs a connected client, so the location is read only from here.
     */
    @Override
    public void onConnected(Bundle bundle) {
        CdnLog.i(TAG, "Wear connected");
        getLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {

        CdnLog.i(TAG, "Wear connection suspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        CdnLog.i(TAG, "Wear connection failed");
    }

    /**
     * Starts a Flurry session only when the flurry_id resource is non-blank; onDestroy applies the
     * same test, so the end call matches the start.
     */
    public void onCreate() {


        String appidFlurry = context.getResources().getString(R.string.flurry_id);
        if (appidFlurry != null && appidFlurry.trim().length() > 0) {
            new FlurryAgent.Builder().build(context, appidFlurry);
            TeldatecLog.v("CDN", "[FlurryAgent] START Flurry session appidFlurry=[" + appidFlurry + "] - context=[" + context + "]");
        }
    }

    public void onDestroy() {
        CdnLog.i("wear", "onDestroy");

        String appidFlurry = context.getResources().getString(R.string.flurry_id);
        if (appidFlurry != null && appidFlurry.trim().length() > 0) {
            FlurryAgent.onEndSession(context);
        }
    }

    /**
     * Only records the message path in the static MainActivity.extra_id_alerte; nothing is sent
     * back.
     */
    public void onMessageReceived(MessageEvent messageEvent) {
        CdnLog.i(TAG, "Wear message received " + messageEvent.getPath());
        MainActivity.extra_id_alerte = messageEvent.getPath();
    }

    /**
     * On error the watch gets an empty payload on the no-balance path; otherwise the JSON built by
     * WearableSoldeWebService goes to the balance path.
     */
    @Override
    public void onSoldeRequested(boolean hasError, String results) {
        CdnLog.i(TAG, "onSoldeRequested " + results);

        if (hasError){
            CdnLog.i(TAG, "onSoldeRequested hasError");
            sendMessage("/cdn-wear-erreur-no-solde", "");
        }
        else {
            CdnLog.i(TAG, "onSoldeRequested");
            sendMessage("/cdn-wear-get-solde", results);

        }

    }


    /**
     * Runs on a new thread because await blocks until the result arrives and is not allowed on the
     * main thread. Each connected node gets the same message in turn. With no node, or a null
     * client, nothing is sent. The payload bytes use the platform default charset.
     */
    protected void sendMessage(final String path, final String message) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                CdnLog.i(TAG, "sendMessage path " + path);
                CdnLog.i(TAG, "sendMessage message " + message);
                CdnLog.i(TAG, "mApiClient != null " + Boolean.toString(mApiClient != null));
                if (mApiClient != null) {
                    GoogleApiClient googleapiclient = mApiClient;
                    NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(googleapiclient).await();
                    for (Node node : nodes.getNodes()) {

                        CdnLog.i(TAG, node.getId());
                        CdnLog.i(TAG, node.getDisplayName());

                        Wearable.MessageApi.sendMessage(mApiClient, node.getId(), path, message.getBytes()).await();
                    }
                }
            }
        }).start();
    }

    /**
     * Must be set before onCreate, onDestroy, launchItinerary or loadListDist, which all
     * dereference context.
     */
    public void setContext(Context ctx) {
        this.context = ctx;
    }


}
