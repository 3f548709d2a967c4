package com.ixrito.stubs.bankserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One request to the bank web services stand-in, as its route sees it: what was sent, the
 * signed-in customer, and the ways to answer.
 */
public final class BankCall {

    /**
     * A refused call: answered with its status and reason.
     */
    static final class Refused extends RuntimeException {
        final int status;

        Refused(int status, String reason) {
            super(reason);
            this.status = status;
        }
    }

    private final BankServer server;
    private final HttpExchange exchange;
    private byte[] body;

    BankCall(BankServer server, HttpExchange exchange) {
        this.server = server;
        this.exchange = exchange;
    }

    void answerWith(BankRoute route) {
        try {
            route.answer(this);
        } catch (Refused e) {
            replyQuietly(e.status, e.getMessage());
        } catch (Exception e) {
            replyQuietly(500, "Server error: " + e);
        } finally {
            exchange.close();
        }
    }

    private void replyQuietly(int status, String text) {
        try {
            reply(status, "text/plain; charset=utf-8", text);
        } catch (IOException ignored) {
            // the client is gone
        }
    }

    public Refused refuse(int status, String reason) {
        throw new Refused(status, reason);
    }

    public String method() {
        return exchange.getRequestMethod();
    }

    public void requireMethod(String method) {
        if (!method.equalsIgnoreCase(method())) {
            refuse(405, method() + " not allowed, " + method + " expected");
        }
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    public String path() {
        return exchange.getRequestURI().getPath();
    }

    public Map<String, String> query() {
        return decodeForm(exchange.getRequestURI().getRawQuery());
    }

    /**
     * The body of an application/x-www-form-urlencoded POST.
     */
    public Map<String, String> form() throws IOException {
        return decodeForm(new String(body(), StandardCharsets.UTF_8));
    }

    /**
     * The body as a JSON object; a body that is not one is refused.
     */
    public JsonObject jsonBody() throws IOException {
        String contentType = header("Content-Type");
        if (contentType == null || !contentType.startsWith("application/json")) {
            refuse(415, "JSON body expected, got " + contentType);
        }
        try {
            return JsonParser.parseString(new String(body(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            throw refuse(400, "Malformed JSON body");
        }
    }

    public byte[] body() throws IOException {
        if (body == null) {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                body = out.toByteArray();
            }
        }
        return body;
    }

    /**
     * @return the data of the customer signed in with this call's session cookie; a call with no
     * open session is refused
     */
    public JsonObject customer() {
        String customerId = server.sessionCustomer(cookie(BankServer.SESSION_COOKIE));
        if (customerId == null) {
            refuse(401, "No open session");
        }
        return server.customerData(customerId);
    }

    /**
     * Opens a session for the customer and sends its cookie with the answer.
     */
    public void openSession(String customerId) {
        String sessionId = server.openSession(customerId);
        exchange.getResponseHeaders().add("Set-Cookie", BankServer.SESSION_COOKIE + "=" + sessionId + "; Path=/");
    }

    /**
     * Closes the session of this call, if any, and expires its cookie.
     */
    public void closeSession() {
        String sessionId = cookie(BankServer.SESSION_COOKIE);
        if (sessionId != null) {
            server.closeSession(sessionId);
            exchange.getResponseHeaders().add("Set-Cookie", BankServer.SESSION_COOKIE + "=; Max-Age=0; Path=/");
        }
    }

    public String cookie(String name) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers != null) {
            for (String header : headers) {
                for (String pair : header.split(";")) {
                    String[] nameValue = pair.trim().split("=", 2);
                    if (nameValue.length == 2 && nameValue[0].equals(name)) {
                        return nameValue[1];
                    }
                }
            }
        }
        return null;
    }

    public void replyJson(JsonElement json) throws IOException {
        reply(200, "application/json; charset=utf-8", json.toString());
    }

    public void reply(int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> decodeForm(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] nameValue = pair.split("=", 2);
                values.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }
}
