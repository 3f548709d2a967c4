/*
 * Holds one response as a serial, target, integer state, the same three payload shapes as a
 * request, a binary string and an arbitrary data value, and converts it to and from org.json
 * objects. The JSONObject constructor reads each field in its own try, so a missing or mistyped
 * key only resets that field to 0 or null. The buildList, buildMap and buildListOfMap helpers copy
 * JSON containers into Java collections and skip entries that fail. toJSONObject always writes
 * listOfMap, serial, target and state, and writes headers, list, map and data only when they are
 * set.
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

public class OdsResponse {
	long serial;
	String target;
	int state;
	Map<String, String> headers;
	List<String> list;
	Map<String, String> map;
	List<Map<String, String>> listOfMap;
	String binary;
	Object data;

	public OdsResponse() {
	}

	/**
	 * A null array gives null. An element whose getString throws is skipped after a stack trace,
	 * so the result can be shorter than the array.
	 */
	private List<String> buildList(JSONArray a) {
		if (a == null)
			return null;
		List<String> list = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) {
			try {
				list.add(a.getString(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	private List<Map<String, String>> buildListOfMap(JSONArray a) {
		if (a == null)
			return null;
		List<Map<String, String>> list = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) {
			try {
				// Each element is cast to JSONObject and converted with buildMap.
				Map<String, String> map = buildMap((JSONObject) a.get(i));
				list.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * A null object gives null. Keys come from a raw iterator, so String.valueOf turns each into a
	 * String, and a key whose getString fails is left out.
	 */
	private Map<String, String> buildMap(JSONObject o) {
		if (o == null)
			return null;
		Map<String, String> map = new HashMap<>();
		for (Iterator<?> it = o.keys(); it.hasNext();) {
			try {
				String s = String.valueOf(it.next());
				map.put(s, o.getString(s));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	public String getBinary() {
		return binary;
	}

	public Object getData() {
		return data;
	}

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

	public long getSerial() {
		return serial;
	}

	public int getState() {
		return state;
	}

	public String getTarget() {
		return target;
	}

	/**
	 * Does nothing unless debug logging is on; otherwise it logs the indented JSON line by line.
	 */
	public void log() {
		if (OdsLog.canLogDebug()) {
			String[] lines = toDebugString().split("\\n");

			for (String line : lines) {
				OdsLog.d(line);
			}
		}
	}

	public void setBinary(String binary) {
		this.binary = binary;
	}

	public void setData(Object data) {
		this.data = data;
	}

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

	public void setSerial(long serial) {
		this.serial = serial;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	/**
	 * Returns the JSON indented by four spaces, or the compact form if indenting throws.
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
			// A null binary leaves no "binary" key, because org.json drops null values.
			o.put("binary", binary);
			if (data != null) {
				// data is stored as given, so it can be any value org.json accepts.
				o.put("data", data);
			}
			if (headers != null) {
				JSONObject s = new JSONObject(headers);
				o.put("headers", s);
			}
			if (list != null) {
				JSONArray s = new JSONArray(list);
				o.put("list", s);
			}

			JSONArray l = new JSONArray();
			if (listOfMap != null) {
				for (Map<String, String> listMap : listOfMap) {
					JSONObject s = new JSONObject(listMap);
					l.put(s);
				}
			}

			// An unset listOfMap is written as an empty array, while an unset map is omitted
			// entirely.
			o.put("listOfMap", l);
			if (map != null) {
				JSONObject s = new JSONObject(map);
				o.put("map", s);
			}
			o.put("serial", serial);
			o.put("target", target);
			o.put("state", state);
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
	 * Builds an instance from a JSONObject
	 */
	public OdsResponse(JSONObject o) {
		try {
			// A missing or non-numeric serial falls back to 0; state below does the same.
			serial = o.getLong("serial");
		} catch (JSONException e1) {
			serial = 0;
		}
		try {
			target = o.getString("target");
		} catch (JSONException e1) {
			target = null;
		}

		try {
			state = o.getInt("state");
		} catch (JSONException e1) {
			state = 0;
		}

		try {
			// A missing or non-object value leaves headers null, and map below does the same.
			headers = buildMap(o.getJSONObject("headers"));
		} catch (JSONException e1) {
			headers = null;
		}

		try {
			list = buildList(o.getJSONArray("list"));
		} catch (JSONException e1) {
			list = null;
		}

		try {
			map = buildMap(o.getJSONObject("map"));
		} catch (JSONException e1) {
			map = null;
		}

		try {
			listOfMap = buildListOfMap(o.getJSONArray("listOfMap"));
		} catch (JSONException e1) {
			listOfMap = null;
		}

		try {
			binary = o.getString("binary");
		} catch (JSONException e1) {
			binary = null;
		}

		try {
			// Keeps whatever JSON value is present (object, array, string or number) as org.json
			// returns it.
			data = o.get("data");
		} catch (JSONException e1) {
			data = null;
		}
	}

	/**
	 * Stores every reference as passed, without copying.
	 */
	public OdsResponse(long serial, String target, int state, Map<String, String> headers, List<String> list,
			Map<String, String> map, List<Map<String, String>> listOfMap, String binary, Object data) {
		this.serial = serial;
		this.target = target;
		this.state = state;
		this.headers = headers;
		this.list = list;
		this.listOfMap = listOfMap;
		this.map = map;
		this.binary = binary;
		this.data = data;
	}

}
