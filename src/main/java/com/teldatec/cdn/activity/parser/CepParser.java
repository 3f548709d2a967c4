/*
 * Reads a JSON payload for the CEP contact and copies it into the shared ProfilSingletonV2
 * profile. parseJsonCEP joins the stream into one string and strips a leading XML wrapper with
 * removeXMLTag. It then reads the "data" object and fills the CEP fields when hasCEP is the string
 * "true". Finally it saves the profile.
 */
package com.teldatec.cdn.activity.parser;

import com.teldatec.cdn.activity.singleton.ProfilSingletonV2;
import com.teldatec.cdn.activity.statiq.Utile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class CepParser {

    private static final String TAG = CepParser.class.getName();

    /**
     * Acts only when the text begins with "<". The greedy pattern removes everything from the
     * first tag through the last closing tag. For example, "<r>ok</r>{\"data\":{}}" becomes
     * "{\"data\":{}}".
     */
    public static String removeXMLTag(String data) {
        if (data.startsWith("<")) {
            data = data.replaceAll("<.*>.*</.*>", "");
        }
        return data;
    }

    public void parseJsonCEP(InputStream in) {
        JSONObject json = null;
        if (in != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    in));
            String read;
            try {
                String data = "";
                // Lines are joined with no separator, so the whole payload becomes a single line
                // for the regex and the JSON parser.
                while ((read = reader.readLine()) != null) {
                    data = data + read;
                }
                data = removeXMLTag(data);
                if (data != null) {
                    try {
                        // The top-level object must contain a "data" object. Otherwise a
                        // JSONException is printed and nothing is set or saved.
                        json = new JSONObject(data).getJSONObject("data");

                        // When hasCEP is absent or not "true", the existing CEP fields are left
                        // untouched.
                        if (json.has("hasCEP")
                                && json.getString("hasCEP").equals("true")) {
                            ProfilSingletonV2.getInstance().setHasCep(Boolean.TRUE);

                            ProfilSingletonV2.getInstance().setCepNom(json.getString("nom").toUpperCase());
                            String prenom = json.getString("prenom");
                            // Capitalises only the first letter, so "jEAN" becomes "Jean". An
                            // empty first name is kept as is so substring is never called on it.
                            ProfilSingletonV2.getInstance().setCepPrenom(prenom.isEmpty() ? prenom : prenom.substring(0, 1).toUpperCase() + prenom.substring(1).toLowerCase());
                            ProfilSingletonV2.getInstance().setCepTel(Utile.getFormattedPhone(json.getString("tel"), false));
                            ProfilSingletonV2.getInstance().setCepEmail(json.getString("email"));
                        }
                        // Runs whenever "data" parsed, even when hasCEP was missing or false.
                        ProfilSingletonV2.save();
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }

            } catch (IOException e) {
            }

        }
    }
}
