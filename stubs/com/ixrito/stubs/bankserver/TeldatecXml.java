package com.ixrito.stubs.bankserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Helper of the bank web services stand-in: writes the older app's data (JSON objects of the data
 * file) as the XML its SAX parsers read, one element per key, nested objects as nested elements.
 */
final class TeldatecXml {

    private TeldatecXml() {
    }

    static void element(StringBuilder xml, String name, JsonElement value) {
        xml.append('<').append(name).append('>');
        if (value.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : value.getAsJsonObject().entrySet()) {
                element(xml, entry.getKey(), entry.getValue());
            }
        } else if (!value.isJsonNull()) {
            xml.append(value.getAsString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        }
        xml.append("</").append(name).append('>');
    }

    static String document(String root, JsonObject content) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        element(xml, root, content);
        return xml.toString();
    }
}
