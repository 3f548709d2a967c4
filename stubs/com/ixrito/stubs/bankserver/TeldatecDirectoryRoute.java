package com.ixrito.stubs.bankserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Route of the bank web services stand-in: the agencies and cash machines directory (GET).
 * ?lat=&lon=&datamask=&max=[&dist=] gives the max nearest places of "teldatec.agences" whose MASK
 * has a 1 wherever datamask has one (within dist km when given), as ITEMS/ITEM; ?city= gives the
 * cities whose name or postcode starts with the text, as CITIES/CITY after a STATUS (CITY_CODED for
 * one, CITY_AMBIGUOUS for several, CITY_INVALID for none).
 */
final class TeldatecDirectoryRoute implements BankRoute {

    private final JsonObject teldatec;

    TeldatecDirectoryRoute(JsonObject teldatec) {
        this.teldatec = teldatec;
    }

    @Override
    public void answer(BankCall call) throws IOException {
        call.requireMethod("GET");
        Map<String, String> query = call.query();
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        if (query.containsKey("city")) {
            String city = query.get("city").trim().toLowerCase(Locale.FRANCE);
            List<JsonObject> towns = new ArrayList<>();
            for (JsonElement element : teldatec.getAsJsonArray("villes")) {
                JsonObject town = element.getAsJsonObject();
                if (!city.isEmpty() && (town.get("NAME").getAsString().toLowerCase(Locale.FRANCE).startsWith(city)
                        || town.get("ZIP").getAsString().startsWith(city))) {
                    towns.add(town);
                }
            }
            xml.append("<CITIES><STATUS>")
                    .append(towns.isEmpty() ? "CITY_INVALID" : towns.size() == 1 ? "CITY_CODED" : "CITY_AMBIGUOUS")
                    .append("</STATUS>");
            for (JsonObject town : towns) {
                TeldatecXml.element(xml, "CITY", town);
            }
            xml.append("</CITIES>");
        } else {
            final double lat = number(call, query, "lat");
            final double lon = number(call, query, "lon");
            String mask = query.get("datamask");
            if (mask == null) {
                call.refuse(400, "datamask expected");
            }
            int max = (int) number(call, query, "max");
            double dist = query.containsKey("dist") ? number(call, query, "dist") : Double.MAX_VALUE;
            List<JsonObject> places = new ArrayList<>();
            for (JsonElement element : teldatec.getAsJsonArray("agences")) {
                JsonObject place = element.getAsJsonObject();
                if (matches(place.get("MASK").getAsString(), mask) && distance(lat, lon, place) <= dist) {
                    places.add(place);
                }
            }
            places.sort(Comparator.comparingDouble(place -> distance(lat, lon, place)));
            xml.append("<ITEMS>");
            for (JsonObject place : places.subList(0, Math.min(max, places.size()))) {
                TeldatecXml.element(xml, "ITEM", place);
            }
            xml.append("</ITEMS>");
        }
        call.reply(200, "text/xml; charset=utf-8", xml.toString());
    }

    private static double number(BankCall call, Map<String, String> query, String name) {
        try {
            return Double.parseDouble(query.get(name));
        } catch (NullPointerException | NumberFormatException e) {
            throw call.refuse(400, name + " expected as a number");
        }
    }

    private static boolean matches(String placeMask, String mask) {
        for (int i = 0; i < mask.length(); i++) {
            if (mask.charAt(i) == '1' && (i >= placeMask.length() || placeMask.charAt(i) != '1')) {
                return false;
            }
        }
        return true;
    }

    /** @return the great-circle distance in km */
    private static double distance(double lat, double lon, JsonObject place) {
        double lat2 = Math.toRadians(place.get("LAT").getAsDouble());
        double lat1 = Math.toRadians(lat);
        double dLon = Math.toRadians(place.get("LON").getAsDouble() - lon);
        double cos = Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLon);
        return 6371 * Math.acos(Math.max(-1, Math.min(1, cos)));
    }
}
