/*
 * Translates carousel identifiers into menu item identifiers through a static map that is filled
 * once when the class loads. The class cannot be instantiated, and getMenuItemId is its only entry
 * point. Several carousel ids can share one menu item id.
 */
package com.ixrito.plugindashboardcdn;

import java.util.HashMap;

public final class CarouselHelper {

    /**
     * Filled only by the static block below and never changed afterwards.
     */
    private static HashMap<String, String> carouselItemMap = new HashMap<>();

    static {
        carouselItemMap.put("home", "cdnNewDashboard");
        carouselItemMap.put("comptes", "cdnAccounts");
        carouselItemMap.put("virements", "cdnTransfers");
        carouselItemMap.put("credit", "cdnCredits");
        carouselItemMap.put("conseiller", "cdnAdvisor");
        carouselItemMap.put("codeConf", "cdnSecretCode");
        carouselItemMap.put("mentions", "cdnTermOfServices");
        carouselItemMap.put("numUtiles", "cdnUsefulNumbers");
        carouselItemMap.put("prelevements", "cdnDebits");
        carouselItemMap.put("epargne", "cdnSavings");
        carouselItemMap.put("assurances", "cdnInsurances");
        carouselItemMap.put("suivre", "cdnFollowUs");
        carouselItemMap.put("agences", "cdnAgencyLocalisation");
        carouselItemMap.put("simulateurs", "cdnSimulators");
        carouselItemMap.put("aLEtranger", "cdnCurrencyConverter");
        carouselItemMap.put("notesDeFrais", "cdnExpenseReports");
        carouselItemMap.put("clubNorplus", "cdnNorplus");
        // Maps to the same id as "home", so both carousel ids select cdnNewDashboard.
        carouselItemMap.put("sinitres", "cdnNewDashboard");
    }

    private CarouselHelper() {
        // Nothing to do
    }

    /**
     * For example, "comptes" returns "cdnAccounts". Any id that is not in the map, including null,
     * returns null.
     */
    public static String getMenuItemId(String carouselId) {
        return carouselItemMap.get(carouselId);
    }
}
