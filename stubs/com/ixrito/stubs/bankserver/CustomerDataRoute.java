package com.ixrito.stubs.bankserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * Route of the bank web services stand-in: GET of one part of the signed-in customer's data, answered as
 * {"commun":{"statut":"OK"},"&lt;envelope&gt;": &lt;the customer's field&gt;}.
 */
final class CustomerDataRoute implements BankRoute {

    private final String envelope;
    private final String field;

    CustomerDataRoute(String envelope, String field) {
        this.envelope = envelope;
        this.field = field;
    }

    @Override
    public void answer(BankCall call) throws IOException {
        call.requireMethod("GET");
        JsonElement value = call.customer().get(field);
        if (value == null) {
            throw new IllegalStateException("No " + field + " in the customer's data");
        }
        JsonObject commun = new JsonObject();
        commun.addProperty("statut", "OK");
        JsonObject answer = new JsonObject();
        answer.add("commun", commun);
        answer.add(envelope, value);
        call.replyJson(answer);
    }
}
