/*
 * Finds cash machines near the device as an asynchronous command. checkParameters captures the
 * plugin context and the request fields. Subscribing to runAsPromise then stores the subscriber,
 * checks that the GPS provider is on, asks for the fine and coarse location permissions, and takes
 * the last known location within 15 seconds. It finally runs the consumed WsGetDabListCommand with
 * that latitude and longitude. Each failure path sends a result whose path is "/cdn-wear-geoloc",
 * and every result reaches the stored subscriber through sendResult.
 */
package com.ixrito.pluginwatchextension.command;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.PluginContext;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginwatchextension.WatchExtensionPlugin;

import com.tbruyelle.rxpermissions.Permission;
import com.tbruyelle.rxpermissions.RxPermissions;
import pl.charmas.android.reactivelocation.ReactiveLocationProvider;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

public class GetCashMachinesFromGeolocCommand extends BaseCommand
{
	public static final String ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";
	public static final String ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
	public static final String CDN_WEAR_ERREUR_GEOLOC = "/cdn-wear-geoloc";
	/**
	 * Measured in seconds; passed with TimeUnit.SECONDS as the last-known-location timeout.
	 */
	public static final int GET_LAST_KNOWN_LOCATION_TIMEOUT = 15;

	public static final String TAG = "ATMGeolocCommand";
	private Context context;
	/**
	 * Set in runAsPromise's subscribe callback; every result in this class reaches the caller
	 * through it.
	 */
	private Subscriber<? super ActionResult> drivingSubscriber;
	private PluginContext pluginContext;

	private boolean checkGpsEnabled()
	{
		boolean isEnabled = false;
		// "location" and "gps" are the string values of Context.LOCATION_SERVICE and
		// LocationManager.GPS_PROVIDER.
		LocationManager locationManager = (LocationManager)this.context.getSystemService("location");
		try
		{
			isEnabled = locationManager.isProviderEnabled("gps");
		}
		catch (IllegalArgumentException ex)
		{
			// When this exception occurs, a fail result is sent here and false is returned.
			CdnLog.d("ATMGeolocCommand", ex.getMessage(), ex);
			sendResult(creatFailActionResult("/cdn-wear-geoloc"));
		}
		return isEnabled;
	}

	/**
	 * The result state is SUCCEED even for failures; they are told apart by path, which is
	 * wearModuleName instead of the request path, together with the action name and type
	 * "command".
	 */
	private ActionResult creatFailActionResult(String wearModuleName)
	{
		Bundle bundle = new Bundle();
		bundle.putString("actionName", this.actionName);
		bundle.putString("path", wearModuleName);
		bundle.putString("type", "command");

		ActionResult result = new ActionResult(ActionResult.ActionResultState.SUCCEED);
		result.getData().putAll(bundle);
		return result;
	}

	private void getAtmList(Location lastKnownLocation)
	{
		// A coordinate of exactly 0.0 counts as no usable fix: latitude 48.85 with longitude 0.0
		// sends the fail result, and the list command never runs.
		if ((lastKnownLocation.getLatitude() == 0.0D) || (lastKnownLocation.getLongitude() == 0.0D))
		{
			sendResult(creatFailActionResult("/cdn-wear-geoloc"));
			return;
		}
		CommandRequest commandRequest = new CommandRequest(WatchExtensionPlugin.getConsumedCommand("WsGetDabListCommand"));
		commandRequest.getParameters().putDouble("latitude", lastKnownLocation.getLatitude());
		commandRequest.getParameters().putDouble("longitude", lastKnownLocation.getLongitude());
		// The map step does the work: it sends the result to the caller as a side effect, while
		// the DefaultObserver subscription starts the chain.
		this.pluginContext.runCommand(commandRequest).map(new Func1<ActionResult, ActionResult>()
		{
			@Override
			public ActionResult call(ActionResult actionResult)
			{
				Bundle bundle = GetCashMachinesFromGeolocCommand.this.getMinInfosActionResult();
				// The path is the response's "status" value if there is one, otherwise the request
				// path; the minimal request infos overwrite any same-named keys in the response
				// data.
				bundle.putString("path", actionResult.getData().getString("status", GetCashMachinesFromGeolocCommand.this.path));
				actionResult.getData().putAll(bundle);
				GetCashMachinesFromGeolocCommand.this.sendResult(actionResult);
				return actionResult;
			}
		})
		.subscribe(new DefaultObserver());
	}

	/**
	 * Fetches one location from the application's location provider and hands it to getAtmList.
	 */
	private void getLastknownLocation()
	{
		// After 15 seconds without a location, on any error, or if the provider completes with no
		// location, the fail result is sent and the stream ends empty.
		new ReactiveLocationProvider(BasePlugin.getPluginContext().getApplication()).getLastKnownLocation()
		.timeout(GET_LAST_KNOWN_LOCATION_TIMEOUT, TimeUnit.SECONDS)
		.switchIfEmpty(Observable.<Location>error(new IllegalStateException("No last known location")))
		.onErrorResumeNext(new Func1<Throwable, Observable<? extends Location>>()
		{
			@Override
			public Observable<? extends Location> call(Throwable throwable)
			{
				GetCashMachinesFromGeolocCommand.this.sendResult(GetCashMachinesFromGeolocCommand.this.creatFailActionResult("/cdn-wear-geoloc"));
				return Observable.empty();
			}
		})
		.subscribe(new Action1<Location>()
		{
			@Override
			public void call(Location lastKnownLocation)
			{
				CdnLog.d("ATMGeolocCommand", String.format(Locale.getDefault(), "~~~~~~ Last known location => [latitude = %f] [longitude = %f] ~~~~~~", new Object[] { Double.valueOf(lastKnownLocation.getLatitude()), Double.valueOf(lastKnownLocation.getLongitude()) }));
				GetCashMachinesFromGeolocCommand.this.getAtmList(lastKnownLocation);
			}
		});
	}

	private void handleLocationPermission()
	{
		// requestEach emits one Permission per requested name, and toList gathers them into one
		// list; an error during the request sends the fail result and ends the stream empty.
		new RxPermissions(BasePlugin.getPluginContext().getBaseTemplate())
		.requestEach(new String[] { "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION" })
		.toList()
		.onErrorResumeNext(new Func1<Throwable, Observable<? extends List<Permission>>>()
		{
			@Override
			public Observable<? extends List<Permission>> call(Throwable throwable)
			{
				GetCashMachinesFromGeolocCommand.this.sendResult(GetCashMachinesFromGeolocCommand.this.creatFailActionResult("/cdn-wear-geoloc"));
				return Observable.empty();
			}
		})
		.subscribe(new Action1<List<Permission>>()
		{
			@Override
			public void call(List<Permission> pPermissions)
			{
				// Any granted location permission is enough to proceed
				for (Permission permission : pPermissions) {
					if (permission.granted)
					{
						GetCashMachinesFromGeolocCommand.this.getLastknownLocation();
						return;
					}
					// A denied entry is logged, and the loop moves on to the next one.
					CdnLog.e("ATMGeolocCommand", "/!\\ Permission " + permission.name + " denied! /!\\");
				}
				// Reached only when no entry was granted, which includes an empty list.
				GetCashMachinesFromGeolocCommand.this.sendResult(GetCashMachinesFromGeolocCommand.this.creatFailActionResult("/cdn-wear-geoloc"));
			}
		});
	}

	private void sendResult(ActionResult result)
	{
		// With no subscriber yet, results are dropped; each result is followed at once by
		// onCompleted, which ends the stream.
		if (this.drivingSubscriber != null)
		{
			this.drivingSubscriber.onNext(result);
			this.drivingSubscriber.onCompleted();
		}
	}

	@Override
	public boolean checkParameters()
	{
		// Must run before runAsPromise, because checkGpsEnabled and getAtmList use the context
		// fields set here.
		this.pluginContext = BasePlugin.getPluginContext();
		this.context = BasePlugin.getPluginContext().getApplication();
		this.path = this.parameters.getString("path");
		this.actionName = this.parameters.getString("actionName");
		this.actionRequestType = this.parameters.getString("type");
		// path and actionName are required; type may be empty.
		return (!TextUtils.isEmpty(this.path)) && (!TextUtils.isEmpty(this.actionName));
	}

	@Override
	public Observable<ActionResult> runAsPromise()
	{
		return Observable.create(new Observable.OnSubscribe<ActionResult>()
		{
			@Override
			public void call(Subscriber<? super ActionResult> pSubscriber)
			{
				// Each new subscription replaces the stored subscriber, so results go to the
				// latest one.
				GetCashMachinesFromGeolocCommand.this.drivingSubscriber = pSubscriber;
				if (GetCashMachinesFromGeolocCommand.this.checkGpsEnabled()) {
					GetCashMachinesFromGeolocCommand.this.handleLocationPermission();
				} else {
					GetCashMachinesFromGeolocCommand.this.sendResult(GetCashMachinesFromGeolocCommand.this.creatFailActionResult("/cdn-wear-geoloc"));
				}
			}
		});
	}
}
