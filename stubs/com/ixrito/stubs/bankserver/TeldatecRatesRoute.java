package com.ixrito.stubs.bankserver;

import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * Route of the bank web services stand-in: the rates and useful numbers file of the older app's
 * features (GET; the numbers, call costs, opposition and assistance entries of the data file's
 * "teldatec.numerosUtiles").
 */
final class TeldatecRatesRoute implements BankRoute {

    private final JsonObject teldatec;

    TeldatecRatesRoute(JsonObject teldatec) {
        this.teldatec = teldatec;
    }

    @Override
    public void answer(BankCall call) throws IOException {
        call.requireMethod("GET");
        call.reply(200, "text/xml; charset=utf-8", TeldatecXml.document("taux", teldatec.getAsJsonObject("numerosUtiles")));
    }
}
