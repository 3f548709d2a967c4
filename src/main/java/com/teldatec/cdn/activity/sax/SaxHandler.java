/*
 * Turns an XML list of ITEM elements into BottinPOI objects, one per ITEM, carrying text fields,
 * weekday opening hours, an id and coordinates. startElement picks a field state from the tag
 * name, and characters writes text straight into that field of the current poi, or into tmp for
 * LAT and LON. endElement parses the coordinates, finishes an ITEM and resets the state after
 * every tag. Finished items land in pois in document order, each given a running annotation index
 * from idAnnotation.
 */
package com.teldatec.cdn.activity.sax;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.bean.BottinPOI;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SaxHandler extends DefaultHandler {

	// States parsing
	public final static int NO_CHARACTERS = 0;
	public final static int IN_MASK = 1;
	public final static int IN_ADDRESS1 = 2;
	public final static int IN_ZIP = 3;
	public final static int IN_CITY_NAME = 4;
	public final static int IN_CITY_ID = 5;
	public final static int IN_TEL = 6;
	public final static int IN_FAX = 7;
	public final static int IN_BRAND = 8;

	public final static int IN_MO1 = 9;
	public final static int IN_TU1 = 10;
	public final static int IN_WE1 = 11;
	public final static int IN_TH1 = 12;
	public final static int IN_FR1 = 13;
	public final static int IN_SA1 = 14;
	public final static int IN_SU1= 15;

    public final static int IN_LAT = 16;
    public final static int IN_LON = 17;

    public final static int IN_NAME = 18;
    public final static int IN_ID = 19;

	/**
	 * Counts the ITEMs added so far, starting at 0: the first ITEM is formatted with 0, the second
	 * with 1, and so on.
	 */
	int idAnnotation = 0;
	/**
	 * Reset to NO_CHARACTERS after every end tag, so only text between a recognized start tag and
	 * the next end tag is kept.
	 */
	int parsingState = -1;
	/**
	 * Holds the LAT or LON text until its end tag; both share it, and it is cleared after each
	 * successful parse.
	 */
	String tmp = new String();

	private BottinPOI poi;
	private ArrayList<BottinPOI> pois = new ArrayList<BottinPOI>();

	public SaxHandler() {

	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		// A parser may deliver one element's text in several chunks, and each chunk is trimmed
		// here.
		String str = new String(ch, start, length).trim();

		if (parsingState == IN_MASK) {
			// The first chunk sets the field even when it trims to an empty string; a later chunk
			// is appended only if it still has text after trimming, and without its edge spaces.
			if (poi.getMask() == null) poi.setMask( new String(ch, start, length).trim());
			else if (str != null && str.length() > 0 ) {
				poi.setMask(poi.getMask()+str );
			}
		}

		if (parsingState == IN_NAME) {
			if (poi.getName() == null) poi.setName( new String(ch, start, length).trim());
			else if (str != null && str.length() > 0 ) {
				poi.setName(poi.getName()+str );
			}
		}

		if (parsingState == IN_ADDRESS1) {
			if (poi.getAddress() == null) poi.setAddress( new String(ch, start, length).trim());
			else if (str != null && str.length() > 0 ) {
				poi.setAddress(poi.getAddress()+str );
			}
		}

		if (parsingState == IN_ZIP) {
			if (poi.getZip() == null) poi.setZip( new String(ch, start, length).trim());
			else if (str != null && str.length() > 0 ) {
				poi.setZip(poi.getZip()+str );
			}
		}

		if (parsingState == IN_CITY_NAME) {
			if (poi.getCityName() == null) poi.setCityName( new String(ch, start, length).trim());
			else if (str != null && str.length() > 0 ) {
				poi.setCityName(poi.getCityName()+str );
			}
		}

		if (parsingState == IN_CITY_ID) {
			if (poi.getCityId() == null) poi.setCityId( new String(ch, start, length).trim());
			else if (str != null && str.length() > 0 ) {
				poi.setCityId(poi.getCityId()+str );
			}
		}

		if (parsingState == IN_TEL) {
			if (poi.getPhone() == null) poi.setPhone( new String(ch, start, length).trim());
			else if (str != null && str.length() > 0 ) {
				poi.setPhone(poi.getPhone()+str );
			}
		}

		if (parsingState == IN_FAX) {
			if (poi.getFax() == null) poi.setFax( new String(ch, start, length).trim());
			else if (str != null && str.length() > 0 ) {
				poi.setFax(poi.getFax()+str );
			}
		}

		if (parsingState == IN_BRAND) {
			if (poi.getBrand() == null) poi.setBrand( new String(ch, start, length).trim());
			else if (str != null && str.length() > 0 ) {
				poi.setBrand(poi.getBrand()+str );
			}
		}

		if (parsingState == IN_MO1) {
			if (poi.getOpenHourMonday() == null) poi.setOpenHourMonday( new String(ch, start, length).trim());
			else if (str != null && str.length() > 0 ) {
				poi.setOpenHourMonday(poi.getOpenHourMonday()+str );
			}
		}

		if (parsingState == IN_TU1) {
			if (poi.getOpenHourTuesday() == null) poi.setOpenHourTuesday( new String(ch, start, length).trim());
			else if (str != null && str.length() > 0 ) {
				poi.setOpenHourTuesday(poi.getOpenHourTuesday()+str );
			}
		}

		if (parsingState == IN_WE1) {
			if (poi.getOpenHourWednesday() == null) poi.setOpenHourWednesday( new String(ch, start, length).trim());
			else if (str != null && str.length() > 0 ) {
				poi.setOpenHourWednesday(poi.getOpenHourWednesday()+str );
			}
		}

		if (parsingState == IN_TH1) {
			if (poi.getOpenHourThursday() == null) poi.setOpenHourThursday( new String(ch, start, length).trim());
			else if (str != null && str.length() > 0 ) {
				poi.setOpenHourThursday(poi.getOpenHourThursday()+str );
			}
		}

		if (parsingState == IN_FR1) {
			if (poi.getOpenHourFriday() == null) poi.setOpenHourFriday( new String(ch, start, length).trim());
			else if (str != null && str.length() > 0 ) {
				poi.setOpenHourFriday(poi.getOpenHourFriday()+str );
			}
		}

		if (parsingState == IN_SA1) {
			if (poi.getOpenHourSaturday() == null) poi.setOpenHourSaturday( new String(ch, start, length).trim());
			else if (str != null && str.length() > 0 ) {
				poi.setOpenHourSaturday(poi.getOpenHourSaturday()+str );
			}
		}

		if (parsingState == IN_SU1) {
			if (poi.getOpenHourSunday() == null) poi.setOpenHourSunday( new String(ch, start, length).trim());
			else if (str != null && str.length() > 0 ) {
				poi.setOpenHourSunday(poi.getOpenHourSunday()+str );
			}
		}
		if (parsingState == IN_LAT) {
			// Coordinates are collected as text and parsed only at the end tag, because a number
			// split over two chunks could not be parsed piece by piece; any exception here is
			// logged with the chunk and parsing continues.
			try {
				if ( str != null && str.length() > 0 )
					tmp+=str;
			}
			catch (Exception e){
				TeldatecLog.v("PARSING BOTTIN","EXCEPTION au Parsing avec STR : <"+str+">");
				TeldatecLog.w(e);
			}
		}

		if (parsingState == IN_LON) {
			try {
				if ( str != null && str.length() > 0 )
					tmp+=str;
			}
			catch (Exception e){
				TeldatecLog.v("PARSING BOTTIN","EXCEPTION au Parsing avec STR : <"+str+">");
				TeldatecLog.w(e);
			}
		}

		if (parsingState == IN_ID) {
			if (poi.getID() == null) poi.setID( new String(ch, start, length).trim());
			else if (str != null && str.length() > 0 ) {
				poi.setID(poi.getID()+str );
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		// An empty LAT or LON leaves that coordinate unset, and text that is not a number makes
		// Double.parseDouble throw, which stops the parse.
		if (localName.equalsIgnoreCase("LAT")) {
			if ( tmp != null && tmp.length() > 0 ) {
				poi.setLatitude(Double.parseDouble(tmp));
				tmp = new String();
			}
		}
		if (localName.equalsIgnoreCase("LON")) {
			if ( tmp != null && tmp.length() > 0 ) {
				poi.setLongitude(Double.parseDouble(tmp));
				tmp = new String();
			}
		}

		if (localName.equalsIgnoreCase("ITEM")){
			// The order matters: hours and annotation are formatted once all children are read,
			// then the poi is stored and the counter advanced, so the next ITEM gets the next
			// index.
			poi.formatOpenHours();
			poi.formatAnnotation(idAnnotation);
			pois.add(poi);
			idAnnotation++;
		}
		
		// This runs for every end tag, including tags that are not recognized.
		parsingState =  NO_CHARACTERS;
	}

	/**
	 * Returns the live list, which keeps growing if the handler parses a second document.
	 */
	public ArrayList<BottinPOI> getPois() {
		return pois;
	}

	/**
	 * Replaces the list that later ITEMs are added to; items already collected stay in the old
	 * list.
	 */
	public void setPois(ArrayList<BottinPOI> pois) {
		this.pois = pois;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		// A new BottinPOI is made for each ITEM, so fields never carry over between items;
		// characters treats a field that reads null as not yet set.
		if (localName.equalsIgnoreCase("ITEM")) poi = new BottinPOI();
		// Tag names are matched exactly apart from case, so CITY_ID and ID map to different
		// states; an unknown tag, ITEM included, leaves the state as it was.
		if (localName.equalsIgnoreCase("NAME")) parsingState = IN_NAME;
		if (localName.equalsIgnoreCase("MASK")) parsingState = IN_MASK;
		if (localName.equalsIgnoreCase("ADDRESS1")) parsingState = IN_ADDRESS1;
		if (localName.equalsIgnoreCase("ZIP")) parsingState = IN_ZIP;
		if (localName.equalsIgnoreCase("CITY_NAME")) parsingState = IN_CITY_NAME;
		if (localName.equalsIgnoreCase("CITY_ID")) parsingState = IN_CITY_ID;
		if (localName.equalsIgnoreCase("TEL")) parsingState = IN_TEL;
		if (localName.equalsIgnoreCase("FAX")) parsingState = IN_FAX;
		if (localName.equalsIgnoreCase("BRAND")) parsingState = IN_BRAND;
		if (localName.equalsIgnoreCase("MO1")) parsingState = IN_MO1;
		if (localName.equalsIgnoreCase("TU1")) parsingState = IN_TU1;
		if (localName.equalsIgnoreCase("WE1")) parsingState = IN_WE1;
		if (localName.equalsIgnoreCase("TH1")) parsingState = IN_TH1;
		if (localName.equalsIgnoreCase("FR1")) parsingState = IN_FR1;
		if (localName.equalsIgnoreCase("SA1")) parsingState = IN_SA1;
		if (localName.equalsIgnoreCase("SU1")) parsingState = IN_SU1;
		if (localName.equalsIgnoreCase("LAT")) parsingState = IN_LAT;
		if (localName.equalsIgnoreCase("LON")) parsingState = IN_LON;
		if (localName.equalsIgnoreCase("ID")) parsingState = IN_ID;

	}
}
