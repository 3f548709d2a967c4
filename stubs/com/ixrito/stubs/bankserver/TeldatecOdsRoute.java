package com.ixrito.stubs.bankserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Route of the bank web services stand-in: the ODS endpoint of the older app's features. A POST of
 * a JSON array of requests [{serial, target, map...}] from a known mobile (header ods-mobile-id)
 * gets one response per request [{serial, target, state, map}]: /cdn/initParams answers the data
 * file's "teldatec.initParams", /gcm/register keeps the sent token; other targets get state 404.
 */
final class TeldatecOdsRoute implements BankRoute {

    private final JsonObject teldatec;
    private final JsonObject registrations = new JsonObject();

    TeldatecOdsRoute(JsonObject teldatec) {
        this.teldatec = teldatec;
    }

    @Override
    public void answer(BankCall call) throws IOException {
        call.requireMethod("POST");
        String mobile = call.header("ods-mobile-id");
        if (mobile == null || mobile.isEmpty()) {
            call.refuse(400, "ods-mobile-id expected");
        }
        JsonArray requests;
        try {
            requests = JsonParser.parseString(new String(call.body(), StandardCharsets.UTF_8)).getAsJsonArray();
        } catch (RuntimeException e) {
            throw call.refuse(400, "JSON array of requests expected");
        }
        JsonArray responses = new JsonArray();
        for (JsonElement element : requests) {
            JsonObject request = element.getAsJsonObject();
            JsonObject response = new JsonObject();
            response.add("serial", request.get("serial"));
            String target = request.has("target") ? request.get("target").getAsString() : "";
            response.addProperty("target", target);
            JsonObject map = new JsonObject();
            int state = 200;
            if ("/cdn/initParams".equals(target)) {
                map = teldatec.getAsJsonObject("initParams");
            } else if ("/gcm/register".equals(target) && request.has("map")
                    && request.getAsJsonObject("map").has("token")) {
                registrations.add(mobile, request.getAsJsonObject("map").get("token"));
            } else {
                state = 404;
            }
            response.addProperty("state", state);
            response.add("map", map);
            responses.add(response);
        }
        call.replyJson(responses);
    }
}
