/*
 * Fetches points of interest near a given position and returns them as JSON. runAsPromise returns
 * a cold observable. On subscription it stores the subscriber in drivingSubscriber and starts a
 * background thread, which queries CartoBottinWebService and wraps each point as a MiniBottinPOI
 * with its distance from the user. The thread then calls sendResult, which builds one success
 * result, stores the list in the DistributeursList singleton and completes the stored subscriber.
 */
package com.ixrito.pluginocitofeatures.command;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.teldatec.cdn.activity.bean.BottinPOI;
import com.teldatec.cdn.activity.wearable.DistributeursList;
import com.teldatec.cdn.activity.wearable.MiniBottinPOI;
import com.teldatec.cdn.activity.webservice.CartoBottinWebService;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.plugin.BasePlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class WsGetDabListCommand extends BaseCommand {

	public static final String TAG = "WsGetDabListCommand";

    /**
     * Filled by checkParameters and passed to the worker thread on subscription.
     */
    private double latitude;
	private double longitude;
	/**
	 * Holds the subscriber of the most recent subscription. sendResult emits only to this one.
	 */
	private Subscriber<? super ActionResult> drivingSubscriber;
    
	private ActionResult buildResult(List<MiniBottinPOI> pPoiList, String pUri) {
		final ActionResult result = new ActionResult(ActionResult.ActionResultState.SUCCEED);

        // The status carries the URI that tells the caller which case occurred:
        // "/cdn-wear-get-distributeurs" for a list, or "/cdn-wear-erreur-bottincarto" when the
        // service returned null. The state is SUCCEED in both cases.
        result.getData().putString("status", pUri);

        // On the error path the list is null, so no JSON is added and the singleton keeps its
        // previous list.
        if (pPoiList != null) {
			DistributeursList.getInstance().setDistributeursList(pPoiList);

			// The whole singleton is serialised, not only pPoiList.
			String poiList = new Gson().toJson(DistributeursList.getInstance());

			result.getData().putString("json_poi_datas", poiList);

			CdnLog.d(TAG, "JSON POIs: " + poiList);
		}

		return result;
	}

	@Override
	public boolean checkParameters() {
        latitude = parameters.getDouble("latitude", 0.0);
        longitude = parameters.getDouble("longitude", 0.0);

        // Zero in either coordinate counts as missing. For example, latitude 48.85 with longitude
        // 0.0 fails validation.
        return ((latitude != 0.0) && (longitude != 0.0));
    }

    private Observable<ActionResult> getDabList(){
        return Observable.create(new Observable.OnSubscribe<ActionResult>() {
            @Override
            public void call(Subscriber<? super ActionResult> subscriber) {
                // Stored so the worker thread can emit later; this OnSubscribe returns at once.
                drivingSubscriber = subscriber;
                loadListDist(latitude, longitude);
            }
        });
    }

	@Override
	public Observable<ActionResult> runAsPromise() {
        return getDabList();
	}

    private void loadListDist(final double pLatitude, final double pLongitude) {
		// The web service call runs off the subscribing thread, so the result is emitted from this
		// worker thread.
		new Thread(new Runnable() {
			public void run() {
				List<MiniBottinPOI> distributorsList = null;

				CartoBottinWebService wsCartoBottin = new CartoBottinWebService();
				wsCartoBottin.setLatitude(pLatitude);
				wsCartoBottin.setLongitude(pLongitude);
				// The mask is passed to the service as given.
				wsCartoBottin.setMask("_____1_");

				// Exécute les traitements permettant de récupérer la liste des POI
				ArrayList<BottinPOI> poiBottinnCartoList = wsCartoBottin.getPoiForCurrentLocation(BasePlugin.getPluginContext().getApplication());
				if (poiBottinnCartoList == null) {
					CdnLog.v("wear", "impossible de récupérer les infos depuis bottinCarto");
					sendResult(null, "/cdn-wear-erreur-bottincarto");
				} else {
					distributorsList = new ArrayList<MiniBottinPOI>();
					for (BottinPOI oPoi : poiBottinnCartoList) {

						MiniBottinPOI miniPoi = new MiniBottinPOI(oPoi);
						// Each point gets its distance and the user position from the same
						// coordinates the query used.
						miniPoi.calculateDistanceFromUser(pLatitude, pLongitude);
						miniPoi.setUserLocation(new LatLng(pLatitude, pLongitude));

						distributorsList.add(miniPoi);
					}

					sendResult(distributorsList, "/cdn-wear-get-distributeurs");
				}
			}
		}).start();
	}

    /**
     * Flattens points into a map keyed "poi0", "poi1" and so on, in list order, with every field
     * stored as a string. A null list returns null, and an empty list returns an empty map.
     */
    private HashMap<String, HashMap<String, String>> bottinPOIToMap(List<MiniBottinPOI> pPois) {
		if (pPois == null) {
			return null;
		}

		HashMap<String, HashMap<String, String>> poiMapContainer = new HashMap<String, HashMap<String, String>>();
		int counter = 0;

		for (MiniBottinPOI oPoi : pPois) {
			HashMap<String, String> poiMap = new HashMap<String, String>();

			poiMap.put("name", oPoi.getName());
			poiMap.put("address", oPoi.getAddress());
			poiMap.put("cityName", oPoi.getCityName());
			poiMap.put("zip", oPoi.getZip());
			poiMap.put("latitude", String.valueOf(oPoi.getLatitude()));
			poiMap.put("longitude", String.valueOf(oPoi.getLongitude()));
			poiMap.put("distanceFromUser", String.valueOf(oPoi.getDistanceFromUser()));
			poiMap.put("pinType", String.valueOf(oPoi.getPinType()));

			poiMapContainer.put("poi" + String.valueOf(counter), poiMap);

			logMiniBottinPoi(oPoi);

			counter++;
		}

		return poiMapContainer;
	}

    private void logMiniBottinPoi(MiniBottinPOI poi) {
        if (poi != null) {
            CdnLog.d(TAG, "name : " + poi.getName());
            CdnLog.d(TAG, "address : " + poi.getAddress());
            CdnLog.d(TAG, "cityName : " + poi.getCityName());
            CdnLog.d(TAG, "zip : " + poi.getZip());
            CdnLog.d(TAG, "latitude : " + poi.getLatitude());
            CdnLog.d(TAG, "longitude : " + poi.getLongitude());
            CdnLog.d(TAG, "distanceFromUser : " + poi.getDistanceFromUser());
            CdnLog.d(TAG, "pinType : " + poi.getPinType());
        }
    }

    private void sendResult(List<MiniBottinPOI> pDistributorsList, String pUri) {
		// If no subscriber was stored, the result is dropped.
		if (drivingSubscriber != null) {
			drivingSubscriber.onNext(buildResult(pDistributorsList, pUri));
			// onCompleted follows the single onNext, so each subscription receives exactly one
			// result.
			drivingSubscriber.onCompleted();
		}
	}
}
