package com.ixrito.stubs.bankserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * Route of the bank web services stand-in: GET of the app's main menu (local menu plug-in, settings
 * plc, remoteMainMenuWsUrl), for the market named by PROVENANCE (ENCAP: personal and professional,
 * ENCAP_ENT: companies), answered as {"commun":{"statut":"OK"},"donnees":[the menu entries]} from
 * the contents data file.
 */
final class RemoteMenuRoute implements BankRoute {

    private final JsonObject menus = SiteContentsRoute.readContents(SiteContentsRoute.CONTENTS_DATA).getAsJsonObject("menus");

    @Override
    public void answer(BankCall call) throws IOException {
        call.requireMethod("GET");
        JsonElement menu = menus.get(String.valueOf(call.query().get("PROVENANCE")));
        if (menu == null) {
            call.refuse(400, "PROVENANCE ENCAP or ENCAP_ENT expected");
        }
        JsonObject commun = new JsonObject();
        commun.addProperty("statut", "OK");
        JsonObject answer = new JsonObject();
        answer.add("commun", commun);
        answer.add("donnees", menu);
        call.replyJson(answer);
    }
}
