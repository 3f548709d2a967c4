/*
 * Holds one request as a target, a serial, string headers and three optional payload shapes (a
 * string list, a string map and a list of string maps), and converts it to and from JSON. The
 * collections stay null until an add method creates them, so getters may return null, and the
 * isXEmpty checks treat null and empty alike. toJSONObject always writes map and listOfMap, using
 * empty ones when unset, but omits headers and list when null. The JSON-string constructor reads
 * target and the four collections back, while serial stays 0. log and toDebugString both build on
 * toJSONObject.
 */
package com.teldatec.ods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OdsRequest {
	long serial;
	String target;
	Map<String, String> headers;
	List<String> list;
	Map<String, String> map;
	List<Map<String, String>> listOfMap;

	/**
	 * builds an empty instance to be used with setters
	 */
	public OdsRequest() {
	}

	/**
	 * Creates the map on first use; a repeated key replaces the earlier value, and null keys or
	 * values are passed through, unlike putHeader.
	 */
	public void addHeader(String key, String value) {
		if (headers == null)
			headers = new HashMap<>();
		headers.put(key, value);
	}

	/**
	 * Creates the list on first use; duplicates are kept in insertion order.
	 */
	public void addToList(String value) {
		if (list == null)
			list = new ArrayList<>();
		list.add(value);
	}

	public void addToListOfMap(Map<String, String> map) {
		if (listOfMap == null)
			listOfMap = new ArrayList<>();
		listOfMap.add(map);
	}

	public void addToMap(String key, String value) {
		if (map == null)
			map = new HashMap<>();
		map.put(key, value);
	}

	/**
	 * The getters return the stored collection itself, or null if it was never created or set.
	 */
	public Map<String, String> getHeaders() {
		return headers;
	}

	public List<String> getList() {
		return list;
	}

	public List<Map<String, String>> getListOfMap() {
		return listOfMap;
	}

	public Map<String, String> getMap() {
		return map;
	}

	protected synchronized long getSerial() {
		return serial;
	}

	public String getTarget() {
		return target;
	}

	/**
	 * True both when the list was never created and when it has no elements.
	 */
	public boolean isListEmpty() {
		return (list == null) || (list.size() < 1);
	}

	public boolean isListOfMapEmpty() {
		return (listOfMap == null) || (listOfMap.size() < 1);
	}

	public boolean isMapEmpty() {
		return (map == null) || (map.size() < 1);
	}

	/**
	 * Does nothing unless debug logging is on; otherwise it sends each line of the indented JSON
	 * to OdsLog.d separately.
	 */
	public void log() {
		if (OdsLog.canLogDebug()) {
			String[] lines = toDebugString().split("\\n");

			for (String line : lines) {
				OdsLog.d(line);
			}
		}
	}

	/**
	 * A null key or value is ignored silently rather than stored.
	 */
	public void putHeader(String key, String value) {
		if ((key == null) || (value == null))
			return;
		if (headers == null)
			headers = new HashMap<>();
		headers.put(key, value);
	}

	/**
	 * The setters keep the caller's reference, so later changes made by either side are shared.
	 */
	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	public void setList(List<String> list) {
		this.list = list;
	}

	public void setListOfMap(List<Map<String, String>> listOfMap) {
		this.listOfMap = listOfMap;
	}

	public void setMap(Map<String, String> map) {
		this.map = map;
	}

	protected synchronized void setSerial(long serial) {
		this.serial = serial;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	/**
	 * Returns the JSON indented by four spaces, falling back to the compact form if indenting
	 * throws.
	 */
	public String toDebugString() {
		JSONObject o = toJSONObject();
		try {
			return o.toString(4);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return o.toString();
	}

	/**
	 * Converts this instance into a JSONObject
	 */
	public JSONObject toJSONObject() {
		JSONObject o = new JSONObject();
		try {
			// org.json drops a key whose value is null, so an unset target leaves no "target"
			// entry.
			o.put("serial", serial);
			o.put("target", target);
			if (headers != null) {
				JSONObject s = new JSONObject(headers);
				o.put("headers", s);
			}
			if (list != null) {
				JSONArray s = new JSONArray(list);
				o.put("list", s);
			}

			if (map != null) {
				JSONObject s = new JSONObject(map);
				o.put("map", s);
			} else {
				// An unset map is still written, as an empty object.
				o.put("map", new JSONObject());
			}

			// listOfMap is always written, as an empty array when unset.
			JSONArray l = new JSONArray();
			if (listOfMap != null) {
				for (Map<String, String> listMap : listOfMap) {
					JSONObject s = new JSONObject(listMap);
					l.put(s);
				}
			}

			o.put("listOfMap", l);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return o;
	}

	@Override
	public String toString() {
		return toJSONObject().toString();
	}

	/**
	 * Builds an instance from a JSON string
	 */
	public OdsRequest(String json) {
		JSONObject o;
		try {
			// If the string cannot be parsed, the constructor returns early and every field keeps
			// its default.
			o = new JSONObject(json);
			// A missing target gives an empty string rather than null.
			target = o.optString("target");
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		JSONObject headers = null;
		try {
			// optJSONObject returns null when the key is absent, so iterating throws and the empty
			// catch leaves headers unset. The list and map blocks below follow the same pattern.
			headers = o.optJSONObject("headers");
			for (Iterator<String> it = headers.keys(); it.hasNext();) {
				String k1 = it.next();
				addHeader(k1, headers.optString(k1));
			}
		} catch (Exception e) {
		}

		try {
			JSONArray l1 = o.optJSONArray("list");
			for (int i1 = 0; i1 < l1.length(); i1++) {
				// If getString throws partway through, the loop stops but the elements already
				// added are kept.
				addToList(l1.getString(i1));
			}
		} catch (Exception e) {
		}

		try {
			JSONObject map = o.optJSONObject("map");
			for (Iterator<String> it = map.keys(); it.hasNext();) {
				String k1 = it.next();
				addToMap(k1, map.optString(k1));
			}
		} catch (Exception e) {
		}

		try {
			JSONArray listOfMap = o.optJSONArray("listOfMap");
			for (int i1 = 0; i1 < listOfMap.length(); i1++) {
				// Each entry has its own try, so one bad entry is skipped while the rest are still
				// loaded.
				try {
					JSONObject map = listOfMap.getJSONObject(i1);
					Iterator<String> it = map.keys();
					Map<String, String> m1 = new HashMap<>();
					while (it.hasNext()) {
						String key = it.next();
						m1.put(key, map.optString(key));
					}
					addToListOfMap(m1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Stores the given references without copying them; serial stays 0.
	 */
	public OdsRequest(String target, Map<String, String> headers, List<String> list, Map<String, String> map,
			List<Map<String, String>> listOfMap) {
		this.target = target;
		this.headers = headers;
		this.list = list;
		this.map = map;
		this.listOfMap = listOfMap;

	}
}
