/*
 * Picks which content page the activity shows by turning integer page ids into new content objects
 * and handing them to the inherited setContentByClass navigation. Requests from menus, web links,
 * wear shortcuts, saved history and push notifications all go through goToPage, setContent or
 * setContentByClass, and the page id travels in the page's Bundle under "pageExtra". Shared state
 * is the inherited static history list, the StateAppSingleton web history and the menu fragment,
 * whose highlighted entry is moved while content is created. Logout and profile-loading callbacks
 * are replayed on the UI thread before they touch views or the current content.
 */
package com.teldatec.cdn.activity.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.bean.NotificationPush;
import com.teldatec.cdn.activity.content.AgenceContent;
import com.teldatec.cdn.activity.content.ConseillerContent;
import com.teldatec.cdn.activity.content.ConseillerContentEnt;
import com.teldatec.cdn.activity.content.DetailsAgenceContent;
import com.teldatec.cdn.activity.content.DetailsDABContent;
import com.teldatec.cdn.activity.content.HomeContent;
import com.teldatec.cdn.activity.content.PersonnalisationContent;
import com.teldatec.cdn.activity.content.WebContent;
import com.teldatec.cdn.activity.content.core.AContent;
import com.teldatec.cdn.activity.content.core.HistoryElement;
import com.teldatec.cdn.activity.etranger.content.EtrangerAssistanceAssuranceContent;
import com.teldatec.cdn.activity.etranger.content.EtrangerAssistanceAssuranceContentEnt;
import com.teldatec.cdn.activity.etranger.content.EtrangerAssistanceCentreOppositionContent;
import com.teldatec.cdn.activity.etranger.content.EtrangerAssistanceCentreOppositionContentEnt;
import com.teldatec.cdn.activity.etranger.content.EtrangerAssistanceInfosCarteContent;
import com.teldatec.cdn.activity.etranger.content.EtrangerAssistanceOppositionCarteContent;
import com.teldatec.cdn.activity.etranger.content.EtrangerConvertisseurContent;
import com.teldatec.cdn.activity.etranger.content.EtrangerCurrencyEditContent;
import com.teldatec.cdn.activity.etranger.content.EtrangerDocsConditionsContent;
import com.teldatec.cdn.activity.etranger.content.EtrangerDocsCreatCode;
import com.teldatec.cdn.activity.etranger.content.EtrangerDocsLoginContent;
import com.teldatec.cdn.activity.etranger.content.EtrangerDocsModifierCodeAcces;
import com.teldatec.cdn.activity.etranger.content.EtrangerDocsQuestionSecret;
import com.teldatec.cdn.activity.etranger.content.EtrangerDocsValidateQuestionSecret;
import com.teldatec.cdn.activity.etranger.content.EtrangerHomeAssistanceContent;
import com.teldatec.cdn.activity.etranger.content.EtrangerHomeDocumentsContent;
import com.teldatec.cdn.activity.etranger.content.EtrangerHomeInfosVoyage;
import com.teldatec.cdn.activity.etranger.content.EtrangerInfosVoyageAmbassades;
import com.teldatec.cdn.activity.etranger.content.EtrangerInfosVoyageCommandeContent;
import com.teldatec.cdn.activity.etranger.content.EtrangerInfosVoyageCommandeContentEnt;
import com.teldatec.cdn.activity.etranger.content.EtrangerInfosVoyageFindPays;
import com.teldatec.cdn.activity.etranger.content.EtrangerInfosVoyageInfosAmbassadeContent;
import com.teldatec.cdn.activity.etranger.content.EtrangerListCategoriesContent;
import com.teldatec.cdn.activity.etranger.content.EtrangerMainContent;
import com.teldatec.cdn.activity.frais.content.FraisAjtDepContent;
import com.teldatec.cdn.activity.frais.content.FraisCalendarContent;
import com.teldatec.cdn.activity.frais.content.FraisCameraContent;
import com.teldatec.cdn.activity.frais.content.FraisCommentairesContent;
import com.teldatec.cdn.activity.frais.content.FraisDematerialisationContent;
import com.teldatec.cdn.activity.frais.content.FraisDetailListNotesDeFraisContent;
import com.teldatec.cdn.activity.frais.content.FraisHomeAideContent;
import com.teldatec.cdn.activity.frais.content.FraisHomeAjtDepContent;
import com.teldatec.cdn.activity.frais.content.FraisHomeNotesContent;
import com.teldatec.cdn.activity.frais.content.FraisHomeReglagesContent;
import com.teldatec.cdn.activity.frais.content.FraisHomeStatsContent;
import com.teldatec.cdn.activity.frais.content.FraisKilometrageContent;
import com.teldatec.cdn.activity.frais.content.FraisListJustificatifsContent;
import com.teldatec.cdn.activity.frais.content.FraisListNotesDeFraisContent;
import com.teldatec.cdn.activity.frais.content.FraisMontantContent;
import com.teldatec.cdn.activity.frais.content.FraisTVAContent;
import com.teldatec.cdn.activity.frais.content.FraisVisualiserJustificatifContent;
import com.teldatec.cdn.activity.frais.content.FraisVisualiserPhotoContent;
import com.teldatec.cdn.activity.frais.content.ModelFraisAjtCategoriesContent;
import com.teldatec.cdn.activity.frais.content.ModelFraisSelectionNotesContent;
import com.teldatec.cdn.activity.menu.MenuFragment;
import com.teldatec.cdn.activity.norplus.content.NorplusCashBackContent;
import com.teldatec.cdn.activity.norplus.content.NorplusConventionContent;
import com.teldatec.cdn.activity.norplus.content.NorplusFavorisContent;
import com.teldatec.cdn.activity.norplus.content.NorplusInfosContent;
import com.teldatec.cdn.activity.norplus.content.NorplusMainContent;
import com.teldatec.cdn.activity.norplus.content.NorplusOffreDetailContent;
import com.teldatec.cdn.activity.norplus.content.NorplusOffreProfiterContent;
import com.teldatec.cdn.activity.norplus.content.NorplusOffresContent;
import com.teldatec.cdn.activity.nous_suivre.NousSuivreContent;
import com.teldatec.cdn.activity.nous_suivre.NousSuivreWebContent;
import com.teldatec.cdn.activity.numeros_utiles.NumerosUtiles;
import com.teldatec.cdn.activity.numeros_utiles.NumerosUtilesEnt;
import com.teldatec.cdn.activity.numeros_utiles.OppositionFragment;
import com.teldatec.cdn.activity.numeros_utiles.OppositionFragmentEnt;
import com.teldatec.cdn.activity.singleton.CookieSingleton;
import com.teldatec.cdn.activity.singleton.RemoteActionController;
import com.teldatec.cdn.activity.singleton.StateAppSingleton;
import com.teldatec.cdn.activity.singleton.WebServiceSingleton;
import com.ixrito.pluginocitofeatures.TeldatecFeaturesPlugin;

import com.flurry.android.FlurryAgent;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Listens to the home page and to WebServiceSingleton; the callbacks it overrides below refresh
 * the side menu and forward profile and logout events to whatever content is current.
 */
public class ContentActivity extends MainActivity implements HomeContent.Listener, WebServiceSingleton.Listener {


    /**
     * Page ids passed to goToPage and matched in getNewContentFromId; the ones used there must
     * stay distinct because they are case labels of one switch, and a duplicate would stop the
     * class compiling. Ids declared here without a case there, such as CONTENT_SIMULATEUR or
     * CONTENT_AMI, make getNewContentFromId return null.
     */
    public static final int CONTENT_HOME = 1;
    public static final int CONTENT_AGENCE = 2;
    public static final int CONTENT_SIMULATEUR = 3;
    public static final int CONTENT_ETRANGER = 4;
    public static final int CONTENT_AMI = 5;
    public static final int CONTENT_FRAIS = 6;
    public static final int CONTENT_PERSO = 7;
    public static final int CONTENT_COMPTE = 8;
    public static final int CONTENT_VIREMENT = 9;
    public static final int CONTENT_CONSEILLER = 10;
    public static final int CONTENT_NUMERO = 11;
    public static final int CONTENT_CODE = 12;
    public static final int CONTENT_MENTION = 13;
    public static final int CONTENT_DETAILS_AGENCE = 14;
    public static final int CONTENT_DETAILS_DAB = 15;
    public static final int CONTENT_SIMULATEUR_IMMO = 16;
    public static final int CONTENT_SIMULATEUR_IMMO_RESULT = 17;
    public static final int CONTENT_SIMULATEUR_PERSO = 18;
    public static final int CONTENT_SIMULATEUR_PERSO_RESULT = 19;
    public static final int CONTENT_MES_SIMULATIONS = 20;
    public static final int CONTENT_CURRENCY_EDIT = 21;
    public static final int CONTENT_ETRANGER_MES_DOCS_CONDITIONS = 22;
    public static final int CONTENT_ETRANGER_MES_DOCS_LOGIN = 23;
    public static final int CONTENT_WEB_URL = 24;
    public static final int CONTENT_ETRANGER_MES_DOCS = 25;
    public static final int CONTENT_ETRANGER_LIST_CATEGORIES = 26;
    public static final int CONTENT_ETRANGER_DOC_CREAT_CODE_ACCEES = 27;
    public static final int CONTENT_ETRANGER_DOC_QUESTION_SECRET = 28;
    public static final int CONTENT_ETRANGER_DOC_VALIDE_QUESTION_SECRET = 29;
    public static final int CONTENT_ETRANGER_DOC_MODIFIER_CODE_ACCES = 30;
    public static final int CONTENT_ETRANGER_HOME_INFS_VOYAGE = 31;
    public static final int CONTENT_ETRANGER_INFS_VOYAGE_AMBASSADES = 32;
    public static final int CONTENT_ETRANGER_INFS_VOYAGE_FIND_PAYS = 33;
    public static final int CONTENT_ETRANGER_INFOS_VOYAGE_INFOS_AMBASSADE = 34;
    public static final int CONTENT_ETRANGER_INFOS_VOYAGE_COMMANDE = 35;
    /**
     * Numbering jumps from 35 to 40 here; no constant in this class uses 36 to 39.
     */
    public static final int CONTENT_ETRANGER_HOME_ASSISTANCE = 40;
    public static final int CONTENT_ETRANGER_ASSISTANCE_CENTRE_OPPOSITION = 41;
    public static final int CONTENT_ETRANGER_ASSISTANCE_ASSURANCE = 42;
    public static final int CONTENT_ETRANGER_ASSISTANCE_INFOS = 43;
    public static final int CONTENT_ETRANGER_OPPOSITION_CARTE = 44;
    /**
     * Sits outside the 1 to 44 block; openFromWear sends both wear opposition routes to this id.
     */
    public static final int CONTENT_OPPOSITION_FRAGMENT = 101;

    /**
     * From here ids are grouped by feature in separate hundreds or thousands; CONTENT_SOLDE at 47
     * is the exception and lies just above the 40 to 44 block.
     */
    public static final int CONTENT_WEB = 100;
    public static final int CONTENT_ASSURANCES = 1001;
    public static final int CONTENT_CREDITS = 500;
    public static final int CONTENT_EPARGNE = 501;
    public static final int CONTENT_PRELEVEMENT = 502;
    public static final int CONTENT_SOLDE = 47;
    public static final int CONTENT_NOUS_SUIVRE = 3001;
    public static final int CONTENT_NOUS_SUIVRE_WEB_CONTENT = 3002;

    public static final int CONTENT_SIMULATEUR_EPARGNE = 2001;
    public static final int CONTENT_SIMULATEUR_EPARGNE_LOGEMENT = 2002;
    public static final int CONTENT_SIMULATEUR_EPARGNE_RESULT = 2003;

    /**
     * Norplus ids: 401 to 404 for the main sections, 411, 412 and 421 for offer detail, convention
     * and offer-use pages.
     */
    public static final int CONTENT_NORPLUS_OFFRES = 401;
    public static final int CONTENT_NORPLUS_FAVORIS = 402;
    public static final int CONTENT_NORPLUS_CASHBACK = 403;
    public static final int CONTENT_NORPLUS_INFOS = 404;
    public static final int CONTENT_NORPLUS_OFFRE_PROFITER = 421;
    public static final int CONTENT_NORPLUS_OFFRE_DETAIL = 411;
    public static final int CONTENT_NORPLUS_CONVENTION = 412;

    /**
     * Expense pages take 300 to 319, in the same order as their cases in getNewContentFromId.
     */
    public static final int CONTENT_FRAIS_AJT_DEP = 300;
    public static final int CONTENT_FRAIS_CALENDAR = 301;
    public static final int CONTENT_FRAIS_CAMERA = 302;
    public static final int CONTENT_FRAIS_COMMENTAIRES = 303;
    public static final int CONTENT_FRAIS_DEMATERIALISATION = 304;
    public static final int CONTENT_FRAIS_DETAIL_LIST_NOTE = 305;
    public static final int CONTENT_FRAIS_HOME_AIDE = 306;
    public static final int CONTENT_FRAIS_HOME_AJT_DEP = 307;
    public static final int CONTENT_FRAIS_HOME_NOTE = 308;
    public static final int CONTENT_FRAIS_HOME_REGLAGES = 309;
    public static final int CONTENT_FRAIS_HOME_STATS = 310;
    public static final int CONTENT_FRAIS_KILOMETRAGE = 311;
    public static final int CONTENT_FRAIS_LIST_JUSTIFICATIFS = 312;
    public static final int CONTENT_FRAIS_LIST_NOTE = 313;
    public static final int CONTENT_FRAIS_MONTANT = 314;
    public static final int CONTENT_FRAIS_TVA = 315;
    public static final int CONTENT_FRAIS_VISUALISER_JUSTIFICATIF = 316;
    public static final int CONTENT_FRAIS_VISUALISER_PHOTO = 317;
    public static final int CONTENT_FRAIS_AJT_CATEGORIES = 318;
    public static final int CONTENT_FRAIS_SELECTION_NOTE = 319;


    /**
     * An agency failure is treated as the end of profile loading, so a waiting WebContent is
     * released even without agency data; the menu is redrawn so it reflects the outcome.
     */
    @Override
    public void agenceFailed() {
        super.agenceFailed();
        loadProfilFinished();
        menuFragment.refreshItems();
    }

    /**
     * Same two steps as agenceFailed, but the menu is refreshed before the profile-loaded
     * notification is queued for the UI thread.
     */
    @Override
    public void agenceLoaded() {
        super.agenceLoaded();
        menuFragment.refreshItems();
        loadProfilFinished();
    }

    /**
     * Clears both the web history and the shared page history, then shows home with withBack
     * false; unlike goToHome it leaves the menu highlight alone, so a caller that opens another
     * page next, such as goToMention, sets the highlight itself.
     */
    public void cleanStack() {
        StateAppSingleton.getInstance().resetWebHistory();
        MainActivity.history.clear();
        setContentByClass(CONTENT_HOME, false);
    }

    /**
     * Routing through onBackPressed makes a content that closes itself follow the same path as the
     * system back key.
     */
    @Override
    public void closeContent() {
        onBackPressed();
    }

    /**
     * A failed advisor load also ends profile loading, so WebContent is notified just as after an
     * agency result.
     */
    @Override
    public void conseillerFailed() {
        super.conseillerFailed();
        loadProfilFinished();
        menuFragment.refreshItems();
    }

    /**
     * Unlike conseillerFailed this does not call loadProfilFinished; only a displayed WebContent
     * is asked to show the last connection.
     */
    @Override
    public void conseillerLoaded() {
        super.conseillerLoaded();
        menuFragment.refreshItems();
        if (currentContent != null && currentContent instanceof WebContent)
            ((WebContent) currentContent).showLastCo();
    }

    /**
     * Locks the logout button, shows its spinner and sets web_content_disabled until
     * onDeconnectionSuccess or onDeconnectionFailed restores them. The request to
     * webservice.deco() is only started here; if a web page is showing, the user is sent home at
     * once without waiting for the answer.
     */
    protected void deconnection() {
        TeldatecLog.d("ContentActivity", "deconnection");

        view_bt_deco.setEnabled(false);
        progressBarDeco.setVisibility(View.VISIBLE);
        web_content_disabled = true;
        webservice.deco();
        if (currentContent instanceof WebContent) {
            goToHome();
        }
    }

    /**
     * Opens an arbitrary address as a CONTENT_WEB_URL page with back navigation; "pageUrl" carries
     * the address, and setContent writes "pageExtra" again with the same id.
     */
    @Override
    public void displayWebContent(String url) {
        Bundle bundle = new Bundle();
        bundle.putInt("pageExtra", CONTENT_WEB_URL);
        bundle.putString("pageUrl", url);
        goToPage(CONTENT_WEB_URL, bundle, true);
    }

    /**
     * Builds a fresh content object for a page id and, for pages that have a side-menu entry,
     * moves the menu highlight to it. Only the home case reads refreshMenu and checks menuFragment
     * for null; every other highlighting case calls menuFragment directly, so it must already
     * exist when those ids are requested. Ids with no case fall out of the switch and get null.
     */
    @Override
    protected AContent getNewContentFromId(int id, boolean refreshMenu) {
        switch (id) {
            case CONTENT_HOME: {
                if (refreshMenu && menuFragment != null) {
                    menuFragment.refreshCurrentActivity(CONTENT_HOME);
                }
                return new HomeContent();
            }
            // The expense root uses the same content class as CONTENT_FRAIS_HOME_AJT_DEP; only
            // this id moves the menu highlight.
            case CONTENT_FRAIS:
                menuFragment.refreshCurrentActivity(CONTENT_FRAIS);
                return new FraisHomeAjtDepContent();
            // Several ids return an identical WebContent; what differs between these pages is the
            // Bundle passed with them, whose "pageExtra" entry holds the id.
            case CONTENT_WEB:
                return new WebContent();
            case CONTENT_WEB_URL:
                return new WebContent();
            case CONTENT_AGENCE:
                menuFragment.refreshCurrentActivity(CONTENT_AGENCE);
                return new AgenceContent();
            case CONTENT_CODE:
                menuFragment.refreshCurrentActivity(CONTENT_CODE);
                return new WebContent();
            case CONTENT_EPARGNE:
                menuFragment.refreshCurrentActivity(CONTENT_EPARGNE);
                return new WebContent();
            case CONTENT_MENTION:
                menuFragment.refreshCurrentActivity(CONTENT_MENTION);
                return new WebContent();
            case CONTENT_COMPTE:
                menuFragment.refreshCurrentActivity(CONTENT_COMPTE);
                return new WebContent();
            case CONTENT_PERSO:
                menuFragment.refreshCurrentActivity(CONTENT_PERSO);
                return new PersonnalisationContent();
            case CONTENT_VIREMENT:
                menuFragment.refreshCurrentActivity(CONTENT_VIREMENT);
                return new WebContent();
            case CONTENT_DETAILS_AGENCE:
                return new DetailsAgenceContent();
            case CONTENT_DETAILS_DAB:
                return new DetailsDABContent();
            // isPripro picks the first variant when the "environment" configuration is PRO_PRI and
            // the Ent variant for any other value, including a missing one; every later isPripro
            // branch in this switch follows the same rule.
            case CONTENT_CONSEILLER:
                menuFragment.refreshCurrentActivity(CONTENT_CONSEILLER);
                if (isPripro()) {
                    return new ConseillerContent();
                } else {
                    return new ConseillerContentEnt();
                }
            case CONTENT_NUMERO:
                menuFragment.refreshCurrentActivity(CONTENT_NUMERO);
                if (isPripro()) {
                    return new NumerosUtiles();
                } else {
                    return new NumerosUtilesEnt();
                }
            case CONTENT_CREDITS:
                menuFragment.refreshCurrentActivity(CONTENT_CREDITS);
                return new WebContent();
            case CONTENT_ASSURANCES:
                menuFragment.refreshCurrentActivity(CONTENT_ASSURANCES);
                return new WebContent();
            case CONTENT_ETRANGER:
                menuFragment.refreshCurrentActivity(CONTENT_ETRANGER);
                return new EtrangerConvertisseurContent();

            // Norplus pages leave the menu highlight unchanged, except cashback, which has its own
            // entry.
            case CONTENT_NORPLUS_OFFRES:
                return new NorplusOffresContent();
            case CONTENT_NORPLUS_FAVORIS:
                return new NorplusFavorisContent();
            case CONTENT_NORPLUS_CASHBACK:
                menuFragment.refreshCurrentActivity(CONTENT_NORPLUS_CASHBACK);
                return new NorplusCashBackContent();
            case CONTENT_NORPLUS_INFOS:
                return new NorplusInfosContent();
            case CONTENT_NORPLUS_OFFRE_PROFITER:
                return new NorplusOffreProfiterContent();
            case CONTENT_NORPLUS_OFFRE_DETAIL:
                return new NorplusOffreDetailContent();
            case CONTENT_NORPLUS_CONVENTION:
                return new NorplusConventionContent();
            case CONTENT_PRELEVEMENT:
                menuFragment.refreshCurrentActivity(CONTENT_PRELEVEMENT);
                return new WebContent();
            case CONTENT_FRAIS_AJT_DEP:
                return new FraisAjtDepContent();
            case CONTENT_FRAIS_CALENDAR:
                return new FraisCalendarContent();
            case CONTENT_FRAIS_CAMERA:
                return new FraisCameraContent();
            case CONTENT_FRAIS_COMMENTAIRES:
                return new FraisCommentairesContent();
            case CONTENT_FRAIS_DEMATERIALISATION:
                return new FraisDematerialisationContent();
            case CONTENT_FRAIS_DETAIL_LIST_NOTE:
                return new FraisDetailListNotesDeFraisContent();
            case CONTENT_FRAIS_HOME_AIDE:
                return new FraisHomeAideContent();
            case CONTENT_FRAIS_HOME_AJT_DEP:
                return new FraisHomeAjtDepContent();
            case CONTENT_FRAIS_HOME_NOTE:
                return new FraisHomeNotesContent();
            case CONTENT_FRAIS_HOME_REGLAGES:
                return new FraisHomeReglagesContent();
            case CONTENT_FRAIS_HOME_STATS:
                return new FraisHomeStatsContent();
            case CONTENT_FRAIS_KILOMETRAGE:
                return new FraisKilometrageContent();
            case CONTENT_FRAIS_LIST_JUSTIFICATIFS:
                return new FraisListJustificatifsContent();
            case CONTENT_FRAIS_LIST_NOTE:
                return new FraisListNotesDeFraisContent();
            case CONTENT_FRAIS_MONTANT:
                return new FraisMontantContent();
            case CONTENT_FRAIS_TVA:
                return new FraisTVAContent();
            case CONTENT_FRAIS_VISUALISER_JUSTIFICATIF:
                return new FraisVisualiserJustificatifContent();
            case CONTENT_FRAIS_VISUALISER_PHOTO:
                return new FraisVisualiserPhotoContent();
            case CONTENT_FRAIS_AJT_CATEGORIES:
                return new ModelFraisAjtCategoriesContent();
            case CONTENT_FRAIS_SELECTION_NOTE:
                return new ModelFraisSelectionNotesContent();
            case CONTENT_ETRANGER_MES_DOCS_LOGIN:
                return new EtrangerDocsLoginContent();
            case CONTENT_ETRANGER_MES_DOCS_CONDITIONS:
                return new EtrangerDocsConditionsContent();
            case CONTENT_ETRANGER_MES_DOCS:
                return new EtrangerHomeDocumentsContent();
            case CONTENT_ETRANGER_LIST_CATEGORIES:
                return new EtrangerListCategoriesContent();
            // Creating an access code highlights the general foreign-travel entry,
            // CONTENT_ETRANGER, rather than an entry of its own.
            case CONTENT_ETRANGER_DOC_CREAT_CODE_ACCEES:
                menuFragment.refreshCurrentActivity(CONTENT_ETRANGER);
                return new EtrangerDocsCreatCode();
            case CONTENT_ETRANGER_DOC_QUESTION_SECRET:
                return new EtrangerDocsQuestionSecret();
            case CONTENT_ETRANGER_DOC_VALIDE_QUESTION_SECRET:
                return new EtrangerDocsValidateQuestionSecret();
            case CONTENT_ETRANGER_DOC_MODIFIER_CODE_ACCES:
                return new EtrangerDocsModifierCodeAcces();
            case CONTENT_ETRANGER_HOME_INFS_VOYAGE:
                return new EtrangerHomeInfosVoyage();
            case CONTENT_ETRANGER_INFS_VOYAGE_AMBASSADES:
                return new EtrangerInfosVoyageAmbassades();
            case CONTENT_ETRANGER_INFS_VOYAGE_FIND_PAYS:
                return new EtrangerInfosVoyageFindPays();
            case CONTENT_ETRANGER_ASSISTANCE_CENTRE_OPPOSITION:
                if (isPripro()) {
                    return new EtrangerAssistanceCentreOppositionContent();
                } else {
                    return new EtrangerAssistanceCentreOppositionContentEnt();
                }
            case CONTENT_ETRANGER_INFOS_VOYAGE_INFOS_AMBASSADE:
                return new EtrangerInfosVoyageInfosAmbassadeContent();
            case CONTENT_ETRANGER_INFOS_VOYAGE_COMMANDE:
                if (isPripro()) {
                    return new EtrangerInfosVoyageCommandeContent();
                } else {
                    return new EtrangerInfosVoyageCommandeContentEnt();
                }
            case CONTENT_ETRANGER_ASSISTANCE_ASSURANCE:
                if (isPripro()) {
                    return new EtrangerAssistanceAssuranceContent();
                } else {
                    return new EtrangerAssistanceAssuranceContentEnt();
                }
            case CONTENT_ETRANGER_ASSISTANCE_INFOS:
                return new EtrangerAssistanceInfosCarteContent();
            case CONTENT_ETRANGER_HOME_ASSISTANCE:
                return new EtrangerHomeAssistanceContent();
            case CONTENT_ETRANGER_OPPOSITION_CARTE:
                return new EtrangerAssistanceOppositionCarteContent();
            case CONTENT_OPPOSITION_FRAGMENT:
                if (isPripro()) {
                    return new OppositionFragment();
                } else {
                    return new OppositionFragmentEnt();
                }
            case CONTENT_CURRENCY_EDIT:
                return new EtrangerCurrencyEditContent();
            case CONTENT_NOUS_SUIVRE:
                this.menuFragment.refreshCurrentActivity(CONTENT_NOUS_SUIVRE);
                return new NousSuivreContent();
            // The balance page passes 0 to refreshCurrentActivity, a value no page id in this
            // class uses.
            case CONTENT_SOLDE:
                this.menuFragment.refreshCurrentActivity(0);
                return new WebContent();
            case CONTENT_NOUS_SUIVRE_WEB_CONTENT:
                return new NousSuivreWebContent();
        }
        return null;
    }

    /**
     * Differs from cleanStack by moving the menu highlight to home when menuFragment exists and by
     * passing withBack true.
     */
    @Override
    public void goToHome() {
        if (menuFragment != null) {
            menuFragment.refreshCurrentActivity(CONTENT_HOME);
        }
        StateAppSingleton.getInstance().resetWebHistory();
        MainActivity.history.clear();
        setContentByClass(CONTENT_HOME, true);
    }

    /**
     * cleanStack empties both histories and shows home before the mentions page is opened. The
     * Bundle is built here with "pageExtra" because setContentByClass is called directly and
     * setContent is bypassed.
     */
    public void goToMention() {
        cleanStack();
        if (menuFragment != null) {
            menuFragment.refreshCurrentActivity(CONTENT_MENTION);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("pageExtra", CONTENT_MENTION);
        setContentByClass(CONTENT_MENTION, bundle, true);
    }

    /**
     * Public navigation entry point; the Bundle handling is done in setContent.
     */
    @Override
    public AContent goToPage(int idPage, Bundle mPageExtra, boolean withBack) {
        return setContent(idPage, mPageExtra, withBack);
    }

    /**
     * Opens personalisation with withBack false and with no Bundle.
     */
    public void goToPerso() {
        setContentByClass(CONTENT_PERSO, false);

    }

    /**
     * Queues a check on the UI thread, so the content tested is the one current when the runnable
     * runs, not when this method was called. Only WebContent gets the notification, and any
     * exception it throws is logged instead of propagated.
     */
    protected void loadProfilFinished() {
        MainActivity.addToLogs("ContentActivity loadProfilFinished");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (currentContent instanceof WebContent) {
                        ((WebContent) currentContent).loadProfilFinished();
                    }
                } catch (Exception e) {
                    TeldatecLog.w(e);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * super handles the inherited buttons first. The menu button logs a Flurry event named by a
     * string resource and toggles the drawer; the current content's keyboard is hidden only when
     * the drawer opens. The logout button starts deconnection.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == view_bt_menu) {
            FlurryAgent.logEvent(getString(R.string.flurry_flying_menu));
            if (mDrawerLayout.isDrawerOpen(menu_drawer_layout)) {
                mDrawerLayout.closeDrawer(menu_drawer_layout);
            } else {
                mDrawerLayout.openDrawer(menu_drawer_layout);
                if (currentContent != null) {
                    currentContent.hideKeyBoard();
                }
            }
        } else if (v == view_bt_deco) {
            deconnection();
        }
    }

    /**
     * setupView runs before the push check, so history restoration or a wear shortcut is requested
     * before RemoteActionController acts on the notification.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupView();

        if (getActivity().getIntent().getExtras() != null && getActivity().getIntent().getExtras().get("notificationPush") != null) {
            Serializable str = getActivity().getIntent().getExtras().getSerializable("notificationPush");
            // The instanceof test also rejects null, so a payload is run only when it is a
            // NotificationPush.
            if (str != null && str instanceof NotificationPush) {
                RemoteActionController.executePushNotification((NotificationPush) str);
            }
        }

    }

    /**
     * Undoes only the UI lock set in deconnection; cookies and the connected flag are left as they
     * were.
     */
    public void onDeconnectionFailed() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view_bt_deco.setEnabled(true);
                progressBarDeco.setVisibility(View.GONE);
                web_content_disabled = false;
            }
        });

    }

    /**
     * Wrapped in runOnUiThread because it changes views and calls into the current content.
     */
    public void onDeconnectionSuccess() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view_bt_deco.setEnabled(true);
                progressBarDeco.setVisibility(View.GONE);
                web_content_disabled = false;
                TeldatecLog.d("ContentActivity", "OnDeconnectionSuccess");

                // Order: web history reset, ABDEAI cookie removed, ABD status cleared, logout
                // button hidden, then the current content gets onDisconnect.
                StateAppSingleton.getInstance().resetWebHistory();
                CookieSingleton.getInstance().removeABDEAICookie();
                StateAppSingleton.getInstance().setABDStatus(false);
                hideDeco();
                if (currentContent != null) {
                    currentContent.onDisconnect();
                }

                // The session cookie and connected flag are cleared only after onDisconnect has
                // run.
                CookieSingleton.getInstance().removeSessionCookie();
                StateAppSingleton.getInstance().setIsConnected(false);

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        initView();
    }

    /**
     * Maps wear route strings to pages, always without back navigation. Several routes share a
     * page: both opposition routes open CONTENT_OPPOSITION_FRAGMENT, the four calling routes open
     * CONTENT_NUMERO and both mail routes open CONTENT_CONSEILLER; an unknown route does nothing.
     */
    public void openFromWear(String id) {
        // Creating the list here keeps history non-null for the navigation below.
        if (MainActivity.history == null) {
            MainActivity.history = new ArrayList<HistoryElement>();
        }

        switch (id) {
            case "/cdn-wear-lancer-appli-mobile":
                goToPage(CONTENT_HOME, null, false);
                break;
            case "/cdn-wear-appel-opposition-carte-bancaire":
                goToPage(CONTENT_OPPOSITION_FRAGMENT, null, false);
                break;
            case "/cdn-wear-appel-opposition-cheque":
                goToPage(CONTENT_OPPOSITION_FRAGMENT, null, false);
                break;
            case "/cdn-wear-appel-ordre-bourse":
                goToPage(CONTENT_NUMERO, null, false);
                break;
            case "/cdn-wear-appel-assistance-association":
                goToPage(CONTENT_NUMERO, null, false);
                break;
            case "/cdn-wear-appel-assistance-particulier":
                goToPage(CONTENT_NUMERO, null, false);
                break;
            case "/cdn-wear-appel-assistance-professionnel":
                goToPage(CONTENT_NUMERO, null, false);
                break;
            case "/cdn-wear-mail-conseiller":
                goToPage(CONTENT_CONSEILLER, null, false);
                break;
            case "/cdn-wear-mail-conseiller-patri":
                goToPage(CONTENT_CONSEILLER, null, false);
                break;
        }

    }

    /**
     * A null Bundle becomes an empty one, and "pageExtra" is always overwritten with id, so a
     * caller's own value for that key is lost. For example goToPage(CONTENT_NUMERO, null, false)
     * reaches setContentByClass with a Bundle holding pageExtra = 11.
     */
    protected AContent setContent(int id, Bundle mPageExtra, boolean withBack) {
        if (mPageExtra == null) {
            mPageExtra = new Bundle();
        }

        mPageExtra.putInt("pageExtra", id);

        return setContentByClass(id, mPageExtra, withBack);
    }

    /**
     * idAct is not read; separator, header and background are recomputed from content alone.
     */
    @Override
    protected void updateInterface(String idAct, AContent content) {
        updateInterfaceSeparator();
        updateInterfaceHeader(content);
        updateInterfaceBackground(content);
    }

    /**
     * The listed expense, foreign-travel and Norplus contents hide the shared background, and any
     * other content, null included, shows it. instanceof also matches subclasses, so a type that
     * extends a listed class hides the background too.
     */
    protected void updateInterfaceBackground(AContent content) {
        if (content instanceof FraisCameraContent
                || content instanceof FraisHomeAjtDepContent
                || content instanceof FraisHomeNotesContent
                || content instanceof FraisAjtDepContent
                || content instanceof ModelFraisSelectionNotesContent
                || content instanceof ModelFraisAjtCategoriesContent
                || content instanceof FraisHomeReglagesContent
                || content instanceof FraisKilometrageContent
                || content instanceof FraisCommentairesContent
                || content instanceof FraisCalendarContent
                || content instanceof FraisMontantContent
                || content instanceof FraisListNotesDeFraisContent
                || content instanceof FraisHomeStatsContent
                || content instanceof FraisDetailListNotesDeFraisContent
                || content instanceof FraisVisualiserPhotoContent
                || content instanceof FraisVisualiserJustificatifContent
                || content instanceof FraisListJustificatifsContent
                || content instanceof FraisTVAContent
                || content instanceof FraisHomeAideContent
                || content instanceof FraisDematerialisationContent
                || content instanceof EtrangerConvertisseurContent
                || content instanceof EtrangerCurrencyEditContent
                || content instanceof EtrangerInfosVoyageFindPays
                || content instanceof EtrangerInfosVoyageInfosAmbassadeContent
                || content instanceof NorplusMainContent
                || content instanceof NorplusOffreDetailContent
                || content instanceof NorplusOffreProfiterContent
                || content instanceof NorplusConventionContent
                || content instanceof EtrangerMainContent
                ) {
            hideBackground();
        } else {
            showBackground();
        }
    }

    /**
     * Only the photo viewer and the camera hide the header; every other content, null included,
     * shows it.
     */
    protected void updateInterfaceHeader(AContent content) {
        if (content instanceof FraisVisualiserPhotoContent
                || content instanceof FraisCameraContent) {
            hideHeader();
        } else {
            showHeader();
        }
    }

    /**
     * The separator is shown for every page.
     */
    protected void updateInterfaceSeparator() {


        showSeparator();

    }

    private void initView() {

    }

    /**
     * Calling equals on the literal tolerates a null configuration value, which then selects the
     * Ent variants.
     */
    private boolean isPripro() {
        return "PRO_PRI".equals(TeldatecFeaturesPlugin.getConfiguration("environment"));
    }

    /**
     * An "id_alerte" extra is copied into extra_id_alerte and removed from the intent, so a later
     * setupView on the same intent does not replay it.
     */
    private void setupView() {
        if (getActivity().getIntent().getExtras() != null && getActivity().getIntent().getExtras().get("id_alerte") != null) {
            extra_id_alerte = getActivity().getIntent().getExtras().get("id_alerte").toString();
            getActivity().getIntent().removeExtra("id_alerte");
        }
        // A non-empty id goes to openFromWear. Otherwise the last history element is reopened with
        // its stored id and Bundle; history must be non-null here, since only openFromWear creates
        // it, and an empty history opens nothing.
        if (!TextUtils.isEmpty(extra_id_alerte)) {
            openFromWear(extra_id_alerte);
        } else {
            TeldatecLog.d("CDN", "setupView history.size() =>> " + history.size());
            if (history.size() != 0) {
                HistoryElement currentHistory = history.get(history.size() - 1);
                goToPage(currentHistory.getId(), currentHistory.getBundle(), true);
            }
        }
    }

    @Override
    public void norplusConfigsLoaded() {

    }
}
