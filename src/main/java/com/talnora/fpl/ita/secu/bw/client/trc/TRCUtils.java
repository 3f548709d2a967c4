package com.talnora.fpl.ita.secu.bw.client.trc;

/**
 * The Magisk Hide status that IsolatedService reports, and the strings it is bound with.
 */
public class TRCUtils {

    /**
     * The status values are -1, 0 and 1; the field starts at -1.
     */
    public static final int BW_RANDOM_GENERATOR__MAGISK_HIDE_STATUS__ERROR = -1;
    public static final int BW_RANDOM_GENERATOR__MAGISK_HIDE_STATUS__NOT_DETECTED = 0;
    public static final int BW_RANDOM_GENERATOR__MAGISK_HIDE_STATUS__DETECTED = 1;

    /**
     * The mounts file of a process (its id fills the placeholder), then the mount paths that Magisk
     * leaves there.
     */
    private static final String[] ISOLATED_SERVICE_STRINGS = {"/proc/%d/mounts", "/sbin/.magisk", "/sbin/.core"};

    /**
     * The last status reported; ERROR until the isolated service has answered.
     */
    private static int mres = BW_RANDOM_GENERATOR__MAGISK_HIDE_STATUS__ERROR;

    public static String[] getIsolatedServiceStrings() {
        // Returns a copy, so callers cannot change the shared array.
        return ISOLATED_SERVICE_STRINGS.clone();
    }

    /**
     * Any int is stored as given; only -1, 0 and 1 have names.
     */
    public static void setMres(int status) {
        mres = status;
    }

    public static int getMres() {
        return mres;
    }
}
