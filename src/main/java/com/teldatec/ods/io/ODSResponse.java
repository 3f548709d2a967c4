/*
 * Result of one call, which ODSRequestManager builds either from a parsed JSON object or, on a
 * transport error, with only state and serial set. The JSON constructor reads each known key and
 * keeps it only when it has the expected JSON type; otherwise it leaves the field null or 0.
 * buildMap, buildList and buildListOfMap convert json-simple structures into plain string
 * collections. The manager uses the setters to overwrite the serial after construction, and
 * toString writes all fields back out as one JSON object.
 */
package com.teldatec.ods.io;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ODSResponse {
    long serial;
    String target;
    int state;
    Map<String, String> headers;
    List<String> list;
    Map<String, String> map;
    List<Map<String, String>> listOfMap;
    String binary;
    /**
     * Holds the raw parsed value, which can be a JSONObject, JSONArray, String, Number or Boolean.
     */
    Object data;

    /**
     * Null elements are dropped and every other element becomes its toString; for example, [1,
     * null, "a"] gives ["1", "a"].
     */
    private List<String> buildList(JSONArray array) {
        if (array != null) {
            List<String> list = new ArrayList<String>();
            for (Object element : array) {
                if (element != null)
                    list.add(element.toString());
            }
            return list;
        }
        return null;
    }

    private List<Map<String, String>> buildListOfMap(JSONArray array) {
        if (array != null) {
            List<Map<String, String>> list = new ArrayList<Map<String, String>>();
            for (int i = 0; i < array.size(); i++) {
                // Every element must be a JSONObject; any other type throws ClassCastException, and a
                // null element adds a null map.
                Map<String, String> map = buildMap((JSONObject) array.get(i));
                list.add(map);
            }
            return list;
        }
        return null;
    }

    /**
     * Keys and values go through String.valueOf, so a JSON null value becomes the text "null" and
     * a nested object becomes its JSON text.
     */
    private Map<String, String> buildMap(JSONObject mapJSON) {
        if (mapJSON != null) {
            Map<String, String> map = new HashMap<String, String>();
            for (Object jsonKey : mapJSON.keySet()) {
                String key = String.valueOf(jsonKey);
                map.put(key, String.valueOf(mapJSON.get(key)));
            }
            return map;
        }
        return null;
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
     * Keys appear in HashMap order, and null fields are written as JSON null.
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        json.put("binary", binary);
        json.put("data", data);
        json.put("headers", headers);
        json.put("list", list);
        json.put("listOfMap", listOfMap);
        json.put("map", map);
        json.put("serial", serial);
        json.put("target", target);
        json.put("state", state);

        return json.toString();
    }

    /**
     * json must not be null; a null argument throws NullPointerException at the first containsKey.
     */
    public ODSResponse(JSONObject json) {
        // Only an Integer value is accepted, while json-simple's parser yields Long for whole
        // numbers, so a parsed serial ends up 0 and the manager sets the real one afterwards.
        if (json.containsKey("serial") && (json.get("serial") != null) && (json.get("serial") instanceof Integer)) {
            serial = (Integer)json.get("serial");
        } else {
            serial = 0;
        }
        // Any non-null value is accepted and converted with toString, so a number such as 5
        // becomes "5".
        if (json.containsKey("target") && (json.get("target") != null)) {
            target = json.get("target").toString();
        } else {
            target = null;
        }
        // A non-numeric state becomes 0, the same as a missing one.
        if (json.containsKey("state") && (json.get("state") != null) && (json.get("state") instanceof Number)) {
            // Number covers Long and Double, so a state of 200.7 becomes 200 through intValue.
            state = ((Number)json.get("state")).intValue();
        } else {
            state = 0;
        }
        // A headers value that is not an object, such as an array, is ignored and leaves headers
        // null; the map check below follows the same rule.
        if (json.containsKey("headers") && (json.get("headers") != null) && (json.get("headers") instanceof JSONObject)) {
            headers = buildMap((JSONObject)json.get("headers"));
        } else {
            headers = null;
        }
        if (json.containsKey("list") && (json.get("list") != null) && (json.get("list") instanceof JSONArray)) {
            list = buildList((JSONArray)json.get("list"));
        } else {
            list = null;
        }
        if (json.containsKey("map") && (json.get("map") != null) && (json.get("map") instanceof JSONObject)) {
            map = buildMap((JSONObject)json.get("map"));
        } else {
            map = null;
        }
        if (json.containsKey("listOfMap") && (json.get("listOfMap") != null) && (json.get("listOfMap") instanceof JSONArray)) {
            listOfMap = buildListOfMap((JSONArray)json.get("listOfMap"));
        } else {
            listOfMap = null;
        }
        // Like target, any non-null value is stored as its text, including a number or a nested
        // object.
        if (json.containsKey("binary") && (json.get("binary") != null)) {
            binary = json.get("binary").toString();
        } else {
            binary = null;
        }
        // Stored without conversion, unlike every other field.
        if (json.containsKey("data") && (json.get("data") != null)) {
            data = json.get("data");
        } else {
            data = null;
        }
    }

    /**
     * Stores every argument as given, with no conversion or copying.
     */
    public ODSResponse(long serial, String target, int state, Map<String, String> headers, List<String> list, Map<String, String> map, List<Map<String, String>> listOfMap, String binary, Object data) {
        super();
        this.serial = serial;
        this.target = target;
        this.state = state;
        this.headers = headers;
        this.list = list;
        this.map = map;
        this.listOfMap = listOfMap;
        this.binary = binary;
        this.data = data;
    }

    /**
     * Leaves serial and state at 0 and every other field null; the manager uses this constructor
     * for error responses and fills in state and serial with the setters.
     */
    public ODSResponse() {

    }

}
