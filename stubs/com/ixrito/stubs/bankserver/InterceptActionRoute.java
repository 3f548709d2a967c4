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
 * it checks the form, reads the code typed on the keyboard of cryptocvcs (a keyboard of
 * VirtualKeyboardRoute, used once) and answers {"response":{"returnCode"}}: "0" for a transaction
 * signed, "93" for one already signed, "99" when b64_json does not describe the transaction and SEA
 * id of the form, "SEA_P_AUT_01" for a code that is no customer's secret code (the stand-in does not
 * know which customer enrolled the device) and "SEA_P_INT_01" from the third wrong code of a
 * transaction on.
 */
final class InterceptActionRoute implements BankRoute {

    private static final int MAX_TRIES = 3;

    private final BankServer server;
    /** Signed transactions, as "seaId transactionId". */
    private final Set<String> signed = ConcurrentHashMap.newKeySet();
    /** Wrong codes typed per transaction, as "seaId transactionId". */
    private final Map<String, Integer> wrongCodes = new ConcurrentHashMap<>();

    InterceptActionRoute(BankServer server) {
        this.server = server;
    }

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
        String transaction = seaId + " " + transactionId;
        String typed = VirtualKeyboardRoute.typedCode(call, form.get("cryptocvcs"), form.get("codsec"));
        String returnCode;
        if (!describes(form.get("b64_json"), seaId, transactionId)) {
            returnCode = "99";
        } else if (signed.contains(transaction)) {
            returnCode = "93";
        } else if (wrongCodes.getOrDefault(transaction, 0) >= MAX_TRIES) {
            returnCode = "SEA_P_INT_01";
        } else if (!server.isSecretCode(typed)) {
            returnCode = wrongCodes.merge(transaction, 1, Integer::sum) < MAX_TRIES ? "SEA_P_AUT_01" : "SEA_P_INT_01";
        } else {
            signed.add(transaction);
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
