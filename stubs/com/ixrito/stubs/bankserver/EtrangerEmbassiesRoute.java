package com.ixrito.stubs.bankserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Route of the bank web services stand-in: the embassies and consulates of the travel screens
 * (GET), one per line of a semicolon-separated file in Windows-1252 whose first line names the
 * columns, made from the data file's "etranger.ambassades".
 */
final class EtrangerEmbassiesRoute implements BankRoute {

    private static final String[] COLUMNS = {"Pays", "Type", "Ville", "adresse", "adresse_postale", "tél", "courriel1", "site internet"};
    private static final Charset WINDOWS_1252 = Charset.forName("windows-1252");

    private final JsonObject etranger;

    EtrangerEmbassiesRoute(JsonObject etranger) {
        this.etranger = etranger;
    }

    @Override
    public void answer(BankCall call) throws IOException {
        call.requireMethod("GET");
        StringBuilder csv = new StringBuilder(String.join(";", COLUMNS)).append('\n');
        for (JsonElement element : etranger.getAsJsonArray("ambassades")) {
            JsonObject embassy = element.getAsJsonObject();
            for (int i = 0; i < COLUMNS.length; i++) {
                if (i > 0) {
                    csv.append(';');
                }
                if (embassy.has(COLUMNS[i])) {
                    csv.append(embassy.get(COLUMNS[i]).getAsString());
                }
            }
            csv.append('\n');
        }
        call.reply(200, "text/csv; charset=windows-1252", csv.toString().getBytes(WINDOWS_1252));
    }
}
