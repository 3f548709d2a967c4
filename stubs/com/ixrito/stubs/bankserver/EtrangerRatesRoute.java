package com.ixrito.stubs.bankserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

/**
 * Route of the bank web services stand-in: the euro's reference exchange rates of the travel
 * screens (GET), as the central bank's XML (Envelope/Cube/Cube time/Cube currency rate) made from
 * the data file's "etranger.taux" (its day and one rate per currency).
 */
final class EtrangerRatesRoute implements BankRoute {

    private final JsonObject etranger;

    EtrangerRatesRoute(JsonObject etranger) {
        this.etranger = etranger;
    }

    @Override
    public void answer(BankCall call) throws IOException {
        call.requireMethod("GET");
        JsonObject taux = etranger.getAsJsonObject("taux");
        // Unlike the central bank's own file, no gesmes:Sender element follows the subject here.
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                .append("<gesmes:Envelope xmlns:gesmes=\"http://www.gesmes.org/xml/2002-08-01\"")
                .append(" xmlns=\"http://www.ecb.int/vocabulary/2002-08-01/eurofxref\">")
                .append("<gesmes:subject>Reference rates</gesmes:subject>")
                .append("<Cube><Cube time=\"").append(taux.get("time").getAsString()).append("\">");
        for (Map.Entry<String, com.google.gson.JsonElement> rate : taux.getAsJsonObject("rates").entrySet()) {
            xml.append("<Cube currency=\"").append(rate.getKey()).append("\" rate=\"")
                    .append(rate.getValue().getAsString()).append("\"/>");
        }
        xml.append("</Cube></Cube></gesmes:Envelope>");
        call.reply(200, "text/xml; charset=utf-8", xml.toString());
    }
}
