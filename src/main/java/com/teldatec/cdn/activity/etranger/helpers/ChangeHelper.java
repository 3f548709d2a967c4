/*
 * Turns a JSON currency-rate payload into Change objects and reads its update date.
 * buildChangeListFromJson reads the "Cube" array, where each element carries a "currency" code and
 * a "rate" string, and then appends a fixed EUR entry. buildLastUpdateFromJson parses the "time"
 * string as yyyy-MM-dd.
 */
package com.teldatec.cdn.activity.etranger.helpers;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.etranger.bean.Change;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChangeHelper {

    static public List<Change> buildChangeListFromJson(JsonObject jsonChange) {
        JsonArray currencies = jsonChange.getAsJsonArray("Cube");
        List<Change> listChange = new ArrayList<Change>();


        for (int i = 0; i < currencies.size(); i++) {
            Change c = new Change();
            JsonObject jsoChange = currencies.get(i).getAsJsonObject();
            // If an element lacks "currency" or "rate", or its rate is not numeric, the exception
            // is logged and that element is skipped, so the list can be shorter than the array.
            try {
                c.setCodeISO(jsoChange.get("currency").getAsString());
                c.setTaux(Double.parseDouble(jsoChange.get("rate").getAsString()));
                listChange.add(c);
            } catch (Exception e) {
                TeldatecLog.w(e);
            }
        }
        //taux de conversion de l'euro vers l'euro
        Change eur = new Change();
        eur.setCodeISO("EUR");
        eur.setTaux(1);
        // EUR is added after the loop, so it always ends up last in the returned list.
        listChange.add(eur);

        return listChange;
    }


    static public Date buildLastUpdateFromJson(JsonObject jsonChange) {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String time = jsonChange.get("time").getAsString();
        // Stays null when "time" is empty or does not parse as yyyy-MM-dd, so callers must handle
        // a null date.
        Date dateTime = null;
        try {

            if (!TextUtils.isEmpty(time))
                dateTime = dateFormat.parse(time);
        } catch (ParseException e) {
            TeldatecLog.w(e);
        }
        return dateTime;
    }
}
