package com.ixrito.stubs.bankserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

/**
 * Route of the bank web services stand-in: the club's offers of one bank (GET /{bank id}/ with
 * version=2, categorie = toutes, spectacles or privileges, offset and limite), a page of the data
 * file's "norplus.offres" of that bank as {offres, nbreTotal} (the total of the category); an
 * unknown bank is refused.
 */
final class NorplusOffersRoute implements BankRoute {

    private final JsonObject norplus;

    NorplusOffersRoute(JsonObject norplus) {
        this.norplus = norplus;
    }

    @Override
    public void answer(BankCall call) throws IOException {
        call.requireMethod("GET");
        String bank = call.path().replaceAll("^.*/([^/]+)/?$", "$1");
        JsonObject banks = norplus.getAsJsonObject("offres");
        if (!banks.has(bank)) {
            call.refuse(404, "No club offers for bank " + bank);
        }
        Map<String, String> query = call.query();
        if (!"2".equals(query.get("version"))) {
            call.refuse(400, "version=2 expected");
        }
        String category = query.getOrDefault("categorie", "toutes");
        int offset;
        int limit;
        try {
            offset = Integer.parseInt(query.getOrDefault("offset", "0"));
            limit = Integer.parseInt(query.getOrDefault("limite", "10"));
        } catch (NumberFormatException e) {
            throw call.refuse(400, "offset and limite are numbers");
        }
        JsonArray matching = new JsonArray();
        for (JsonElement offer : banks.getAsJsonArray(bank)) {
            if ("toutes".equals(category) || category.equals(offer.getAsJsonObject().get("categorie").getAsString())) {
                matching.add(offer);
            }
        }
        JsonArray page = new JsonArray();
        for (int i = offset; i < matching.size() && i < offset + limit; i++) {
            page.add(matching.get(i));
        }
        JsonObject result = new JsonObject();
        result.add("offres", page);
        result.addProperty("nbreTotal", matching.size());
        call.replyJson(result);
    }
}
