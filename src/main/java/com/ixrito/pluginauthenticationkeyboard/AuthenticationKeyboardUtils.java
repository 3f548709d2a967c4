package com.ixrito.pluginauthenticationkeyboard;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Conversions shared by the keyboard commands.
 */
public final class AuthenticationKeyboardUtils {

    private AuthenticationKeyboardUtils() {
    }

    /**
     * Reads the keyboard grid sent by the web service, e.g. [7,2,0] gives a list of 7, 2 and 0.
     *
     * @throws JSONException if an element is not a number
     */
    public static ArrayList<Integer> convertJSONArrayToIntegerArrayList(JSONArray jsonArray) throws JSONException {
        // The order is kept, and an empty array gives an empty list.
        ArrayList<Integer> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(jsonArray.getInt(i));
        }
        return list;
    }
}
