/*
 * Holds the app's rate settings, savings settings and phone-contact settings as one serializable
 * singleton. getInstance first tries the copy exported under FILE_TAUXSINGLETON2534. If there is
 * none, it parses three bundled asset files (immo, perso, epargne) with TauxParser and tags each
 * with the TAUX_IMMO, TAUX_PERSO or TAUX_EPARGNE code. setData and
 * setStartNodeParentForSpecificNode switch on these same codes. setData stores node values in
 * fields, flags changed numbers in numChanged and refreshes the cached number images. The getTaux*
 * methods later turn the stored fields and raw text blocks into TauxEpargne, TauxImmo and
 * TauxPerso objects cached in TauxStorage, and save writes the VAT list and the singleton back to
 * storage.
 */
package com.teldatec.cdn.activity.singleton;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.bean.CreditTaux;
import com.teldatec.cdn.activity.bean.TauxEpargne;
import com.teldatec.cdn.activity.bean.TauxImmo;
import com.teldatec.cdn.activity.bean.TauxPerso;
import com.teldatec.cdn.activity.frais.ImportExportData;
import com.teldatec.cdn.activity.frais.bean.Note;
import com.teldatec.cdn.activity.parser.TauxParser;
import com.teldatec.cdn.activity.statiq.Utile;
import com.teldatec.cdn.activity.utils.CDNUtile;
import com.ixrito.composer.coreapi.plugin.BasePlugin;

import java.io.InputStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

/**
 * Serializable so that save can export the whole object, including the pending numChanged flags,
 * the raw cdata text and the oppoCBEnt block. Static fields such as _instance are not part of that
 * stream, so importing does not set the singleton by itself; getInstance does that.
 */
public class TauxSingleton implements Serializable {

    /**
     * Kept fixed so that objects exported by save can be read back by load. Changing it makes Java
     * deserialization reject files that were written with the old value.
     */
    private static final long serialVersionUID = -5933378293913533365L;

    /**
     * Null until getInstance or loadDefaultTaux assigns it. loadDefaultTaux overwrites it with a
     * fresh object on every call, even when one already exists.
     */
    private static TauxSingleton _instance = null;

    /**
     * Node names matched against the nodeName given to setData for TAUX_IMMO. Each phone block has
     * a number node, a cost or tarif node, sometimes an hours node, and an image URL node, and
     * they are tied together through one numChanged key.
     */
    private static final String NODE_NUMBOURSE = "numPlusBourse";

    private static final String NODE_COUT_APPEL_BOURSE = "coutAppelBourse";

    private static final String NODE_HEURE_APPEL_BOURSE = "heurAppelBourse";

    private static final String NODE_URL_IMAGE_BOURSE = "urlImagenumPlusBourse";

    private static final String NODE_NUMASSISTANCE = "numPlusAssistance";

    private static final String NODE_COUT_APPEL_ASSISTANCE = "coutAppelAssistance";

    private static final String NODE_HEURE_APPEL_ASSISTANCE = "heurAppelAssistance";

    private static final String NODE_URL_IMAGE_ASSISTANCE = "urlImagenumPlusAssistance";

    private static final String NODE_NUMASSISTANCE_PRO = "numPlusAssistancePro";

    private static final String NODE_COUT_APPEL_ASSISTANCE_PRO = "coutAppelAssistancePro";

    private static final String NODE_HEURE_APPEL_ASSISTANCE_PRO = "heurAppelAssistancePro";

    private static final String NODE_URL_IMAGE_ASSISTANCE_PRO = "urlImagenumPlusAssistancePro";

    private static final String NODE_NUMCONTACTIMMO = "numContactImmo";

    private static final String NODE_TARIF_NUMCONTACTIMMO = "tarifnumContactImmo";

    private static final String NODE_URL_IMAGE_NUMCONTACTIMMO = "urlImagenumContactImmo";

    private static final String NODE_NUMCONTACTPERSO = "numContactPerso";

    private static final String NODE_TARIF_NUMCONTACTPERSO = "tarifnumContactPerso";

    private static final String NODE_URL_IMAGE_CONTACTPERSO = "urlImagenumContactPerso";

    /**
     * The IMG_* strings are cache file names. setData checks for them under the current profile
     * files directory and passes them to CDNUtile. They also serve as the keys of numChanged.
     */
    private static final String IMG_OPPOCB_PICTO_URL = "img_picto_url2534";

    /**
     * Opposition 1 has no label node. Its image, number and tarif share the IMG_OPPOSITION1 flag,
     * while opposition 2 and the two _ENT blocks also carry a label that is stored without
     * touching any flag.
     */
    private static final String NODE_IMAGE_OPPOSITION1 = "urlImageOpposition1";
    private static final String IMG_OPPOSITION1 = "img_opposition12534";
    private static final String NODE_NUMERO_OPPOSITION1 = "numeroOpposition1";
    private static final String NODE_TARIF_OPPOSITION1 = "tarifOpposition1";

    private static final String NODE_LIBELLE_OPPOSITION2 = "libelleOpposition2";
    private static final String NODE_IMAGE_OPPOSITION2 = "urlImageOpposition2";
    private static final String IMG_OPPOSITION2 = "img_opposition22534";
    private static final String NODE_NUMERO_OPPOSITION2 = "numeroOpposition2";
    private static final String NODE_TARIF_OPPOSITION2 = "tarifOpposition2";

    private static final String NODE_LIBELLE_OPPO1_ENT = "libelleOppo1_ENT";
    private static final String NODE_IMAGE_OPPO1_ENT = "urlImageOppo1_ENT";
    private static final String IMG_OPPOSITION1_ENT = "img_opposition1_ent2534";
    private static final String NODE_NUMERO_OPPO1_ENT = "numeroOppo1_ENT";
    private static final String NODE_TARIF_OPPO1_ENT = "tarifOppo1_ENT";

    private static final String NODE_LIBELLE_OPPO2_ENT = "libelleOppo2_ENT";
    private static final String NODE_IMAGE_OPPO2_ENT = "urlImageOppo2_ENT";
    private static final String IMG_OPPOSITION2_ENT = "img_opposition2_ent2534";
    private static final String NODE_NUMERO_OPPO2_ENT = "numeroOppo2_ENT";
    private static final String NODE_TARIF_OPPO2_ENT = "tarifOppo2_ENT";

    /**
     * oppoCBEnt and oppoCBTel, with the suffixes 1 and 2, are parent nodes rather than values.
     * They go to setStartNodeParentForSpecificNode to say which block the following oppoCB* value
     * nodes belong to.
     */
    private static final String NODE_OPPO_CB_ENT = "oppoCBEnt";
    private static final String NODE_OPPO_CB_TEL = "oppoCBTel";
    public static final String NODE_OPPOCB_INFO = "oppoCBInfo";
    private static final String NODE_OPPOCB_TEXTE = "oppoCBTexte";
    private static final String NODE_OPPOCB_ENLIGNE_LIBELLE = "oppoCBEnLigneLibelle";
    private static final String NODE_OPPOCB_ENLIGNE_URL = "oppoCBEnLigneUrl";

    public static final String NODE_OPPOCB_NUMERO = "oppoCBNumero";
    public static final String NODE_OPPOCB_PICTOURL = "oppoCBPictoUrl";
    private static final String NODE_OPPOCB_TITRE = "oppoCBTitre";
    private static final String NODE_OPPOCB_TELLIBELLE = "oppoCBTelLibelle";

    private static final String NODE_OPPOCHEQUE_TITRE = "oppoChequeTitre";
    private static final String NODE_OPPOCHEQUE_LIBELLE = "oppoChequeLibelle";
    private static final String NODE_OPPOCHEQUE_NUMERO = "oppoChequeNumero";
    private static final String NODE_OPPOCHEQUE_TARIF = "oppoChequeTarif";
    private static final String NODE_OPPOCHEQUE_PICTO_URL = "oppoChequePictoUrl";

    /**
     * Parent node of the single-phone CB block. Its values land in the top-level oppoCB* fields,
     * while values under oppoCBEnt go into the OppoCbEnt object.
     */
    private static final String NODE_OPPO_CB = "oppoCB";

    private static final String NODE_MENTIONLEGALEPERSO = "mentionLegalPerso";

    /**
     * NODE_AGE_VALUE and NODE_TAUX_VALUE equal the literals "valeur" and "taux" that setData uses
     * as case labels. Editing these constants therefore does not change which nodes setData
     * accepts.
     */
    private static final String NODE_AGE_VALUE = "valeur";
    /**
     * Used as the immo case label in setData. The perso branch matches the same text through the
     * literal "fichier".
     */
    private static final String NODE_FILE = "fichier";
    private static final String NODE_TVA_VALUE = "tauxtva";

    /**
     * Type codes given to TauxParser.parse in loadDefaultTaux. setData and
     * setStartNodeParentForSpecificNode choose their branch by the same codes, and any other value
     * matches no branch.
     */
    static final int TAUX_IMMO = 1;
    static final int TAUX_PERSO = 2;
    static final int TAUX_EPARGNE = 3;

    private static final String NODE_TAUX_VALUE = "taux";

    // Epargne
    private float montantmininitialcel;
    private float trancheverstinitialcel;
    private float verstinitialdefautcel;
    private float verstmensuelmincel;
    private float trancheverstmensuelcel;
    private float verstmensueldefautcel;
    /**
     * The verstobligatoire* fields keep the raw node text. The parseCdata* builders map exactly
     * NON to false and anything else to true.
     */
    private String verstobligatoirecel;
    private float plafonddepotscel;
    private float tauxcel;
    private float dureemincel;
    private float dureemaxcel;
    private float tranchedureecel;
    private float dureedefautcel;
    private String mentionscel;
    /**
     * Only CEL, CSL and PEL have a second mentions field. The LDD, Livret A and Livret Jeune
     * builders set no Mentions2.
     */
    private String mentions2cel;

    /**
     * Savings fields come in one group per product (CEL above; CSL, Livret A, LDD, Livret Jeune
     * and PEL here and below). Each field is filled by the TAUX_EPARGNE case of the same name in
     * setData and read back by the matching parseCdata* method. Float fields stay 0 when their
     * node never arrives.
     */
    private float montantmininitialcsl;
    private float trancheverstinitialcsl;
    private float verstinitialdefautcsl;
    private float verstmensuelmincsl;
    private float trancheverstmensuelcsl;
    private float verstmensueldefautcsl;
    private String verstobligatoirecsl;
    private float plafonddepotscsl;
    private float dureemincsl;
    private float dureemaxcsl;
    private float tranchedureecsl;
    private float tauxcsl;
    private float dureedefautcsl;
    private String mentionscsl;
    private String mentions2csl;

    private float montantmininitiallivretA;
    private float trancheverstinitiallivretA;
    private float verstinitialdefautlivretA;
    private float verstmensuelminlivretA;
    private float trancheverstmensuellivretA;
    private float verstmensueldefautlivretA;
    private String verstobligatoirelivretA;
    private float plafonddepotslivretA;
    private float dureemaxlivretA;
    private float dureeminlivretA;
    private float tranchedureelivretA;
    private float tauxlivretA;
    private float dureedefautlivretA;
    private String mentionslivretA;

    private float montantmininitialldd;
    private float trancheverstinitialldd;
    private float verstinitialdefautldd;
    private float verstmensuelminldd;
    private float trancheverstmensuelldd;
    private float verstmensueldefautldd;
    private String verstobligatoireldd;
    private float plafonddepotsldd;
    private float dureeminldd;
    private float dureemaxldd;
    private float tranchedureeldd;
    private float tauxldd;
    private float dureedefautldd;
    private String mentionsldd;

    private float montantmininitiallivretjeune;
    private float trancheverstinitiallivretjeune;
    private float verstinitialdefautlivretjeune;
    private float verstmensuelminlivretjeune;
    private float trancheverstmensuellivretjeune;
    private float verstmensueldefautlivretjeune;
    private String verstobligatoirelivretjeune;
    private float plafonddepotslivretjeune;
    private float dureeminlivretjeune;
    private float dureemaxlivretjeune;
    private float tranchedureelivretjeune;
    private float tauxlivretjeune;
    private float dureedefautlivretjeune;
    private String mentionslivretjeune;

    private float montantmininitialpel;
    private float trancheverstinitialpel;
    private float verstinitialdefautpel;
    private float verstmensuelminpel;
    private float trancheverstmensuelpel;
    private float verstmensueldefautpel;
    private String verstobligatoirepel;
    private float plafonddepotspel;
    private float tauxpel;
    private float dureeminpel;
    private float dureemaxpel;
    private float tranchedureepel;
    private float dureedefautpel;
    private String mentionspel;
    private String mentions2pel;

    /**
     * Filled by setData in arrival order and not cleared anywhere in this class, so a second parse
     * into the same object appends after the first. tvas feeds save, and ages and taux are handed
     * to TauxImmo in getTauxImmo.
     */
    private ArrayList<String> tvas = new ArrayList<String>();
    private ArrayList<String> ages = new ArrayList<String>();
    private ArrayList<String> taux = new ArrayList<String>();

    /**
     * Cache file names for the phone-block images. The two enterprise CB pictos use the literal
     * names img_tel1_picto_url2534 and img_tel2_picto_url2534 instead of constants.
     */
    private static final String IMG_ASSISTANCE = "img_assistance2534";
    private static final String IMG_ASSISTANCE_PRO = "img_assistance_pro2534";
    private static final String IMG_BOURSE = "img_bourse2534";
    private static final String IMG_CONTACT_PERSO = "img_contact_perso2534";
    private static final String IMG_CONTACT_IMMO = "img_contact_immo2534";
    private static final String IMG_OPPOCHEQUE_URL = "img_oppo_cheque_2534";

    /**
     * Raw key=value text of the immo 'fichier' node, parsed lazily by parseCdataImmo. An empty
     * string means parseCdataImmo sets nothing.
     */
    private String cdataImmo = "";

    /**
     * Fields of the single-phone CB block. They stay null until their node arrives under the
     * oppoCB parent.
     */
    private String oppoCBTitre;
    private String oppoCBTelLibelle;
    /**
     * Record which CB parent and which tel parent were opened last. Only
     * setStartNodeParentForSpecificNode sets them, they are null until then, and nothing resets
     * them, so they keep their value until the next parent node of the same kind.
     */
    private String currentParentOppoCbNode;
    private String currentParentOppoTelNode;
    private String oppoCBEnLigneLibelle;

    /**
     * Public and initialised to an empty string, unlike the neighbouring oppoCB fields, which stay
     * null until their node arrives.
     */
    public String oppoCBNumero = "";
    public String oppoCBInfo = "";

    private String oppoCBEnLigneURL;
    private String oppoCBTexte;
    private String oppoChequeTitre;
    private String oppoChequeLibelle;
    private String oppoChequeNumero;
    private String oppoChequeTarif;

    /**
     * Maps an image file name to a flag meaning the image content changed since the image was last
     * saved. Number and tarif cases put true; the image URL case consumes the flag by putting
     * false before it calls saveImageNum. A missing key counts as false because the tests use
     * Boolean.TRUE.equals.
     */
    private HashMap<String,Boolean> numChanged = new HashMap<>();

    /**
     * These texts start as empty strings on an object built by the constructor. An imported object
     * instead holds whatever values were exported.
     */
    private String numeroOpposition1 = "";
    private String tarifOpposition1 = "";
    private String libelleOpposition2 = "";
    private String numeroOpposition2 = "";
    private String tarifOpposition2 = "";
    private String libelleOppo1_ENT = "";
    private String numeroOppo1_ENT = "";
    private String tarifOppo1_ENT = "";
    private String libelleOppo2_ENT = "";
    private String numeroOppo2_ENT = "";
    private String tarifOppo2_ENT = "";
    private String numContactImmo = "";
    private String tarifNumContactImmo = "";
    private String mentionLegalPerso = "";
    private String numContactPerso = "";
    private String tarifNumContactPerso = "";
    private String numPlusAssistance = "";
    private String coutAppelAssistance = "";
    private String heurAppelAssistance = "";
    private String numPlusBourse = "";
    private String coutAppelBourse = "";
    private String heurAppelBourse = "";
    private String numPlusAssistancePro = "";
    private String coutAppelAssistancePro = "";
    private String heurAppelAssistancePro = "";
    /**
     * Enterprise CB block with two phones. It is created in the constructor and replaced by a new
     * object at every oppoCBEnt parent node.
     */
    private OppoCbEnt oppoCBEnt;
    /**
     * Raw text of the perso 'fichier' node. parseCdataPerso parses it on the first getTauxPerso
     * call.
     */
    private String cdataPerso = "";

    /**
     * Instances come only from loadDefaultTaux or from deserialization in load. Deserialization
     * runs neither this constructor nor the field initialisers, so an imported object keeps the
     * exported oppoCBEnt and lists.
     */
    private TauxSingleton() {
        oppoCBEnt = new OppoCbEnt();
    }

    /**
     * Charge la conf sauvegardée, ou à défaut celle en dur dans les assets.
     */
    private static TauxSingleton load() {
        // Uses the plugin's application context, while save uses the Context it is given. Both
        // read and write the same FILE_TAUXSINGLETON2534 name.
        ImportExportData importExportData = new ImportExportData(BasePlugin.getPluginContext().getApplication());

        // The cast assumes the stored object is a TauxSingleton, which is the type save exports
        // under this name.
        TauxSingleton importData = (TauxSingleton) importExportData.importDataSerialisable(
                "FILE_TAUXSINGLETON2534");

        // When an exported copy comes back, load does not read the assets at all. It does not
        // assign _instance either; getInstance does that with the returned object.
        if(importData != null)
            return importData;
        return loadDefaultTaux();
    }
    /**
     * Builds a new singleton from the bundled assets only, ignoring any exported copy, and
     * replaces _instance even when one already exists.
     */
    public static TauxSingleton loadDefaultTaux() {
        // Assigned before parsing, so any getInstance() call made while the files are parsed
        // returns this new object instead of entering load() again.
        _instance = new TauxSingleton();

        InputStream in_s = null;
        try {
            // The asset paths come from URLSingleton. Immo is parsed first, then perso, then
            // savings, each with a new TauxParser and its own type code.
            in_s = BasePlugin.getPluginContext().getApplication().getAssets()
                    .open(URLSingleton.getInstance().getUrlLocalTauxImmo());
            if (in_s != null) {
                TauxParser parser = new TauxParser();
                parser.parse(TAUX_IMMO, in_s);
            }

            in_s = BasePlugin.getPluginContext().getApplication().getAssets()
                    .open(URLSingleton.getInstance().getUrlLocalTauxPerso());
            if (in_s != null) {
                TauxParser parser = new TauxParser();
                parser.parse(TAUX_PERSO, in_s);
            }

            in_s = BasePlugin.getPluginContext().getApplication().getAssets()
                    .open(URLSingleton.getInstance().getUrlLocalTauxEpargne());
            if (in_s != null) {
                TauxParser parser = new TauxParser();
                parser.parse(TAUX_EPARGNE, in_s);
            }
        } catch (Exception e) {
            // Any exception, such as a missing asset, skips the files not yet parsed. The partly
            // filled object is still returned and remains the singleton.
            TeldatecLog.w(e);
        }
        return _instance;
    }

    /**
     * Loads lazily on the first call, from the exported copy if there is one and otherwise from
     * the bundled defaults. Later calls return the same object until loadDefaultTaux replaces it.
     */
    public static TauxSingleton getInstance() {
        if (_instance == null) {
            _instance = load();
        }
        return _instance;
    }

    /**
     * Plain getters over fields filled by setData. Fields with an initialiser return an empty
     * string before their node is seen; the others return null.
     */
    public String getCoutAppelAssistance() {
        return coutAppelAssistance;
    }

    public String getCoutAppelAssistancePro() {
        return coutAppelAssistancePro;
    }

    public String getCoutAppelBourse() {
        return coutAppelBourse;
    }

    public String getHeurAppelAssistance() {
        return heurAppelAssistance;
    }

    public String getHeurAppelAssistancePro() {
        return heurAppelAssistancePro;
    }

    public String getHeurAppelBourse() {
        return heurAppelBourse;
    }

    public String getLibelleOppo1_ENT() {
        return libelleOppo1_ENT;
    }

    public String getLibelleOppo2_ENT() {
        return libelleOppo2_ENT;
    }

    public String getLibelleOpposition2() {
        return libelleOpposition2;
    }

    public String getMentionLegalPerso() {
        return mentionLegalPerso;
    }

    public String getNumContactImmo() {
        return numContactImmo;
    }

    public String getNumContactPerso() {
        return numContactPerso;
    }

    public String getNumPlusAssistance() {
        return numPlusAssistance;
    }

    public String getNumPlusAssistancePro() {
        return numPlusAssistancePro;
    }

    public String getNumPlusBourse() {
        return numPlusBourse;
    }

    public String getNumeroOppo1_ENT() {
        return numeroOppo1_ENT;
    }

    public String getNumeroOppo2_ENT() {
        return numeroOppo2_ENT;
    }

    public String getNumeroOpposition1() {
        return numeroOpposition1;
    }

    public String getNumeroOpposition2() {
        return numeroOpposition2;
    }

    public String getOppoCBEnLigneLibelle() {
        return oppoCBEnLigneLibelle;
    }

    public String getOppoCBEnLigneURL() {
        return oppoCBEnLigneURL;
    }

    /**
     * Returns the object held now. A later oppoCBEnt parent node swaps in a new one, so a
     * reference kept by a caller does not see values parsed after that.
     */
    public OppoCbEnt getOppoCBEnt() {
        return oppoCBEnt;
    }

    public String getOppoCBInfo() {
        return oppoCBInfo;
    }

    public String getOppoCBNumero() {
        return oppoCBNumero;
    }

    public String getOppoCBTelLibelle() {
        return oppoCBTelLibelle;
    }

    public String getOppoCBTexte() {
        return oppoCBTexte;
    }

    public String getOppoCBTitre() {
        return oppoCBTitre;
    }

    public String getOppoChequeLibelle() {
        return oppoChequeLibelle;
    }

    public String getOppoChequeNumero() {
        return oppoChequeNumero;
    }

    public String getOppoChequeTarif() {
        return oppoChequeTarif;
    }

    public String getOppoChequeTitre() {
        return oppoChequeTitre;
    }

    public String getTarifContactImmo() {
        return tarifNumContactImmo;
    }

    public String getTarifContactPerso() {
        return tarifNumContactPerso;
    }

    public String getTarifOppo1_ENT() {
        return tarifOppo1_ENT;
    }

    public String getTarifOppo2_ENT() {
        return tarifOppo2_ENT;
    }

    public String getTarifOpposition1() {
        return tarifOpposition1;
    }

    public String getTarifOpposition2() {
        return tarifOpposition2;
    }

    /**
     * Each savings getter builds its TauxEpargne once and caches it in TauxStorage. While
     * TauxStorage returns a non-null value, the fields here are not read again, so setData changes
     * made after the first call do not show until that cached value is reset to null.
     */
    public TauxEpargne getTauxEpargneCEL() {
        if(TauxStorage.getInstance().getTauxEpargneCEL() == null) {
            TauxEpargne taux_epa = new TauxEpargne();
            parseCdataCEL(taux_epa);
            TauxStorage.getInstance().setTauxEpargneCEL(taux_epa);
        }
        return TauxStorage.getInstance().getTauxEpargneCEL();
    }

    public TauxEpargne getTauxEpargneCSL() {
        if(TauxStorage.getInstance().getTauxEpargneCSL() == null) {
            TauxEpargne taux_epa = new TauxEpargne();
            parseCdataCSL(taux_epa);
            TauxStorage.getInstance().setTauxEpargneCSL(taux_epa);
        }
        return TauxStorage.getInstance().getTauxEpargneCSL();
    }

    public TauxEpargne getTauxEpargneLDD() {
        if(TauxStorage.getInstance().getTauxEpargneLDD() == null) {
            TauxEpargne taux_epa = new TauxEpargne();
            parseCdataLDD(taux_epa);
            TauxStorage.getInstance().setTauxEpargneLDD(taux_epa);
        }
        return TauxStorage.getInstance().getTauxEpargneLDD();
    }

    public TauxEpargne getTauxEpargneLivretA() {
        if(TauxStorage.getInstance().getTauxEpargneLivretA() == null) {
            TauxEpargne taux_epa = new TauxEpargne();
            parseCdataLivretA(taux_epa);
            TauxStorage.getInstance().setTauxEpargneLivretA(taux_epa);
        }
        return TauxStorage.getInstance().getTauxEpargneLivretA();
    }

    public TauxEpargne getTauxEpargneLivretJeune() {
        if(TauxStorage.getInstance().getTauxEpargneLivretJeune() == null) {
            TauxEpargne taux_epa = new TauxEpargne();
            parseCdataLivretJeune(taux_epa);
            TauxStorage.getInstance().setTauxEpargneLivretJeune(taux_epa);
        }
        return TauxStorage.getInstance().getTauxEpargneLivretJeune();
    }

    public TauxEpargne getTauxEpargnePEL() {
        if(TauxStorage.getInstance().getTauxEpargnePEL() == null) {
            TauxEpargne taux_epa = new TauxEpargne();
            parseCdataPEL(taux_epa);
            TauxStorage.getInstance().setTauxEpargnePEL(taux_epa);
        }
        return TauxStorage.getInstance().getTauxEpargnePEL();
    }

    /**
     * Parses cdataImmo once and caches the result in TauxStorage. VAT values are not put into
     * TauxImmo; tvas is only used by save.
     */
    public TauxImmo getTauxImmo() {
        if (TauxStorage.getInstance().getTauxImmo() == null) {
            TauxImmo taux_immo = new TauxImmo();
            parseCdataImmo(taux_immo);

            // Ages and rates come from the 'valeur' and 'taux' nodes collected by setData, one
            // entry per node in file order, not from the cdataImmo text.
            taux_immo.setAges(ages);
            taux_immo.setTaux(taux);

            TauxStorage.getInstance().setTauxImmo(taux_immo);
        } else {
            TauxImmo taux_immo = TauxStorage.getInstance().getTauxImmo();
            TauxStorage.getInstance().setTauxImmo(taux_immo);

        }

        return TauxStorage.getInstance().getTauxImmo();
    }

    /**
     * Cached the same way as the savings getters. The perso matrix and rates come only from the
     * cdataPerso text.
     */
    public TauxPerso getTauxPerso() {
        if (TauxStorage.getInstance().getTauxPerso() == null) {
            TauxPerso taux_perso = new TauxPerso();
            parseCdataPerso(taux_perso);

            TauxStorage.getInstance().setTauxPerso(taux_perso);
        }
        return TauxStorage.getInstance().getTauxPerso();
    }

    /**
     * Copies the CEL fields into the given TauxEpargne along with a fixed label and name. Values
     * are read through TauxSingleton.getInstance(), so they come from the singleton even when this
     * method runs on another object.
     */
    protected void parseCdataCEL(TauxEpargne taux) {
        taux.setLabelTypeEpargne("CEL");
        taux.setNom("Compte Épargne Logement");
        
        taux.setTaux(TauxSingleton.getInstance().tauxcel);

        taux.setMontantmininitial(TauxSingleton.getInstance().montantmininitialcel);
        taux.setTrancheverstinitial(TauxSingleton.getInstance().trancheverstinitialcel);
        taux.setVerstinitialdefaut(TauxSingleton.getInstance().verstinitialdefautcel);
        // verstobligatoirecel is dereferenced without a null test here, so the CEL data must have
        // included its verstobligatoire node, or a NullPointerException follows. Only the exact
        // text NON gives false; 'non' or 'OUI' give true.
        taux.setVerstobligatoire(TauxSingleton.getInstance().verstobligatoirecel.equals("NON") ? false : true);
        taux.setVerstmensuelmin(TauxSingleton.getInstance().verstmensuelmincel);
        taux.setTrancheverstmensuel(TauxSingleton.getInstance().trancheverstmensuelcel);
        taux.setVerstmensueldefaut(TauxSingleton.getInstance().verstmensueldefautcel);
        taux.setPlafonddepots(TauxSingleton.getInstance().plafonddepotscel);
        taux.setDureemin(TauxSingleton.getInstance().dureemincel);
        taux.setDureemax(TauxSingleton.getInstance().dureemaxcel);
        taux.setTrancheduree(TauxSingleton.getInstance().tranchedureecel);
        taux.setDureedefaut(TauxSingleton.getInstance().dureedefautcel);
        taux.setMentions(TauxSingleton.getInstance().mentionscel);
        taux.setMentions2(TauxSingleton.getInstance().mentions2cel);
    }

    /**
     * Same mapping as CEL with the CSL label and name, including both mentions fields.
     */
    protected void parseCdataCSL(TauxEpargne taux) {
        taux.setLabelTypeEpargne("CSL");
        taux.setNom("Compte Sur Livret");
        
        taux.setTaux(TauxSingleton.getInstance().tauxcsl);

        taux.setMontantmininitial(TauxSingleton.getInstance().montantmininitialcsl);
        taux.setTrancheverstinitial(TauxSingleton.getInstance().trancheverstinitialcsl);
        taux.setVerstinitialdefaut(TauxSingleton.getInstance().verstinitialdefautcsl);
        // Null or any text other than exactly NON gives true. This test reads verstobligatoirecsl
        // from this object and the other values from getInstance(); the two agree when the method
        // runs on the singleton.
        taux.setVerstobligatoire((verstobligatoirecsl != null && verstobligatoirecsl.equals("NON")) ? false : true);
        taux.setVerstmensuelmin(TauxSingleton.getInstance().verstmensuelmincsl);
        taux.setTrancheverstmensuel(TauxSingleton.getInstance().trancheverstmensuelcsl);
        taux.setVerstmensueldefaut(TauxSingleton.getInstance().verstmensueldefautcsl);
        taux.setPlafonddepots(TauxSingleton.getInstance().plafonddepotscsl);
        taux.setDureemin(TauxSingleton.getInstance().dureemincsl);
        taux.setDureemax(TauxSingleton.getInstance().dureemaxcsl);
        taux.setTrancheduree(TauxSingleton.getInstance().tranchedureecsl);
        taux.setDureedefaut(TauxSingleton.getInstance().dureedefautcsl);
        taux.setMentions(TauxSingleton.getInstance().mentionscsl);
        taux.setMentions2(TauxSingleton.getInstance().mentions2csl);
    }

    /**
     * N'inclue pas la tva.
     */
    protected void parseCdataImmo(TauxImmo taux) {
        // Walks the text line by line. A line with exactly one '=' is a key/value pair, and a line
        // without '=' is a matrix row of three space-separated numbers. An empty text leaves taux
        // untouched with no matrix set. Number parse errors are not caught and propagate to the
        // caller of getTauxImmo.
        if (cdataImmo != null && cdataImmo.length() > 0) {

            ArrayList<CreditTaux> matrice = new ArrayList<CreditTaux>();

            Scanner scanner = new Scanner(cdataImmo);
            // Splits on \n only. A \r left by Windows line ends is removed by the trim below.
            scanner.useDelimiter("\\n");

            String line;
            String[] splitLine;
            while (scanner.hasNext()) {
                // Scanner.next never returns null, so the null test below always passes and only
                // the length test filters blank lines.
                line = scanner.next().trim();

                if (line != null && line.length() > 0) {
                    // split drops trailing empty parts, so 'key=' yields one part and falls into
                    // the matrix-row branch, where parsing 'key' as a number throws. A line with
                    // two '=' yields three parts, matches neither branch, and is ignored.
                    splitLine = line.split("=");
                    if (splitLine.length == 2) {

                        // Pour les backslash qui n'ont rien => BUG
                        if (splitLine[1] != null
                                && splitLine[1].equalsIgnoreCase("\\")) {
                            // Skipping here keeps a lone backslash out of the block names and out
                            // of the number parsing below.
                            continue;
                        }

                        // NOM des blocs
                        if (splitLine[0] != null
                                && splitLine[0]
                                        .equalsIgnoreCase("fraisDossierName.string")) {
                            // Block names must come before their values, because the value keys
                            // below are built from the names read so far. With
                            // fraisDossierName.string=fd, a later line fd_min.double=50 sets
                            // FraisDossierNameMinDouble to 50.0. If a name getter returns null,
                            // the concatenation produces keys starting with the text null.
                            // Matching ignores case.
                            taux.setFraisDossierNameString(splitLine[1]);
                        } else if (splitLine[0] != null
                                && splitLine[0]
                                        .equalsIgnoreCase("matrixName.string")) {
                            taux.setMatrixNameString(splitLine[1]);
                        } else if (splitLine[0] != null
                                && splitLine[0]
                                        .equalsIgnoreCase("bornesMontantName.string")) {
                            taux.setBornesMontantNameString(splitLine[1]);
                        } else if (splitLine[0] != null
                                && splitLine[0]
                                        .equalsIgnoreCase("bornesDureeName.string")) {
                            taux.setBornesDureeNameString(splitLine[1]);

                        }

                        // FRAIS DE DOSSIER
                        if (splitLine[0].equalsIgnoreCase(taux
                                .getFraisDossierNameString() + "_taux.double")) {
                            // The frais, montant and durée chains are separate if-chains. A name
                            // line also runs through them, and one line can set values in two
                            // chains only if two blocks share a name.
                            taux.setFraisDossierNameTauxDouble(Double
                                    .parseDouble(splitLine[1]));
                        } else if (splitLine[0].equalsIgnoreCase(taux
                                .getFraisDossierNameString() + "_min.double")) {
                            taux.setFraisDossierNameMinDouble(Double
                                    .parseDouble(splitLine[1]));
                        } else if (splitLine[0].equalsIgnoreCase(taux
                                .getFraisDossierNameString() + "_max.double")) {
                            taux.setFraisDossierNameMaxDouble(Double
                                    .parseDouble(splitLine[1]));
                        }

                        // BORNES MONTANTS
                        if (splitLine[0].equalsIgnoreCase(taux
                                .getBornesMontantNameString() + "_min.double")) {
                            taux.setBornesMontantNameMinDouble(Double
                                    .parseDouble(splitLine[1]));
                        } else if (splitLine[0]
                                .equalsIgnoreCase(taux
                                        .getBornesMontantNameString()
                                        + "_max.double")) {
                            taux.setBornesMontantNameMaxDouble(Double
                                    .parseDouble(splitLine[1]));
                        } else if (splitLine[0]
                                .equalsIgnoreCase(taux
                                        .getBornesMontantNameString()
                                        + "_tranche.double")) {
                            taux.setBornesMontantNameTrancheDouble(Double
                                    .parseDouble(splitLine[1]));
                        } else if (splitLine[0]
                                .equalsIgnoreCase(taux
                                        .getBornesMontantNameString()
                                        + "_valeur.double")) {
                            taux.setBornesMontantNameValeurDouble(Double
                                    .parseDouble(splitLine[1]));
                        }

                        // BORNES DUREES
                        if (splitLine[0].equalsIgnoreCase(taux
                                .getBornesDureeNameString() + "_min.int")) {
                            // Duration bounds are parsed as int, so a value such as 12.5 throws
                            // NumberFormatException.
                            taux.setBornesDureeNameMinInt(Integer
                                    .parseInt(splitLine[1]));
                        } else if (splitLine[0].equalsIgnoreCase(taux
                                .getBornesDureeNameString() + "_max.int")) {
                            taux.setBornesDureeNameMaxInt(Integer
                                    .parseInt(splitLine[1]));
                        } else if (splitLine[0].equalsIgnoreCase(taux
                                .getBornesDureeNameString() + "_tranche.int")) {
                            taux.setBornesDureeNameTrancheInt(Integer
                                    .parseInt(splitLine[1]));
                        } else if (splitLine[0].equalsIgnoreCase(taux
                                .getBornesDureeNameString() + "_valeur.int")) {
                            taux.setBornesDureeNameValeurInt(Integer
                                    .parseInt(splitLine[1]));
                        }

                    } else if (splitLine.length == 1) {
                        // Retire les backslash de fin de ligne
                        splitLine[0] = splitLine[0].replace('\\', ';');
                        // For the row '0 15 3.5 \' the backslash becomes ';' and is then removed,
                        // leaving '0 15 3.5 '. Any ';' already in the row is removed as well.
                        splitLine[0] = splitLine[0].replaceAll(";", "");

                        // Splits on a single space. Two adjacent spaces create an empty token that
                        // Double.parseDouble rejects. Fewer than three tokens throws
                        // ArrayIndexOutOfBoundsException, and tokens after the third are ignored.
                        // In the example this gives start 0, end 15 and rate 3.5.
                        String[] l = splitLine[0].split(" ");

                        CreditTaux ct = new CreditTaux();
                        ct.setDebutMensualite(Double.parseDouble(l[0]));
                        ct.setFinMensualite(Double.parseDouble(l[1]));
                        ct.setTaux(Double.parseDouble(l[2]));

                        // Rows keep file order. In this immo parser every row without '=' is
                        // added, whichever block it follows.
                        matrice.add(ct);
                    }
                }
            }

            // Set only when the text was non-empty. Text that has pairs but no rows gives an empty
            // matrix list.
            taux.setMatrice(matrice);
        }
    }

    /**
     * Same mapping as the other savings builders with the LDDS label. LDD has no second mentions
     * field, so Mentions2 is not set.
     */
    protected void parseCdataLDD(TauxEpargne taux) {
        taux.setLabelTypeEpargne("LDDS");
        taux.setNom("Livret Dévpt Durable et Solidaire");

        taux.setTaux(TauxSingleton.getInstance().tauxldd);

        taux.setMontantmininitial(TauxSingleton.getInstance().montantmininitialldd);
        taux.setTrancheverstinitial(TauxSingleton.getInstance().trancheverstinitialldd);
        taux.setVerstinitialdefaut(TauxSingleton.getInstance().verstinitialdefautldd);
        // Reads verstobligatoireldd through getInstance() with a null test. Null, or any text but
        // NON, gives true.
        taux.setVerstobligatoire(TauxSingleton.getInstance().verstobligatoireldd != null && TauxSingleton.getInstance().verstobligatoireldd.equals("NON") ? false : true);
        taux.setVerstmensuelmin(TauxSingleton.getInstance().verstmensuelminldd);
        taux.setTrancheverstmensuel(TauxSingleton.getInstance().trancheverstmensuelldd);
        taux.setVerstmensueldefaut(TauxSingleton.getInstance().verstmensueldefautldd);
        taux.setPlafonddepots(TauxSingleton.getInstance().plafonddepotsldd);
        taux.setDureemin(TauxSingleton.getInstance().dureeminldd);
        taux.setDureemax(TauxSingleton.getInstance().dureemaxldd);
        taux.setTrancheduree(TauxSingleton.getInstance().tranchedureeldd);
        taux.setDureedefaut(TauxSingleton.getInstance().dureedefautldd);
        taux.setMentions(TauxSingleton.getInstance().mentionsldd);
    }

    /**
     * Livret A mapping. The verstobligatoire test reads this object's field with a null test, and
     * no Mentions2 is set.
     */
    protected void parseCdataLivretA(TauxEpargne taux) {
        taux.setLabelTypeEpargne("Livret A");
        taux.setNom("Livret A");

        taux.setTaux(TauxSingleton.getInstance().tauxlivretA);

        taux.setMontantmininitial(TauxSingleton.getInstance().montantmininitiallivretA);
        taux.setTrancheverstinitial(TauxSingleton.getInstance().trancheverstinitiallivretA);
        taux.setVerstinitialdefaut(TauxSingleton.getInstance().verstinitialdefautlivretA);
        taux.setVerstobligatoire((verstobligatoirelivretA != null && verstobligatoirelivretA.equals("NON")) ? false : true);
        taux.setVerstmensuelmin(TauxSingleton.getInstance().verstmensuelminlivretA);
        taux.setTrancheverstmensuel(TauxSingleton.getInstance().trancheverstmensuellivretA);
        taux.setVerstmensueldefaut(TauxSingleton.getInstance().verstmensueldefautlivretA);
        taux.setPlafonddepots(TauxSingleton.getInstance().plafonddepotslivretA);
        taux.setDureemin(TauxSingleton.getInstance().dureeminlivretA);
        taux.setDureemax(TauxSingleton.getInstance().dureemaxlivretA);
        taux.setTrancheduree(TauxSingleton.getInstance().tranchedureelivretA);
        taux.setDureedefaut(TauxSingleton.getInstance().dureedefautlivretA);
        taux.setMentions(TauxSingleton.getInstance().mentionslivretA);
    }

    /**
     * Livret Jeune mapping, built the same way as Livret A.
     */
    protected void parseCdataLivretJeune(TauxEpargne taux) {
        taux.setLabelTypeEpargne("Livret Jeune");
        taux.setNom("Livret Jeune");

        taux.setTaux(TauxSingleton.getInstance().tauxlivretjeune);

        taux.setMontantmininitial(TauxSingleton.getInstance().montantmininitiallivretjeune);
        taux.setTrancheverstinitial(TauxSingleton.getInstance().trancheverstinitiallivretjeune);
        taux.setVerstinitialdefaut(TauxSingleton.getInstance().verstinitialdefautlivretjeune);
        taux.setVerstobligatoire((verstobligatoirelivretjeune != null && verstobligatoirelivretjeune.equals("NON")) ? false : true);
        taux.setVerstmensuelmin(TauxSingleton.getInstance().verstmensuelminlivretjeune);
        taux.setTrancheverstmensuel(TauxSingleton.getInstance().trancheverstmensuellivretjeune);
        taux.setVerstmensueldefaut(TauxSingleton.getInstance().verstmensueldefautlivretjeune);
        taux.setPlafonddepots(TauxSingleton.getInstance().plafonddepotslivretjeune);
        taux.setDureemin(TauxSingleton.getInstance().dureeminlivretjeune);
        taux.setDureemax(TauxSingleton.getInstance().dureemaxlivretjeune);
        taux.setTrancheduree(TauxSingleton.getInstance().tranchedureelivretjeune);
        taux.setDureedefaut(TauxSingleton.getInstance().dureedefautlivretjeune);
        taux.setMentions(TauxSingleton.getInstance().mentionslivretjeune);
    }

    /**
     * PEL mapping, including both mentions fields. The verstobligatoire test reads this object's
     * field with a null test.
     */
    protected void parseCdataPEL(TauxEpargne taux) {
        taux.setLabelTypeEpargne("PEL");
        taux.setNom("Plan Épargne Logement");

        taux.setTaux(TauxSingleton.getInstance().tauxpel);

        taux.setMontantmininitial(TauxSingleton.getInstance().montantmininitialpel);
        taux.setTrancheverstinitial(TauxSingleton.getInstance().trancheverstinitialpel);
        taux.setVerstinitialdefaut(TauxSingleton.getInstance().verstinitialdefautpel);
        taux.setVerstobligatoire((verstobligatoirepel != null && verstobligatoirepel.equals("NON")) ? false : true);
        taux.setVerstmensuelmin(TauxSingleton.getInstance().verstmensuelminpel);
        taux.setTrancheverstmensuel(TauxSingleton.getInstance().trancheverstmensuelpel);
        taux.setVerstmensueldefaut(TauxSingleton.getInstance().verstmensueldefautpel);
        taux.setPlafonddepots(TauxSingleton.getInstance().plafonddepotspel);
        taux.setDureemin(TauxSingleton.getInstance().dureeminpel);
        taux.setDureemax(TauxSingleton.getInstance().dureemaxpel);
        taux.setTrancheduree(TauxSingleton.getInstance().tranchedureepel);
        taux.setDureedefaut(TauxSingleton.getInstance().dureedefautpel);
        taux.setMentions(TauxSingleton.getInstance().mentionspel);
        taux.setMentions2(TauxSingleton.getInstance().mentions2pel);
    }

    /**
     * Ne parse pas la tva.
     */
    protected void parseCdataPerso(TauxPerso taux) {
        // Uses the same line format as parseCdataImmo and adds insurance, death and usury rate
        // blocks. Matrix rows are kept only when the value of the most recent key/value line
        // equals the matrix block name, ignoring case, so the text can hold several matrices and
        // only the named one is collected.
        if (cdataPerso != null && cdataPerso.length() > 0) {

            ArrayList<CreditTaux> matrice = new ArrayList<CreditTaux>();

            Scanner scanner = new Scanner(cdataPerso);
            scanner.useDelimiter("\\n");

            // Starts empty, so rows before the first pair are compared with an empty name.
            String curMatrixName = "";

            String line;
            String[] splitLine;
            while (scanner.hasNext()) {
                line = scanner.next().trim();
                if (line != null && line.length() > 0) {
                    splitLine = line.split("=");
                    if (splitLine.length == 2) {

                        // Pour les backslash qui n'ont rien => BUG
                        if (splitLine[1] != null
                                && splitLine[1].equalsIgnoreCase("\\")) {
                            continue;
                        }

                        // Every pair updates it, including name and number lines. With
                        // matrixName.string=grille followed directly by rows, curMatrixName is
                        // grille and the rows are kept. A line such as x=5 between them switches
                        // it to 5 and drops the rows that follow. Lines whose value is a lone
                        // backslash are skipped before this point and leave it unchanged.
                        curMatrixName = splitLine[1];

                        // NOM des blocs
                        if (splitLine[0] != null
                                && splitLine[0]
                                        .equalsIgnoreCase("fraisDossierName.string")) {
                            taux.setFraisDossierNameString(splitLine[1]);
                        } else if (splitLine[0] != null
                                && splitLine[0]
                                        .equalsIgnoreCase("matrixName.string")) {
                            taux.setMatrixNameString(splitLine[1]);
                        } else if (splitLine[0] != null
                                && splitLine[0]
                                        .equalsIgnoreCase("bornesMontantName.string")) {
                            taux.setBornesMontantNameString(splitLine[1]);
                        } else if (splitLine[0] != null
                                && splitLine[0]
                                        .equalsIgnoreCase("bornesDureeName.string")) {
                            taux.setBornesDureeNameString(splitLine[1]);
                        } else if (splitLine[0] != null
                                && splitLine[0]
                                        .equalsIgnoreCase("tauxAssuranceName.string")) {
                            taux.setTauxAssuranceNameString(splitLine[1]);
                        } else if (splitLine[0] != null
                                && splitLine[0]
                                        .equalsIgnoreCase("tauxDecesName.string")) {
                            taux.setTauxDecesNameString(splitLine[1]);
                        } else if (splitLine[0] != null
                                && splitLine[0]
                                        .equalsIgnoreCase("tauxUsureName.string")) {
                            taux.setTauxUsureNameString(splitLine[1]);
                        }

                        // FRAIS DE DOSSIER
                        if (splitLine[0].equalsIgnoreCase(taux
                                .getFraisDossierNameString() + "_taux.double")) {
                            taux.setFraisDossierNameTauxDouble(Double
                                    .parseDouble(splitLine[1]));
                        } else if (splitLine[0].equalsIgnoreCase(taux
                                .getFraisDossierNameString() + "_min.double")) {
                            taux.setFraisDossierNameMinDouble(Double
                                    .parseDouble(splitLine[1]));
                        } else if (splitLine[0].equalsIgnoreCase(taux
                                .getFraisDossierNameString() + "_max.double")) {
                            taux.setFraisDossierNameMaxDouble(Double
                                    .parseDouble(splitLine[1]));
                        }

                        // TAUX ASSURANCE
                        if (splitLine[0].equalsIgnoreCase(taux
                                .getTauxAssuranceNameString() + ".double")) {
                            // Single-value rates use the block name plus .double with no suffix.
                            // With tauxAssuranceName.string=ass, the line ass.double=0.3 sets
                            // TauxAssuranceNameDouble to 0.3.
                            taux.setTauxAssuranceNameDouble(Double
                                    .parseDouble(splitLine[1]));
                        }

                        // TAUX DECES
                        if (splitLine[0].equalsIgnoreCase(taux
                                .getTauxDecesNameString() + ".double")) {
                            taux.setTauxDecesNameDouble(Double
                                    .parseDouble(splitLine[1]));
                        }

                        // TAUX USURE
                        if (splitLine[0].equalsIgnoreCase(taux
                                .getTauxUsureNameString() + ".double")) {
                            taux.setTauxUsureNameDouble(Double
                                    .parseDouble(splitLine[1]));
                        }

                        // BORNES MONTANTS
                        if (splitLine[0].equalsIgnoreCase(taux
                                .getBornesMontantNameString() + "_min.double")) {
                            taux.setBornesMontantNameMinDouble(Double
                                    .parseDouble(splitLine[1]));
                        } else if (splitLine[0]
                                .equalsIgnoreCase(taux
                                        .getBornesMontantNameString()
                                        + "_max.double")) {
                            taux.setBornesMontantNameMaxDouble(Double
                                    .parseDouble(splitLine[1]));
                        } else if (splitLine[0]
                                .equalsIgnoreCase(taux
                                        .getBornesMontantNameString()
                                        + "_tranche.double")) {
                            taux.setBornesMontantNameTrancheDouble(Double
                                    .parseDouble(splitLine[1]));
                        } else if (splitLine[0]
                                .equalsIgnoreCase(taux
                                        .getBornesMontantNameString()
                                        + "_valeur.double")) {
                            taux.setBornesMontantNameValeurDouble(Double
                                    .parseDouble(splitLine[1]));
                        }

                        // BORNES DUREES
                        if (splitLine[0].equalsIgnoreCase(taux
                                .getBornesDureeNameString() + "_min.int")) {
                            taux.setBornesDureeNameMinInt(Integer
                                    .parseInt(splitLine[1]));
                        } else if (splitLine[0].equalsIgnoreCase(taux
                                .getBornesDureeNameString() + "_max.int")) {
                            taux.setBornesDureeNameMaxInt(Integer
                                    .parseInt(splitLine[1]));
                        } else if (splitLine[0].equalsIgnoreCase(taux
                                .getBornesDureeNameString() + "_tranche.int")) {
                            taux.setBornesDureeNameTrancheInt(Integer
                                    .parseInt(splitLine[1]));
                        } else if (splitLine[0].equalsIgnoreCase(taux
                                .getBornesDureeNameString() + "_valeur.int")) {
                            taux.setBornesDureeNameValeurInt(Integer
                                    .parseInt(splitLine[1]));
                        }

                    } else if (splitLine.length == 1) {

                        // The matrix name must already be set when rows arrive; a null
                        // getMatrixNameString drops every row. Row parsing then follows
                        // parseCdataImmo, with the same token rules and exceptions.
                        if (curMatrixName != null
                                && taux.getMatrixNameString() != null
                                && curMatrixName
                                        .equalsIgnoreCase(taux
                                                .getMatrixNameString())) {
                            // Retire les backslash de fin de ligne
                            splitLine[0] = splitLine[0].replace('\\', ';');
                            splitLine[0] = splitLine[0].replaceAll(";", "");

                            String[] l = splitLine[0].split(" ");

                            CreditTaux ct = new CreditTaux();
                            ct.setDebutMensualite(Double.parseDouble(l[0]));
                            ct.setFinMensualite(Double.parseDouble(l[1]));
                            ct.setTaux(Double.parseDouble(l[2]));

                            matrice.add(ct);
                        }
                    }
                }
            }
            // Set whenever the text was non-empty, as an empty list if no row matched.
            taux.setMatrice(matrice);
        }
    }

    /**
     * Merges the VAT rates collected by setData into the FILE_TVA note list, then exports that
     * list and the singleton.
     */
    public void save(Context ctx) {
        ImportExportData storage = new ImportExportData(ctx);
        // Unchecked cast, so the stored object must be a List of Note. A null result starts an
        // empty list.
        List<Note> importData = (List<Note>) storage.importDataSerialisable(
                "FILE_TVA");
        if (importData == null)
            importData = new ArrayList<Note>();

        // Runs backwards so that removals do not shift indexes not yet visited. Only notes with
        // isDelete() true survive. Each rate in tvas is then revived or re-added below, so a rate
        // that is no longer in tvas and was not deleted disappears.
        for (int i = importData.size()-1; i > -1; i--) {
            if (importData.get(i).isDelete() == false)
                importData.remove(i);
        }

        double tv;
        boolean doesExists;
        DecimalFormat df;
        String format;
        // Iterates getInstance().tvas rather than this object's list.
        for (String tva : getInstance().tvas) {
            // Uses a fixed two-decimal pattern with '.' as separator, so the text does not depend
            // on the device locale; '19.6' becomes '19.60'.
            df = new DecimalFormat("#0.00");
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            symbols.setDecimalSeparator('.');
            df.setDecimalFormatSymbols(symbols);
            // A tva text that is not a number throws NumberFormatException here and stops save
            // before anything is exported.
            format = df.format(Double.parseDouble(tva));

            doesExists = false;
            for (Note note : importData) {
                // Existing titles are parsed and formatted the same way, so '20' and '20.00' count
                // as the same rate. A title that is not a number throws.
                tv = Double.parseDouble(note.getTitre());
                if (df.format(tv).equals(format)) {
                    doesExists = true;
                    // A matching note is revived by clearing its delete mark instead of being
                    // added again. A rate listed twice in tvas therefore produces one note,
                    // because the second pass finds the note added by the first.
                    note.setDelete(false);
                    break;
                }
            }

            if (!doesExists) {
                Note newNote = new Note();
                newNote.setTitre(format);
                newNote.setDelete(false);
                importData.add(newNote);
            }

        }

        // The note list is written before the singleton, and both go through the storage of the
        // given Context.
        storage.exportDataSerialisable((Serializable) importData, "FILE_TVA");
        // Exports getInstance(), so save called on another object still writes the singleton.
        storage.exportDataSerialisable(getInstance(),
                "FILE_TAUXSINGLETON2534");
    }

    /**
     * Stores one parsed node value. type selects the immo, perso or savings branch, and unknown
     * types or node names are ignored. nodeName must not be null, since switching on a null String
     * throws NullPointerException. Values are stored as given except for phone formatting,
     * line-break flattening of the legal mention and float conversion for savings.
     */
    public void setData(int type, String nodeName,
            String value) {

        if (type == TAUX_IMMO) {
            switch (nodeName) {
            // Replaces rather than appends, so only the last 'fichier' node counts.
            case NODE_FILE:
                cdataImmo = value;
                break;
            // Each 'valeur' node adds one age and each 'taux' node one rate.
            case "valeur":
                ages.add(value);
                break;
            case "taux":
                taux.add(value);
                break;
            case NODE_TVA_VALUE:
                tvas.add(value);
                break;
            // Number and cost nodes compare the new value with the stored one and set the block's
            // numChanged flag when they differ. The image URL node then decides whether to rebuild
            // the image. Here the number is compared after formatting, so two raw values that
            // format to the same text do not set the flag.
            case NODE_NUMBOURSE:
                if (!getNumPlusBourse().equals(
                        Utile.getFormattedPhone(value, false)))
                    numChanged.put(IMG_BOURSE, true);
                numPlusBourse = Utile.getFormattedPhone(value, false);
                break;
            case NODE_COUT_APPEL_BOURSE:
                // A cost change also marks the image, because number and cost share the same image
                // flag.
                if(coutAppelBourse == null || !value.equals(coutAppelBourse))
                    numChanged.put(IMG_BOURSE, true);
                coutAppelBourse = value;
                break;
            case NODE_HEURE_APPEL_BOURSE:
                // Hours are stored without touching the flag.
                heurAppelBourse = value;
                break;
            // The flag is read at this node. A number or cost node that arrives after it in the
            // same pass only takes effect the next time this node is processed. Because numChanged
            // is exported with the object, a pending flag survives save and load.
            case NODE_URL_IMAGE_BOURSE:
                // Offline with no cached file, the bundled drawable is written as the cache file.
                // Otherwise, whether online or offline with a file present, the image is rebuilt
                // from the URL value when the flag is set or the file is missing. If neither
                // holds, the existing file is kept.
                if(!Utile.checkConnection() && !Utile.fileExists(ImportExportData.getCurrentProfileFilesDir()+"/"+IMG_BOURSE))
                    CDNUtile.createFileCacheImgNum( IMG_BOURSE, BitmapFactory.decodeResource( BasePlugin.getPluginContext().getApplication().getResources(), R.drawable.img_num_plus_bourse ) );
                else if( Boolean.TRUE.equals(numChanged.get(IMG_BOURSE))  || !Utile.fileExists( ImportExportData.getCurrentProfileFilesDir() + "/"+IMG_BOURSE ) ) {
                    // The flag is cleared before saveImageNum, so it stays false whatever that
                    // call does; the next number or cost change sets it again.
                    numChanged.put( IMG_BOURSE, false );
                    CDNUtile.saveImageNum(value, IMG_BOURSE, BasePlugin.getPluginContext().getApplication().getResources(), R.drawable.img_num_plus_bourse );
                }
                break;
            // Same pattern as the bourse block, keyed by IMG_ASSISTANCE.
            case NODE_NUMASSISTANCE:
                if (!getNumPlusAssistance().equals(
                        Utile.getFormattedPhone(value, false)))
                    numChanged.put(IMG_ASSISTANCE, true);
                numPlusAssistance = Utile.getFormattedPhone(value, false);
                break;
            case NODE_COUT_APPEL_ASSISTANCE:
                if(coutAppelAssistance == null || !value.equals(coutAppelAssistance))
                    numChanged.put(IMG_ASSISTANCE, true);
                coutAppelAssistance = value;
                break;
            case NODE_HEURE_APPEL_ASSISTANCE:
                heurAppelAssistance = value;
                break;
            case NODE_URL_IMAGE_ASSISTANCE:
                if(!Utile.checkConnection() && !Utile.fileExists(ImportExportData.getCurrentProfileFilesDir()+"/"+IMG_ASSISTANCE))
                    CDNUtile.createFileCacheImgNum( IMG_ASSISTANCE, BitmapFactory.decodeResource( BasePlugin.getPluginContext().getApplication().getResources(), R.drawable.img_num_plus_assistance ) );
                else if( Boolean.TRUE.equals(numChanged.get(IMG_ASSISTANCE))  || !Utile.fileExists( ImportExportData.getCurrentProfileFilesDir() + "/"+IMG_ASSISTANCE ) ) {
                    numChanged.put( IMG_ASSISTANCE, false );
                    CDNUtile.saveImageNum(value, IMG_ASSISTANCE, BasePlugin.getPluginContext().getApplication().getResources(), R.drawable.img_num_plus_assistance );
                }
                break;
            // Same pattern again, keyed by IMG_ASSISTANCE_PRO.
            case NODE_NUMASSISTANCE_PRO:
                if (!getNumPlusAssistancePro().equals(
                        Utile.getFormattedPhone(value, false)))
                    numChanged.put(IMG_ASSISTANCE_PRO, true);
                numPlusAssistancePro = Utile.getFormattedPhone(value, false);
                break;
            case NODE_COUT_APPEL_ASSISTANCE_PRO:
                if(coutAppelAssistancePro == null || !value.equals(coutAppelAssistancePro))
                    numChanged.put(IMG_ASSISTANCE_PRO, true);
                coutAppelAssistancePro = value;
                break;
            case NODE_HEURE_APPEL_ASSISTANCE_PRO:
                heurAppelAssistancePro = value;
                break;
            case NODE_URL_IMAGE_ASSISTANCE_PRO:
                if(!Utile.checkConnection() && !Utile.fileExists(ImportExportData.getCurrentProfileFilesDir()+"/"+IMG_ASSISTANCE_PRO))
                    CDNUtile.createFileCacheImgNum( IMG_ASSISTANCE_PRO, BitmapFactory.decodeResource( BasePlugin.getPluginContext().getApplication().getResources(), R.drawable.img_num_plus_assistance_pro ) );
                else if( Boolean.TRUE.equals(numChanged.get(IMG_ASSISTANCE_PRO))  || !Utile.fileExists( ImportExportData.getCurrentProfileFilesDir() + "/"+IMG_ASSISTANCE_PRO ) ) {
                    numChanged.put( IMG_ASSISTANCE_PRO, false );
                    CDNUtile.saveImageNum(value, IMG_ASSISTANCE_PRO, BasePlugin.getPluginContext().getApplication().getResources(), R.drawable.img_num_plus_assistance_pro );
                }
                break;
            case NODE_NUMCONTACTIMMO:
                // Here the raw value is compared with the stored formatted number. The flag is
                // therefore set whenever the two texts differ, which includes values that
                // formatting rewrites.
                if(numContactImmo == null || !value.equals(numContactImmo))
                    numChanged.put(IMG_CONTACT_IMMO, true);
                numContactImmo = Utile.getFormattedPhone(value, false);
                break;
            case NODE_TARIF_NUMCONTACTIMMO:
                if(tarifNumContactImmo == null || !value.equals(tarifNumContactImmo))
                    numChanged.put(IMG_CONTACT_IMMO, true);
                tarifNumContactImmo = value;
                break;
            case NODE_URL_IMAGE_NUMCONTACTIMMO:
                if(!Utile.checkConnection() && !Utile.fileExists(ImportExportData.getCurrentProfileFilesDir()+"/"+IMG_CONTACT_IMMO))
                    CDNUtile.createFileCacheImgNum( IMG_CONTACT_IMMO, BitmapFactory.decodeResource( BasePlugin.getPluginContext().getApplication().getResources(), R.drawable.img_num_contact_immo ) );
                else if( Boolean.TRUE.equals(numChanged.get(IMG_CONTACT_IMMO))  || !Utile.fileExists( ImportExportData.getCurrentProfileFilesDir() + "/"+IMG_CONTACT_IMMO ) ) {
                    numChanged.put( IMG_CONTACT_IMMO, false );
                    CDNUtile.saveImageNum(value, IMG_CONTACT_IMMO, BasePlugin.getPluginContext().getApplication().getResources(), R.drawable.img_num_contact_immo );
                }
                break;
            case NODE_MENTIONLEGALEPERSO:
                // CR and LF characters each become a space, so 'a\r\nb' is stored as 'a  b' with
                // two spaces.
                value = value.replaceAll("[\\r\\n]", " ");
                TeldatecLog.d("NODE_MENTIONLEGALEPERSO", nodeName + " / " + value);
                mentionLegalPerso = value;
                break;
            case NODE_NUMCONTACTPERSO:
                if(numContactPerso == null || !value.equals(numContactPerso))
                    numChanged.put(IMG_CONTACT_PERSO, true);
                // The only number in this switch formatted with true as the second argument.
                numContactPerso = Utile.getFormattedPhone(value, true);
                break;
            case NODE_TARIF_NUMCONTACTPERSO:
                if(tarifNumContactPerso == null || !value.equals(tarifNumContactPerso))
                    numChanged.put(IMG_CONTACT_PERSO, true);
                tarifNumContactPerso = value;
                break;
            case NODE_URL_IMAGE_CONTACTPERSO:
                if(!Utile.checkConnection() && !Utile.fileExists(ImportExportData.getCurrentProfileFilesDir()+"/"+IMG_CONTACT_PERSO))
                    CDNUtile.createFileCacheImgNum( IMG_CONTACT_PERSO, BitmapFactory.decodeResource( BasePlugin.getPluginContext().getApplication().getResources(), R.drawable.img_num_contact_perso ) );
                else if( Boolean.TRUE.equals(numChanged.get(IMG_CONTACT_PERSO))  || !Utile.fileExists( ImportExportData.getCurrentProfileFilesDir() + "/"+IMG_CONTACT_PERSO ) ) {
                    numChanged.put( IMG_CONTACT_PERSO, false );
                    CDNUtile.saveImageNum(value, IMG_CONTACT_PERSO, BasePlugin.getPluginContext().getApplication().getResources(), R.drawable.img_num_contact_perso );
                }
                break;
            // Opposition images use the same offline and flag logic. Case order in the switch does
            // not matter; only the order in which nodes are delivered decides whether a flag is
            // consumed in the same pass.
            case NODE_IMAGE_OPPOSITION1:
                if(!Utile.checkConnection() && !Utile.fileExists(ImportExportData.getCurrentProfileFilesDir()+"/"+IMG_OPPOSITION1))
                    CDNUtile.createFileCacheImgNum( IMG_OPPOSITION1, BitmapFactory.decodeResource( BasePlugin.getPluginContext().getApplication().getResources(), R.drawable.img_opposition1 ) );
                else if( Boolean.TRUE.equals(numChanged.get(IMG_OPPOSITION1))  || !Utile.fileExists( ImportExportData.getCurrentProfileFilesDir() + "/"+IMG_OPPOSITION1 ) ) {
                    numChanged.put( IMG_OPPOSITION1, false );
                    CDNUtile.saveImageNum(value, IMG_OPPOSITION1, BasePlugin.getPluginContext().getApplication().getResources(), R.drawable.img_opposition1 );
                }
                break;
            case NODE_NUMERO_OPPOSITION1:
                if(numeroOpposition1 == null || !value.equals(numeroOpposition1))
                    numChanged.put(IMG_OPPOSITION1, true);
                numeroOpposition1 = Utile.getFormattedPhone(value, false);
                break;
            case NODE_TARIF_OPPOSITION1:
                if(tarifOpposition1 == null || !value.equals(tarifOpposition1))
                    numChanged.put(IMG_OPPOSITION1, true);
                tarifOpposition1 = value;
                break;
            case NODE_IMAGE_OPPOSITION2:
                if(!Utile.checkConnection() && !Utile.fileExists(ImportExportData.getCurrentProfileFilesDir()+"/"+IMG_OPPOSITION2))
                    CDNUtile.createFileCacheImgNum( IMG_OPPOSITION2, BitmapFactory.decodeResource( BasePlugin.getPluginContext().getApplication().getResources(), R.drawable.img_etoile ) );
                else if( Boolean.TRUE.equals(numChanged.get(IMG_OPPOSITION2))  || !Utile.fileExists( ImportExportData.getCurrentProfileFilesDir() + "/"+IMG_OPPOSITION2 ) ) {
                    numChanged.put( IMG_OPPOSITION2, false );
                    CDNUtile.saveImageNum(value, IMG_OPPOSITION2, BasePlugin.getPluginContext().getApplication().getResources(), R.drawable.img_etoile );
                }
                break;
            // Labels are not part of any flag, so a changed label alone does not rebuild the
            // image.
            case NODE_LIBELLE_OPPOSITION2:
                libelleOpposition2 = value;
                break;
            case NODE_NUMERO_OPPOSITION2:
                if(numeroOpposition2 == null || !value.equals(numeroOpposition2))
                    numChanged.put(IMG_OPPOSITION2, true);
                numeroOpposition2 = Utile.getFormattedPhone(value, false);
                break;
            case NODE_TARIF_OPPOSITION2:
                if(tarifOpposition2 == null || !value.equals(tarifOpposition2))
                    numChanged.put(IMG_OPPOSITION2, true);
                tarifOpposition2 = value;
                break;
            case NODE_IMAGE_OPPO1_ENT:
                if(!Utile.checkConnection() && !Utile.fileExists(ImportExportData.getCurrentProfileFilesDir()+"/"+IMG_OPPOSITION1_ENT))
                    CDNUtile.createFileCacheImgNum( IMG_OPPOSITION1_ENT, BitmapFactory.decodeResource( BasePlugin.getPluginContext().getApplication().getResources(), R.drawable.num_825_816777_oppo2_ent ) );
                else if( Boolean.TRUE.equals(numChanged.get(IMG_OPPOSITION1_ENT))  || !Utile.fileExists( ImportExportData.getCurrentProfileFilesDir() + "/"+IMG_OPPOSITION1_ENT) ) {
                    numChanged.put( IMG_OPPOSITION1_ENT, false );
                    CDNUtile.saveImageNum(value, IMG_OPPOSITION1_ENT,  BasePlugin.getPluginContext().getApplication().getResources(), R.drawable.num_825_816777_oppo2_ent );
                }
                break;
            case NODE_LIBELLE_OPPO1_ENT:
                libelleOppo1_ENT = value;
                break;
            case NODE_NUMERO_OPPO1_ENT:
                if(numeroOppo1_ENT == null || !value.equals(numeroOppo1_ENT))
                    numChanged.put(IMG_OPPOSITION1_ENT, true);
                numeroOppo1_ENT = Utile.getFormattedPhone(value, false);
                break;
            case NODE_TARIF_OPPO1_ENT:
                if(tarifOppo1_ENT == null || !value.equals(tarifOppo1_ENT))
                    numChanged.put(IMG_OPPOSITION1_ENT, true);
                tarifOppo1_ENT = value;
                break;
            case NODE_IMAGE_OPPO2_ENT:
                if(!Utile.checkConnection() && !Utile.fileExists(ImportExportData.getCurrentProfileFilesDir()+"/"+IMG_OPPOSITION2_ENT))
                    CDNUtile.createFileCacheImgNum( IMG_OPPOSITION2_ENT, BitmapFactory.decodeResource( BasePlugin.getPluginContext().getApplication().getResources(), R.drawable.num_825_882525_oppo2_ent ) );
                else if( Boolean.TRUE.equals(numChanged.get(IMG_OPPOSITION2_ENT))  || !Utile.fileExists( ImportExportData.getCurrentProfileFilesDir() + "/"+IMG_OPPOSITION2_ENT) ) {
                    numChanged.put( IMG_OPPOSITION2_ENT, false );
                    CDNUtile.saveImageNum(value, IMG_OPPOSITION2_ENT,  BasePlugin.getPluginContext().getApplication().getResources(), R.drawable.num_825_882525_oppo2_ent );
                }
                break;
            case NODE_LIBELLE_OPPO2_ENT:
                libelleOppo2_ENT = value;
                break;
            case NODE_NUMERO_OPPO2_ENT:
                if(numeroOppo2_ENT == null || !value.equals(numeroOppo2_ENT))
                    numChanged.put(IMG_OPPOSITION2_ENT, true);
                numeroOppo2_ENT = Utile.getFormattedPhone(value, false);
                break;
            case NODE_TARIF_OPPO2_ENT:
                if(tarifOppo2_ENT == null || !value.equals(tarifOppo2_ENT))
                    numChanged.put(IMG_OPPOSITION2_ENT, true);
                tarifOppo2_ENT = value;
                break;
            case NODE_OPPOCHEQUE_TARIF:
                oppoChequeTarif = value;
                // pas de break : enchaîne sur le traitement du picto chèque
            case NODE_OPPOCHEQUE_PICTO_URL:
                if(!Utile.checkConnection() && !Utile.fileExists(ImportExportData.getCurrentProfileFilesDir()+"/"+IMG_OPPOCHEQUE_URL))
                    CDNUtile.createFileCacheImgNum( IMG_OPPOCHEQUE_URL, BitmapFactory.decodeResource( BasePlugin.getPluginContext().getApplication().getResources(), R.drawable.img_etoile ) );
                else if( Boolean.TRUE.equals(numChanged.get(IMG_OPPOCHEQUE_URL)) || !Utile.fileExists( ImportExportData.getCurrentProfileFilesDir() + "/"+IMG_OPPOCHEQUE_URL) ) {
                    numChanged.put(IMG_OPPOCHEQUE_URL, false );
                    CDNUtile.saveImageNum(value, IMG_OPPOCHEQUE_URL,  BasePlugin.getPluginContext().getApplication().getResources(), R.drawable.img_etoile );
                }
                break;
            case NODE_OPPOCHEQUE_TITRE:
                oppoChequeTitre = value;
                break;
            case NODE_OPPOCHEQUE_NUMERO:
                if(oppoChequeNumero == null || !value.equals(oppoChequeNumero))
                    numChanged.put(IMG_OPPOCHEQUE_URL, true);
                oppoChequeNumero = Utile.getFormattedPhone(value, false);
                break;
            case NODE_OPPOCHEQUE_LIBELLE:
                oppoChequeLibelle = value;
                break;
            // The CB picto goes to one of three cache files chosen by the current parents. oppoCB
            // with oppoCBTel uses IMG_OPPOCB_PICTO_URL, and oppoCBEnt with oppoCBTel1 or
            // oppoCBTel2 uses the tel1 or tel2 file. Any other combination ignores the value.
            // currentParentOppoCbNode must be set, and currentParentOppoTelNode too once a CB
            // parent matches, or equals throws NullPointerException.
            case NODE_OPPOCB_PICTOURL:
                if (currentParentOppoCbNode.equals(NODE_OPPO_CB)
                        && currentParentOppoTelNode.equals(NODE_OPPO_CB_TEL)) { if(!Utile.checkConnection() && !Utile.fileExists(ImportExportData.getCurrentProfileFilesDir()+"/"+IMG_OPPOCB_PICTO_URL))
                    CDNUtile.createFileCacheImgNum( IMG_OPPOCB_PICTO_URL, BitmapFactory.decodeResource( BasePlugin.getPluginContext().getApplication().getResources(), R.drawable.img_opposition1 ) );
                else if( Boolean.TRUE.equals(numChanged.get(IMG_OPPOCB_PICTO_URL)) || !Utile.fileExists( ImportExportData.getCurrentProfileFilesDir() + "/"+IMG_OPPOCB_PICTO_URL) ) {
                    numChanged.put(IMG_OPPOCB_PICTO_URL, false );
                    CDNUtile.saveImageNum(value, IMG_OPPOCB_PICTO_URL,  BasePlugin.getPluginContext().getApplication().getResources(), R.drawable.img_opposition1 );
                }
                } else if (currentParentOppoCbNode.equals(NODE_OPPO_CB_ENT)
                        && currentParentOppoTelNode
                                .equals(NODE_OPPO_CB_TEL + "1")) {
                    if(!Utile.checkConnection() && !Utile.fileExists(ImportExportData.getCurrentProfileFilesDir()+"/img_tel1_picto_url2534"))
                        CDNUtile.createFileCacheImgNum( "img_tel1_picto_url2534", BitmapFactory.decodeResource( BasePlugin.getPluginContext().getApplication().getResources(), R.drawable.num_825_816777_oppo2_ent ) );
                    else if( Boolean.TRUE.equals(numChanged.get("img_tel1_picto_url2534")) || !Utile.fileExists( ImportExportData.getCurrentProfileFilesDir() + "/img_tel1_picto_url2534") ) {
                        numChanged.put("img_tel1_picto_url2534", false );
                        CDNUtile.saveImageNum(value, "img_tel1_picto_url2534",  BasePlugin.getPluginContext().getApplication().getResources(), R.drawable.num_825_816777_oppo2_ent );
                    }
                } else if (currentParentOppoCbNode.equals(NODE_OPPO_CB_ENT)
                        && currentParentOppoTelNode
                                .equals(NODE_OPPO_CB_TEL + "2")) {
                    if(!Utile.checkConnection() && !Utile.fileExists(ImportExportData.getCurrentProfileFilesDir()+"/img_tel2_picto_url2534"))
                        CDNUtile.createFileCacheImgNum( "img_tel2_picto_url2534", BitmapFactory.decodeResource( BasePlugin.getPluginContext().getApplication().getResources(), R.drawable.img_opposition1 ) );
                    else if( Boolean.TRUE.equals(numChanged.get("img_tel2_picto_url2534")) || !Utile.fileExists( ImportExportData.getCurrentProfileFilesDir() + "/img_tel2_picto_url2534") ) {
                        numChanged.put("img_tel2_picto_url2534", false );
                        CDNUtile.saveImageNum(value, "img_tel2_picto_url2534",  BasePlugin.getPluginContext().getApplication().getResources(), R.drawable.num_825_882525_oppo2_ent );
                    }
                }
                break;
            // Uses the same three contexts as the picto. The number is stored and compared raw,
            // without getFormattedPhone, and a change flags the matching picto file.
            case NODE_OPPOCB_NUMERO:
                if (currentParentOppoCbNode.equals(NODE_OPPO_CB)
                        && currentParentOppoTelNode
                                .equals(NODE_OPPO_CB_TEL)) {
                    if (oppoCBNumero == null || !value.equals(oppoCBNumero))
                        numChanged.put(IMG_OPPOCB_PICTO_URL, true);
                    oppoCBNumero = value;
                } else if (currentParentOppoCbNode.equals(NODE_OPPO_CB_ENT)
                        && currentParentOppoTelNode
                                .equals(NODE_OPPO_CB_TEL + "1")) {
                    // Compared with the number held by the current OppoCbEnt. Since that object is
                    // replaced at each oppoCBEnt start, the comparison is with what a new
                    // OppoCbEnt holds, not with the number from an earlier parse.
                    if (oppoCBEnt.oppoCBTel1.oppoCBNumero == null
                            || !value
                                    .equals(oppoCBEnt.oppoCBTel1.oppoCBNumero))
                        numChanged.put("img_tel1_picto_url2534", true);
                    oppoCBEnt.oppoCBTel1.oppoCBNumero = value;
                } else if (currentParentOppoCbNode.equals(NODE_OPPO_CB_ENT)
                        && currentParentOppoTelNode
                                .equals(NODE_OPPO_CB_TEL + "2")) {
                    if (oppoCBEnt.oppoCBTel2.oppoCBNumero == null
                            || !value
                                    .equals(oppoCBEnt.oppoCBTel2.oppoCBNumero))
                        numChanged.put("img_tel2_picto_url2534", true);
                    oppoCBEnt.oppoCBTel2.oppoCBNumero = value;
                }
                break;
            // The title, info, text and online fields depend only on the CB parent. The tel parent
            // is not consulted, so it may still be null for these nodes.
            case NODE_OPPOCB_TITRE:
                if (currentParentOppoCbNode.equals(NODE_OPPO_CB)) {
                    oppoCBTitre = value;
                } else if (currentParentOppoCbNode.equals(NODE_OPPO_CB_ENT)) {
                    oppoCBEnt.oppoCBTitre = value;
                }
                break;
            case NODE_OPPOCB_TELLIBELLE:
                if (currentParentOppoCbNode.equals(NODE_OPPO_CB)
                        && currentParentOppoTelNode
                                .equals(NODE_OPPO_CB_TEL)) {
                    oppoCBTelLibelle = value;
                } else if (currentParentOppoCbNode.equals(NODE_OPPO_CB_ENT)
                        && currentParentOppoTelNode
                                .equals(NODE_OPPO_CB_TEL + "1")) {
                    oppoCBEnt.oppoCBTel1.oppoCBTelLibelle = value;
                } else if (currentParentOppoCbNode.equals(NODE_OPPO_CB_ENT)
                        && currentParentOppoTelNode
                                .equals(NODE_OPPO_CB_TEL + "2")) {
                    oppoCBEnt.oppoCBTel2.oppoCBTelLibelle = value;
                }
                break;
            case NODE_OPPOCB_INFO:
                if (currentParentOppoCbNode.equals(NODE_OPPO_CB)) {
                    oppoCBInfo = value;
                } else if (currentParentOppoCbNode.equals(NODE_OPPO_CB_ENT)) {
                    oppoCBEnt.oppoCBInfo = value;
                }
                break;
            case NODE_OPPOCB_TEXTE:
                if (currentParentOppoCbNode.equals(NODE_OPPO_CB)) {
                    oppoCBTexte = value;
                } else if (currentParentOppoCbNode.equals(NODE_OPPO_CB_ENT)) {
                    oppoCBEnt.oppoCBTexte = value;
                }
                break;
            case NODE_OPPOCB_ENLIGNE_LIBELLE:
                if (currentParentOppoCbNode.equals(NODE_OPPO_CB))
                    oppoCBEnLigneLibelle = value;
                else if (currentParentOppoCbNode.equals(NODE_OPPO_CB_ENT))
                    oppoCBEnt.oppoCBEnLigneLibelle = value;
                break;
            case NODE_OPPOCB_ENLIGNE_URL:
                if (currentParentOppoCbNode.equals(NODE_OPPO_CB))
                    oppoCBEnLigneURL = value;
                else if (currentParentOppoCbNode.equals(NODE_OPPO_CB_ENT))
                    oppoCBEnt.oppoCBEnLigneUrl = value;
                break;
            }
        } else if (type == TAUX_PERSO) {
            // The perso file contributes only its raw text, and a later 'fichier' node replaces an
            // earlier one.
            switch (nodeName) {
            case "fichier":
                cdataPerso = value;
                break;
            }
        } else if (type == TAUX_EPARGNE) {
            // Node names are the field names themselves. Numbers go through getFloat, so '1,5' and
            // '1.5' both give 1.5 and text that does not parse gives 0. verstobligatoire* and
            // mentions* keep the raw text, and names not listed are ignored.
            switch (nodeName) {
			// LIVRET A
			case "montantmininitiallivretA":
				montantmininitiallivretA = getFloat(value);
				break;
			case "trancheverstinitiallivretA":
				trancheverstinitiallivretA = getFloat(value);
				break;
			case "verstinitialdefautlivretA":
				verstinitialdefautlivretA = getFloat(value);
				break;
			case "verstmensuelminlivretA":
				verstmensuelminlivretA = getFloat(value);
				break;
			case "trancheverstmensuellivretA":
				trancheverstmensuellivretA = getFloat(value);
				break;
			case "verstmensueldefautlivretA":
				verstmensueldefautlivretA = getFloat(value);
				break;
			case "verstobligatoirelivretA":
				verstobligatoirelivretA = value;
				break;
			case "plafonddepotslivretA":
				plafonddepotslivretA = getFloat(value);
				break;
			case "dureemaxlivretA":
				dureemaxlivretA = getFloat(value);
				break;
			case "dureeminlivretA":
				dureeminlivretA = getFloat(value);
				break;
			case "tranchedureelivretA":
				tranchedureelivretA = getFloat(value);
				break;
			case "tauxlivretA":
				tauxlivretA =  getFloat(value);
				break;
			case "mentionslivretA":
				mentionslivretA = value;
				break;
			case "dureedefautlivretA":
				dureedefautlivretA = getFloat(value);
				break;
			// LDD
			case "montantmininitialldd":
				montantmininitialldd = getFloat(value);
				break;
			case "trancheverstinitialldd":
				trancheverstinitialldd = getFloat(value);
				break;
			case "verstinitialdefautldd":
				verstinitialdefautldd = getFloat(value);
				break;
			case "verstmensuelminldd":
				verstmensuelminldd = getFloat(value);
				break;
			case "trancheverstmensuelldd":
				trancheverstmensuelldd = getFloat(value);
				break;
			case "verstmensueldefautldd":
				verstmensueldefautldd = getFloat(value);
				break;
			case "verstobligatoireldd":
				verstobligatoireldd = value;
				break;
			case "plafonddepotsldd":
				plafonddepotsldd = getFloat(value);
				break;
			case "dureeminldd":
				dureeminldd = getFloat(value);
				break;
			case "dureemaxldd":
				dureemaxldd = getFloat(value);
				break;
			case "tranchedureeldd":
				tranchedureeldd =  getFloat(value);
				break;
			case "tauxldd":
				tauxldd =  getFloat(value);
				break;
			case "mentionsldd":
				mentionsldd = value;
				break;
			case "dureedefautldd":
				dureedefautldd =  getFloat(value);
				break;
			// LIVRET JEUNE
			case "montantmininitiallivretjeune":
				montantmininitiallivretjeune =  getFloat(value);
				break;
			case "trancheverstinitiallivretjeune":
				trancheverstinitiallivretjeune =  getFloat(value);
				break;
			case "verstinitialdefautlivretjeune":
				verstinitialdefautlivretjeune = getFloat(value);
				break;
			case "verstmensuelminlivretjeune":
				verstmensuelminlivretjeune = getFloat(value);
				break;
			case "trancheverstmensuellivretjeune":
				trancheverstmensuellivretjeune = getFloat(value);
				break;
			case "verstmensueldefautlivretjeune":
				verstmensueldefautlivretjeune =  getFloat(value);
				break;
			case "verstobligatoirelivretjeune":
				verstobligatoirelivretjeune = value;
				break;
			case "plafonddepotslivretjeune":
				plafonddepotslivretjeune  =  getFloat(value);
				break;
			case "dureeminlivretjeune":
				dureeminlivretjeune  =  getFloat(value);
				break;
			case "dureemaxlivretjeune":
				dureemaxlivretjeune  =  getFloat(value);
				break;
			case "tranchedureelivretjeune":
				tranchedureelivretjeune  =  getFloat(value);
				break;
			case "tauxlivretjeune":
				tauxlivretjeune = getFloat(value);
				break;
			case "mentionslivretjeune":
				mentionslivretjeune = value;
				break;
			case "dureedefautlivretjeune":
				dureedefautlivretjeune  =  getFloat(value);
				break;
			// CSL
			case "montantmininitialcsl":
				montantmininitialcsl =  getFloat(value);
				break;
			case "trancheverstinitialcsl":
				trancheverstinitialcsl =  getFloat(value);
				break;
			case "verstinitialdefautcsl":
				verstinitialdefautcsl =  getFloat(value);
				break;
			case "verstmensuelmincsl":
				verstmensuelmincsl =  getFloat(value);
				break;
			case "trancheverstmensuelcsl":
				trancheverstmensuelcsl =  getFloat(value);
				break;
			case "verstmensueldefautcsl":
				verstmensueldefautcsl  = getFloat(value);
				break;
			case "verstobligatoirecsl":
				verstobligatoirecsl = value;
				break;
			case "plafonddepotscsl":
				plafonddepotscsl  =  getFloat(value);
				break;
			case "dureemincsl":
				dureemincsl =  getFloat(value);
				break;
			case "dureemaxcsl":
				dureemaxcsl  =  getFloat(value);
				break;
			case "tranchedureecsl":
				tranchedureecsl =  getFloat(value);
				break;
			case "tauxcsl":
				tauxcsl = getFloat(value);
				break;
			case "dureedefautcsl":
				dureedefautcsl  =  getFloat(value);
				break;
			case "mentionscsl":
				mentionscsl = value;
				break;
			case "mentions2csl":
				mentions2csl =value;
				break;
			// PEL
			case "montantmininitialpel":
				montantmininitialpel  =  getFloat(value);
				break;
			case "trancheverstinitialpel":
				trancheverstinitialpel  =  getFloat(value);
				break;
			case "verstinitialdefautpel":
				verstinitialdefautpel  =  getFloat(value);
				break;
			case "verstmensuelminpel":
				verstmensuelminpel  =  getFloat(value);
				break;
			case "trancheverstmensuelpel":
				trancheverstmensuelpel  =  getFloat(value);
				break;
			case "verstmensueldefautpel":
				verstmensueldefautpel  =  getFloat(value);
				break;
			case "verstobligatoirepel":
				verstobligatoirepel = value;
				break;
			case "plafonddepotspel":
				plafonddepotspel  =  getFloat(value);
				break;
			case "dureeminpel":
				dureeminpel  =  getFloat(value);
				break;
			case "dureemaxpel":
				dureemaxpel  =  getFloat(value);
				break;
			case "tranchedureepel":
				tranchedureepel  =  getFloat(value);
				break;
			case "tauxpel":
				tauxpel  = getFloat(value);
				break;
			case "dureedefautpel":
				dureedefautpel  =  getFloat(value);
				break;
			case "mentionspel":
				mentionspel = value;
				break;
			case "mentions2pel":
				mentions2pel =value;
				break;
			// CEL
			case "montantmininitialcel":
				montantmininitialcel  =  getFloat(value);
				break;
			case "trancheverstinitialcel":
				trancheverstinitialcel  =  getFloat(value);
				break;
			case "verstinitialdefautcel":
				verstinitialdefautcel  =  getFloat(value);
				break;
			case "verstmensuelmincel":
				verstmensuelmincel  =  getFloat(value);
				break;
			case "trancheverstmensuelcel":
				trancheverstmensuelcel  =  getFloat(value);
				break;
			case "verstmensueldefautcel":
				verstmensueldefautcel  =  getFloat(value);
				break;
			case "verstobligatoirecel":
				verstobligatoirecel = value;
				break;
			case "plafonddepotscel":
				plafonddepotscel  =  getFloat(value);
				break;
			case "dureemincel":
				dureemincel  =  getFloat(value);
				break;
			case "dureemaxcel":
				dureemaxcel  =  getFloat(value);
				break;
			case "tranchedureecel":
				tranchedureecel  =  getFloat(value);
				break;
			case "tauxcel":
				tauxcel = getFloat(value);
				break;
			case "dureedefautcel":
				dureedefautcel  =  getFloat(value);
				break;
			case "mentionscel":
				mentionscel =  value;
				break;
			case "mentions2cel":
				mentions2cel =  value;
				break;
            }

        }
    }

    /**
     * Sets the tarif without the cheque picto step that the tarif node in setData also runs.
     */
    public void setOppoChequeTarif(String s) {
        oppoChequeTarif = s;
    }

    /**
     * Records which CB block and tel sub-block the following value nodes belong to. Only TAUX_IMMO
     * with a non-null name is considered, and any other name leaves both fields unchanged.
     */
    public void setStartNodeParentForSpecificNode(int type,
            String nodeName) {
        if (type == TAUX_IMMO && nodeName != null) {
            switch (nodeName) {
            case NODE_OPPO_CB:
                currentParentOppoCbNode = NODE_OPPO_CB;
                break;
            case NODE_OPPO_CB_TEL:
                // Opening oppoCB or oppoCBEnt leaves the tel parent as it was, so its value
                // carries over until the next tel node.
                currentParentOppoTelNode = NODE_OPPO_CB_TEL;
                break;
            case NODE_OPPO_CB_TEL + "1":
                currentParentOppoTelNode = NODE_OPPO_CB_TEL + "1";
                break;
            case NODE_OPPO_CB_TEL + "2":
                currentParentOppoTelNode = NODE_OPPO_CB_TEL + "2";
                break;
            case NODE_OPPO_CB_ENT:
                currentParentOppoCbNode = NODE_OPPO_CB_ENT;
                // A new OppoCbEnt is created at every oppoCBEnt start, which discards enterprise
                // values gathered before it, including those from an imported object.
                oppoCBEnt = new OppoCbEnt();
                break;
            }
        }
    }

    /**
     * Return the cache file names that setData checks and passes to CDNUtile for each image.
     * getImageOpposition1 returns the CB picto name, and the two Ent getters return the tel1 and
     * tel2 picto names.
     */
    public String getImageOpposition1() { return IMG_OPPOCB_PICTO_URL; }
    public String getImageOpposition2() { return IMG_OPPOSITION2; }
    public String getImagePlusBourse() { return IMG_BOURSE; }
    public String getImgAssistance() { return IMG_ASSISTANCE; }
    public String getImgAssistancePro() { return IMG_ASSISTANCE_PRO; }
    public String getImgContactImmo() { return IMG_CONTACT_IMMO; }
    public String getImgContactPerso() { return IMG_CONTACT_PERSO; }
    public String getImgOppochequeUrl() { return IMG_OPPOCHEQUE_URL; }
    public String getImgOpposition1Ent() { return "img_tel1_picto_url2534"; }
    public String getImgOpposition2Ent() { return "img_tel2_picto_url2534"; }

    /**
     * Parses a savings value and accepts a comma as decimal separator, so '2,25' gives 2.25f. Any
     * failure, including a NumberFormatException or a null value, is logged and yields 0.0f, so a
     * bad node becomes zero without stopping the parse.
     */
    private float getFloat(String value) {
        try {
            return Float.parseFloat(value.replace(",", "."));
        } catch (Exception e) {
            TeldatecLog.w(e);
            TeldatecLog.e("CDN", "TauxSingleton getDouble value = '"+value+"' exp : "+e.getMessage());
            return 0.0f;
        }
    }
}
