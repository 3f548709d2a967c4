/*
 * Keeps the ordered list of home menu categories and a flag saying whether the user has rearranged
 * it, and persists both as JSON in the current profile's preferences. loadCurrentSettings, or
 * loadCurrentSettingsFromFile for a Java-serialised file, handles a stored list in two ways: an
 * unedited one is replaced by generated defaults, and an edited one gets missing categories
 * inserted at its first hidden slot. Both then add or remove the profile-dependent entries and
 * save the result again. Which categories exist, and their hard-coded orders, depend on whether
 * the environment configuration is PRO_PRI; this is decided on each call. Insertions and removals
 * renumber orders from list position, and save() renumbers again before serialising on a
 * single-thread executor.
 */
package com.teldatec.cdn.activity.bean;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.frais.ImportExportData;
import com.teldatec.cdn.activity.singleton.InitParamsSingleton;
import com.teldatec.cdn.activity.singleton.ProfilSingletonV2;
import com.teldatec.cdn.activity.TeldatecLog;
import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginocitofeatures.TeldatecFeaturesPlugin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MenuHomeSettings implements Serializable {

    /**
     * Fixed so that Java deserialisation of files written by ImportExportData matches this class;
     * changing it makes reading files written with the current value throw InvalidClassException.
     */
    private static final long serialVersionUID = 1236698823293547362L;

    private static final String TAG = MenuHomeSettings.class.getSimpleName();

    /**
     * One thread for the serialisation, so the settings are handed to the preference command in
     * the order save() is called; that command then writes on a thread of its own.
     */
    private static final Executor SAVE_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Chains JSON conversion into a write of the current-profile preference. The JSON travels in
     * the conversion result under the key result. A non-SUCCEED result is passed through without
     * writing, and an onError from the conversion bypasses the flatMap and reaches the subscriber.
     */
    private Observable<ActionResult> saveMenuHomeSettingsToPrefs() {
        return convertMenuSettingsToJson()
                .flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
                    @Override
                    public Observable<ActionResult> call(ActionResult actionResult) {
                        if (actionResult.getState() == ActionResult.ActionResultState.SUCCEED) {
                            String entryValue = actionResult.getData().getString("result");

                            // The set command takes its key/value pairs nested in a Bundle under
                            // entries; menu_settings is the same key loadMenuHomeSettingsFromPrefs
                            // reads back.
                            CommandRequest preferenceRequest = new CommandRequest(TeldatecFeaturesPlugin.getConsumedCommand("CurrentProfilePreferencesSetCommand"));
                            Bundle entries = new Bundle();
                            entries.putString("menu_settings", entryValue);
                            preferenceRequest.getParameters().putBundle("entries", entries);

                            return BasePlugin.getPluginContext().runCommand(preferenceRequest);
                        }
                        return Observable.just(actionResult);
                    }
                });
    }

    /**
     * Stored categories are identified by the ordinal of these constants (getId() compared to
     * X.ordinal()), both in JSON and in serialised files. Reordering, removing or inserting a
     * constant anywhere but at the end therefore changes which category a saved id means. The
     * order of values() also drives default creation and missing-category detection.
     */
    public enum MENU_HOME_CATEGORIE {
        AGENCE,
        SIMULATEUR,
        NUMERO_UTILS,
        ETRANGER,
        NOTE_DE_FRAIS,
        PERSONNALISATION,
        AMI,
        NORPLUS,
        CONSEILLER,
        ASSURANCES,
        NOUS_SUIVRE,
        ;
    }

    /**
     * The JSON key is fixed by the annotation, so renaming the field keeps saved preferences
     * readable. List position is the display order, and each element's order is renumbered to its
     * 1-based position.
     */
    @SerializedName("currentList")
    private ArrayList<CategorieMenuHome> currentList;

    /**
     * False means the list is still the generated default: loaders discard such a stored list and
     * rebuild defaults. insertCategorie honours the requested position only while this is false.
     */
    @SerializedName("hasBeenEdited")
    private boolean hasBeenEdited;

    /**
     * Leaves currentList null, so a list must be set before any method that iterates it.
     */
    public MenuHomeSettings() {
    }

    /**
     * Stores the given list reference itself, so this instance and the caller share one list.
     */
    public MenuHomeSettings(ArrayList<CategorieMenuHome> currentList, boolean hasBeenEdited) {
        this.currentList = currentList;
        this.hasBeenEdited = hasBeenEdited;
    }

    /**
     * True only when the environment configuration equals PRO_PRI exactly; any other value, null
     * included, selects the createENTCategorie set.
     */
    private static boolean isPripro() {
        return "PRO_PRI".equals(TeldatecFeaturesPlugin.getConfiguration("environment"));
    }

    /**
     * Moves settings stored by ImportExportData under FILE_LIST_CATEGORIES_HOME into preferences
     * through save(); when nothing is imported, nothing happens. Unlike loadCurrentSettings, it
     * drops CONSEILLER in every environment, moves NORPLUS to index 1 and returns nothing.
     */
    public static void loadCurrentSettingsFromFile() {
        Object obj = new ImportExportData(BasePlugin.getPluginContext().getApplication()).importDataSerialisable("FILE_LIST_CATEGORIES_HOME");
        MenuHomeSettings menuHomeSettings = null;
        if (obj != null) {
            // The cast throws ClassCastException if the file held another type.
            menuHomeSettings = (MenuHomeSettings) obj;
            if (!menuHomeSettings.isHasBeenEdited()) {
                menuHomeSettings = MenuHomeSettings.getDefaultHomeSettings();
            } else {
                menuHomeSettings.addMissingCategoriesAtEnd();
            }
            menuHomeSettings.addAccessibleDynamicCategories();

            CategorieMenuHome conseillerCat = null;
            CategorieMenuHome norplusCat = null;
            // When an id occurs more than once, the last matching entry is the one removed or
            // moved.
            for (CategorieMenuHome elem: menuHomeSettings.getCurrentList()) {
                if (elem.getId() == MENU_HOME_CATEGORIE.CONSEILLER.ordinal()) {
                    conseillerCat = elem;
                }
                if (elem.getId() == MENU_HOME_CATEGORIE.NORPLUS.ordinal()) {
                    norplusCat = elem;
                }
            }
            if (conseillerCat != null) {
                menuHomeSettings.getCurrentList().remove(conseillerCat);
            }
            if (norplusCat != null) {
                menuHomeSettings.getCurrentList().remove(norplusCat);
                // Index 1 needs at least one other entry left; with NORPLUS as the only entry
                // ArrayList.add throws IndexOutOfBoundsException. Orders are not renumbered here
                // because save() does that first.
                menuHomeSettings.getCurrentList().add(1, norplusCat);
            }
            menuHomeSettings.save();
        }
    }

    /**
     * Returns the settings to display and saves them on every call, even unchanged. Example in
     * PRO_PRI: a stored unedited list is discarded for the six defaults, NORPLUS and ASSURANCES
     * are added or removed according to profile and sinistre activation, CONSEILLER is dropped,
     * and the result is saved. With no stored preference, defaults plus dynamic categories are
     * used.
     */
    public static MenuHomeSettings loadCurrentSettings() {
        // Blocks the calling thread until the preference command answers.
        MenuHomeSettings menuHomeSettings = MenuHomeSettings.loadMenuHomeSettingsFromPrefs();

        if (menuHomeSettings != null) {
            if (!menuHomeSettings.isHasBeenEdited()) {
                menuHomeSettings = MenuHomeSettings.getDefaultHomeSettings();
            } else {
                menuHomeSettings.addMissingCategoriesAtEnd();
            }
            menuHomeSettings.addAccessibleDynamicCategories();
            // In PRO_PRI createCategorie never builds CONSEILLER, so an entry with that id can
            // only come from stored data, and it is removed here.
            if (isPripro()) {
                CategorieMenuHome toRem = null;
                for (CategorieMenuHome catM : menuHomeSettings.getCurrentList()) {
                    if (catM.getId() == MENU_HOME_CATEGORIE.CONSEILLER.ordinal()) {
                        toRem = catM;
                    }
                }
                if (toRem != null) {
                    menuHomeSettings.getCurrentList().remove(toRem);
                }
            }
            // Resave settings to remember any changes to the object
            menuHomeSettings.save();
        } else {
            menuHomeSettings = MenuHomeSettings.getDefaultHomeSettings();
            menuHomeSettings.addAccessibleDynamicCategories();
            menuHomeSettings.save();
        }

        return menuHomeSettings;
    }

    /**
     * Returns null when the command does not succeed or the stored value is empty or the literal
     * string null. Malformed JSON makes Gson throw JsonSyntaxException rather than return null.
     * toBlocking().first() rethrows a command error and throws if the observable completes without
     * emitting.
     */
    private static MenuHomeSettings loadMenuHomeSettingsFromPrefs() {
        CommandRequest preferenceRequest = new CommandRequest(TeldatecFeaturesPlugin.getConsumedCommand("CurrentProfilePreferencesGetCommand"));
        preferenceRequest.getParameters().putString("key", "menu_settings");

        ActionResult actionResult = BasePlugin.getPluginContext().runCommand(preferenceRequest).toBlocking().first();
        if (actionResult.getState() == ActionResult.ActionResultState.SUCCEED) {
            String serialized = actionResult.getData().getString("menu_settings");
            if (!TextUtils.isEmpty(serialized) && !serialized.equals("null")) {
                Gson gson = new Gson();
                return gson.fromJson(serialized, MenuHomeSettings.class);
            }
        }
        return null;
    }

    /**
     * Serialisation is deferred until subscription, and both the work and the delivery run on
     * SAVE_EXECUTOR. The fields are therefore read when that thread runs, not when save() was
     * called; the wrapper shares currentList with this instance. Emits one SUCCEED result holding
     * the JSON, or fails with JsonParseException if the output is empty or the string null.
     */
    private Observable<ActionResult> convertMenuSettingsToJson() {
        return Observable.create(new Observable.OnSubscribe<ActionResult>() {
            @Override
            public void call(Subscriber<? super ActionResult> subscriber) {
                Gson gson = new Gson();
                String menuJson = gson.toJson(new MenuHomeSettings(currentList, hasBeenEdited));
                if (!TextUtils.isEmpty(menuJson) && !menuJson.equals("null")) {
                    ActionResult result = new ActionResult(ActionResult.ActionResultState.SUCCEED);
                    result.getData().putString("result", menuJson);
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                } else {
                    subscriber.onError(new JsonParseException("Error while parsing object"));
                }
            }
        }).observeOn(Schedulers.from(SAVE_EXECUTOR)).subscribeOn(Schedulers.from(SAVE_EXECUTOR));
    }

    /**
     * Renumbers first so the stored JSON has each order equal to its 1-based position. It then
     * returns at once; the preference write finishes asynchronously and its outcome goes to a
     * DefaultObserver.
     */
    public void save() {
        resetOrderAccordingToList();
        saveMenuHomeSettingsToPrefs().subscribe(new DefaultObserver<>());
    }

    /**
     * Builds the unedited list from each constant the active environment creates with lectureSeule
     * false: six in PRO_PRI, five otherwise. NORPLUS and ASSURANCES are left to
     * addAccessibleDynamicCategories.
     */
    public static MenuHomeSettings getDefaultHomeSettings() {
        ArrayList<CategorieMenuHome> list = new ArrayList<>();
        for (MENU_HOME_CATEGORIE elem : MENU_HOME_CATEGORIE.values()) {
            CategorieMenuHome cat = MenuHomeSettings.createCategorie(elem, false);
            if (cat != null) {
                list.add(cat);
            }

        }
        // Uses CategorieMenuHome's natural ordering. The orders at this point are the hard-coded
        // ones from createCategorie; they become list positions only when something renumbers.
        Collections.sort(list);
        MenuHomeSettings menuHomeSettings = new MenuHomeSettings();
        menuHomeSettings.setCurrentList(list);
        menuHomeSettings.setHasBeenEdited(false);
        return menuHomeSettings;
    }

    /**
     * Returns null for any identifier the environment does not offer, and callers skip nulls. In
     * PRO_PRI, NORPLUS and ASSURANCES are built only with lectureSeule true and get no order here,
     * because insertCategorie assigns one. PERSONNALISATION, AMI and CONSEILLER yield null in this
     * environment.
     */
    public static CategorieMenuHome createCategorie(MENU_HOME_CATEGORIE identifier, boolean lectureSeule) {
        if (!isPripro()) {
            return createENTCategorie(identifier, lectureSeule);
        }
        CategorieMenuHome categorie;

        Context context = BasePlugin.getPluginContext().getApplication();
        String APP_PACKAGE = InitParamsSingleton.getInstance().getAndroidPackage();
        // Used only by ASSURANCES: its labels depend on whether the package named by
        // InitParamsSingleton has a launch intent on the device.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(APP_PACKAGE);
        categorie = new CategorieMenuHome();
        categorie.setId(identifier.ordinal());
        if (identifier == MENU_HOME_CATEGORIE.AGENCE) {
            categorie.setOrder(4);
            categorie.setCategorieName(BasePlugin.getPluginContext().getApplication().getResources().getString(R.string.menu_label_agence));
            categorie.setCategorieNamePers(BasePlugin.getPluginContext().getApplication().getResources().getString(R.string.menu_label_pers_agence));
            categorie.setImageCategorie("menu_home_bt_agence");
            categorie.setImagePersActive("perso_agences");
            categorie.setImagePersInactive("perso_agences");
        } else if (identifier == MENU_HOME_CATEGORIE.SIMULATEUR) {
            categorie.setOrder(2);
            categorie.setCategorieName(BasePlugin.getPluginContext().getApplication().getResources().getString(R.string.menu_label_simulateurs));
            categorie.setCategorieNamePers(BasePlugin.getPluginContext().getApplication().getResources().getString(R.string.menu_label_pers_simulateur));
            categorie.setImageCategorie("menu_home_bt_simulateur");
            categorie.setImagePersActive("perso_simulateurs");
            categorie.setImagePersInactive("perso_simulateurs");
        } else if (identifier == MENU_HOME_CATEGORIE.NUMERO_UTILS) {
            categorie.setOrder(3);
            categorie.setCategorieName(BasePlugin.getPluginContext().getApplication().getResources().getString(R.string.menu_label_numero));
            categorie.setCategorieNamePers(BasePlugin.getPluginContext().getApplication().getResources().getString(R.string.menu_label_pers_numero));
            categorie.setImageCategorie("menu_home_bt_numero");
            categorie.setImagePersActive("perso_numeros_utiles");
            categorie.setImagePersInactive("perso_numeros_utiles");
        } else if (identifier == MENU_HOME_CATEGORIE.ETRANGER) {
            categorie.setOrder(6);
            categorie.setCategorieName(BasePlugin.getPluginContext().getApplication().getResources().getString(R.string.menu_label_etranger));
            categorie.setCategorieNamePers(BasePlugin.getPluginContext().getApplication().getResources().getString(R.string.menu_label_pers_etranger));
            categorie.setImageCategorie("menu_home_bt_etranger");
            categorie.setImagePersActive("perso_etranger");
            categorie.setImagePersInactive("perso_etranger");
        } else if (identifier == MENU_HOME_CATEGORIE.NOTE_DE_FRAIS) {
            categorie.setOrder(5);
            categorie.setCategorieName(BasePlugin.getPluginContext().getApplication().getResources().getString(R.string.menu_label_frais));
            categorie.setCategorieNamePers(BasePlugin.getPluginContext().getApplication().getResources().getString(R.string.menu_label_pers_frais));
            categorie.setImageCategorie("menu_home_bt_frais");
            categorie.setImagePersActive("perso_notes_de_frais");
            categorie.setImagePersInactive("perso_notes_de_frais");
        } else if (identifier == MENU_HOME_CATEGORIE.NORPLUS) {
            // Norplus is only created as a dynamic categorie
            if (!lectureSeule) {
                return null;
            }
            categorie.setCategorieName(TeldatecFeaturesPlugin.getConfiguration("clubMenuItemName"));
            categorie.setCategorieNamePers(TeldatecFeaturesPlugin.getConfiguration("clubMenuItemExtendedName"));
            categorie.setImageCategorie("menu_home_bt_norplus");
            categorie.setImagePersActive("perso_norplus");
            categorie.setImagePersInactive("perso_norplus");
        } else if (identifier == MENU_HOME_CATEGORIE.ASSURANCES) {
            if (!lectureSeule) {
                return null;
            }
            if(launchIntent == null) {
                categorie.setCategorieName(context.getResources().getString(R.string.menu_label_sinistre));
                categorie.setCategorieNamePers(context.getResources().getString(R.string.menu_label_pers_sinistre));
            } else {
                categorie.setCategorieName(context.getResources().getString(R.string.menu_label_sinistres));
                categorie.setCategorieNamePers(context.getResources().getString(R.string.menu_label_sinistres));
            }
            categorie.setImageCategorie("assurances");
            categorie.setImagePersActive("perso_assurances");
            categorie.setImagePersInactive("perso_assurances");
        } else if (identifier == MENU_HOME_CATEGORIE.NOUS_SUIVRE) {
            categorie.setOrder(7);
            categorie.setCategorieName(BasePlugin.getPluginContext().getApplication().getResources().getString(R.string.menu_label_nous_suivre));
            categorie.setCategorieNamePers(BasePlugin.getPluginContext().getApplication().getResources().getString(R.string.menu_label_nous_suivre));
            categorie.setImageCategorie("menu_home_bt_nous_suivre");
            categorie.setImagePersActive("perso_nous_suivre");
            categorie.setImagePersInactive("perso_nous_suivre");
        } else {
            return null;
        }

        return categorie;
    }

    /**
     * Non-PRO_PRI counterpart. It offers AGENCE, NUMERO_UTILS, ETRANGER, CONSEILLER and
     * NOUS_SUIVRE whatever lectureSeule is, and returns null for every other constant, NORPLUS
     * included.
     */
    public static CategorieMenuHome createENTCategorie(MENU_HOME_CATEGORIE identifier, boolean lectureSeule) {
        CategorieMenuHome categorie;

        Context context = BasePlugin.getPluginContext().getApplication();

        categorie = new CategorieMenuHome();
        categorie.setId(identifier.ordinal());
        if (identifier == MENU_HOME_CATEGORIE.AGENCE) {
            categorie.setOrder(4);
            categorie.setCategorieName(context.getResources().getString(R.string.menu_label_agence));
            categorie.setCategorieNamePers(context.getResources().getString(R.string.menu_label_pers_agence));
            categorie.setImageCategorie("menu_home_bt_agence");
            categorie.setImagePersActive("perso_agences");
            categorie.setImagePersInactive("perso_agences");
        } else if (identifier == MENU_HOME_CATEGORIE.NUMERO_UTILS) {
            categorie.setOrder(3);
            categorie.setCategorieName(context.getResources().getString(R.string.menu_label_numero));
            categorie.setCategorieNamePers(context.getResources().getString(R.string.menu_label_pers_numero));
            categorie.setImageCategorie("menu_home_bt_numero");
            categorie.setImagePersActive("perso_numeros_utiles");
            categorie.setImagePersInactive("perso_numeros_utiles");
        } else if (identifier == MENU_HOME_CATEGORIE.ETRANGER) {
            categorie.setOrder(6);
            categorie.setCategorieName(context.getResources().getString(R.string.menu_label_etranger));
            categorie.setCategorieNamePers(context.getResources().getString(R.string.menu_label_pers_etranger));
            categorie.setImageCategorie("menu_home_bt_etranger");
            categorie.setImagePersActive("perso_etranger");
            categorie.setImagePersInactive("perso_etranger");
        } else if (identifier == MENU_HOME_CATEGORIE.CONSEILLER) {
            categorie.setOrder(1);
            categorie.setCategorieName(context.getResources().getString(R.string.menu_label_conseiller));
            categorie.setCategorieNamePers(context.getResources().getString(R.string.menu_label_pers_conseiller_ent));
            categorie.setImageCategorie("menu_conseiller");
            categorie.setImagePersActive("perso_conseiller");
            categorie.setImagePersInactive("perso_conseiller");
        } else if (identifier == MENU_HOME_CATEGORIE.NOUS_SUIVRE) {
            categorie.setOrder(7);
            categorie.setCategorieName(context.getResources().getString(R.string.menu_label_nous_suivre));
            categorie.setCategorieNamePers(context.getResources().getString(R.string.menu_label_nous_suivre));
            categorie.setImageCategorie("menu_home_bt_nous_suivre");
            categorie.setImagePersActive("perso_nous_suivre");
            categorie.setImagePersInactive("perso_nous_suivre");
        } else {
            return null;
        }

        return categorie;
    }


    /**
     * Adds or removes the profile-dependent entries in place. NORPLUS requires an empty raison
     * sociale, a first or last name, and a non-null isAuth global; otherwise any NORPLUS entry is
     * removed. ASSURANCES follows isSinistreActivated and is aimed just after NORPLUS. Example on
     * an unedited list: NORPLUS goes to index 1, ASSURANCES to index 2, and orders become 1..n. On
     * an edited list insertCategorie ignores these indexes.
     */
    public void addAccessibleDynamicCategories() {
        if (!isPripro()) {
            addAccessibleDynamicCategoriesENT();
            return;
        }
        boolean norplusAdded = false;
        Object cs = BasePlugin.getPluginContext().getSharedGlobalVariable("isAuth");
        if("".equals(ProfilSingletonV2.getInstance().getRaisonSociale())
                && (!"".equals(ProfilSingletonV2.getInstance().getFirstName()) || !"".equals(ProfilSingletonV2.getInstance().getLastName()))
                && cs != null) {
            boolean alreadyPresent = false;
            for (int i = 0; i < currentList.size(); i++) {
                if (MENU_HOME_CATEGORIE.NORPLUS.ordinal() == currentList.get(i).getId()) {
                    alreadyPresent = true;
                    break;
                }
            }
            if (!alreadyPresent) {
                CategorieMenuHome norPlusCat = createCategorie(MENU_HOME_CATEGORIE.NORPLUS, true);
                if (norPlusCat != null) {
                    // Display the Norplus in the second position
                    insertCategorie(norPlusCat, 1);
                }
            }
            // Set even when NORPLUS was already present or could not be created, so ASSURANCES is
            // still aimed at index 2.
            norplusAdded = true;
        } else {
            // Not a user, remove the entry
            for (int i = 0; i < currentList.size(); i++) {
                if (MENU_HOME_CATEGORIE.NORPLUS.ordinal() == currentList.get(i).getId()) {
                    // Removes only the first match; the break also stops iteration over a list
                    // that has just shrunk.
                    currentList.remove(i);
                    resetOrderAccordingToList();
                    break;
                }
            }
        }

        // A NullPointerException anywhere in the ASSURANCES step is logged and swallowed, and the
        // NORPLUS changes already made stay in place.
        try {
            if (InitParamsSingleton.getInstance().isSinistreActivated()) {
                boolean alreadyPresent = false;
                for (int i = 0; i < currentList.size(); i++) {
                    if (MENU_HOME_CATEGORIE.ASSURANCES.ordinal() == currentList.get(i).getId()) {
                        alreadyPresent = true;
                        break;
                    }
                }
                if (!alreadyPresent) {
                    CategorieMenuHome assurancesCat = createCategorie(MENU_HOME_CATEGORIE.ASSURANCES, true);
                    if (assurancesCat != null) {
                        insertCategorie(assurancesCat, norplusAdded ? 2 : 1);
                    }
                }
            } else {
                // Remove the entry from the menu
                for (int i = 0; i < currentList.size(); i++) {
                    if (MENU_HOME_CATEGORIE.ASSURANCES.ordinal() == currentList.get(i).getId()) {
                        currentList.remove(i);
                        resetOrderAccordingToList();
                        break;
                    }
                }
            }
        } catch (NullPointerException e) {
            TeldatecLog.e(TAG, e.toString());
        }
    }

    /**
     * Same NORPLUS rule as the PRO_PRI path, aimed at index 2 and without ASSURANCES handling. An
     * entry is inserted only when createCategorie returns a non-null categorie.
     */
    public void addAccessibleDynamicCategoriesENT() {
        Object cs = BasePlugin.getPluginContext().getSharedGlobalVariable("isAuth");
        if("".equals(ProfilSingletonV2.getInstance().getRaisonSociale())
                && (!"".equals(ProfilSingletonV2.getInstance().getFirstName()) || !"".equals(ProfilSingletonV2.getInstance().getLastName()))
                && cs != null) {
            boolean alreadyPresent = false;
            for (int i = 0; i < currentList.size(); i++) {
                if (MENU_HOME_CATEGORIE.NORPLUS.ordinal() == currentList.get(i).getId()) {
                    alreadyPresent = true;
                    break;
                }
            }
            if (!alreadyPresent) {
                CategorieMenuHome norPlusCat = createCategorie(MENU_HOME_CATEGORIE.NORPLUS, true);
                if (norPlusCat != null) {
                    // Display the Norplus in the third position
                    insertCategorie(norPlusCat, 2);
                }
            }
        } else {
            // Not a user, remove the entry
            for (int i = 0; i < currentList.size(); i++) {
                if (MENU_HOME_CATEGORIE.NORPLUS.ordinal() == currentList.get(i).getId()) {
                    currentList.remove(i);
                    resetOrderAccordingToList();
                    break;
                }
            }
        }
    }

    // If a categorie is missing from the list, we should
    // check if every key is present
    private void addMissingCategoriesAtEnd() {
        // Inserts at the first hidden slot each constant whose ordinal is absent from the list.
        // Constants the environment cannot create with lectureSeule false return null, and
        // insertCategorie skips them, so NORPLUS and ASSURANCES are not restored here.
        for (MENU_HOME_CATEGORIE elem : MENU_HOME_CATEGORIE.values()) {
            boolean isPresent = false;
            for (int i = 0; i < currentList.size(); i++) {
                if (elem.ordinal() == currentList.get(i).getId()) {
                    isPresent = true;
                    break;
                }
            }
            if (!isPresent) {
                CategorieMenuHome catMissing = MenuHomeSettings.createCategorie(elem, false);
                insertCategorie(catMissing, getLastActivePosition());
            }
        }
    }

    // Sorts the list and returns the index of the first hidden categorie
    private int getLastActivePosition() {
        // Sorting mutates currentList, so callers see the list reordered by natural ordering.
        // Example: four visible entries followed by two hidden give 4; an all-visible list gives
        // its size, meaning append.
        Collections.sort(currentList);
        int lastPos;
        for (lastPos = 0; lastPos < currentList.size(); lastPos++) {
            if (!currentList.get(lastPos).isVisible()) {
                break;
            }
        }
        return lastPos;
    }

    /**
     * Null is ignored. Once hasBeenEdited is true, the requested position is replaced by the first
     * hidden index. The position must lie between 0 and the size, otherwise ArrayList.add throws
     * IndexOutOfBoundsException.
     */
    public void insertCategorie(CategorieMenuHome categorie, int position) {
        if (categorie == null) {
            return;
        }
        if (hasBeenEdited) {
            position = getLastActivePosition();
        }
        // Provisional only: resetOrderAccordingToList then sets every order to index plus one, so
        // an entry inserted at index 1 ends with order 2.
        categorie.setOrder(position);
        currentList.add(position, categorie);

        resetOrderAccordingToList();
    }

    /**
     * Orders are 1-based: a three-entry list ends with 1, 2, 3 whatever the earlier values were.
     */
    private void resetOrderAccordingToList() {
        int idx = 1;
        for (CategorieMenuHome elem : currentList) {
            elem.setOrder(idx);
            idx++;
        }
    }

    /**
     * Returns the live list, so changes made through it affect this instance; they are persisted
     * only by a later save(), which also renumbers.
     */
    public ArrayList<CategorieMenuHome> getCurrentList() {
        return currentList;
    }

    public void setCurrentList(ArrayList<CategorieMenuHome> currentList) {
        this.currentList = currentList;
    }

    public boolean isHasBeenEdited() {
        return hasBeenEdited;
    }

    /**
     * True makes loaders keep the stored list instead of defaults, and makes insertions go to the
     * first hidden slot.
     */
    public void setHasBeenEdited(boolean hasBeenEdited) {
        this.hasBeenEdited = hasBeenEdited;
    }
}
