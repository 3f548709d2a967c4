package server.oob;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * STAND-IN, not the real service: a plain replacement of the out-of-band authentication (token)
 * server that the OOB SDK talks to through TaApi. It listens on loopback, keeps in memory the
 * profiles of a seed file, the enrolments of devices and the contexts of pending transactions, and
 * answers each action path with the JSON shapes the SDK parses ({"response":{"returnCode",...}}).
 * Run: java server.oob.OobServer PORT [SEED_FILE] (default seed: stubs/server/oob/oob-seed.json).
 */
public final class OobServer {

    public static final String DEFAULT_SEED = "stubs/server/oob/oob-seed.json";

    private static final String OK = "00";
    private static final String INCORRECT_OTP = "01";
    private static final String ACTIVATION_FAILURE = "07";
    private static final String INVALID_CONTEXT_DATA = "08";
    private static final String ACTIVATION_REQUIRED = "10";
    private static final String ERROR_PROFILES = "16";
    private static final String INVALID_PARAM = "86";
    private static final String REVOKED_STATUS = "98";
    private static final String PENDING = "PENDING";
    private static final String ACTIVATED = "ACTIVATED";
    private static final String NOT_ACTIVATED = "NOT_ACTIVATED";
    private static final String REVOKED = "REVOKED";
    private static final List<String> NOTIFY_TYPES = Arrays.asList("FRAUD", "UPDATE_PUSH_ID", "GEN_OTP", "PUSH_SMS");

    /** Thrown to answer a return code other than OK. */
    private static final class Refusal extends Exception {
        final String code;
        final String label;

        Refusal(String code, String label) {
            this.code = code;
            this.label = label;
        }
    }

    private static final class Enrolment {
        String seaId;
        String randomId;
        JsonObject profile;
        String status;
        String terminalName;
        String profileName;
        String pushId;
    }

    private final HttpServer http;
    private final String appId;
    private final List<JsonObject> profiles = new ArrayList<>();
    private final Map<String, Enrolment> enrolments = new LinkedHashMap<>();
    /** Pending authentication contexts: contextId to [seaId, transaction]. */
    private final Map<String, Object[]> contexts = new LinkedHashMap<>();
    private int nextSeaId = 1;
    private int nextContextId = 1;

    private OobServer(int port, Path seed) throws IOException {
        JsonObject data;
        try (Reader reader = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        appId = data.get("appId").getAsString();
        for (JsonElement profile : data.getAsJsonArray("profiles")) {
            profiles.add(profile.getAsJsonObject());
        }
        if (data.has("enrolments")) {
            for (JsonElement element : data.getAsJsonArray("enrolments")) {
                JsonObject seeded = element.getAsJsonObject();
                Enrolment enrolment = new Enrolment();
                enrolment.seaId = seeded.get("seaId").getAsString();
                enrolment.randomId = seeded.get("randomId").getAsString();
                enrolment.profile = profiles.get(seeded.get("profile").getAsInt());
                enrolment.status = seeded.get("status").getAsString();
                enrolment.terminalName = string(seeded, "terminalName");
                enrolments.put(enrolment.seaId, enrolment);
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on loopback; port 0 takes a free one (see getPort). */
    public static OobServer start(int port, Path seed) throws IOException {
        return new OobServer(port, seed);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The push id last sent (notify UPDATE_PUSH_ID) by the device of this SEA id, or null. */
    public synchronized String getPushId(String seaId) {
        Enrolment enrolment = enrolments.get(seaId);
        return enrolment != null ? enrolment.pushId : null;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18081;
        OobServer server = start(port, Paths.get(args.length > 1 ? args[1] : DEFAULT_SEED));
        System.out.println("OOB server stand-in on http://127.0.0.1:" + server.getPort() + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String action = exchange.getRequestURI().getPath().substring(1);
            if (!"POST".equals(exchange.getRequestMethod())) {
                reply(exchange, 405, null);
                return;
            }
            if (!appId.equals(exchange.getRequestHeaders().getFirst("appId"))) {
                reply(exchange, 403, null);
                return;
            }
            JsonObject body;
            try (InputStream in = exchange.getRequestBody()) {
                body = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (JsonParseException | IllegalStateException e) {
                reply(exchange, 400, null);
                return;
            }
            JsonObject response = new JsonObject();
            synchronized (this) {
                try {
                    JsonObject request = body.has(action) && body.get(action).isJsonObject() ? body.getAsJsonObject(action) : null;
                    if (request == null) {
                        throw new Refusal(INVALID_PARAM, "INVALID_PARAM");
                    }
                    if (!answer(action, request, response)) {
                        reply(exchange, 404, null);
                        return;
                    }
                    response.addProperty("returnCode", OK);
                    response.addProperty("returnLabel", "OK");
                } catch (Refusal refusal) {
                    response = new JsonObject();
                    response.addProperty("returnCode", refusal.code);
                    response.addProperty("returnLabel", refusal.label);
                }
            }
            JsonObject wrapped = new JsonObject();
            wrapped.add("response", response);
            reply(exchange, 200, wrapped);
        } catch (RuntimeException e) {
            reply(exchange, 500, null);
        }
    }

    /** Fills the response of the action; false for a path this server does not serve. */
    private boolean answer(String action, JsonObject request, JsonObject response) throws Refusal {
        switch (action) {
            case "checkVersionAction":
                terminal(request);
                return true;
            case "initEnrolmentAction":
                initEnrolment(request, response);
                return true;
            case "sendDataAction":
                sendData(request, response);
                return true;
            case "registerPinAction":
                registerPin(request);
                return true;
            case "uninstallSecretsAction":
                Enrolment removed = enrolment(request);
                enrolments.remove(removed.seaId);
                contexts.values().removeIf(context -> removed.seaId.equals(context[0]));
                return true;
            case "getProfilListAction":
                profileList(request, response);
                return true;
            case "getTransactionListAction":
                transactionList(request, response);
                return true;
            case "getContextListAction":
                contextList(request, response);
                return true;
            case "authenticationAction":
                closeTransaction(request, "ACCEPTED");
                return true;
            case "refusalAction":
                closeTransaction(request, "REFUSED");
                return true;
            case "notifyAction":
                notify(request);
                return true;
            case "getTerminalNameAction":
                response.addProperty("terminalName", enrolment(request).terminalName);
                return true;
            case "setTerminalNameAction":
                enrolment(request).terminalName = required(request, "terminalName");
                return true;
            case "getProfileNameAction":
                response.addProperty("profileName", profileName(enrolment(request)));
                return true;
            default:
                return false;
        }
    }

    private void initEnrolment(JsonObject request, JsonObject response) throws Refusal {
        JsonObject terminal = terminal(request);
        Enrolment enrolment = new Enrolment();
        enrolment.seaId = String.format("SEA%06d", nextSeaId++);
        while (enrolments.containsKey(enrolment.seaId)) {
            enrolment.seaId = String.format("SEA%06d", nextSeaId++);
        }
        String randomId = string(terminal, "randomId");
        enrolment.randomId = randomId != null ? randomId : UUID.randomUUID().toString();
        enrolment.status = NOT_ACTIVATED;
        enrolments.put(enrolment.seaId, enrolment);
        response.addProperty("seaId", enrolment.seaId);
        response.addProperty("randomId", enrolment.randomId);
    }

    /**
     * SEND_DATA names the terminal's open enrolment (DEVICE_NAME, PROFILE_NAME) and, given an
     * ACTIVATION_CODE, binds it to the profile of that code; CHECK_OTP binds it to the profile of the
     * activation token JETON_CA, whose code must match.
     */
    private void sendData(JsonObject request, JsonObject response) throws Refusal {
        String randomId = string(terminal(request), "randomId");
        Enrolment open = null;
        for (Enrolment enrolment : enrolments.values()) {
            if (NOT_ACTIVATED.equals(enrolment.status) && enrolment.randomId.equals(randomId)) {
                open = enrolment;
            }
        }
        if (open == null) {
            throw new Refusal(ACTIVATION_REQUIRED, "NO_ENROLMENT");
        }
        JsonObject parameters = request.has("parameters") && request.get("parameters").isJsonObject()
                ? request.getAsJsonObject("parameters") : new JsonObject();
        String code = string(parameters, "ACTIVATION_CODE");
        JsonObject profile = null;
        String actionType = required(request, "actionType");
        if ("SEND_DATA".equals(actionType)) {
            if (parameters.has("DEVICE_NAME")) {
                open.terminalName = string(parameters, "DEVICE_NAME");
            }
            if (parameters.has("PROFILE_NAME")) {
                open.profileName = string(parameters, "PROFILE_NAME");
            }
            if (code == null) {
                answerSeaId(open, response);
                return;
            }
            profile = profileWith("activationCode", code);
        } else if ("CHECK_OTP".equals(actionType)) {
            profile = profileWith("activationToken", string(parameters, "JETON_CA"));
            if (profile != null && !profile.get("activationCode").getAsString().equals(code)) {
                profile = null;
            }
        } else {
            throw new Refusal(INVALID_PARAM, "UNKNOWN_ACTION_TYPE");
        }
        if (profile == null) {
            throw new Refusal(INCORRECT_OTP, "INCORRECT_OTP");
        }
        open.profile = profile;
        answerSeaId(open, response);
    }

    private static void answerSeaId(Enrolment enrolment, JsonObject response) {
        JsonObject result = new JsonObject();
        result.addProperty("seaId", enrolment.seaId);
        response.add("parameters", result);
    }

    private void registerPin(JsonObject request) throws Refusal {
        Enrolment enrolment = enrolment(request);
        if (!NOT_ACTIVATED.equals(enrolment.status) || enrolment.profile == null) {
            throw new Refusal(ACTIVATION_FAILURE, "ACTIVATION_FAILURE");
        }
        enrolment.status = ACTIVATED;
    }

    private void profileList(JsonObject request, JsonObject response) throws Refusal {
        JsonArray list = new JsonArray();
        if (request.has("seaIdList") && request.get("seaIdList").isJsonArray()) {
            for (JsonElement seaId : request.getAsJsonArray("seaIdList")) {
                Enrolment enrolment = enrolments.get(seaId.getAsString());
                if (enrolment == null) {
                    continue;
                }
                // an enrolment not yet bound to a profile is listed, not activated
                JsonObject profil = new JsonObject();
                profil.addProperty("seaId", enrolment.seaId);
                profil.addProperty("profilName", profileName(enrolment));
                profil.addProperty("alias", enrolment.profile != null ? string(enrolment.profile, "alias") : null);
                profil.addProperty("deviceName", enrolment.terminalName);
                profil.addProperty("status", enrolment.status);
                profil.addProperty("nbPendingTrs", String.valueOf(pending(enrolment).size()));
                list.add(profil);
            }
        }
        if (list.size() == 0) {
            throw new Refusal(ERROR_PROFILES, "NO_PROFILES");
        }
        response.add("seaProfilList", list);
    }

    private void transactionList(JsonObject request, JsonObject response) throws Refusal {
        Enrolment enrolment = activated(request);
        String type = required(request, "type");
        JsonArray list = new JsonArray();
        for (JsonElement element : enrolment.profile.getAsJsonArray("transactions")) {
            JsonObject transaction = element.getAsJsonObject();
            if (type.equals(transaction.get("transactionStatus").getAsString())) {
                JsonObject item = new JsonObject();
                for (String key : Arrays.asList("transactionId", "transactionDate", "transactionType", "transactionStatus", "transactionTitle")) {
                    item.add(key, transaction.get(key));
                }
                item.add("seaMetaContextList", metas(transaction));
                list.add(item);
            }
        }
        response.add("seaTransactionList", list);
    }

    /** Opens an authentication context on a pending transaction of the profile. */
    private void contextList(JsonObject request, JsonObject response) throws Refusal {
        Enrolment enrolment = activated(request);
        JsonObject transaction = pendingTransaction(enrolment, required(request, "transactionId"));
        String contextId = String.format("CTX%06d", nextContextId++);
        contexts.put(contextId, new Object[]{enrolment.seaId, transaction});
        JsonObject context = new JsonObject();
        context.addProperty("contextId", contextId);
        context.add("transactionType", transaction.get("transactionType"));
        context.add("transactionDate", transaction.get("transactionDate"));
        JsonObject authContext = new JsonObject();
        authContext.add("context", transaction.get("context"));
        context.add("seaAuthContext", authContext);
        context.add("seaMetaContextList", metas(transaction));
        JsonArray list = new JsonArray();
        list.add(context);
        response.add("seaContextList", list);
    }

    private void closeTransaction(JsonObject request, String status) throws Refusal {
        Enrolment enrolment = activated(request);
        Object[] context = contexts.get(required(request, "contextId"));
        if (context == null || !enrolment.seaId.equals(context[0])) {
            throw new Refusal(INVALID_CONTEXT_DATA, "UNKNOWN_CONTEXT");
        }
        JsonObject transaction = (JsonObject) context[1];
        if (!PENDING.equals(transaction.get("transactionStatus").getAsString())) {
            throw new Refusal(INVALID_CONTEXT_DATA, "TRANSACTION_CLOSED");
        }
        transaction.addProperty("transactionStatus", status);
        contexts.values().removeIf(other -> other[1] == transaction);
    }

    private void notify(JsonObject request) throws Refusal {
        Enrolment enrolment = enrolment(request);
        String type = required(request, "type");
        if (!NOTIFY_TYPES.contains(type)) {
            throw new Refusal(INVALID_PARAM, "UNKNOWN_TYPE");
        }
        if ("UPDATE_PUSH_ID".equals(type)) {
            enrolment.pushId = required(request, "detail");
        }
    }

    private JsonObject terminal(JsonObject request) throws Refusal {
        JsonElement terminal = request.get("seaTerminalInformation");
        if (terminal == null || !terminal.isJsonObject() || string(terminal.getAsJsonObject(), "appIdent") == null
                || string(terminal.getAsJsonObject(), "osName") == null) {
            throw new Refusal(INVALID_PARAM, "NO_TERMINAL_INFORMATION");
        }
        return terminal.getAsJsonObject();
    }

    private Enrolment enrolment(JsonObject request) throws Refusal {
        terminal(request);
        Enrolment enrolment = enrolments.get(required(request, "seaId"));
        if (enrolment == null) {
            throw new Refusal(ERROR_PROFILES, "UNKNOWN");
        }
        return enrolment;
    }

    private Enrolment activated(JsonObject request) throws Refusal {
        Enrolment enrolment = enrolment(request);
        if (REVOKED.equals(enrolment.status)) {
            throw new Refusal(REVOKED_STATUS, REVOKED);
        }
        if (!ACTIVATED.equals(enrolment.status)) {
            throw new Refusal(ACTIVATION_REQUIRED, NOT_ACTIVATED);
        }
        return enrolment;
    }

    private JsonObject pendingTransaction(Enrolment enrolment, String transactionId) throws Refusal {
        for (JsonObject transaction : pending(enrolment)) {
            if (transaction.get("transactionId").getAsString().equals(transactionId)) {
                return transaction;
            }
        }
        throw new Refusal(INVALID_CONTEXT_DATA, "UNKNOWN_TRANSACTION");
    }

    private List<JsonObject> pending(Enrolment enrolment) {
        List<JsonObject> pending = new ArrayList<>();
        if (enrolment.profile == null) {
            return pending;
        }
        for (JsonElement element : enrolment.profile.getAsJsonArray("transactions")) {
            if (PENDING.equals(element.getAsJsonObject().get("transactionStatus").getAsString())) {
                pending.add(element.getAsJsonObject());
            }
        }
        return pending;
    }

    private JsonObject profileWith(String key, String value) {
        for (JsonObject profile : profiles) {
            if (value != null && value.equals(string(profile, key))) {
                return profile;
            }
        }
        return null;
    }

    private static String profileName(Enrolment enrolment) {
        return enrolment.profileName != null || enrolment.profile == null ? enrolment.profileName : string(enrolment.profile, "profileName");
    }

    /** The transaction's metas, with its title, as a list of key and value. */
    private static JsonArray metas(JsonObject transaction) {
        JsonArray list = new JsonArray();
        JsonObject metas = transaction.getAsJsonObject("metas");
        for (Map.Entry<String, JsonElement> meta : metas.entrySet()) {
            list.add(meta(meta.getKey(), meta.getValue().getAsString()));
        }
        list.add(meta("title", transaction.get("transactionTitle").getAsString()));
        return list;
    }

    private static JsonObject meta(String key, String value) {
        JsonObject meta = new JsonObject();
        meta.addProperty("key", key);
        meta.addProperty("value", value);
        return meta;
    }

    private static String required(JsonObject object, String key) throws Refusal {
        String value = string(object, key);
        if (value == null || value.isEmpty()) {
            throw new Refusal(INVALID_PARAM, "MISSING_" + key);
        }
        return value;
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static void reply(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
