/*
 * Maps each page name to a menu item identifier and a French title. TeldatecController passes its
 * "pageName" argument to getByKey, then uses the identifier to set the main menu entry and the
 * title for its header. Rubrics whose identifier is empty get neither.
 */
package com.ixrito.pluginocitofeatures.enums;

import android.text.TextUtils;

import com.ixrito.pluginocitofeatures.navigation.TeldatecController;

public enum TeldatecRubricInfo {
    /**
     * Constants with an empty second argument (HOME, CREDIT, RESTIT, ASSURANCES, PERSONNALISER,
     * SINISTRES) are still found by getByKey, but TeldatecController then sets no menu entry and
     * no title for them.
     */
    HOME(TeldatecController.MENU_PAGE_NAME_HOME, "", ""),
    COMPTES(TeldatecController.MENU_PAGE_NAME_COMPTES, "cdnAccounts", "Mes comptes"),
    VIREMENTS(TeldatecController.MENU_PAGE_NAME_VIREMENTS, "cdnTransfers", "Virements"),
    CREDIT(TeldatecController.MENU_PAGE_NAME_CREDIT, "", "Crédits"),
    CONSEILLER(TeldatecController.MENU_PAGE_NAME_CONSEILLER, "cdnAdvisor", "Mon conseiller"),
    /**
     * Shares its key with CONSEILLER, which is declared earlier, so getByKey("conseiller") always
     * returns CONSEILLER and never this constant.
     */
    CONSEILLER_ENT(TeldatecController.MENU_PAGE_NAME_CONSEILLER, "cdnAdvisor", "Mon agence"),
    CODE_CONF(TeldatecController.MENU_PAGE_NAME_CODE_CONF, "cdnSecretCode", "Code confidentiel"),
    MENTIONS(TeldatecController.MENU_PAGE_NAME_MENTIONS, "cdnTermOfServices", "Mentions légales"),
    RESTIT(TeldatecController.MENU_PAGE_NAME_RESTIT, "", ""),
    NUM_UTILES(TeldatecController.MENU_PAGE_NAME_NUM_UTILES, "cdnUsefulNumbers", "Numéros utiles"),
    PRELEVEMENTS(TeldatecController.MENU_PAGE_NAME_PRELEVEMENTS, "cdnDebits", "Prélèvements"),
    EPARGNE(TeldatecController.MENU_PAGE_NAME_EPARGNE, "cdnSavings", "Épargne"),
    ASSURANCES(TeldatecController.MENU_PAGE_NAME_ASSURANCES, "", "Assurances"),
    SUIVRE(TeldatecController.MENU_PAGE_NAME_SUIVRE, "cdnFollowUs", "Nous suivre"),
    AGENCES(TeldatecController.MENU_PAGE_NAME_AGENCES, "cdnAgencyLocalisation", "Recherche d'agences"),
    SIMULATEURS(TeldatecController.MENU_PAGE_NAME_SIMULATEURS, "cdnSimulators", "Simulateurs"),
    ALETRANGER(TeldatecController.MENU_PAGE_NAME_A_L_ETRANGER, "cdnCurrencyConverter", "À l'étranger"),
    NOTE_DE_FRAIS(TeldatecController.MENU_PAGE_NAME_NOTES_DE_FRAIS, "cdnExpenseReports", "Notes de frais"),
    PERSONNALISER(TeldatecController.MENU_PAGE_NAME_PERSONNALISER, "", "Personnaliser"),
    CLUB_NORPLUS(TeldatecController.MENU_PAGE_NAME_CLUB_NORPLUS, "cdnNorplus", "Le Club Etoile"),
    SINISTRES(TeldatecController.MENU_PAGE_NAME_SINISTRES, "", "");

    private String mMenuItemIdentifer;

    private String mRubricKey;

    private String mRubricTitle;


    /**
     * The argument order differs from the field declaration order: the first argument is the
     * page-name key that getByKey matches, and the second is the menu item identifier.
     */
    TeldatecRubricInfo(String rubricKey, String menuItemIdentifier, String rubricTitle) {
        mRubricKey = rubricKey;
        mMenuItemIdentifer = menuItemIdentifier;
        mRubricTitle = rubricTitle;
    }

    /**
     * Scans in declaration order and returns the first constant whose key equals pKey exactly,
     * case included. Null or empty input, or an unmatched key such as "Comptes", gives null, so
     * callers must check for null.
     */
    public static TeldatecRubricInfo getByKey(String pKey) {
        if (TextUtils.isEmpty(pKey)) {
            return null;
        }
        TeldatecRubricInfo[] values = TeldatecRubricInfo.values();
        for (TeldatecRubricInfo value : values) {
            if (value.mRubricKey.equals(pKey)) {
                return value;
            }
        }
        return null;
    }

    public String getMenuItemIdentifer() {
        return mMenuItemIdentifer;
    }

    public String getRubricTitle() {
        return mRubricTitle;
    }
}
