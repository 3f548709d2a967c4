/*
 * Shows a Google map of directory points of interest, follows the device location, runs address
 * searches and keeps the camera view in the app's navigation history. onCreateView runs setupView,
 * which builds the Play services location client and asks for the map asynchronously. When the map
 * arrives, onMapReady runs setupMap, which configures the map and creates the POIManager. onResume
 * runs initView, which connects the client and starts location updates, and onPause undoes this in
 * release. Once connected, onConnected restores a saved camera or centres on the device. Camera
 * moves and location fixes call poiManager.update, whose callbacks updatePOI and updateList draw
 * markers, keep the marker-id lookup in listMarker and report visible points to the Listener.
 */
package com.teldatec.cdn.activity.component.map;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.bean.BottinPOI;
import com.teldatec.cdn.activity.content.core.HistoryElement;
import com.teldatec.cdn.activity.webservice.CartoBottinWebService;
import com.ixrito.composer.coreapi.plugin.BasePlugin;

import androidx.core.content.ContextCompat;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import org.json.simple.JSONValue;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The fragment registers itself for every map, marker, info window, location, connection and
 * map-ready callback, so all of those handlers read and write the same fields below.
 */
public class AgenceMapView extends SupportMapFragment
        implements GoogleMap.OnCameraChangeListener,
        LocationListener,
        POIManager.Listener,
        GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMapClickListener,
        GoogleMap.OnMarkerClickListener,
        GoogleApiClient.ConnectionCallbacks,
        OnMapReadyCallback {
    /**
     * Request code given to the Play services error dialog, so that the activity result of that
     * dialog can be matched to it.
     */
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    protected View view;
    protected Context context;
    protected GoogleMap map;
    /**
     * Maps Marker.getId() to the POI drawn by that marker. updatePOI rebuilds it, and marker
     * clicks, info window clicks and PopInfo read it. A marker that is not in the map, such as the
     * own-position marker, has no POI.
     */
    protected HashMap<String, BottinPOI> listMarker;
    protected Listener listener;
    protected Location currentLocation;
    protected Marker currentMarkerOpen;
    /**
     * Marker for the device position, created by showMarkerMyPosition; onMarkerClick consumes
     * clicks on it instead of opening an info window.
     */
    protected Marker currentMarkerPosition;
    protected Bundle extra;
    protected POIManager poiManager;
    /**
     * Location provider chosen by setTypeProvider, or null when no provider is enabled; initView
     * registers location updates against it.
     */
    protected String typeProvider;
    protected LocationManager locationManager;
    private MapErrorHandler mapErrorHandler;
    protected final int RESULT_SETTING_LOCATION = 1;
    /**
     * Zoom level used by goToLocation every time it centres the camera on a point.
     */
    protected final float DEFAULT_ZOOM = 14f;
    /**
     * Padding in pixels kept around the bounding box that ajustZoom fits on screen.
     */
    protected final int DEFAULT_ZOOM_PADDING = 40;
    /**
     * Stays true until the first updatePOI call. While true, every POI gets a marker even if it is
     * off screen, and the camera is fitted to the results.
     */
    protected boolean isFirstDisplay = true;
    /**
     * Asks the next updatePOI to fit the camera to its results. searchAddress sets it; ajustZoom
     * and a camera restore in onConnected clear it.
     */
    protected boolean isFind = true;
    /**
     * Set by the first setMyPosition call, so the own-position marker is added only once and not
     * again on each location fix.
     */
    protected boolean isAlreadyGeoloc = false;
    protected GoogleApiClient mGoogleApiClient;
    /**
     * Set true in onCreateView, so permissionsOk asks for location permissions at most once per
     * created view.
     */
    private boolean isFirstLoad = false;

    /**
     * Keys in the bundle of the current history element. saveCameraPosition writes them and
     * onConnected reads them back. The presence of this flag key alone decides whether a saved
     * camera is restored.
     */
    protected final static String extraHasCameraPosition = "CAMERA_POSITION";
    protected final static String extraLatitude = "CAMERA_LATITUDE";
    protected final static String extraLongitude = "CAMERA_LONGITUDE";
    protected final static String extraBearing = "CAMERA_BEARING";
    protected final static String extraTilt = "CAMERA_TILT";
    protected final static String extraZoom = "CAMERA_ZOOM";
    /**
     * Key for the POIManager mask saved with the camera, so that the same filter is restored
     * together with the view.
     */
    public final static String extraTypeAff = "CAMERA_TYPE_AFF";

    /**
     * Every activity result goes to the error handler, including the result of a Play services
     * connection resolution it started.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mapErrorHandler.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true only when Play services are available. Otherwise it shows the platform
     * resolution dialog when the error is user-resolvable and returns false; onCreateView does not
     * use the return value.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this.getActivity());
        // 0 means the services are available
        if (resultCode != 0) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this.getActivity(), resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Shows a simple dialog with an OK button that dismisses it. It uses context, so it needs
     * setupView to have run first.
     */
    private void displayDialog(String title, String message) {
        AlertDialog.Builder ad = new AlertDialog.Builder(context);
        ad.setTitle(title);
        ad.setMessage(message);
        ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        ad.create().show();
    }

    /**
     * Tries sources in this order: the map's my-location layer, the fused last location when the
     * API client is connected, then the most accurate last known location of the enabled
     * providers. A fix from a fallback source also centres the camera through setMyPosition, but a
     * fix from the map layer does not. It does not check permissions itself; initView checks them
     * before calling it.
     */
    private Location getPosition() {
        Location position = null;
        // setTypeProvider reads locationManager, so that field must already be set; initView
        // assigns it just before this call.
        setTypeProvider();

        if (typeProvider == null) {
            showPopSettingsGPS();
            return null;
        }

        if (map != null) {
            // The layer is switched on only long enough to read getMyLocation and then switched
            // off again, so the built-in blue dot never stays visible; the app draws its own
            // marker instead.
            map.setMyLocationEnabled(true);
            position = map.getMyLocation();
            map.setMyLocationEnabled(false);
        }

        if (position == null) {
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                position = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                if (position == null) {
                    position = getLastKnownLocation();
                    if (position == null) {
                        showPopSettingsGPS();
                    } else {
                        setMyPosition(position);
                    }
                } else {
                    setMyPosition(position);
                }
            } else {
                position = getLastKnownLocation();
                if (position == null) {
                    showPopSettingsGPS();
                } else {
                    setMyPosition(position);
                }
            }
        }

        // currentLocation is only replaced by a non-null fix, so a failed lookup keeps the last
        // known position.
        if (position != null) {
            currentLocation = position;
        }

        return position;
    }

    private boolean isGpsEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Tests the point against the visible bounds of the current projection, so the result depends
     * on where the camera is when this is called.
     */
    private boolean isLocationVisible(LatLng pos) {
        if (map.getProjection().getVisibleRegion().latLngBounds.contains(pos)) {
            return true;
        }
        return false;
    }

    /**
     * Passes if either fine or coarse location is granted. When both are denied, a bulk request
     * goes through the plugin permission system only on the first check after onCreateView; later
     * checks just return false.
     */
    private boolean permissionsOk() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (isFirstLoad) {
                isFirstLoad = false;
                String[] permissionsValue = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                BasePlugin.getPluginContext().getPermissionsSystem().checkBulkPermissions(permissionsValue);
            }
            return false;
        }
        return true;
    }

    /**
     * Null options give a null marker instead of calling the map, so callers must handle a null
     * result.
     */
    protected Marker addMarker(MarkerOptions markerOptions) {
        if (markerOptions == null) return null;

        return map.addMarker(markerOptions);
    }

    /**
     * Builds a box around all POIs and the current camera target, then animates the camera to fit
     * it. The starting values of -400 and 400 lie outside every valid coordinate, so the first
     * point always replaces them. For example, POIs at (45.0, 4.0) and (45.2, 4.3) with the target
     * at (45.1, 4.5) give south 45.0, north 45.2, west 4.0 and east 4.5. isFind is cleared even
     * when the list is null.
     */
    protected void ajustZoom(ArrayList<BottinPOI> listePOI) {
        isFind = false;

        if (listePOI == null) return;

        double northlat = -400;
        double southlat = 400;
        double eastlon = -400;
        double westlon = 400;

        for (BottinPOI step : listePOI) {
            double latitude = step.getLatitude();
            double longitude = step.getLongitude();

            northlat = Math.max(latitude, northlat);
            southlat = Math.min(latitude, southlat);
            eastlon = Math.max(longitude, eastlon);
            westlon = Math.min(longitude, westlon);
        }

        // Adding the camera target keeps the current centre in view. It also means an empty list
        // gives a box that collapses to the target itself.
        LatLng cameraTarget = map.getCameraPosition().target;
        northlat = Math.max(cameraTarget.latitude, northlat);
        southlat = Math.min(cameraTarget.latitude, southlat);
        eastlon = Math.max(cameraTarget.longitude, eastlon);
        westlon = Math.min(cameraTarget.longitude, westlon);

        if (southlat != Double.MIN_VALUE && northlat != Double.MAX_VALUE && westlon != Double.MIN_VALUE && eastlon != Double.MAX_VALUE) {
            try {
                LatLngBounds bounds = new LatLngBounds(
                        new LatLng(southlat, westlon),
                        new LatLng(northlat, eastlon));

                // Exceptions from building the bounds or animating the camera are logged and the
                // camera stays where it is.
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, DEFAULT_ZOOM_PADDING));
            } catch (Exception e) {
                TeldatecLog.w(e);
            }
        }
    }

    /**
     * Removes everything from the map first and then clears the POI manager's own state.
     */
    public void clear() {
        clearMap();
        if (poiManager != null) {
            poiManager.clear();
        }
    }

    /**
     * map.clear also removes the own-position marker, so the marker is drawn again at
     * currentLocation when one is known.
     */
    protected void clearMap() {
        if (map != null) {
            map.clear();
            onLowMemory();

            if (currentLocation != null) {
                showMarkerMyPosition(currentLocation);
            }
        }
    }

    public Location getCurrentLocation() {
        return currentLocation;
    }

    /**
     * Among the enabled providers, keeps the fix with the smallest accuracy radius. For example,
     * network at 30 m and GPS at 8 m give the GPS fix. Providers with no cached fix are skipped,
     * and the result is null if none has one.
     */
    protected Location getLastKnownLocation() {
        Location position = null;
        List<String> providers = locationManager.getProviders(true);

        for (String provider : providers) {
            Location pos = locationManager.getLastKnownLocation(provider);
            if (pos == null) continue;

            if (position == null || pos.getAccuracy() < position.getAccuracy()) {
                position = pos;
            }
        }
        return position;
    }

    /**
     * poiManager is only created in setupMap, so this needs the map to be ready.
     */
    public String getMask() {
        return poiManager.getMask();
    }

    /**
     * Jumps to the point without animation at DEFAULT_ZOOM; it does nothing before the map is
     * ready.
     */
    public void goToLocation(double latitude, double longitude) {
        LatLng latLng = new LatLng(latitude, longitude);

        if (map != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, DEFAULT_ZOOM));
        }
    }

    /**
     * Uses the same lookup chain as getPosition, but checks permissions first and also centres the
     * camera when the map layer itself gives a fix. It returns null without permission, without an
     * enabled provider or without any fix.
     */
    public Location goToMyPosition() {
        Location position = null;
        if (!permissionsOk()) return null;

        setTypeProvider();

        if (typeProvider == null) {
            showPopSettingsGPS();
            return null;
        }

        if (map != null) {
            map.setMyLocationEnabled(true);
            position = map.getMyLocation();
            map.setMyLocationEnabled(false);
        }

        if (position == null) {

            if ((mGoogleApiClient != null && mGoogleApiClient.isConnected())) {
                position = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                if (position == null) {
                    position = getLastKnownLocation();

                    if (position == null) {
                        showPopSettingsGPS();
                    } else {
                        setMyPosition(position);
                    }
                } else {
                    setMyPosition(position);
                }
            } else {
                position = getLastKnownLocation();

                if (position == null) {
                    showPopSettingsGPS();
                } else {
                    setMyPosition(position);
                }
            }
        } else {
            setMyPosition(position);
        }

        if (position != null) {
            currentLocation = position;
        }

        return position;
    }

    /**
     * Runs on every resume. The client is not connected while the error handler is resolving a
     * failure, so that resolution is not interrupted. Without location permission the method stops
     * before locationManager is assigned and before location updates are registered.
     */
    protected void initView() {
        if (mGoogleApiClient != null && !mapErrorHandler.isResolvingError()) {
            mGoogleApiClient.connect();
        }


        if (!permissionsOk()) return;

        // locationManager must be set before getPosition, because setTypeProvider and
        // getLastKnownLocation both read it.
        locationManager = (LocationManager) this.getActivity().getSystemService(Context.LOCATION_SERVICE);
        currentLocation = getPosition();

        if (locationManager != null) {
            setTypeProvider();

            if (typeProvider != null) {
                // Asks for updates at most every 10000 ms with no minimum distance, delivered to
                // onLocationChanged. updatePOI removes them after the first batch of markers, and
                // release removes them on pause.
                locationManager.requestLocationUpdates(typeProvider, 10000, 0, this);
            }
        }

        if (map != null) {
            map.setMyLocationEnabled(false);
            map.setOnCameraChangeListener(this);
        }
    }

    /**
     * Each camera move asks the POIManager for points around the new centre; the results come back
     * through updatePOI and updateList.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        poiManager.update(cameraPosition.target.latitude, cameraPosition.target.longitude);
    }

    /**
     * Reads the history element at order 0. If its bundle holds a saved camera, the mask and
     * camera are restored and isFind and isFirstDisplay are cleared, so the restored view is not
     * replaced by a zoom-to-fit and off-screen POIs are filtered out. Otherwise the camera centres
     * on the device.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if (MainActivity.currentContext == null) return;
        TeldatecLog.d("AgenceMapView", "OnConnected");
        // restore camera
        if (MainActivity.currentContext.getHistoryByOrder(0) != null && MainActivity.currentContext.getHistoryByOrder(0).getBundle() != null
                && MainActivity.currentContext.getHistoryByOrder(0).getBundle().containsKey(extraHasCameraPosition)) {
            isFind = false;
            isFirstDisplay = false;
            TeldatecLog.d("AgenceMapView", "OnConnected KEY CAMERA POS");

            if (map != null) {
                TeldatecLog.d("AgenceMapView", "OnConnected restore position");
                poiManager.setMask(MainActivity.currentContext.getHistoryByOrder(0).getBundle().getString(extraTypeAff));
                // The values were stored with putDouble and putFloat in saveCameraPosition, so
                // these casts unbox the same types; a missing key would make the unboxing throw.
                double latitude = (double) MainActivity.currentContext.getHistoryByOrder(0).getBundle().get(extraLatitude);
                double longitude = (double) MainActivity.currentContext.getHistoryByOrder(0).getBundle().get(extraLongitude);
                float bearing = (float) MainActivity.currentContext.getHistoryByOrder(0).getBundle().get(extraBearing);
                float tilt = (float) MainActivity.currentContext.getHistoryByOrder(0).getBundle().get(extraTilt);
                float zoom = (float) MainActivity.currentContext.getHistoryByOrder(0).getBundle().get(extraZoom);

                TeldatecLog.d("AgenceMapView", "lat " + latitude + "    long " + longitude + "    bearing " + bearing + "    tilt " + tilt + "    zoom " + zoom );

                CameraPosition position = new CameraPosition(new LatLng(latitude, longitude), zoom, tilt, bearing);
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(position);
                map.moveCamera(cameraUpdate);

                // Asks for POIs around the restored centre right away rather than relying on a
                // later camera callback.
                poiManager.update(position.target.latitude, position.target.longitude);
            }
        } else { // first view, restore my location
            TeldatecLog.d("AgenceMapView", "OnConnected NO KEY CAMERA POS");
            // goToMyPosition may return null (no permission, provider or fix); in that case no
            // POIs are requested here.
            Location position = goToMyPosition();
            if (position != null && poiManager != null) {
                poiManager.update(position.getLatitude(), position.getLongitude());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TeldatecLog.d("AgenceMapView", "onCreate");
        super.onCreate(savedInstanceState);
    }

    /**
     * The superclass creates the map view first, because setupView takes its context from it. The
     * arguments are kept so that setupMap can read a mask from them. isFirstLoad is set after
     * setupView, so the first permission check in onResume may still ask the user.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TeldatecLog.d("AgenceMapView", "onCreateView");

        this.view = super.onCreateView(inflater, container, savedInstanceState);
        checkPlayServices();
        extra = this.getArguments();

        setupView();
        isFirstLoad = true;

        return view;
    }

    /**
     * Hands the POI behind the tapped info window to the listener; markers that are not in
     * listMarker are ignored.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        BottinPOI currentPOI = null;

        if (listMarker != null) {
            currentPOI = listMarker.get(marker.getId());

            if (listener != null && currentPOI != null) {
                listener.openInfo(currentPOI);
            }
        }
    }

    /**
     * Each new fix becomes the current location, centres the camera and refreshes the POIs. The
     * position marker itself is only drawn on the first fix.
     */
    @Override
    public void onLocationChanged(Location newPosition) {
        if (newPosition != null) {
            currentLocation = newPosition;
            setMyPosition(newPosition);
            if (poiManager != null) {
                poiManager.update(newPosition.getLatitude(), newPosition.getLongitude());
            }
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (currentMarkerOpen != null) {
            currentMarkerOpen.hideInfoWindow();
        }
    }

    /**
     * Called from the getMapAsync request made in setupView; setupMap needs map to be assigned
     * first.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        setupMap();
    }

    /**
     * Returning true for the own-position marker consumes the click, so no info window or camera
     * move follows. For POI markers the custom info window is shown and false is returned, which
     * lets the map's default click handling run as well.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {

        if (marker.equals(currentMarkerPosition)) {
            return true;
        }

        BottinPOI info = listMarker.get(marker.getId());

        if (info != null) {
            showPopInfo(marker, info);
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // release undoes what initView set up on resume: location updates, the camera listener and
        // the API client connection.
        release();
    }

    @Override
    public void onResume() {
        super.onResume();
        initView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        TeldatecLog.d("AgenceMapView", "onSaveInstanceState");
        // The camera is stored in the app's history element rather than in outState, so it can be
        // restored when the page is shown again.
        saveCameraPosition();
        super.onSaveInstanceState(outState);
    }

    protected void release() {
        if (locationManager != null && permissionsOk()) {
            locationManager.removeUpdates(this);
        }

        if (map != null) {
            map.setOnCameraChangeListener(null);
        }

        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * With one result the camera jumps straight to it. With several, a chooser dialog lists each
     * one as "name (zip) city", omitting empty parts. Names are URL-decoded as ISO-8859-15, so
     * "Rue+de+Paris" with zip 75001 and city Paris becomes "Rue de Paris (75001) Paris". If
     * decoding throws, the raw name is used. A null or empty list does nothing.
     */
    protected void returnSearchAddress(final ArrayList<BottinPOI> listTemp) {
        if (listTemp != null && listTemp.size() > 0) {
            if (listTemp.size() == 1) {
                BottinPOI temp = listTemp.get(0);
                goToLocation(temp.getLatitude(), temp.getLongitude());
            } else {
                CharSequence[] listBottinName = new CharSequence[listTemp.size()];
                for (int i = 0; i < listTemp.size(); i++) {
                    try {
                        if (listTemp.get(i).getZip() != null && listTemp.get(i).getZip().length() > 0) {
                            listBottinName[i] = URLDecoder.decode(listTemp.get(i).getName(), "ISO-8859-15") + " (" + listTemp.get(i).getZip() + ")";
                        } else {
                            listBottinName[i] = URLDecoder.decode(listTemp.get(i).getName(), "ISO-8859-15");
                        }
                        if (listTemp.get(i).getCityName() != null && listTemp.get(i).getCityName().length() > 0) {
                            listBottinName[i] += " " + listTemp.get(i).getCityName();
                        }
                    } catch (Exception e) {
                        TeldatecLog.w(e);
                        if (listTemp.get(i).getZip() != null && listTemp.get(i).getZip().length() > 0) {
                            listBottinName[i] = listTemp.get(i).getName() + " (" + listTemp.get(i).getZip() + ")";
                        } else {
                            listBottinName[i] = listTemp.get(i).getName();
                        }
                        if (listTemp.get(i).getCityName() != null && listTemp.get(i).getCityName().length() > 0) {
                            listBottinName[i] += " " + listTemp.get(i).getCityName();
                        }
                    }
                }

                AlertDialog.Builder ad = new AlertDialog.Builder(context);
                ad.setTitle(R.string.agence_activity_desambiguisation);

                // which is the index of the tapped label, and the labels follow the order of
                // listTemp, so it selects the matching POI.
                ad.setItems(listBottinName, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        BottinPOI temp = listTemp.get(which);
                        goToLocation(temp.getLatitude(), temp.getLongitude());
                    }
                });
                ad.create().show();
            }
        }
    }

    /**
     * Writes the camera target, bearing, tilt, zoom and current mask into the bundle of the
     * history element at order 0, creating the bundle if it has none. It does nothing before the
     * map exists or when there is no history element.
     */
    public void saveCameraPosition() {
        if (map != null) {
            CameraPosition position = map.getCameraPosition();
            CameraPosition.builder(position);

            if (MainActivity.currentContext == null) return;
            HistoryElement currentPage = MainActivity.currentContext.getHistoryByOrder(0);
            if (currentPage == null) return;
            if (currentPage.getBundle() == null) {
                currentPage.setBundle(new Bundle());
            }

            currentPage.getBundle().putBoolean(extraHasCameraPosition, true);
            currentPage.getBundle().putDouble(extraLatitude, position.target.latitude);
            currentPage.getBundle().putDouble(extraLongitude, position.target.longitude);
            currentPage.getBundle().putFloat(extraBearing, position.bearing);
            currentPage.getBundle().putFloat(extraTilt, position.tilt);
            currentPage.getBundle().putFloat(extraZoom, position.zoom);
            currentPage.getBundle().putString(extraTypeAff, poiManager.getMask());
            TeldatecLog.d("AgenceMapView", "onSaveInstanceState MAP != null");
        }
    }

    /**
     * Trimmed, lower-cased input that starts with a street-type word is first sent to the Google
     * geocoding web service. Results that carry a postal code become POIs. If there are no
     * results, no response body or any exception, the input is searched as a city in the directory
     * web service on a background thread instead. Either way, results reach returnSearchAddress on
     * the UI thread. isFind is set so that the next marker update fits the camera to the results.
     */
    public void searchAddress(String address) {
        boolean searchBottin = true;

        isFind = true;

        String str = address.trim().toLowerCase(Locale.getDefault());

        // check if user enter address or name.
        if (str.startsWith("rue") || str.startsWith("square") || str.startsWith("avenue") || str.startsWith("boulevard") || str.startsWith("place") || str.startsWith("impasse")) {
            // search firstly with google
            try {
                // The query is URL-encoded as UTF-8 before it is put into the request URL.
                HttpPost httpPost = new HttpPost("https://maps.google.com/maps/api/geocode/json?address=" + URLEncoder.encode(str, "UTF-8") + "&sensor=true");
                HttpEntity httpEntity = new DefaultHttpClient().execute(httpPost).getEntity();

                if (httpEntity != null) {
                    JSONObject geoAddress = (JSONObject) JSONValue.parse(EntityUtils.toString(httpEntity));
                    JSONArray maList = (JSONArray) geoAddress.get("results");

                    if (maList == null || maList.size() == 0) {
                        searchBottin = true;
                        TeldatecLog.e("CDN", "maList = null || maList = 0");
                    } else {
                        searchBottin = false;
                        final ArrayList<BottinPOI> listPoints = new ArrayList<BottinPOI>();
                        for (int i = 0; i < maList.size(); i++) {
                            BottinPOI tempPOI = new BottinPOI();

                            JSONObject dict = (JSONObject) maList.get(i);
                            JSONObject geometry = (JSONObject) dict.get("geometry");
                            JSONArray address_components = (JSONArray) dict.get("address_components");

                            JSONObject location = (JSONObject) geometry.get("location");
                            // Coordinates go through their string form into float, so they keep
                            // float precision only.
                            float latitude = Float.parseFloat(location.get("lat") + "");
                            float longitude = Float.parseFloat(location.get("lng") + "");

                            for (int j = 0; j < address_components.size(); j++) {
                                JSONObject dict1 = (JSONObject) address_components.get(j);
                                JSONArray types = (JSONArray) dict1.get("types");

                                // Each type of each address component is checked. A later
                                // component with the same type overwrites the zip, street name or
                                // city taken from an earlier one.
                                for (int k = 0; k < types.size(); k++) {
                                    if ("postal_code".equals(String.valueOf(types.get(k)))) {
                                        tempPOI.setZip(String.valueOf(dict1.get("long_name")));
                                    } else if ("route".equals(String.valueOf(types.get(k)))) {
                                        tempPOI.setName(String.valueOf(dict1.get("long_name")));
                                    } else if ("locality".equals(String.valueOf(types.get(k)))) {
                                        tempPOI.setCityName(String.valueOf(dict1.get("long_name")));
                                    }
                                }
                            }

                            tempPOI.setLatitude(latitude);
                            tempPOI.setLongitude(longitude);

                            // Results without a postal_code component are dropped. If all of them
                            // are dropped, returnSearchAddress gets an empty list and does
                            // nothing, and no directory search follows because searchBottin is
                            // already false.
                            if (tempPOI.getZip() != null) {
                                listPoints.add(tempPOI);
                            }
                        }

                        // This thread only hands the list to the UI thread; context must be an
                        // Activity for the cast to succeed.
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            returnSearchAddress(listPoints);
                                        }
                                    });
                                } catch (Exception e) {
                                    TeldatecLog.w(e);
                                }
                            }
                        }).start();
                    }
                } else {
                    searchBottin = true;
                }
            } catch (Exception e) {
                searchBottin = true;
                TeldatecLog.w(e);
            }
        }

        if (searchBottin) {// search with bottin
            try {
                final CartoBottinWebService ws = new CartoBottinWebService();
                // The directory is searched with the trimmed, lower-cased text, not with the raw
                // input.
                ws.setCity(str);
                new Thread(new Runnable() {
                    @SuppressWarnings("unchecked")
                    public void run() {
                        try {
                            // The directory web service call runs on this background thread, and
                            // only the dialog or camera move goes back to the UI thread.
                            final ArrayList<BottinPOI> listCities = ws.getCityForBottinSearch();
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    returnSearchAddress(listCities);
                                }
                            });
                        } catch (Exception e) {
                            TeldatecLog.w(e);
                        }
                    }
                }).start();
            } catch (Exception e) {
                TeldatecLog.w(e);
            }
        }
    }


    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Ignored until the map is ready and the POIManager exists.
     */
    public void setMask(String mask) {
        if (poiManager != null) {
            poiManager.setMask(mask);
        }
    }

    /**
     * Always centres the camera on the fix, but adds the position marker only on the first call;
     * later calls leave the existing marker where it is.
     */
    protected void setMyPosition(Location position) {
        goToLocation(position.getLatitude(), position.getLongitude());
        if (!isAlreadyGeoloc) {
            showMarkerMyPosition(position);
        }
        isAlreadyGeoloc =  true;
    }

    /**
     * Prefers the network provider, then GPS, then passive, and picks null when none is enabled.
     * If a check throws, for example because locationManager is still null, the error is logged
     * and typeProvider keeps its previous value.
     */
    protected void setTypeProvider() {
        try {
            boolean isNetworkEnabled = false;
            boolean isGPSEnabled = false;
            boolean isPassiveEnabled = false;

            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            isPassiveEnabled = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);

            if (isNetworkEnabled) {
                typeProvider = LocationManager.NETWORK_PROVIDER;
            } else if (isGPSEnabled) {
                typeProvider = LocationManager.GPS_PROVIDER;
            } else if (isPassiveEnabled) {
                typeProvider = LocationManager.PASSIVE_PROVIDER;
            } else {
                typeProvider = null;
            }
        } catch (Exception e) {
            TeldatecLog.w(e);
        }
    }

    /**
     * Turns on the zoom controls, turns off the compass, indoor picker, toolbar and my-location
     * button, and registers this fragment and the PopInfo adapter for map events. It then creates
     * a new POIManager, replacing any earlier one. A mask from the fragment arguments is applied
     * only when it equals one of three accepted values; any other value keeps the manager's
     * default.
     */
    protected void setupMap() {
        if (map == null) {
            if (!permissionsOk()) return;
        }

        UiSettings uiSettings = map.getUiSettings();
        uiSettings.setZoomControlsEnabled(true);
        uiSettings.setCompassEnabled(false);
        uiSettings.setIndoorLevelPickerEnabled(false);
        uiSettings.setMapToolbarEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);


        map.setOnInfoWindowClickListener(this);
        map.setInfoWindowAdapter(new PopInfo());
        map.setOnMapClickListener(this);
        map.setMyLocationEnabled(false);
        map.setOnMarkerClickListener(this);
        map.setOnCameraChangeListener(this);
        try {
            // normal map type
            map.setMapType(1);
        } catch (Exception e) {
            TeldatecLog.w(e);
        }

        poiManager = new POIManager(context, this);

        if (extra != null && extra.getString("extra_mask") != null) {
            String mask = extra.getString("extra_mask");

            if ("1______".equals(mask) || "______1".equals(mask) || "_____1_".equals(mask)) {
                poiManager.setMask(mask);
            }
        }
    }

    /**
     * Needs view from super.onCreateView to get its context. The error handler receives connection
     * failures and a reference to the client so that it can act on it. The map is requested last,
     * so onMapReady finds the client and handler already built.
     */
    protected void setupView() {
        context = view.getContext();
        mapErrorHandler = new MapErrorHandler(getActivity());

        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(getActivity());
        builder.addApi(LocationServices.API);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(mapErrorHandler);
        mGoogleApiClient = builder.build();
        mapErrorHandler.setGoogleApiClient(mGoogleApiClient);
        getMapAsync(this);
    }

    /**
     * The icon is centred on the point by anchor (0.5, 0.5). The marker is kept so that
     * onMarkerClick can recognise it. Nothing is drawn while the map is null.
     */
    protected void showMarkerMyPosition(Location position) {
        MarkerOptions markerOptions = new MarkerOptions();

        LatLng latLng = new LatLng(position.getLatitude(), position.getLongitude());
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.agence_map_position));
        markerOptions.anchor(0.5f, 0.5f);

        if (map != null) {
            currentMarkerPosition = map.addMarker(markerOptions);
        }
    }

    protected void showPopInfo(Marker marker, BottinPOI info) {
        try {
            marker.showInfoWindow();
            // Remembered so that a tap on the map itself can hide this info window in onMapClick.
            currentMarkerOpen = marker;
        } catch (Exception e) {
            TeldatecLog.w(e);
        }
    }

    protected void showPopSettingsGPS() {
    }

    /**
     * Refreshes the POI manager and then wipes the map; new markers appear when the manager calls
     * back with results.
     */
    public void update() {
        if (poiManager != null) {
            poiManager.update();
        }
        clearMap();
    }

    /**
     * Passes only the POIs inside the current visible region to the listener. A null list still
     * notifies the listener, with an empty list.
     */
    @Override
    public void updateList(ArrayList<BottinPOI> newMarkers) {

        ArrayList<BottinPOI> listVisible = new ArrayList<>();
        if(newMarkers != null) {
            for (BottinPOI step : newMarkers) {
                LatLng pos = new LatLng(step.getLatitude(), step.getLongitude());
                if (isLocationVisible(pos)) {
                    listVisible.add(step);
                }
            }
        }
        if(listener != null) {
            listener.updatePOI(listVisible);
        }
    }

    /**
     * Keeps the POIs in view (all of them on first display) and draws one marker per POI, with the
     * POI id as marker title. For types "1______" and "______1" only agency POIs get a pin. For
     * other types, pin type 4 selects one icon and every other value selects the other. On first
     * display or after a search, the camera is fitted to the results. Location updates then stop.
     */
    @Override
    public void updatePOI(ArrayList<BottinPOI> newMarkers, String type) {
        if (newMarkers != null) {
            ArrayList<BottinPOI> listVisible = new ArrayList<BottinPOI>();
            for (BottinPOI step : newMarkers) {
                LatLng pos = new LatLng(step.getLatitude(), step.getLongitude());
                if (isLocationVisible(pos) || isFirstDisplay) {
                    listVisible.add(step);
                }
            }

            // Each call starts a new lookup, so marker ids from earlier calls no longer resolve to
            // a POI.
            listMarker = new HashMap<String, BottinPOI>(listVisible.size());

            for (BottinPOI step : listVisible) {
                LatLng pos = new LatLng(step.getLatitude(), step.getLongitude());

                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(pos);

                // filter CDN or SG
                if ("1______".equals(type) || "______1".equals(type)) {
                    if (step.isAgence()) {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.agence_map_pin));

                        markerOptions.anchor(0.5f, 1f);
                        Marker m = addMarker(markerOptions);

                        m.setTitle(step.getID());
                        listMarker.put(m.getId(), step);
                    }
                } else {
                    int pinResource = 0;
                    if (step.getPinType() == 4) {
                        pinResource = R.drawable.agence_map_pin_dab_sg;
                    } else {
                        pinResource = R.drawable.agence_map_pin_dab_cdn;
                    }

                    if (pinResource != 0)
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(pinResource));

                    markerOptions.anchor(0.5f, 1f);
                    Marker m = addMarker(markerOptions);

                    m.setTitle(step.getID());
                    listMarker.put(m.getId(), step);
                }
            }

            if (isFirstDisplay || isFind) {
                // The camera is fitted to the full list from the manager, not just to the POIs
                // that were in view.
                ajustZoom(newMarkers);
            }

            isFirstDisplay = false;

            if (locationManager != null) {
                // Updates stop after the first batch of markers; initView registers them again on
                // the next resume.
                locationManager.removeUpdates(this);
            }
        }
    }


    /**
     * Builds the whole info window: inflates the pop-up layout into a new LinearLayout and fills
     * in the name and address of the POI looked up by marker id. Errors are logged, and whatever
     * layout was built before the failure is returned. Because getInfoContents returns null, the
     * map shows its default window whenever this returns null.
     */
    protected class PopInfo implements GoogleMap.InfoWindowAdapter {
        @Override
        public View getInfoWindow(Marker arg0) {
            LinearLayout layout = null;

            try {
                layout = new LinearLayout(getActivity());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                layout.setLayoutParams(params);

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View view = inflater.inflate(R.layout.view_map_pop_info, layout, true);
                TextView title = (TextView) view.findViewById(R.id.pop_info_name);
                TextView address = (TextView) view.findViewById(R.id.pop_info_address);
                BottinPOI info = listMarker.get(arg0.getId());
                title.setText(info.getName());
                address.setText(info.getAddress());
            } catch (Exception e) {
                TeldatecLog.w(e);
            }
            return layout;
        }

        @Override
        public View getInfoContents(Marker arg0) {
            return null;
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }


    /**
     * Implemented by the host. openInfo runs when a POI's info window is tapped, and updatePOI
     * receives the POIs currently in view each time updateList runs.
     */
    public interface Listener {
        void openInfo(BottinPOI step);

        void updatePOI(ArrayList<BottinPOI> listVisible);
    }
}
