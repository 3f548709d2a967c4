package com.ixrito.stubs.bankserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Route of the bank web services stand-in for the out-of-band plug-in's diagnostic logs (settings
 * pao), one instance for its two paths:
 * <ul>
 * <li>GET /sites-api/data/ressource/isDiagToolActive: whether the site takes the logs, the JSON
 * value true or false ("isDiagToolActive" of the data file's "site").</li>
 * <li>GET /sec/log.json?level=&amp;log=: one log line, kept (in memory) as "level log" while the
 * tool is active; a level other than info, warning or error, or no log, is refused.</li>
 * </ul>
 */
final class SasLogRoute implements BankRoute {

    private static final List<String> LEVELS = Arrays.asList("info", "warning", "error");

    private final BankServer server;
    private final List<String> lines = new ArrayList<>();

    SasLogRoute(BankServer server) {
        this.server = server;
    }

    @Override
    public void answer(BankCall call) throws IOException {
        call.requireMethod("GET");
        JsonPrimitive active = new JsonPrimitive(server.site().has("isDiagToolActive")
                && server.site().get("isDiagToolActive").getAsBoolean());
        if (call.path().endsWith("/isDiagToolActive")) {
            call.replyJson(active);
            return;
        }
        Map<String, String> query = call.query();
        if (!LEVELS.contains(query.get("level")) || query.get("log") == null) {
            call.refuse(400, "level (info, warning, error) and log expected");
        }
        if (!active.getAsBoolean()) {
            call.refuse(403, "The diagnostic tool is off");
        }
        synchronized (lines) {
            lines.add(query.get("level") + " " + query.get("log"));
        }
        call.replyJson(new JsonObject());
    }

    List<String> lines() {
        synchronized (lines) {
            return new ArrayList<>(lines);
        }
    }
}
