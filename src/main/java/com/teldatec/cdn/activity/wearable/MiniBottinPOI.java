package com.teldatec.cdn.activity.wearable;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.teldatec.cdn.activity.bean.BottinPOI;

import java.io.Serializable;

/**
 * Lightweight POI copy exchanged with the watch, with its pin type derived from mask.
 */
public class MiniBottinPOI implements Serializable {

	public static final int PIN_PARTICULIER = 1;
	public static final int PIN_ENTREPRISE = 2;
	public static final int PIN_DAB_CDN = 3;
	public static final int PIN_DAB_SG = 4;



	protected static final long serialVersionUID = -1157571364860317907L;

	/**
	 * position of user from which the location has been searched
	 */
	protected LatLng userLocation;

	/**
	 * flags of the POI: first char "1" for particulier, second char "1" for
	 * entreprise, fourth char "1" if it has a DAB, chars 5-6 "01" for a CDN DAB
	 * and "11" for a SG DAB
	 */
	protected String mask = null;

	protected String name = null;
	protected String address = null;
	protected String zip = null;
	protected String cityName = null;
	protected double latitude = 0;
	protected double longitude = 0;
	private int pinType = PIN_PARTICULIER;
	private boolean hasDAB = false;
	/**
	 * Metres, rounded; stays 0 until calculateDistanceFromUser runs.
	 */
	protected int distanceFromUser;


	public MiniBottinPOI() {
		super();
	}

	/**
	 * calculate the distance from a given position
	 * 
	 * @param fromLatitude
	 * @param fromLongitude
	 */
	public void calculateDistanceFromUser(final Double fromLatitude, final Double fromLongitude) {
		float[] distance=new float[3];
		Location.distanceBetween(fromLatitude, fromLongitude, latitude, longitude, distance);
		// Only index 0, the distance, is used; indices 1 and 2 receive the bearings. 1234.6 m
		// becomes 1235.
		distanceFromUser = Math.round(distance[0]);
	}

	/**
	 * The argument is unused. The first matching rule wins, in the order particulier, entreprise,
	 * CDN DAB, SG DAB; so mask "110001" yields PIN_PARTICULIER. With no match, or a null mask, the
	 * pin keeps its earlier value. substring never returns null, and a mask shorter than 6
	 * characters can throw StringIndexOutOfBoundsException.
	 */
	public void formatAnnotation(final int i) {
		if (mask != null) {
			if (mask.substring(0, 1) != null && mask.substring(0, 1).equals("1")) {
				pinType = PIN_PARTICULIER;
			} else if (mask.substring(1, 2) != null && mask.substring(1, 2).equals("1")) {
				pinType = PIN_ENTREPRISE;
			} else if (mask.substring(4, 6) != null && mask.substring(4, 6).equals("01")) {
				pinType = PIN_DAB_CDN;
			} else if (mask.substring(4, 6) != null && mask.substring(4, 6).equals("11")) {
				pinType = PIN_DAB_SG;
			}

			// hasDAB is only ever set to true here, never reset by a later call.
			if (mask.substring(3, 4) != null && mask.substring(3, 4).equals("1")) {
				hasDAB = true;
			} 
		}
	}

	/**
	 * Copies only the descriptive fields; pinType and hasDAB stay default until formatAnnotation
	 * is called.
	 */
	public MiniBottinPOI(BottinPOI pPOI) {
		super();
		this.address = pPOI.getAddress();
		this.cityName = pPOI.getCityName();
		this.latitude = pPOI.getLatitude();
		this.longitude = pPOI.getLongitude();
		this.mask = pPOI.getMask();
		this.name = pPOI.getName();
		this.zip = pPOI.getZip();
	}

	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * @return the cityName
	 */
	public String getCityName() {
		return cityName;
	}

	public int getDistanceFromUser() {
		return distanceFromUser;
	}

	/**
	 * @return the latitude
	 */
	public double getLatitude() {
		return latitude;
	}

	/**
	 * @return the longitude
	 */
	public double getLongitude() {
		return longitude;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	public int getPinType() {
		return pinType;
	}

	/**
	 * @return the userLocation
	 */
	public LatLng getUserLocation() {
		return userLocation;
	}

	/**
	 * @return the zip
	 */
	public String getZip() {
		return zip;
	}

	/**
	 * @param address
	 *            the address to set
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * @param cityName
	 *            the cityName to set
	 */
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	/**
	 * @param latitude
	 *            the latitude to set
	 */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	/**
	 * @param longitude
	 *            the longitude to set
	 */
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	public void setPinType(int pinType) {
		this.pinType = pinType;
	}

	public void setUserLocation(Location userLocation) {
		// Throws NullPointerException if userLocation is null.
		this.userLocation = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
	}

	/**
	 * @param zip
	 *            the zip to set
	 */
	public void setZip(String zip) {
		this.zip = zip;
	}

	public void setUserLocation(final LatLng pPosition) {
		userLocation = pPosition;
	}



}
