/*
 * String keys and status values shared by the OOB plugin's commands and SDK calls. In the code
 * shown, KEY_CONTEXT_ID and KEY_TRANSACTION_ID are read from a command's parameter bundle and then
 * reused as the key of the map passed to the SDK client. A value must therefore match both what
 * the caller puts in the bundle and what the SDK expects. The class is final and has only a
 * private constructor, so it exists only as a holder of these constants.
 */
package com.ixrito.pluginoob;

public final class SdkConstants {

    //SDK CONSTANTS
    public final static String KEY_PROFILE_NAME = "profileName";
    public final static String KEY_SDK_RETURN_LABEL = "sdkReturnLabel";
    public final static String KEY_TERMINAL_NAME = "terminalName";
    public static final String KEY_DEVICE_NAME = "deviceName";
    public final static String KEY_ACTIVATION_CODE = "activationCode";
    public final static String KEY_STATUS = "status";
    public final static String KEY_TERMINAL_INFORMATION = "terminalInformation";
    public final static String KEY_IDSSE = "idSSE";
    public final static String KEY_PROGRESS_IN_PERCENT = "progressInPercent";
    public final static String KEY_SSE_INFOS_LIST = "sseInfosList";

    /**
     * Read by the accept and refuse commands and sent to the SDK as the only entry of the request
     * map.
     */
    public final static String KEY_CONTEXT_ID = "contextId";
    public final static String KEY_POSITION_CVD = "positionCVD";
    /**
     * Read by OOBGetContextCommand, which rejects an empty value before calling authGetContexts
     * with it.
     */
    public final static String KEY_TRANSACTION_ID = "transactionId";
    public final static String KEY_TRANSACTION_DATE = "transactionDate";
    public final static String KEY_TRANSACTION_TYPE = "transactionType";
    public final static String KEY_TRANSACTION_STATUS = "transactionStatus";
    public final static String KEY_WITH_FORCE = "withForce";
    public final static String KEY_TRANSACTION_TITLE = "transactionTitle";
    public final static String KEY_TRANSACTION_METAS_CONTEXT = "transactionMetaContexts";
    public final static String KEY_SDK_RETURN_CODE = "sdkReturnCode";
    public final static String KEY_NB_PENDING_TRS = "nbPendingTrs";
    public final static String KEY_ALIAS = "alias";
    public final static String KEY_TRANSACTION_LIST = "transactionList";
    public final static String KEY_PROFILE_LIST = "profileList";
    public final static String KEY_SEAID = "seaId";
    public static final String KEY_CONTEXT_HTML = "contextHtml";
    public static final String KEY_SDK_METHOD_NAME = "sdkMethodName";
    public static final String KEY_STATE = "state";
    public static final String KEY_PROFILE_METAS_CONTEXTS = "profileMetaContexts";

    /**
     * Keys of the OOB group; the activation token key's value carries no oob prefix, so lookups
     * must use the string exactly as written.
     */
    public final static String KEY_OOB_STATUS = "oobStatus";
    public final static String KEY_OOB_NB_PENDING_TRS = "oobNbPendingTrs";
    public final static String KEY_OOB_PROFILE_NAME = "oobProfileName";
    public final static String KEY_OOB_TERMINAL_NAME = "oobTerminalName";
    public final static String KEY_OOB_SEAID = "oobSeaId";
    public final static String KEY_OOB_ACTIVATION_TOKEN = "activationToken";
    public final static String KEY_OOB_TRANSACTION_INFOS = "oobTransaction";

    /**
     * Profile status values, kept as plain strings, so comparisons are exact and case-sensitive.
     */
    public final static  String PROFIL_STATUS_NOT_ACTIVATED="NOT_ACTIVATED";
    public final static  String PROFIL_STATUS_ACTIVATED="ACTIVATED";


    /**
     * The private constructor blocks instantiation; together with the final class, no instance or
     * subclass can exist.
     */
    private SdkConstants() {
    }
}
