package com.ixrito.stubs.bankserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * Route of the bank web services stand-in: one agency of the data file's "teldatec.agences" by its
 * ID (GET ?id=), as RESULTAT/ITEMS/ITEM with its opening hours under SCHEDULES; an unknown id gives
 * an empty ITEMS, a missing one is refused.
 */
final class TeldatecAgencyRoute implements BankRoute {

    private final JsonObject teldatec;

    TeldatecAgencyRoute(JsonObject teldatec) {
        this.teldatec = teldatec;
    }

    @Override
    public void answer(BankCall call) throws IOException {
        call.requireMethod("GET");
        String id = call.query().get("id");
        if (id == null || id.isEmpty()) {
            call.refuse(400, "id expected");
        }
        JsonObject items = new JsonObject();
        for (JsonElement agency : teldatec.getAsJsonArray("agences")) {
            if (id.equals(agency.getAsJsonObject().get("ID").getAsString())) {
                items.add("ITEM", agency);
                break;
            }
        }
        JsonObject result = new JsonObject();
        result.add("ITEMS", items);
        call.reply(200, "text/xml; charset=utf-8", TeldatecXml.document("RESULTAT", result));
    }
}
