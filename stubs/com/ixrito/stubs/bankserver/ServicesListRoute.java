package com.ixrito.stubs.bankserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * Route of the bank web services stand-in: GET of the services the signed-in customer holds,
 * answered as {"commun":{"statut":"OK"},"donnees":{"services":[{"code","libelle"}]}}: accounts
 * when they have contracts, transfers to validate, an adviser, the dashboard when eligible, the
 * club when a member.
 */
final class ServicesListRoute implements BankRoute {

    @Override
    public void answer(BankCall call) throws IOException {
        call.requireMethod("GET");
        JsonObject customer = call.customer();
        JsonArray services = new JsonArray();
        add(services, customer.has("nbContrats") && customer.get("nbContrats").getAsInt() > 0, "comptes", "Mes comptes");
        add(services, customer.has("virementsAValider"), "virements", "Virements à valider");
        add(services, customer.has("conseiller"), "conseiller", "Mon conseiller");
        add(services, customer.has("eligibleTableauDeBord") && customer.get("eligibleTableauDeBord").getAsBoolean(), "tableauDeBord", "Tableau de bord");
        add(services, "true".equals(customer.getAsJsonObject("profil").get("clubNorplus").getAsString()), "clubNorplus", "Club");
        JsonObject commun = new JsonObject();
        commun.addProperty("statut", "OK");
        JsonObject donnees = new JsonObject();
        donnees.add("services", services);
        JsonObject answer = new JsonObject();
        answer.add("commun", commun);
        answer.add("donnees", donnees);
        call.replyJson(answer);
    }

    private static void add(JsonArray services, boolean held, String code, String label) {
        if (held) {
            JsonObject service = new JsonObject();
            service.addProperty("code", code);
            service.addProperty("libelle", label);
            services.add(service);
        }
    }
}
