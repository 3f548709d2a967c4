/*
 * Queries a directory search service over HTTP GET and turns its XML reply into BottinPOI lists:
 * either points around a coordinate or candidate cities for an ambiguous name. Callers set the
 * coordinates, the mask and an optional distance or city through the setters, then call one of the
 * two fetch methods, and the URI builders read those fields at call time. Each fetch blocks the
 * calling thread for the request and the parse. It returns null for an empty result or for any
 * exception.
 */
package com.teldatec.cdn.activity.webservice;

import android.content.Context;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.bean.BottinPOI;
import com.teldatec.cdn.activity.sax.AmbiguousCitySaxHandler;
import com.teldatec.cdn.activity.sax.SaxHandler;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.pluginocitofeatures.TeldatecFeaturesPlugin;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class CartoBottinWebService {

    /**
     * Key given to TeldatecFeaturesPlugin.getConfiguration; the value it returns is the base that
     * every URI starts with.
     */
    protected final String URL_WS = "wsSearchAgencyUrl";
    /**
     * Sent as the max parameter on location searches.
     */
    protected final int MAX_SEARCH = 5;


    private double latitude;
    private double longitude;
    private String mask;
    private String city;
    /**
     * A negative value means no distance filter. It is -1 by default, so the dist parameter is
     * left out until setDist gets zero or more.
     */
    private double dist = -1.0;

    public CartoBottinWebService() {
    }

    /**
     * Example: lat 48.5, lon 2.3 and mask "_____1_" give
     * base?lat=48.5&lon=2.3&datamask=_____1_&max=5. Doubles are appended through Double.toString,
     * with no rounding.
     */
    private String buildURIforCurrentLocation() {

        String uriString = TeldatecFeaturesPlugin.getConfiguration(URL_WS) + "?lat=";
        uriString = uriString + latitude;
        uriString = uriString + "&lon=";
        uriString = uriString + longitude;
        uriString = uriString + "&datamask=";
        uriString = uriString + mask;

        uriString = uriString + "&max=";
        uriString = uriString + String.valueOf(MAX_SEARCH);

        return uriString;
    }

    /**
     * Same as the builder above, with &dist= inserted before max, so dist 2.0 adds &dist=2.0.
     */
    private String buildURIforCurrentLocationWithDistance() {

        String uriString = TeldatecFeaturesPlugin.getConfiguration(URL_WS) + "?lat=";
        uriString = uriString + latitude;
        uriString = uriString + "&lon=";
        uriString = uriString + longitude;
        uriString = uriString + "&datamask=";
        uriString = uriString + mask;

        uriString = uriString + "&dist=";
        uriString = uriString + dist;

        uriString = uriString + "&max=";
        uriString = uriString + String.valueOf(MAX_SEARCH);

        return uriString;
    }

    /**
     * Uses city as stored, so it relies on setCity having URL-encoded it.
     */
    private String buildURIforDesambiguisation() {
        String uriString = TeldatecFeaturesPlugin.getConfiguration(URL_WS) + "?city=";
        uriString = uriString + city;
        return uriString;
    }


    public String getCity() {
        return city;
    }

    /**
     * Parses the reply with AmbiguousCitySaxHandler; an empty city list is returned as null, so
     * callers need to test only for null.
     */
    public ArrayList<BottinPOI> getCityForBottinSearch(){
        HttpClient httpClient;
        HttpRequestBase httpRequest;
        HttpResponse httpResponse;
        try {
            httpClient = new DefaultHttpClient();
            httpRequest = new HttpGet();
            String uriString = buildURIforDesambiguisation();
            TeldatecLog.v("BOTTIN PARSING", "URI : " + uriString);
            URI uri = new URI(uriString);
            httpRequest.setURI(uri);
            httpResponse = httpClient.execute(httpRequest);
            HttpEntity httpEntity = httpResponse.getEntity();
            InputStream inputStream = httpEntity.getContent();

            SAXParserFactory saxPF = SAXParserFactory.newInstance();
            SAXParser saxP = saxPF.newSAXParser();
            XMLReader xmlR = saxP.getXMLReader();
            AmbiguousCitySaxHandler myhandler = new AmbiguousCitySaxHandler();
            xmlR.setContentHandler(myhandler);
            InputSource inStream = new InputSource(inputStream);
            xmlR.parse(inStream);

            if (myhandler.getCityList() == null || myhandler.getCityList().size() == 0) {
                return null;
            }
            return myhandler.getCityList();
        } catch (Exception e) {
            TeldatecLog.w(e);
        }
        return null;
    }


    public double getDist() {
        return dist;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getMask() {
        return mask;
    }


    public ArrayList<BottinPOI> getPoiForCurrentLocation(Context context) {
        HttpClient httpClient;
        HttpRequestBase httpRequest;
        HttpResponse httpResponse;

        try {
            httpClient = new DefaultHttpClient();
            httpRequest = new HttpGet();

            String uriString;
            // A dist of exactly 0 counts as set and sends &dist=0.0.
            if (dist < 0) {
                uriString = buildURIforCurrentLocation();
            } else {
                uriString = buildURIforCurrentLocationWithDistance();
            }
            TeldatecLog.v("BOTTIN PARSING", "URI : " + uriString);
            CdnLog.d("BOTTIN", "URI : " + uriString);

            // new URI throws on characters that need escaping, such as a space in the mask; that
            // lands in the catch and gives null.
            URI uri = new URI(uriString);
            httpRequest.setURI(uri);

            httpResponse = httpClient.execute(httpRequest);
            HttpEntity httpEntity = httpResponse.getEntity();
            InputStream inputStream = httpEntity.getContent();

            SAXParserFactory saxPF = SAXParserFactory.newInstance();
            SAXParser saxP = saxPF.newSAXParser();
            XMLReader xmlR = saxP.getXMLReader();
            SaxHandler myhandler = new SaxHandler();
            xmlR.setContentHandler(myhandler);
            InputSource inStream = new InputSource(inputStream);
            xmlR.parse(inStream);

            // For the caller, no points and a failed parse look the same: both give null.
            if (myhandler.getPois() == null || myhandler.getPois().size() == 0) {
                return null;
            }
            CdnLog.d("BOTTIN", "NB POIS: "+myhandler.getPois().size());

            return myhandler.getPois();

        } catch (Exception e) {
            CdnLog.d("BOTTIN", e.getMessage(), e);
        }
        return null;
    }


    /**
     * Form-encodes with ISO-8859-1, so "Le Havre" is stored as "Le+Havre". If encoding throws,
     * including for a null city, the raw value is kept instead.
     */
    public void setCity(String city) {
        try {

            this.city = URLEncoder.encode(city, "ISO-8859-1");
        } catch (Exception e) {
            TeldatecLog.w(e);
            this.city = city;
        }
    }



    /**
     * Any negative value turns the distance filter back off.
     */
    public void setDist(double distance) {
        dist = distance;
    }





    public void setLatitude(double lat) {
        latitude = lat;
    }





    public void setLongitude(double lon) {
        longitude = lon;
    }




    public void setMask(String mk) {
        mask = mk;
    }
}
