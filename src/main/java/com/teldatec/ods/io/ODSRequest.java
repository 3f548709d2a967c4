/*
 * Mutable holder for one outgoing call: a serial, a target, optional headers and one of three
 * payload shapes, namely a string list, a string map or a list of string maps. ODSRequestManager
 * reads the package-private fields directly to build an OdsRequest. It passes the serial as the
 * flag that pairs each result with its request. toString renders every field, nulls included, as
 * one JSON object.
 */
package com.teldatec.ods.io;

import org.json.simple.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ODSRequest {
    long serial;
    String target;
    /**
     * Created on first use by putHeader; setHeaders replaces it outright, so a later putHeader
     * writes into whatever map the caller passed in.
     */
    Map<String, String> headers;
    List<String> list;
    Map<String, String> map;
    List<Map<String, String>> listOfMap;

    public ODSRequest() {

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

    public String getTarget() {
        return target;
    }

    /**
     * A null list and a list of size 0 both count as empty, and the two sibling checks below
     * follow the same rule.
     */
    public boolean isListEmpty() {
        if ((list == null) || (list.size() < 1)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isListOfMapEmpty() {
        if ((listOfMap == null) || (listOfMap.size() < 1)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isMapEmpty() {
        if ((map == null) || (map.size() < 1)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A pair with a null name or null value is dropped without error, and a repeated name
     * overwrites the earlier value.
     */
    public void putHeader(String name, String value) {
        if ((name != null) && (value != null)) {
            if (headers == null)
                headers = new HashMap<String, String>();
            headers.put(name, value);
        }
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

    public void setTarget(String target) {
        this.target = target;
    }


    /**
     * JSONObject is a HashMap, so the keys come out in hash order rather than the order they are
     * put here.
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        json.put("serial", serial);
        json.put("target", target);
        json.put("headers", headers);
        json.put("list", list);
        json.put("map", map);
        json.put("listOfMap", listOfMap);

        return json.toJSONString();
    }

    /**
     * The given collections are stored as they are, so later changes by the caller show up in this
     * request.
     */
    public ODSRequest(long serial, String target, Map<String, String> headers, List<String> list,
            Map<String, String> map, List<Map<String, String>> listOfMap) {
        super();
        this.serial = serial;
        this.target = target;
        this.headers = headers;
        this.list = list;
        this.map = map;
        this.listOfMap = listOfMap;

    }
}
