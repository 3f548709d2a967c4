// Stand-in for pl.charmas.android:android-reactive-location (not served here): the members this app
// calls. It reads the platform's LocationManager, not the fused provider of Play services.
package pl.charmas.android.reactivelocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.concurrent.Callable;

import rx.Observable;

public class ReactiveLocationProvider {
    private final Context mContext;

    public ReactiveLocationProvider(Context context) {
        mContext = context;
    }

    /**
     * Emits the latest of the enabled providers' last known locations, or completes empty when
     * none has one; fails with a SecurityException without the location permission.
     */
    public Observable<Location> getLastKnownLocation() {
        return Observable.fromCallable(new Callable<Location>() {
            @Override
            public Location call() {
                LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
                Location latest = null;
                for (String provider : locationManager.getProviders(true)) {
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (location != null && (latest == null || location.getTime() > latest.getTime())) {
                        latest = location;
                    }
                }
                return latest;
            }
        }).filter(new rx.functions.Func1<Location, Boolean>() {
            @Override
            public Boolean call(Location location) {
                return location != null;
            }
        });
    }
}
