/*
 * Holds string constants for the plugin: SDK return codes, the template id key, key names and
 * picto identifiers. Return codes are strings, so they are matched with equals against values such
 * as sdkReturnCode. OOBCinematic compares WARN_AUTH_REQUIRED that way, so "89" matches but "089"
 * does not. Six of the codes are digit strings and two start with SEA_P_. OOB_SEA_TEMPLATE_ID is
 * used as a Bundle key when reading a context reply, not compared as a value.
 */
package com.ixrito.pluginoob;

public class OOBConstants {
    // SDK RETURN CODES

    /**
     * Technical error
     */
    public static final String KO_TECHNICAL_ERROR = "99";
    /**
     * Revoked status error
     */
    public static final String KO_ERROR_REVOKED_STATUS = "98";
    /**
     * KO unavailable transaction
     */
    public static final String KO_UNAVAILABLE_TRANSACTION = "93";
    /**
     * KO TIMEOUT
     */
    public static final String KO_TIMEOUT = "97";
    /**
     * WARN AUTHENTICATION REQUIRED
     */
    public static final String WARN_AUTH_REQUIRED = "89";
    /**
     * KO PIN INCORRECT
     */
    public static final String KO_PIN_INCORRECT = "SEA_P_AUT_01";
    /**
     * KO PIN MAX TRY REACHED
     */
    public static final String KO_PIN_MAX_TRY_REACHED = "SEA_P_INT_01";
    /**
     * OK
     */
    public static final String OK = "0";

    /**
     * SEA template ID constant
     */
    public static final String OOB_SEA_TEMPLATE_ID = "sea_templateId";

    // TITLE
    public static final String OOB_TITLE = "title";
    /*
     PRO Pictos
    */

    public static final String OOB_PICTO_SEA_T_PRO_FILEUPLOAD_MONOSEQ_MONODEV = "SEA_T_PRO_FILEUPLOAD_MONOSEQ_MONODEV";
    /**
     * Each picto value equals its constant name without the OOB_PICTO_ prefix, so the value can be
     * read from the name; this group uses the PRO infix.
     */
    public static final String OOB_PICTO_SEA_T_PRO_FILEUPLOAD_MONOSEQ_MULTIDEV = "SEA_T_PRO_FILEUPLOAD_MONOSEQ_MULTIDEV";
    public static final String OOB_PICTO_SEA_T_PRO_FILEUPLOAD_MULTISEQ = "SEA_T_PRO_FILEUPLOAD_MULTISEQ";
    public static final String OOB_PICTO_SEA_T_PRO_OED_MONOSEQ_MONODEV = "SEA_T_PRO_OED_MONOSEQ_MONODEV";
    public static final String OOB_PICTO_SEA_T_PRO_OED_MONOSEQ_MULTIDEV = "SEA_T_PRO_OED_MONOSEQ_MULTIDEV";
    public static final String OOB_PICTO_SEA_T_PRO_OED_MULTISEQ = "SEA_T_PRO_OED_MULTISEQ";
    public static final String OOB_PICTO_SEA_T_PRO_UPLOAD_TIERS = "SEA_T_PRO_UPLOAD_TIERS";
    public static final String OOB_PICTO_SEA_T_PRO_UPLOAD_REMISES = "SEA_T_PRO_UPLOAD_REMISES";
    public static final String OOB_PICTO_SEA_T_PRO_ADD_TIERS = "SEA_T_PRO_ADD_TIERS";
    public static final String OOB_PICTO_SEA_T_PRO_MOD_TIERS = "SEA_T_PRO_MOD_TIERS";

    /**
     * Both KEY_ constants are dotted strings sharing the key.transaction prefix, unlike the
     * underscored picto values.
     */
    public static final String KEY_TRANSACTION_SEAID = "key.transaction.seaid";
    public static final String KEY_SHOW_OOB_AUTOMATICALLY = "key.transaction.showOobAutomatically";

    /*
     ENT Pictos
    */

    public static final String OOB_PICTO_SEA_T_ENT_AUTHENT = "SEA_T_ENT_AUTHENT";
    /**
     * Every PRO suffix above has an ENT counterpart in this group, which adds further ones such as
     * AUTHENT and LCR_BOR.
     */
    public static final String OOB_PICTO_SEA_T_ENT_FILEUPLOAD_MONOSEQ_MONODEV = "SEA_T_ENT_FILEUPLOAD_MONOSEQ_MONODEV";
    public static final String OOB_PICTO_SEA_T_ENT_FILEUPLOAD_MONOSEQ_MULTIDEV = "SEA_T_ENT_FILEUPLOAD_MONOSEQ_MULTIDEV";
    public static final String OOB_PICTO_SEA_T_ENT_FILEUPLOAD_MULTISEQ = "SEA_T_ENT_FILEUPLOAD_MULTISEQ";
    public static final String OOB_PICTO_SEA_T_ENT_VIRT_EUR_UNIT = "SEA_T_ENT_VIRT_EUR_UNIT";
    public static final String OOB_PICTO_SEA_T_ENT_VIRT_EUR_MULT = "SEA_T_ENT_VIRT_EUR_MULT";
    public static final String OOB_PICTO_SEA_T_ENT_VIRT_INT_UNIT = "SEA_T_ENT_VIRT_INT_UNIT";
    public static final String OOB_PICTO_SEA_T_ENT_PREL_EUR_UNIT = "SEA_T_ENT_PREL_EUR_UNIT";
    public static final String OOB_PICTO_SEA_T_ENT_PREL_EUR_MULT = "SEA_T_ENT_PREL_EUR_MULT";
    public static final String OOB_PICTO_SEA_T_ENT_UPLOAD_TIERS = "SEA_T_ENT_UPLOAD_TIERS";
    public static final String OOB_PICTO_SEA_T_ENT_UPLOAD_REMISES = "SEA_T_ENT_UPLOAD_REMISES";
    public static final String OOB_PICTO_SEA_T_ENT_ADD_TIERS = "SEA_T_ENT_ADD_TIERS";
    public static final String OOB_PICTO_SEA_T_ENT_MOD_TIERS = "SEA_T_ENT_MOD_TIERS";
    public static final String OOB_PICTO_SEA_T_ENT_OED_MONOSEQ_MONODEV = "SEA_T_ENT_OED_MONOSEQ_MONODEV";
    public static final String OOB_PICTO_SEA_T_ENT_OED_MONOSEQ_MULTIDEV = "SEA_T_ENT_OED_MONOSEQ_MULTIDEV";
    public static final String OOB_PICTO_SEA_T_ENT_OED_MULTISEQ = "SEA_T_ENT_OED_MULTISEQ";
    public static final String OOB_PICTO_SEA_T_ENT_VIRT_TRESOR = "SEA_T_ENT_VIRT_TRESOR";
    public static final String OOB_PICTO_SEA_T_ENT_LCR_BOR = "SEA_T_ENT_LCR_BOR";
    public static final String OOB_PICTO_SEA_T_ENT_DEVERROUILLAGE = "SEA_T_ENT_DEVERROUILLAGE";
    public static final String OOB_PICTO_SEA_T_ENT_ENROL_CODE_ACTIV = "SEA_T_ENT_ENROL_CODE_ACTIV";

    /**
     * The private constructor prevents instances; the class only holds static constants.
     */
    private OOBConstants() {
    }
}
