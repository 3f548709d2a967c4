/*
 * Builds, stores and reloads the ordered list of home-menu categories for the current profile, and
 * adapts it to the environment and to profile data. loadCurrentSettings is the entry point: it
 * reads the JSON stored under "menu_settings" through a blocking plugin command, falls back to a
 * default list when nothing is stored or the list was never edited, adds missing or conditional
 * categories, and saves the result. Each category is identified by the ordinal of a
 * MENU_HOME_CATEGORIE constant and carries a 1-based order, which resetOrderAccordingToList
 * rewrites from list position after each insertion or removal. Behaviour depends on the
 * "environment" configuration: "PRO_PRI" uses createCategorie's own table and command-based
 * profile checks, and any other value uses createENTCategorie and the cached advisor fields.
 */
package com.ixrito.plugindashboardcdn.business;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.helpers.MenuEntryHelper;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.models.MenuEntry;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.template.BaseTemplate;
import com.ixrito.plugindashboardcdn.DashboardCdnPlugin;
import com.ixrito.plugindashboardcdn.R;
import com.teldatec.cdn.activity.singleton.InitParamsSingleton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.functions.Func3;
import rx.schedulers.Schedulers;

/**
 * Serializable, and also turned to and from JSON with Gson; only currentList and hasBeenEdited
 * reach the stored JSON, because convertMenuSettingsToJson serializes a copy built from those two
 * fields alone.
 */
public class MenuHomeSettings implements Serializable {
    public static final String TAG = "MenuHomeSettings";

    private static final long serialVersionUID = 1236698823293547362L;
    /**
     * Constant ordinals are the category ids stored in CategorieMenuHome and in the saved JSON, so
     * reordering or inserting constants changes which stored entry matches which category.
     */
    public enum MENU_HOME_CATEGORIE {
        AGENCE, SIMULATEUR, NUMERO_UTILS, ETRANGER,
        NOTE_DE_FRAIS, PERSONNALISATION, AMI,
        NORPLUS,
        CONSEILLER,
        ASSURANCES,
        NOUS_SUIVRE;
    }

    /**
     * These keys are sent as the command's "key" parameter and are also the keys read back from
     * the result bundle in loadProfileInfos.
     */
    public static final String PROFILE_SOCIAL_REASON = "raisonSociale";
    public static final String PROFILE_ADVISOR_FIRSTNAME = "conseillerPrenom";
    public static final String PROFILE_ADVISOR_LASTNAME = "conseillerNom";

    /**
     * Profile values filled by loadProfileInfos; addAccessibleDynamicCategoriesENT reads them
     * instead of querying the profile again.
     */
    private String socialReason;
    private String advisorFirstname;
    private String advisorLastname;

    /**
     * Ordered categories as shown on the home menu; most methods here read or change it in place
     * and expect it to be non-null.
     */
    @SerializedName("currentList")
    ArrayList<CategorieMenuHome> currentList;

    /**
     * When true, insertCategorie ignores the requested position and places new entries at the
     * first hidden slot; when false, loadCurrentSettings discards the stored list and rebuilds the
     * defaults.
     */
    @SerializedName("hasBeenEdited")
    boolean hasBeenEdited;

    public MenuHomeSettings() {

    }

    public MenuHomeSettings(ArrayList<CategorieMenuHome> currentList, boolean hasBeenEdited) {
        this.currentList = currentList;
        this.hasBeenEdited = hasBeenEdited;
    }

    /**
     * Runs only on lists that have been edited. A category counts as present when any entry's id
     * equals its ordinal. Categories that createCategorie builds with verifyCompliance false and
     * that are absent are inserted after the leading visible entries. A null result, such as
     * ASSURANCES, is skipped inside insertCategorie.
     */
    private void addMissingCategoriesAtEnd() {
        for (MenuHomeSettings.MENU_HOME_CATEGORIE mhc : MenuHomeSettings.MENU_HOME_CATEGORIE.values()) {
            boolean isPresent = false;
            for (int i = 0;i < this.currentList.size();i++) {
                if(mhc.ordinal() == this.currentList.get(i).getId()) {
                    isPresent = true;
                    break;
                }
            }
            if(!isPresent) {
                // getLastActivePosition sorts the list before it returns the index, so the list
                // may be reordered even when nothing is missing.
                this.insertCategorie(createCategorie(mhc,false), this.getLastActivePosition());
            }
        }
    }

    /**
     * Emits one SUCCEED ActionResult with the JSON under "result", or an error when serialization
     * yields empty text. Both subscription and observation happen on the io scheduler.
     */
    private Observable<ActionResult> convertMenuSettingsToJson() {
        return  Observable.create(new Observable.OnSubscribe<ActionResult>() {
            @Override
            public void call(Subscriber<? super ActionResult> subscriber) {
                Gson gson = new Gson();
                JsonParser parser = new JsonParser();
                // A fresh instance is serialized so that the profile strings stay null; Gson skips
                // null fields by default, so they never enter the stored JSON.
                String data = gson.toJson(new MenuHomeSettings(MenuHomeSettings.this.currentList, MenuHomeSettings.this.hasBeenEdited));
                if (!TextUtils.isEmpty(data)) {
                    ActionResult ar = new ActionResult(ActionResult.ActionResultState.SUCCEED);
                    ar.getData().putString("result", data);
                    subscriber.onNext(ar);
                    subscriber.onCompleted();
                } else {
                    subscriber.onError(new JsonParseException("Error while parsing object"));
                }
            }
        }).observeOn(Schedulers.io()).subscribeOn(Schedulers.io());
    }

    /**
     * Returns the command's observable without subscribing. The caller decides whether to block,
     * as isNorplusCompliant does.
     */
    public static Observable<ActionResult> getCurrentProfileUserPreference(final String key) {
        CommandRequest request = new CommandRequest(DashboardCdnPlugin.getConsumedCommand("CurrentProfileGetUserPreferencesCommand"));
        request.getParameters().putString("key", key);
        return BasePlugin.getPluginContext().runCommand(request);
    }

    /**
     * Blocks the calling thread until the command emits exactly one result; single() fails if it
     * emits none or more than one.
     */
    private static ActionResult getDataFromPrefs(String identifier) {

        CommandRequest request = new CommandRequest(DashboardCdnPlugin.getConsumedCommand("CurrentProfilePreferencesGetCommand"));
        request.getParameters().putString("key", identifier);
        return BasePlugin.getPluginContext().runCommand(request).toBlocking().single();
    }

    /**
     * Sorts currentList by CategorieMenuHome's natural ordering, then returns the index of the
     * first entry that is not visible, or the list size if every entry is visible. Example:
     * visible, visible, hidden, hidden gives 2; three visible entries give 3.
     */
    private int getLastActivePosition() {
        Collections.sort(currentList);
        int index;
        for (index = 0; index < currentList.size(); index++) {
            if ((currentList.get(index)).isVisible()) {
                continue;
            } else {return index;}
        }
        return index;
    }

    /**
     * Blocks until all three profile lookups have each emitted, then combines them.
     */
    private boolean isNorplusCompliant() {
        // Reads "prenom" and "nom" through the user-preferences command, not the conseiller keys
        // that loadProfileInfos reads through the preferences-get command.
        boolean result = Observable.zip(
                getCurrentProfileUserPreference(PROFILE_SOCIAL_REASON),
                getCurrentProfileUserPreference("prenom"),
                getCurrentProfileUserPreference("nom"),
                new Func3<ActionResult, ActionResult, ActionResult, Boolean>() {
                    @Override
                    public Boolean call(ActionResult reasonResult, ActionResult firstNameResult, ActionResult lastNameResult) {
                        String reason = reasonResult.getData().getString(PROFILE_SOCIAL_REASON);
                        String firstName = firstNameResult.getData().getString("prenom");
                        String lastName = lastNameResult.getData().getString("nom");
                        // True only when the social reason is empty and at least one name is not.
                        // Example: reason "", firstName "A", lastName "" gives true; reason "X"
                        // gives false whatever the names are.
                        return (TextUtils.isEmpty(reason) && (!TextUtils.isEmpty(firstName) || !TextUtils.isEmpty(lastName)));
                    }
                }
        ).toBlocking().single();
        return result;
    }

    private boolean isPripro() {
        String env = DashboardCdnPlugin.getConfiguration("environment");
        // Comparing from the constant side returns false, rather than throwing, when the
        // configuration value is null.
        if("PRO_PRI".equals(env)) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Returns null when the command does not succeed or when the stored text is empty or the
     * literal "null". On success it also loads the profile fields into this instance, even when
     * there is no stored list to receive them.
     */
    private MenuHomeSettings loadMenuHomeSettingsFromPrefs() {
        MenuHomeSettings homeSettings = null;
        CommandRequest request = new CommandRequest(DashboardCdnPlugin.getConsumedCommand("CurrentProfilePreferencesGetCommand"));
        request.getParameters().putString("key", "menu_settings");
        ActionResult result = BasePlugin.getPluginContext().runCommand(request).toBlocking().single();
        if (result.getState() == ActionResult.ActionResultState.SUCCEED) {
            String homeSettingsJSON = result.getData().getString("menu_settings");
            if (!TextUtils.isEmpty(homeSettingsJSON) && !homeSettingsJSON.equals("null")) {
                Gson gson = new Gson();
                homeSettings = gson.fromJson(homeSettingsJSON, MenuHomeSettings.class);
            }
            homeSettings = loadProfileInfos(homeSettings);
        }
        return homeSettings;
    }

    /**
     * Rewrites each entry's order as its 1-based position. Example: a list of three entries gets
     * orders 1, 2 and 3, whatever orders they had before.
     */
    private void resetOrderAccordingToList() {
        int index = 1;
        for (CategorieMenuHome categorie : this.currentList) {
            categorie.setOrder(index);
            index++;
        }
    }

    /**
     * The JSON is wrapped in a bundle under "menu_settings", the same key
     * loadMenuHomeSettingsFromPrefs reads, and sent as "entries" to the set command. A
     * non-successful conversion result is passed through unchanged instead of being written.
     */
    private Observable<ActionResult> saveMenuHomeSettingsToPrefs() {
        return convertMenuSettingsToJson().flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
            @Override
            public Observable<ActionResult> call(ActionResult actionResult) {
                if (actionResult.getState() == ActionResult.ActionResultState.SUCCEED) {
                    String data = actionResult.getData().getString("result");
                    CommandRequest request = new CommandRequest(DashboardCdnPlugin.getConsumedCommand("CurrentProfilePreferencesSetCommand"));
                    Bundle b = new Bundle();
                    b.putString("menu_settings", data);
                    request.getParameters().putBundle("entries", b);
                    return BasePlugin.getPluginContext().runCommand(request);
                }
                return Observable.just(actionResult);
            }
        });
    }

    // Add les categories norplus et/out assurance selon la condition d'homologation(à chaque fois qu'on verifie il faut que les menus soient affichés correctement sinon on les supprime de la liste)
    public void addAccessibleDynamicCategories() {
        // Outside "PRO_PRI", the cached profile fields decide instead, and the insurance entry is
        // not handled at all.
        if (!isPripro()) {
            addAccessibleDynamicCategoriesENT();
            return;
        }

        MenuEntry norplusMenuEntry = MenuEntryHelper.getMenuEntryByIdentifier("cdnNorplus", BaseTemplate.getApplicationContext().getMainMenuEntries());
        Object isAuth =  BasePlugin.getPluginContext().getSharedGlobalVariable("isAuth");
        boolean isNorplusDisplay = false;

        // NORPLUS is kept only when the main menu has a "cdnNorplus" entry and the profile is
        // compliant or "isAuth" is set. Otherwise any NORPLUS entry is removed.
        if ((isNorplusCompliant() || isAuth != null) && norplusMenuEntry != null) {
            boolean isAdded = false;
            // On verifie si on ne l'a pas deja rajouté
            for (int i = 0; i < this.currentList.size(); i++) {
                if (MENU_HOME_CATEGORIE.NORPLUS.ordinal() == this.currentList.get(i).getId()) {
                    isAdded = true;
                    break;
                }
            }
            if (!isAdded) {
                // createCategorie may still return null here, for example when the compliance
                // check inside it fails and no extended name is configured; the list is then left
                // unchanged.
                CategorieMenuHome ch = createCategorie(MENU_HOME_CATEGORIE.NORPLUS,true);
                if(ch != null) {
                    // Position 1 applies only to unedited lists; insertCategorie moves the entry
                    // to the first hidden slot when hasBeenEdited is true.
                    this.insertCategorie(ch, 1);
                }
            }
            // Set whenever the NORPLUS branch is taken, even if the entry could not be created, so
            // ASSURANCES below then targets position 2.
            isNorplusDisplay = true;
        } else {
            // On verifie s'il est dans la liste, on le prend et on le supprime
            for (int i = 0; i < this.currentList.size(); i++) {
                if (MENU_HOME_CATEGORIE.NORPLUS.ordinal() == this.currentList.get(i).getId()) {
                    // Only the first matching entry is removed, and the loop stops right away, so
                    // the shifted indices are never visited.
                    this.currentList.remove(i);
                    resetOrderAccordingToList();
                    break;
                }
            }
        }

        // Gestion du menu assurances
        if(InitParamsSingleton.getInstance().isSinistreActivated()) {
            boolean isAdded = false;
            for (int i = 0; i < this.currentList.size(); i++) {
                if (MENU_HOME_CATEGORIE.ASSURANCES.ordinal() == this.currentList.get(i).getId()) {
                    isAdded = true;
                    break;
                }
            }
            if (!isAdded) {
                CategorieMenuHome ch = createCategorie(MENU_HOME_CATEGORIE.ASSURANCES,true);
                if(ch != null) {
                    // Places ASSURANCES right after NORPLUS when NORPLUS is shown, otherwise at
                    // position 1, subject to the hasBeenEdited override in insertCategorie.
                    this.insertCategorie(ch, isNorplusDisplay?2:1);
                }
            }
        } else {
            for (int i = 0; i < this.currentList.size(); i++) {
                if (MENU_HOME_CATEGORIE.ASSURANCES.ordinal() == this.currentList.get(i).getId()) {
                    this.currentList.remove(i);
                    resetOrderAccordingToList();
                    break;
                }
            }
        }
    }

    /**
     * Uses socialReason and the advisor names cached by loadProfileInfos, so that method must have
     * run on this instance first.
     */
    public void addAccessibleDynamicCategoriesENT() {
        Object isAuth =  BasePlugin.getPluginContext().getSharedGlobalVariable("isAuth");

        // The size is captured once; this is harmless because the add branch does not change the
        // list during its loop, and the remove branch stops right after removing.
        int size = this.currentList.size();
        // Uses "".equals, so only an empty string counts as empty: a null socialReason fails the
        // test, while a null advisor name counts as present. Example: socialReason "" with
        // advisorFirstname null and isAuth set satisfies the condition.
        if (("".equals(this.socialReason) && (!"".equals(this.advisorFirstname) || !"".equals(this.advisorLastname)))
                && isAuth != null) {
            boolean isAdded = false;
            // On verifie si on ne l'a pas deja rajouté
            for (int i = 0; i < size; i++) {
                if (MENU_HOME_CATEGORIE.NORPLUS.ordinal() == this.currentList.get(i).getId()) {
                    isAdded = true;
                    break;
                }
            }

            if (!isAdded) {
                CategorieMenuHome ch = createCategorie(MENU_HOME_CATEGORIE.NORPLUS,true);
                if(ch != null) {
                    // A null category leaves the list unchanged; otherwise, for an unedited list,
                    // position 2 must not exceed the list size, or ArrayList.add throws.
                    this.insertCategorie(ch, 2);
                }
            }
        } else {
            // On verifie s'il est dans la liste, on le prend et on le supprime
            for (int i = 0; i < size; i++) {
                if (MENU_HOME_CATEGORIE.NORPLUS.ordinal() == this.currentList.get(i).getId()) {
                    this.currentList.remove(i);
                    resetOrderAccordingToList();
                    break;
                }
            }
        }
    }

    /**
     * Builds a category whose id is the constant's ordinal and whose default order comes from the
     * table below. Returns null for constants with no branch (PERSONNALISATION, AMI, CONSEILLER)
     * and for conditional ones whose condition fails. Outside "PRO_PRI" the ENT table is used
     * instead.
     */
    public CategorieMenuHome createCategorie(MENU_HOME_CATEGORIE categorieType,boolean verifyCompliance) {
        if(!isPripro()) {
            return createENTCategorie(categorieType,verifyCompliance);
        } else {
            Context context = BasePlugin.getPluginContext().getApplication();
            CategorieMenuHome result = new CategorieMenuHome();
            result.setId(categorieType.ordinal());

            String androidPackage = InitParamsSingleton.getInstance().getAndroidPackage();

                if (categorieType == MENU_HOME_CATEGORIE.AGENCE) {
                    result.setOrder(4);
                    result.setCategorieName(context.getResources().getString(R.string.menu_label_agence));
                    result.setCategorieNamePers(context.getResources().getString(R.string.menu_label_pers_agence));
                    result.setImageCategorie("menu_home_bt_agence");
                    result.setImagePersActive("perso_agences");
                    result.setImagePersInactive("perso_agences");
                } else if (categorieType == MENU_HOME_CATEGORIE.SIMULATEUR) {
                    result.setOrder(1);
                    result.setCategorieName(context.getResources().getString(R.string.menu_label_simulateurs));
                    result.setCategorieNamePers(context.getResources().getString(R.string.menu_label_pers_simulateur));
                    result.setImageCategorie("menu_home_bt_simulateur");
                    result.setImagePersActive("perso_simulateurs");
                    result.setImagePersInactive("perso_simulateurs");
                } else if (categorieType == MENU_HOME_CATEGORIE.NUMERO_UTILS) {
                    result.setOrder(3);
                    result.setCategorieName(context.getResources().getString(R.string.menu_label_numero));
                    result.setCategorieNamePers(context.getResources().getString(R.string.menu_label_pers_numero));
                    result.setImageCategorie("menu_home_bt_numero");
                    result.setImagePersActive("perso_numeros_utiles");
                    result.setImagePersInactive("perso_numeros_utiles");
                } else if (categorieType == MENU_HOME_CATEGORIE.ETRANGER) {
                    result.setOrder(6);
                    result.setCategorieName(context.getResources().getString(R.string.menu_label_etranger));
                    result.setCategorieNamePers(context.getResources().getString(R.string.menu_label_pers_etranger));
                    result.setImageCategorie("menu_home_bt_etranger");
                    result.setImagePersActive("perso_etranger");
                    result.setImagePersInactive("perso_etranger");
                } else if (categorieType == MENU_HOME_CATEGORIE.NOTE_DE_FRAIS) {
                    result.setOrder(5);
                    result.setCategorieName(context.getResources().getString(R.string.menu_label_frais));
                    result.setCategorieNamePers(context.getResources().getString(R.string.menu_label_pers_frais));
                    result.setImageCategorie("menu_home_bt_frais");
                    result.setImagePersActive("perso_notes_de_frais");
                    result.setImagePersInactive("perso_notes_de_frais");
                } else if (categorieType == MENU_HOME_CATEGORIE.NORPLUS) {
                    String clubMenuItemExtendedName = DashboardCdnPlugin.getConfiguration("clubMenuItemExtendedName");
                    Object isAuth =  BasePlugin.getPluginContext().getSharedGlobalVariable("isAuth");

                    // Built when the compliance check passes (verifyCompliance true, compliant
                    // profile, "isAuth" set) or when an extended club name is configured. Only the
                    // configured name lets NORPLUS appear in the default list.
                    if((verifyCompliance && isNorplusCompliant() && isAuth != null) || !TextUtils.isEmpty(clubMenuItemExtendedName)) {
                        result.setOrder(2);
                        result.setCategorieName(DashboardCdnPlugin.getConfiguration("clubMenuItemName"));
                        result.setCategorieNamePers(DashboardCdnPlugin.getConfiguration("clubMenuItemExtendedName"));
                        result.setImageCategorie("menu_home_bt_norplus");
                        result.setImagePersActive("perso_norplus");
                        result.setImagePersInactive("perso_norplus");
                    } else {
                        return null;
                    }
                } else if (categorieType == MENU_HOME_CATEGORIE.ASSURANCES) {
                    // No order is set here, so the entry keeps CategorieMenuHome's default until
                    // resetOrderAccordingToList renumbers the list.
                    if(verifyCompliance) {
                        result.setCategorieName(context.getResources().getString(R.string.menu_label_sinistres));
                        result.setCategorieNamePers(context.getResources().getString(R.string.menu_label_sinistres));
                        result.setImageCategorie("assurances");
                        result.setImagePersActive("perso_assurances");
                        result.setImagePersInactive("perso_assurances");
                    } else {
                        return null;
                    }
                } else if (categorieType == MENU_HOME_CATEGORIE.NOUS_SUIVRE) {
                    result.setOrder(7);
                    result.setCategorieName(context.getResources().getString(R.string.menu_label_nous_suivre));
                    result.setCategorieNamePers(context.getResources().getString(R.string.menu_label_nous_suivre));
                    result.setImageCategorie("menu_home_bt_nous_suivre");
                    result.setImagePersActive("perso_nous_suivre");
                    result.setImagePersInactive("perso_nous_suivre");
            } else {
                    return null;
                }
            return result;
        }
    }

    /**
     * ENT table: only AGENCE, NUMERO_UTILS, ETRANGER, CONSEILLER and NOUS_SUIVRE are built; every
     * other constant, NORPLUS and ASSURANCES included, returns null.
     */
    public CategorieMenuHome createENTCategorie(MENU_HOME_CATEGORIE categorieType,boolean verifyCompliance) {
        Context context = BasePlugin.getPluginContext().getApplication();
        CategorieMenuHome result = new CategorieMenuHome();
        result.setId(categorieType.ordinal());

        if (categorieType == MENU_HOME_CATEGORIE.AGENCE) {
            result.setOrder(4);
            result.setCategorieName(context.getResources().getString(R.string.menu_label_agence));
            result.setCategorieNamePers(context.getResources().getString(R.string.menu_label_pers_agence));
            result.setImageCategorie("menu_home_bt_agence");
            result.setImagePersActive("perso_agences");
            result.setImagePersInactive("perso_agences");
        } else if (categorieType == MENU_HOME_CATEGORIE.NUMERO_UTILS) {
            result.setOrder(3);
            result.setCategorieName(context.getResources().getString(R.string.menu_label_numero));
            result.setCategorieNamePers(context.getResources().getString(R.string.menu_label_pers_numero));
            result.setImageCategorie("menu_home_bt_numero");
            result.setImagePersActive("perso_numeros_utiles");
            result.setImagePersInactive("perso_numeros_utiles");
        } else if (categorieType == MENU_HOME_CATEGORIE.ETRANGER) {
            result.setOrder(6);
            result.setCategorieName(context.getResources().getString(R.string.menu_label_etranger));
            result.setCategorieNamePers(context.getResources().getString(R.string.menu_label_pers_etranger));
            result.setImageCategorie("menu_home_bt_etranger");
            result.setImagePersActive("perso_etranger");
            result.setImagePersInactive("perso_etranger");
        } else if (categorieType == MENU_HOME_CATEGORIE.CONSEILLER) {
            result.setOrder(1);
            result.setCategorieName(context.getResources().getString(R.string.menu_label_conseiller));
            result.setCategorieNamePers(context.getResources().getString(R.string.menu_label_pers_conseiller_ent));
            result.setImageCategorie("menu_conseiller");
            result.setImagePersActive("perso_conseiller");
            result.setImagePersInactive("perso_conseiller");
        } else if (categorieType == MENU_HOME_CATEGORIE.NOUS_SUIVRE) {
            result.setOrder(7);
            result.setCategorieName(context.getResources().getString(R.string.menu_label_nous_suivre));
            result.setCategorieNamePers(context.getResources().getString(R.string.menu_label_nous_suivre));
            result.setImageCategorie("menu_home_bt_nous_suivre");
            result.setImagePersActive("perso_nous_suivre");
            result.setImagePersInactive("perso_nous_suivre");
        } else {
            return null;
        }
        return result;
    }

    public String getAdvisorFirstname() {
        return advisorFirstname;
    }

    public String getAdvisorLastname() {
        return advisorLastname;
    }

    public ArrayList<CategorieMenuHome> getCurrentList() {
        return this.currentList;
    }

    /**
     * Builds every constant with verifyCompliance false, drops the nulls and sorts the rest. In
     * "PRO_PRI" with no extended club name this yields the orders 1, 3, 4, 5, 6 and 7 (SIMULATEUR
     * through NOUS_SUIVRE). Profile fields are not set, so callers pass the result through
     * loadProfileInfos.
     */
    public MenuHomeSettings getDefaultHomeSettings() {
        ArrayList<CategorieMenuHome> liste = new ArrayList<>();
        for (MenuHomeSettings.MENU_HOME_CATEGORIE mhc : MenuHomeSettings.MENU_HOME_CATEGORIE.values()) {
            CategorieMenuHome ch = createCategorie(mhc,false);
            if(ch!=null) {
                liste.add(ch);
            }
        }
        Collections.sort(liste);
        return new MenuHomeSettings(liste, false);
    }

    public String getSocialReason() {
        return socialReason;
    }

    /**
     * A null category is ignored. The requested position is honoured only while hasBeenEdited is
     * false, and it must lie between 0 and the list size. The order set here is temporary, because
     * the whole list is renumbered from 1 right after the insertion.
     */
    public void insertCategorie(CategorieMenuHome categorieMenuHome, int position) {
        if(categorieMenuHome==null) {
            return;
        }

        if (this.hasBeenEdited) {
            position = getLastActivePosition();
        }
        categorieMenuHome.setOrder(position);
        this.currentList.add(position, categorieMenuHome);
        resetOrderAccordingToList();
    }

    public boolean isHasBeenEdited() {
        return hasBeenEdited;
    }

    /**
     * The stored list is reused only when it was edited; it then gains any missing categories. An
     * unedited or absent list is replaced by the defaults. In either case conditional categories
     * are reconciled and the result is saved.
     */
    public MenuHomeSettings loadCurrentSettings() {
        MenuHomeSettings homeSettings = loadMenuHomeSettingsFromPrefs();
        if (homeSettings != null) {
            if (!homeSettings.hasBeenEdited) {
                homeSettings = loadProfileInfos(getDefaultHomeSettings());
            }else{
                homeSettings.addMissingCategoriesAtEnd();
            }
            homeSettings.addAccessibleDynamicCategories();

            // In "PRO_PRI", CONSEILLER is removed even if a saved list contains it, and NORPLUS is
            // moved to index 1 so that it always comes second, whatever its edited position was.
            if(isPripro()) {
                CategorieMenuHome conseiller = null;
                CategorieMenuHome norplus = null;
                for (CategorieMenuHome cmh : homeSettings.getCurrentList()) {
                    if (cmh.getId() == MenuHomeSettings.MENU_HOME_CATEGORIE.CONSEILLER.ordinal()) {
                        conseiller = cmh;
                    }
                    if (cmh.getId() == MenuHomeSettings.MENU_HOME_CATEGORIE.NORPLUS.ordinal()) {
                        norplus = cmh;
                    }
                }
                if (conseiller != null) {
                    homeSettings.getCurrentList().remove(conseiller);
                }
                if (norplus != null) {
                    homeSettings.getCurrentList().remove(norplus);
                    homeSettings.getCurrentList().add(1, norplus);
                }
            }
            // save renumbers the orders after the moves above and starts the write without waiting
            // for it to finish.
            homeSettings.save();
            return homeSettings;
        }
        // Reached when nothing usable was stored or the read command failed.
        homeSettings = loadProfileInfos(getDefaultHomeSettings());
        homeSettings.addAccessibleDynamicCategories();
        homeSettings.save();
        return homeSettings;
    }

    /**
     * Runs three blocking reads. Only when all three succeed does it copy the values into this
     * instance and into settings. If any read fails, both keep their previous values, and settings
     * is returned unchanged, which may be null.
     */
    public MenuHomeSettings loadProfileInfos(MenuHomeSettings settings) {
        final ActionResult rapSocial = getDataFromPrefs(MenuHomeSettings.PROFILE_SOCIAL_REASON);
        final ActionResult prenomConseiller = getDataFromPrefs(MenuHomeSettings.PROFILE_ADVISOR_FIRSTNAME);
        final ActionResult nomConseiller = getDataFromPrefs(MenuHomeSettings.PROFILE_ADVISOR_LASTNAME);

        if (rapSocial != null && prenomConseiller != null && nomConseiller != null &&
                rapSocial.getState() == ActionResult.ActionResultState.SUCCEED &&
                prenomConseiller.getState() == ActionResult.ActionResultState.SUCCEED &&
                nomConseiller.getState() == ActionResult.ActionResultState.SUCCEED) {
            socialReason = rapSocial.getData().getString(MenuHomeSettings.PROFILE_SOCIAL_REASON);
            advisorFirstname = prenomConseiller.getData().getString(MenuHomeSettings.PROFILE_ADVISOR_FIRSTNAME);
            advisorLastname = nomConseiller.getData().getString(MenuHomeSettings.PROFILE_ADVISOR_LASTNAME);
            if (settings != null) {
                settings.setSocialReason(socialReason);
                settings.setAdvisorFirstname(advisorFirstname);
                settings.setAdvisorLastname(advisorLastname);
            }
            CdnLog.d(TAG, "** Raison sociale >" + socialReason + "<");
            CdnLog.d(TAG, "** Prenom du conseiller >" + advisorFirstname + "<");
            CdnLog.d(TAG, "** Nom du conseiller >" + advisorLastname + "<");
        }
        return settings;
    }

    /**
     * Renumbers first so the stored orders match list positions. The write is asynchronous and its
     * result goes to DefaultObserver, so this returns before the preference is written.
     */
    public void save() {
        resetOrderAccordingToList();
        this.saveMenuHomeSettingsToPrefs().subscribe(new DefaultObserver<>());
    }

    public void setAdvisorFirstname(String advisorFirstname) {
        this.advisorFirstname = advisorFirstname;
    }

    public void setAdvisorLastname(String advisorLastname) {
        this.advisorLastname = advisorLastname;
    }

    public void setCurrentList(ArrayList<CategorieMenuHome> currentList) {
        this.currentList = currentList;
    }

    public void setHasBeenEdited(boolean hasBeenEdited) {
        this.hasBeenEdited = hasBeenEdited;
    }

    public void setSocialReason(String socialReason) {
        this.socialReason = socialReason;
    }

}
