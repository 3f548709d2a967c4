package com.ixrito.stubs.bankserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;

/**
 * Route of the bank web services stand-in: POST of the device enrolment for push notifications, a JSON body
 * {idProfil?, osType: "0", optIn: "true"|"false", deviceToken?} (no token where no push service
 * gives one): the device is kept in the signed-in customer's "appareils" (in memory) and the
 * answer is {"donnees": true}.
 */
final class DeviceEnrolmentRoute implements BankRoute {

    @Override
    public void answer(BankCall call) throws IOException {
        call.requireMethod("POST");
        JsonObject customer = call.customer();
        JsonObject device = call.jsonBody();
        if (!device.has("osType") || !"0".equals(device.get("osType").getAsString())) {
            call.refuse(400, "osType 0 (Android) expected");
        }
        if (!device.has("optIn") || !device.get("optIn").getAsString().matches("true|false")) {
            call.refuse(400, "optIn true or false expected");
        }
        synchronized (customer) {
            if (!customer.has("appareils")) {
                customer.add("appareils", new JsonArray());
            }
            customer.getAsJsonArray("appareils").add(device);
        }
        JsonObject answer = new JsonObject();
        answer.add("donnees", new JsonPrimitive(true));
        call.replyJson(answer);
    }
}
