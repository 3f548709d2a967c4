package com.ixrito.stubs.bankserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.UUID;

/**
 * Route of the bank web services stand-in: a club member's order token (POST idAdherent=), which
 * the partner's order page receives as ?jeton=: a new token for a member of the data file's
 * "norplus.adherents" as {jeton}; anyone else is refused.
 */
final class NorplusTokenRoute implements BankRoute {

    private final JsonObject norplus;

    NorplusTokenRoute(JsonObject norplus) {
        this.norplus = norplus;
    }

    @Override
    public void answer(BankCall call) throws IOException {
        call.requireMethod("POST");
        String member = call.form().get("idAdherent");
        boolean known = false;
        for (JsonElement adherent : norplus.getAsJsonArray("adherents")) {
            known |= adherent.getAsString().equals(member);
        }
        if (!known) {
            call.refuse(403, "Not a member of the club");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("jeton", UUID.randomUUID().toString());
        call.replyJson(answer);
    }
}
