/*
 * Resolves an action key to a relative URL for either the pro or the ent environment. The class
 * keeps one static HashMap per environment, and a static initializer fills both once when the
 * class loads. Callers pass one of the action constants to getProUrlForAction or
 * getEntUrlForAction. The two maps do not hold the same keys, so the same action can resolve in
 * one environment and give null in the other.
 */
package com.ixrito.plugincompatibilitycdn.constants;

import java.util.HashMap;

/**
 * Maps redirection actions to the relative urls of the pro and ent environments.
 */
public class RedirectionMaps {

    public static final String SESSIONEXPIREE = "session_expiree";
    public static final String LOCKEDACCOUNT = "locked_account";
    public static final String SERVERERRORMETHOD = "server_error";
    public static final String INDEXTDBHASAUTH = "indexTDBHasAuth";
    public static final String INDEXTDBVIR = "indexTDBVIR";
    public static final String INDEXSINISTRE = "indexSinistreProdHasAuth";
    public static final String INDEXASSURANCE = "indexAssuranceProdHasAuth";

    /**
     * Both maps are private and written only in the static block below, so after class loading
     * they are only read by the two getters.
     */
    private static HashMap<String, String> proEnvironmentMap;
    private static HashMap<String, String> entEnvironmentMap;

    private RedirectionMaps() {
    }

    static {

        proEnvironmentMap = new HashMap<>();
        proEnvironmentMap.put(SERVERERRORMETHOD, "/mobile/instit/rich/modules/common/templates/erreur-technique.html");
        proEnvironmentMap.put(INDEXASSURANCE, "/icd/assup/assup-restit.html");
        // Opens the same page as INDEXASSURANCE, with a fragment added that selects the
        // declaration view.
        proEnvironmentMap.put(INDEXSINISTRE, "/icd/assup/assup-restit.html#restit/declaration-sinistre");
        proEnvironmentMap.put(INDEXTDBVIR, "/mobile/instit/rich/modules/auth/index.html#mod/tdb");
        proEnvironmentMap.put(INDEXTDBHASAUTH, "/mobile/ihmins/rich/modules/tdb/index.html");
        proEnvironmentMap.put(SESSIONEXPIREE, "/mobile/instit/xwrinp/identification_appli.xml");

        // Account locked
        proEnvironmentMap.put(LOCKEDACCOUNT, "/mobile/instit/rich/modules/common/templates/acces-bloque.html");


        // The ent map has no entries for INDEXSINISTRE or INDEXASSURANCE, so getEntUrlForAction
        // returns null for those actions.
        entEnvironmentMap = new HashMap<>();
        entEnvironmentMap.put(SERVERERRORMETHOD, "/mobile/ihmins/rich/modules/common/templates/erreur-technique-ent.html");
        // In the ent environment this action goes through a router path, which receives the tdb
        // page path as the value of its l query parameter.
        entEnvironmentMap.put(INDEXTDBVIR, "/mobile/vos-comptes/rich?e=mpt&m=router&l=/mobile/ihmins/rich/modules/tdb/index.html");
        entEnvironmentMap.put(SESSIONEXPIREE, "/mobile/instit/rich/modules/auth/index.html#event/session_expiree");

        // Account locked
        entEnvironmentMap.put(LOCKEDACCOUNT, "/mobile/ihmins/rich/modules/common/templates/acces-bloque.html");

        entEnvironmentMap.put(INDEXTDBHASAUTH, "/mobile/ihmins/rich/modules/tdb/index.html");
    }

    /**
     * Plain lookup: an action without an ent entry, or a null action, returns null, and callers
     * must handle that.
     */
    public static String getEntUrlForAction(String action) {
        return entEnvironmentMap.get(action);
    }

    public static String getProUrlForAction(String action) {
        return proEnvironmentMap.get(action);
    }
}
