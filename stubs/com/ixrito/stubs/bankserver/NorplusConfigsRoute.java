package com.ixrito.stubs.bankserver;

import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * Route of the bank web services stand-in: the club's configuration (GET): its customer service's
 * phone, tariff and mail, the information notices and the convention's references, one element
 * per entry of the data file's "norplus.configs" inside "params".
 */
final class NorplusConfigsRoute implements BankRoute {

    private final JsonObject norplus;

    NorplusConfigsRoute(JsonObject norplus) {
        this.norplus = norplus;
    }

    @Override
    public void answer(BankCall call) throws IOException {
        call.requireMethod("GET");
        call.reply(200, "text/xml; charset=utf-8", TeldatecXml.document("params", norplus.getAsJsonObject("configs")));
    }
}
