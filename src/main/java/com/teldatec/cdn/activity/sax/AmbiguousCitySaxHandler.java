/*
 * Reads an XML reply that holds a STATUS element and a list of CITY elements, and turns each CITY
 * into a BottinPOI with a name, latitude, longitude and zip. startElement moves parsingState into
 * a field state, characters gathers trimmed text into tmp while in one of those states, and
 * endElement stores tmp on the current city, clears it and steps back to IN_CITY so the next child
 * tag is recognized. When a CITY ends, its object goes into cityList, which getCityList returns
 * once parsing is done.
 */
package com.teldatec.cdn.activity.sax;

import com.teldatec.cdn.activity.bean.BottinPOI;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AmbiguousCitySaxHandler extends DefaultHandler {

    // City Result enum implementation
    private final static String[] CITY_RESULT  = {"CITY_CODED", "CITY_AMBIGUOUS", "CITY_INVALID"};
    private final static int CITY_CODED = 0;
    private final static int CITY_AMBIGUOUS = 1;
    private final static int CITY_INVALID = 2;
    private final static int[] CITY_VALUE  = {
        CITY_CODED, CITY_AMBIGUOUS, CITY_INVALID
    };

    // State parsing
    public final static int NO_CHARACTERS = 0;
    public final static int IN_STATUS = 1;
    public final static int IN_CITY = 2;
    public final static int IN_CITY_NAME = 3;
    public final static int IN_CITY_LAT = 4;
    public final static int IN_CITY_LON = 5;
    public final static int IN_CITY_ZIP= 6;

    // Temp variable
    String tmp = new String();
    /**
     * Stays -1 until the first recognized tag; the child-field states can only be entered from
     * IN_CITY.
     */
    int parsingState = -1;

    // Result
    int status = -1;
    private BottinPOI city = null;
    private ArrayList<BottinPOI> cityList = new ArrayList<>();

    public AmbiguousCitySaxHandler() {
    }

    @Override
    public void characters(char[] ch,
                           int start,
                           int length)
            throws SAXException
    {

        // A parser may split one element's text over several calls, and each chunk is trimmed
        // before it is appended, so whitespace at the edges of a chunk is dropped.
        String str = new String(ch, start, length).trim();

        if (parsingState == IN_STATUS ||
                parsingState == IN_CITY_NAME ||
                parsingState == IN_CITY_LAT ||
                parsingState == IN_CITY_LON ||
                parsingState == IN_CITY_ZIP)
            if (str != null && str.length() > 0 )
                tmp+=str;
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {

        if (localName.equalsIgnoreCase("STATUS") && parsingState == IN_STATUS){
            // The match ignores case, so "city_coded" also gives 0; text that matches none of the
            // three leaves status at -1.
            for (int i = 0; i < CITY_RESULT.length; i++){
                if (tmp != null && tmp.length() > 0 && tmp.equalsIgnoreCase(CITY_RESULT[i])){
                    status = CITY_VALUE[i];
                }
            }
            parsingState =  NO_CHARACTERS;
            tmp = new String();
        }

        if (localName.equalsIgnoreCase("CITY") && parsingState == IN_CITY){
            // The city is added only if its end tag arrives in state IN_CITY, which holds once
            // every recognized child has closed.
            cityList.add(city);
            parsingState =  NO_CHARACTERS;
        }

        if (localName.equalsIgnoreCase("NAME") && parsingState == IN_CITY_NAME){
            city.setName(tmp);
            tmp = new String();
            parsingState = IN_CITY;
        }

        if (localName.equalsIgnoreCase("LAT") && parsingState == IN_CITY_LAT){
            // The value is parsed at the end tag, so text split over several characters calls is
            // complete; text that is not a number makes Double.parseDouble throw
            // NumberFormatException, which ends the parse.
            city.setLatitude(Double.parseDouble(tmp));
            tmp = new String();
            parsingState = IN_CITY;
        }
        if (localName.equalsIgnoreCase("LON") && parsingState == IN_CITY_LON){
            city.setLongitude(Double.parseDouble(tmp));
            tmp = new String();
            parsingState = IN_CITY;
        }

        if (localName.equalsIgnoreCase("ZIP") && parsingState == IN_CITY_ZIP){
            city.setZip(tmp);
            tmp = new String();
            parsingState = IN_CITY;
        }

    }


    public ArrayList<BottinPOI> getCityList() {
        // Returns the list itself rather than a copy; startDocument does not clear it, so it keeps
        // growing if the handler is reused.
        return cityList;
    }


    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
    }

    @Override
    public void startElement(String uri,
                             String localName,
                             String qName,
                             Attributes attributes)
            throws SAXException
    {
        if (localName.equalsIgnoreCase("STATUS")){
            parsingState = IN_STATUS;
        }

        if (localName.equalsIgnoreCase("CITY")){
            // Each CITY gets a new object, so two cities never share fields.
            city = new BottinPOI();
            parsingState = IN_CITY;
        }

        // A NAME, LAT, LON or ZIP tag is ignored unless the state is IN_CITY, for example when it
        // appears while another field is still open.
        if (localName.equalsIgnoreCase("NAME") && parsingState == IN_CITY){
            parsingState = IN_CITY_NAME;
        }

        if (localName.equalsIgnoreCase("LAT") && parsingState == IN_CITY){
            parsingState = IN_CITY_LAT;
        }

        if (localName.equalsIgnoreCase("LON") && parsingState == IN_CITY){
            parsingState = IN_CITY_LON;
        }

        if (localName.equalsIgnoreCase("ZIP") && parsingState == IN_CITY){
            parsingState = IN_CITY_ZIP;
        }




    }
}
