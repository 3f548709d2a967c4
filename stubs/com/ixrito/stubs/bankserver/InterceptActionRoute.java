package com.ixrito.stubs.bankserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Route of the bank web services stand-in: POST of the signature of an out-of-band transaction with
 * the secret code typed on the virtual keyboard (settings pao), a form codsec (the codes of the keys
 * typed), cryptocvcs, vk_op=sign, n10_id_transaction, n10_id_sse and b64_json, the Base64 of
 * {"interceptAction":{seaId, transactionId, seaTerminalInformation}}. A sign-in service, kept plain:
 * it checks the form and answers {"response":{"returnCode"}}: "0" for a transaction signed, "93" for
 * one already signed, "99" when b64_json does not describe the transaction and SEA id of the form.
 */
final class InterceptActionRoute implements BankRoute {

    /** Signed transactions, as "seaId transactionId". */
    private final Set<String> signed = ConcurrentHashMap.newKeySet();

    @Override
    public void answer(BankCall call) throws IOException {
        call.requireMethod("POST");
        Map<String, String> form = call.form();
        if (!"sign".equals(form.get("vk_op"))) {
            call.refuse(400, "vk_op=sign expected");
        }
        for (String field : Arrays.asList("codsec", "cryptocvcs", "n10_id_transaction", "n10_id_sse", "b64_json")) {
            if (form.get(field) == null || form.get(field).isEmpty()) {
                call.refuse(400, field + " expected");
            }
        }
        if (!form.get("codsec").matches("\\d+(,\\d+)*")) {
            call.refuse(400, "codsec: the codes of the keys typed expected");
        }
        String seaId = form.get("n10_id_sse");
        String transactionId = form.get("n10_id_transaction");
        String returnCode;
        if (!describes(form.get("b64_json"), seaId, transactionId)) {
            returnCode = "99";
        } else if (!signed.add(seaId + " " + transactionId)) {
            returnCode = "93";
        } else {
            returnCode = "0";
        }
        JsonObject response = new JsonObject();
        response.addProperty("returnCode", returnCode);
        JsonObject answer = new JsonObject();
        answer.add("response", response);
        call.replyJson(answer);
    }

    private static boolean describes(String b64Json, String seaId, String transactionId) {
        try {
            JsonObject action = JsonParser.parseString(new String(Base64.getDecoder().decode(b64Json), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("interceptAction");
            JsonElement terminal = action.get("seaTerminalInformation");
            return seaId.equals(action.get("seaId").getAsString()) && transactionId.equals(action.get("transactionId").getAsString())
                    && terminal != null && terminal.isJsonObject();
        } catch (RuntimeException e) {
            return false;
        }
    }
}
