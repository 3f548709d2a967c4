package com.ixrito.stubs.bankserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Route of the bank web services stand-in: GET of the app's main menu (local menu plug-in, settings
 * plc, remoteMainMenuWsUrl), for the market named by PROVENANCE (ENCAP: personal and professional,
 * ENCAP_ENT: companies), answered as {"commun":{"statut":"OK"},"donnees":[the menu entries]}: the
 * menu file that the contents data file's "menus" names for that market (the menus shipped with
 * the app), each top-level entry given the remote icon that its "menuIcons" names for it.
 */
final class RemoteMenuRoute implements BankRoute {

    private final JsonObject menus;
    private final JsonObject icons;

    RemoteMenuRoute(String contentsFile) {
        JsonObject contents = SiteContentsRoute.readContents(contentsFile);
        menus = contents.getAsJsonObject("menus");
        icons = contents.getAsJsonObject("menuIcons");
    }

    @Override
    public void answer(BankCall call) throws IOException {
        call.requireMethod("GET");
        JsonElement file = menus.get(String.valueOf(call.query().get("PROVENANCE")));
        if (file == null) {
            call.refuse(400, "PROVENANCE ENCAP or ENCAP_ENT expected");
        }
        JsonArray menu = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file.getAsString())),
                StandardCharsets.UTF_8)).getAsJsonArray();
        for (JsonElement entry : menu) {
            JsonElement icon = icons.get(entry.getAsJsonObject().get("identifier").getAsString());
            if (icon != null) {
                entry.getAsJsonObject().add("remoteIcon", icon);
            }
        }
        JsonObject commun = new JsonObject();
        commun.addProperty("statut", "OK");
        JsonObject answer = new JsonObject();
        answer.add("commun", commun);
        answer.add("donnees", menu);
        call.replyJson(answer);
    }
}
