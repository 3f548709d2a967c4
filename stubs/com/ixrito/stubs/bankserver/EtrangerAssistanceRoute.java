package com.ixrito.stubs.bankserver;

import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * Route of the bank web services stand-in: the assistance and card blocking numbers of the travel
 * screens, one element per entry of the data file's "etranger.assistance" (GET; a device's
 * connection that is set for output sends it as an empty POST).
 */
final class EtrangerAssistanceRoute implements BankRoute {

    private final JsonObject etranger;

    EtrangerAssistanceRoute(JsonObject etranger) {
        this.etranger = etranger;
    }

    @Override
    public void answer(BankCall call) throws IOException {
        if (!"GET".equals(call.method())) {
            call.requireMethod("POST");
        }
        call.reply(200, "text/xml; charset=utf-8", TeldatecXml.document("assistance", etranger.getAsJsonObject("assistance")));
    }
}
