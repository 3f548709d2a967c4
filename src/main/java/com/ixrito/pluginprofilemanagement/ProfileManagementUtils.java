package com.ixrito.pluginprofilemanagement;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers for profile stores and profile id lists.
 */
public final class ProfileManagementUtils {

    private static final String MEMORY_STORE_KEY = "store";
    private static final String MEMORY_STORE_DEFAULT_VALUE = "GLOBAL";
    /**
     * Shared, unsynchronized map; access from several threads needs outside synchronization.
     */
    private static Map<String, Memory> memories = new HashMap<>();

    private ProfileManagementUtils() {
        // should NOT be instantiated.
    }

    /**
     * Returns the Memory for the bundle's "store" key, defaulting to "GLOBAL", and creates it on
     * first use so later calls share the same instance.
     */
    public static Memory getMemory(Bundle data) {
        String key = data.getString(MEMORY_STORE_KEY, MEMORY_STORE_DEFAULT_VALUE);
        Memory memory = memories.get(key);
        if (memory == null) {
            memory = new Memory();
            memories.put(key, memory);
        }
        return memory;
    }

    public static String getProPriEntSpecificTranslation(String base){
        // Appends "PROPRI" in the PRO_PRI environment and "ENT" otherwise, e.g. "title" becomes
        // "titlePROPRI".
        return ProfileManagementPlugin.getTranslation(base.concat(isPripro()?"PROPRI" : "ENT"));
    }

    public static boolean isPripro(){
        String env = ProfileManagementPlugin.getConfiguration("environment");
        return "PRO_PRI".equals(env);
    }

    /**
     * Transformation d'une maps en chaine de caractères.
     *
     * @param map
     *            La map à transformer en chaine de caractères.
     * @return Une chaine de caractères au format : [ clé1=valeur1, clé2=valeur2,...]
     */
    public static String mapToString(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Separator only between entries; an empty map gives "[  ]".
            sb.append(sb.length() > 0 ? ", " : "");

            sb.append(entry.getKey());
            sb.append("=");
            sb.append(entry.getValue());
        }

        return sb.insert(0, "[ ").append(" ]").toString();
    }

    /**
     * Transformation d'une chaine de caractères en une liste.
     *
     * @param idListAsString
     *            une chaine de caractères dont les IDs sont séparés par le caractère <code>:</code> ci qui suit cette expression régulière :
     *            <code>( (\d+): )*\d+ <code>
     * @return la liste des IDs sous la forme de la classe {@link ArrayList}
     */
    public static ArrayList<Integer> profilesListFromString(String idListAsString) {

        final ArrayList<Integer> ids = new ArrayList<Integer>();
        if (idListAsString == null)
            return ids;
        // Empty parts are skipped, so "1::2:" gives [1, 2]; non-numeric parts throw
        // NumberFormatException.
        String[] idsAsString = idListAsString.split(":");
        for (String id : idsAsString) {
            if (!id.isEmpty())
                ids.add(Integer.parseInt(id));
        }
        return ids;
    }

    /**
     * Transformation d'une liste d'IDs de profils en une chaine de caractères.
     *
     * @param idList
     *            une liste d'IDs de profils sur un tableau. Elle peut être <code>null</code>
     *
     * @return Cette liste est retournée sous la forme d'une liste dont les IDs sont séparés par le caractère <code>:</code>. L'expression
     *         régulière suivante <code>( (\d+): )*\d+ <code> décrit la forme de la chaine retournée par cette fonction.
     */
    public static String profilesListToString(List<Integer> idList) {

        final StringBuilder sb = new StringBuilder();
        // A null list yields "".
        for (Integer id : safe(idList)) {
            sb.append(sb.length() > 0 ? ":" : "");
            sb.append(id);
        }
        return sb.toString();
    }

    private static <T> Iterable<T> safe(Iterable<T> iterable) {
        return iterable == null ? Collections.<T>emptyList() : iterable;
    }

    /**
     * Key/value store shared per store name.
     */
    public static class Memory extends HashMap<String, String> {
    }

}
