package com.ixrito.stubs.bankserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Route of the bank web services stand-in: GET of the site's contents for the app, the path naming
 * what is asked, in name/value pairs after /sites-api/data/json/contents: the in-app pop-ups
 * (notifications plug-in, settings pnc)
 * .../type/nativePopUp/operatingSystem/{Android|Huawei}/version/{x.y.z}/idApplication/{app}/nb/{n}
 * and the bank's banner (ads plug-in, settings pca)
 * .../type/nativeBanner/idOs/Android/market/{market}/formatImage/{format}/encode/base64/nb/{n}. The
 * answer is {"content": [the first n contents of that type for that app or market]}, from the
 * contents data file.
 */
final class SiteContentsRoute implements BankRoute {

    private static final String PREFIX = "/sites-api/data/json/contents/";
    private static final List<String> APPLICATIONS = Arrays.asList("SmartphoneProPri", "SmartphoneEntreprise");
    private static final List<String> MARKETS = Arrays.asList("Particuliers", "Professionnels", "Entreprises");
    private static final List<String> FORMATS = Arrays.asList("nativesd", "nativehd", "nativexhd");

    /** The pop-ups, banners and menus served, beside the customers' data file. */
    static final String CONTENTS_DATA = "stubs/com/ixrito/stubs/bankserver/contents-data.json";

    private final JsonObject contents;

    SiteContentsRoute(String contentsFile) {
        contents = readContents(contentsFile);
    }

    /**
     * A contents data file: "nativePopUp" and "nativeBanner" lists, the "menus" files and their "menuIcons".
     */
    static JsonObject readContents(String contentsFile) {
        try (Reader reader = Files.newBufferedReader(new File(contentsFile).toPath(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void answer(BankCall call) throws IOException {
        call.requireMethod("GET");
        Map<String, String> asked = pairs(call, call.path().substring(PREFIX.length()));
        String type = asked.get("type");
        String filterKey;
        if ("nativePopUp".equals(type)) {
            require(call, asked, "operatingSystem", Arrays.asList("Android", "Huawei"));
            if (asked.get("version") == null || !asked.get("version").matches("\\d+\\.\\d+\\.\\d+")) {
                call.refuse(400, "version x.y.z expected");
            }
            require(call, asked, "idApplication", APPLICATIONS);
            filterKey = "idApplication";
        } else if ("nativeBanner".equals(type)) {
            require(call, asked, "idOs", Arrays.asList("Android"));
            require(call, asked, "market", MARKETS);
            require(call, asked, "formatImage", FORMATS);
            require(call, asked, "encode", Arrays.asList("base64"));
            filterKey = "market";
        } else {
            throw call.refuse(404, "Unknown content type " + type);
        }
        int count;
        try {
            count = Integer.parseInt(asked.get("nb"));
        } catch (NumberFormatException e) {
            throw call.refuse(400, "nb expected");
        }

        JsonArray content = new JsonArray();
        for (JsonElement item : contents.getAsJsonArray(type)) {
            if (content.size() < count && asked.get(filterKey).equals(item.getAsJsonObject().get(filterKey).getAsString())) {
                content.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("content", content);
        call.replyJson(answer);
    }

    private static Map<String, String> pairs(BankCall call, String path) {
        String[] parts = path.split("/");
        if (parts.length % 2 != 0) {
            call.refuse(400, "Name/value pairs expected in " + path);
        }
        Map<String, String> pairs = new HashMap<>();
        for (int i = 0; i < parts.length; i += 2) {
            pairs.put(parts[i], parts[i + 1]);
        }
        return pairs;
    }

    private static void require(BankCall call, Map<String, String> asked, String name, List<String> values) {
        if (!values.contains(asked.get(name))) {
            call.refuse(400, name + " one of " + values + " expected");
        }
    }
}
