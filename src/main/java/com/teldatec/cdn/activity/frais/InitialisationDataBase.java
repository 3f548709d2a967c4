/*
 * Builds the default data for the expense and foreign-travel screens. It reads bundled JSON assets
 * for exchange rates and countries, and plain-text assets for savings legal notices. It also
 * constructs hard-coded lists of categories, places and VAT rates, plus a user-info object with
 * default flags. It holds no state: every method builds fresh objects on each call, so callers may
 * change the returned lists freely. The only coupling between methods is that both JSON builders
 * read their text through readAssets, and every legal-notice getter goes through
 * getContentFileAsset.
 */
package com.teldatec.cdn.activity.frais;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.etranger.bean.BCEChangeListWrapper;
import com.teldatec.cdn.activity.etranger.bean.BCECountryList;
import com.teldatec.cdn.activity.etranger.bean.Pays;
import com.teldatec.cdn.activity.etranger.helpers.ChangeHelper;
import com.teldatec.cdn.activity.frais.bean.Categorie;
import com.teldatec.cdn.activity.frais.bean.Categorie.OPTIONS;
import com.teldatec.cdn.activity.frais.bean.InfoUser;
import com.teldatec.cdn.activity.frais.bean.Note;
import com.ixrito.composer.coreapi.plugin.BasePlugin;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Has no instance fields, so serializing an instance writes only the class identity; every method
 * depends only on its arguments, the assets and the plugin context.
 */
public class InitialisationDataBase implements Serializable {

    /**
     * Fixed at 1 so that serialized instances stay readable while the class keeps its field-less
     * shape.
     */
    private static final long serialVersionUID = 1L;

    public InitialisationDataBase() {
    }

    /**
     * Reads a whole asset through the caller's Context rather than the plugin context used by
     * readAssets. An IOException is logged and turned into an empty string, so callers never see
     * the exception and cannot tell a missing asset from an empty one.
     */
    private String getContentFileAsset(Context context, String fileName) {
        try {
            InputStream imputStream = context.getAssets().open(fileName);
            // The buffer is sized from available() and filled with a single read() call, so the
            // result holds at most what the stream reported as available at that moment.
            int size = imputStream.available();
            byte[] buffer = new byte[size];
            imputStream.read(buffer);
            imputStream.close();
            // Decodes the bytes with the platform default charset, so asset text must be in that
            // encoding for accented characters to come out right.
            return new String(buffer);
        }catch(IOException e) {
            // Logs at warning level and returns "", which every legal-notice getter below passes
            // straight through to its caller.
            TeldatecLog.w(e);
            return "";
        }
    }

    /**
     * Same read-all strategy as getContentFileAsset, but it takes the Application from
     * BasePlugin.getPluginContext(), so it needs no Context argument and depends on the plugin
     * context being set before it is called.
     */
    private String readAssets(String nomfichier) {
        InputStream is = null;
        byte[] data = null;
        // Any Exception is caught here, not only IOException, so a failure to get the plugin
        // context is also logged and absorbed.
        try {
            is = BasePlugin.getPluginContext().getApplication().getAssets().open(nomfichier);

            // On recupere la taille
            data = new byte[is.available()];
            // Only one read() is made into a buffer sized by available(), just as in
            // getContentFileAsset.
            is.read(data);

        } catch (Exception e) {
            // The error line names the asset so the log shows which file failed; the stack trace
            // goes out separately at warning level.
            TeldatecLog.e("CDN", "Exception lors de la lecture de l'asset " + nomfichier);
            TeldatecLog.w(e);
        } finally {
            // On ferme !!!
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // data stays null only when the failure happened before the buffer was allocated, for
        // example when open() throws; that case yields "".
        if (data == null) {
            return "";
        }
        return new String(data);
    }

    /**
     * Builds the exchange-rate wrapper from the bundled DATA_CHANGE.json asset, handing the JSON
     * parsing to ChangeHelper.
     */
    public BCEChangeListWrapper creationListBCEChange() {

        BCEChangeListWrapper result = new BCEChangeListWrapper();
        // The root must parse as a JSON object holding a "Cube" object that itself holds a "Cube"
        // object; getAsJsonObject throws when the parsed value is not an object, and there is no
        // catch here, so a malformed or empty asset fails this call.
        final String rep = readAssets("DATA_CHANGE.json");
        // On extrait en fait que la cube qui est present directement dans Cube + 1
        JsonObject jobject = new JsonParser().parse(rep).getAsJsonObject()
                // le Cube contenant list de valeurs
                .getAsJsonObject("Cube")
                // le cube contenant la date + le bloc
                .getAsJsonObject("Cube");

        // Both ChangeHelper calls get the same inner Cube object, so the rate list and the date
        // come from one block.
        result.setChangeList(ChangeHelper.buildChangeListFromJson(jobject));
        Date lastUpdate = ChangeHelper.buildLastUpdateFromJson(jobject);
        // When no date can be built, setLastUpdate is skipped and the wrapper keeps whatever value
        // its constructor gave it.
        if (null != lastUpdate) {
            result.setLastUpdate(lastUpdate);
        }
        return result;
    }

    /**
     * Builds the country list from the bundled DATA_PAYS.json asset, whose root must be a JSON
     * array because getAsJsonArray is called on it directly.
     */
    public BCECountryList creationListBCEPays() {
        BCECountryList result = new BCECountryList();
        final String rep = readAssets("DATA_PAYS.json");

        result.setCountryList(Pays.buildCountryListFromJson(new JsonParser().parse(rep).getAsJsonArray()));


        // The timestamp is the moment of this call, not a date read from the asset, so each call
        // stamps a new time.
        result.setLastUpdate(new Date());
        return result;
    }

    /**
     * Returns the 16 expense categories in display order: Repas first, Divers last. Each entry
     * gets a title and seven image resource name strings, one for the base button and one per
     * state (active, blue, in progress, sent, refunded, refused).
     */
    public List<Categorie> creationListCategorie() {
        List<Categorie> list = new ArrayList<Categorie>();
        // A new Categorie is created before each entry because the list holds references; reusing
        // one instance would leave every slot pointing at the last values set.
        Categorie d = new Categorie();
        d.setTitre("Repas");
        d.setIdImage("btn_cat_selection_categorie_repas");
        d.setIdImageEtatActive("selection_categorie_repas_down");
        d.setIdImageEtatBleu("picto_repas_bleu");
        d.setIdImageEtatEnCours("picto_repas_en_cours");
        d.setIdImageEtatEnvoyee("picto_repas_envoye");
        d.setIdImageEtatRembourse("picto_repas_rembourse");
        d.setIdImageEtatRefuse("picto_repas_refuse");
        list.add(d);

        d = new Categorie();
        d.setTitre("Hébergement");
        d.setIdImage("btn_cat_selection_categorie_hebergement");
        d.setIdImageEtatActive("selection_categorie_hebergement_down");
        d.setIdImageEtatBleu("picto_hebergement_bleu");
        d.setIdImageEtatEnCours("picto_hebergement_en_cours");
        d.setIdImageEtatEnvoyee("picto_hebergement_envoye");
        d.setIdImageEtatRembourse("picto_hebergement_rembourse");
        d.setIdImageEtatRefuse("picto_hebergement_refuse");
        list.add(d);

        d = new Categorie();
        d.setTitre("Taxi");
        d.setIdImage("btn_cat_selection_categorie_taxi");
        d.setIdImageEtatActive("selection_categorie_taxi_down");
        d.setIdImageEtatBleu("picto_taxi_bleu");
        d.setIdImageEtatEnCours("picto_taxi_en_cours");
        d.setIdImageEtatEnvoyee("picto_taxi_envoye");
        d.setIdImageEtatRembourse("picto_taxi_rembourse");
        d.setIdImageEtatRefuse("picto_taxi_refuse");
        // Taxi, Train, Bus/Métro, Avion and Location are the entries marked TRANSPORT; every other
        // entry except Kilométrage never calls setOptions and keeps the Categorie default.
        d.setOptions(OPTIONS.TRANSPORT);
        list.add(d);

        d = new Categorie();
        d.setTitre("Train");
        d.setIdImage("btn_cat_selection_categorie_train");
        d.setIdImageEtatActive("selection_categorie_train_down");
        d.setIdImageEtatBleu("picto_train_bleu");
        d.setIdImageEtatEnCours("picto_train_en_cours");
        d.setIdImageEtatEnvoyee("picto_train_envoye");
        d.setIdImageEtatRembourse("picto_train_rembourse");
        d.setIdImageEtatRefuse("picto_train_refuse");
        d.setOptions(OPTIONS.TRANSPORT);
        list.add(d);

        d = new Categorie();
        d.setTitre("Bus, Métro");
        d.setIdImage("btn_cat_selection_categorie_bus_metro");
        d.setIdImageEtatActive("selection_categorie_bus_metro_down");
        d.setIdImageEtatBleu("picto_bus_metro_bleu");
        d.setIdImageEtatEnCours("picto_bus_metro_en_cours");
        d.setIdImageEtatEnvoyee("picto_bus_metro_envoye");
        d.setIdImageEtatRembourse("picto_bus_metro_rembourse");
        d.setIdImageEtatRefuse("picto_bus_metro_refuse");
        d.setOptions(OPTIONS.TRANSPORT);
        list.add(d);

        d = new Categorie();
        d.setTitre("Avion");
        d.setIdImage("btn_cat_selection_categorie_avion");
        d.setIdImageEtatActive("selection_categorie_avion_down");
        d.setIdImageEtatBleu("picto_avion_bleu");
        d.setIdImageEtatEnCours("picto_avion_en_cours");
        d.setIdImageEtatEnvoyee("picto_avion_envoye");
        d.setIdImageEtatRembourse("picto_avion_rembourse");
        d.setIdImageEtatRefuse("picto_avion_refuse");
        d.setOptions(OPTIONS.TRANSPORT);
        list.add(d);

        d = new Categorie();
        d.setTitre("Kilométrage");
        d.setIdImage("btn_cat_selection_categorie_kilom_trage");
        d.setIdImageEtatActive("selection_categorie_kilom_trage_down");
        d.setIdImageEtatBleu("picto_kilometrage_bleu");
        d.setIdImageEtatEnCours("picto_kilometrage_en_cours");
        d.setIdImageEtatEnvoyee("picto_kilometrage_envoye");
        d.setIdImageEtatRembourse("picto_kilometrage_rembourse");
        d.setIdImageEtatRefuse("picto_kilometrage_refuse");
        // Kilométrage is the only category given the KILOMETRAGE option.
        d.setOptions(OPTIONS.KILOMETRAGE);
        list.add(d);

        d = new Categorie();
        d.setTitre("Carburant");
        d.setIdImage("btn_cat_selection_categorie_carburant");
        d.setIdImageEtatActive("selection_categorie_carburant_down");
        d.setIdImageEtatBleu("picto_carburant_bleu");
        d.setIdImageEtatEnCours("picto_carburant_en_cours");
        d.setIdImageEtatEnvoyee("picto_carburant_envoye");
        d.setIdImageEtatRembourse("picto_carburant_rembourse");
        d.setIdImageEtatRefuse("picto_carburant_refuse");
        // Carburant, like Repas, Hébergement, Péage, Parking, Téléphone, Cadeaux, Fourniture,
        // Avance and Divers, is added without an option.
        list.add(d);

        d = new Categorie();
        d.setTitre("Péage");
        d.setIdImage("btn_cat_selection_categorie_peage");
        d.setIdImageEtatActive("selection_categorie_peage_down");
        d.setIdImageEtatBleu("picot_peage_bleu");
        d.setIdImageEtatEnCours("picto_peage_en_cours");
        d.setIdImageEtatEnvoyee("picto_peage_envoye");
        d.setIdImageEtatRembourse("picto_peage_rembourse");
        d.setIdImageEtatRefuse("picto_peage_refuse");
        list.add(d);

        d = new Categorie();
        d.setTitre("Parking");
        d.setIdImage("btn_cat_selection_categorie_parking");
        d.setIdImageEtatActive("selection_categorie_parking_down");
        d.setIdImageEtatBleu("picto_parking_bleu");
        d.setIdImageEtatEnCours("picto_parking_en_cours");
        d.setIdImageEtatEnvoyee("picto_parking_envoye");
        d.setIdImageEtatRembourse("picto_parking_rembourse");
        d.setIdImageEtatRefuse("picto_parking_refuse");
        list.add(d);

        d = new Categorie();
        d.setTitre("Location");
        d.setIdImage("btn_cat_selection_categorie_location");
        d.setIdImageEtatActive("selection_categorie_location_down");
        d.setIdImageEtatBleu("picto_location_bleu");
        d.setIdImageEtatEnCours("picto_location_en_cours");
        d.setIdImageEtatEnvoyee("picto_location_envoye");
        d.setIdImageEtatRembourse("picto_location_rembourse");
        d.setIdImageEtatRefuse("picto_location_refuse");
        d.setOptions(OPTIONS.TRANSPORT);
        list.add(d);

        d = new Categorie();
        d.setTitre("Téléphone, Internet");
        d.setIdImage("btn_cat_selection_categorie_tel_internet");
        d.setIdImageEtatActive("selection_categorie_tel_internet_down");
        d.setIdImageEtatBleu("picto_tel_internet_bleu");
        d.setIdImageEtatEnCours("picto_tel_internet_en_cours");
        d.setIdImageEtatEnvoyee("picto_tel_internet_envoye");
        d.setIdImageEtatRembourse("picto_tel_internet_rembourse");
        d.setIdImageEtatRefuse("picto_tel_internet_refuse");
        list.add(d);

        d = new Categorie();
        d.setTitre("Cadeaux client");
        d.setIdImage("btn_cat_selection_categorie_cadeaux");
        d.setIdImageEtatActive("selection_categorie_cadeaux_down");
        d.setIdImageEtatBleu("picto_cadeaux_bleu");
        d.setIdImageEtatEnCours("picto_cadeaux_en_cours");
        d.setIdImageEtatEnvoyee("picto_cadeaux_envoye");
        d.setIdImageEtatRembourse("picto_cadeaux_rembourse");
        d.setIdImageEtatRefuse("picto_cadeaux_refuse");
        list.add(d);

        d = new Categorie();
        d.setTitre("Fourniture");
        d.setIdImage("btn_cat_selection_categorie_fourniture");
        d.setIdImageEtatActive("selection_categorie_fourniture_down");
        d.setIdImageEtatBleu("picto_fourniture_bleu");
        d.setIdImageEtatEnCours("picto_fourniture_en_cours");
        d.setIdImageEtatEnvoyee("picto_fourniture_envoye");
        d.setIdImageEtatRembourse("picto_fourniture_rembourse");
        d.setIdImageEtatRefuse("picto_fourniture_refuse");
        list.add(d);

        d = new Categorie();
        d.setTitre("Avance");
        d.setIdImage("btn_cat_selection_categorie_avance");
        d.setIdImageEtatActive("selection_categorie_avance_down");
        d.setIdImageEtatBleu("picto_avance_bleu");
        d.setIdImageEtatEnCours("picto_avance_en_cours");
        d.setIdImageEtatEnvoyee("picto_avance_envoye");
        d.setIdImageEtatRembourse("picto_avance_rembourse");
        d.setIdImageEtatRefuse("picto_avance_refuse");
        list.add(d);

        d = new Categorie();
        d.setTitre("Divers");
        d.setIdImage("btn_cat_selection_categorie_divers");
        d.setIdImageEtatActive("selection_categorie_divers_down");
        d.setIdImageEtatBleu("picto_divers_bleu");
        d.setIdImageEtatEnCours("picto_divers_en_cours");
        d.setIdImageEtatEnvoyee("picto_divers_envoye");
        d.setIdImageEtatRembourse("picto_divers_rembourse");
        d.setIdImageEtatRefuse("picto_divers_refuse");
        list.add(d);

        // A new ArrayList is returned on each call, so changes made by one caller do not reach the
        // next.
        return list;
    }

    /**
     * Returns the six foreign-travel document categories. Each has only a title, a single image
     * name and its own option value (PASSEPORT, CARTE, PERMIS, VISA, BILLET, DIVERS); none of the
     * state images used by the expense categories are set.
     */
    public List<Categorie> creationListCategorieEtranger() {
        List<Categorie> list = new ArrayList<Categorie>();
        Categorie d = new Categorie();
        d.setTitre("Passeport");
        d.setIdImage("cat_etrg_passeport");
        d.setOptions(OPTIONS.PASSEPORT);
        list.add(d);

        d = new Categorie();
        d.setTitre("Carte d'identité");
        d.setIdImage("cat_etrg_btn_carte_id");
        d.setOptions(OPTIONS.CARTE);
        list.add(d);

        d = new Categorie();
        d.setTitre("Permis");
        d.setIdImage("cat_etrg_btn_permis");
        d.setOptions(OPTIONS.PERMIS);
        list.add(d);

        d = new Categorie();
        d.setTitre("Visa");
        d.setIdImage("cat_etrg_btn_visa");
        d.setOptions(OPTIONS.VISA);
        list.add(d);

        d = new Categorie();
        d.setTitre("Billet");
        d.setIdImage("cat_etrg_btn_billet");
        d.setOptions(OPTIONS.BILLET);
        list.add(d);

        d = new Categorie();
        d.setTitre("Divers");
        d.setIdImage("cat_etrg_btn_divers");
        d.setOptions(OPTIONS.DIVERS);
        list.add(d);

        return list;
    }

    /**
     * Returns the two default places, Bureau and Domicile, as Notes with only a title; unlike the
     * VAT notes, setDelete is never called on them.
     */
    public List<Note> creationListLieux() {
        List<Note> listNote = new ArrayList<Note>();
        Note n = new Note();
        n.setTitre("Bureau");
        listNote.add(n);
        n = new Note();
        n.setTitre("Domicile");
        listNote.add(n);
        return listNote;
    }

    /**
     * Returns the four default VAT rates as Note titles in the fixed order 19.60, 7.00, 5.50,
     * 2.10. The rates are kept as two-decimal strings, not numbers, so any arithmetic on them
     * needs parsing first.
     */
    public List<Note> creationListTVA() {
        List<Note> listNote = new ArrayList<Note>();
        Note n = new Note();
        n.setTitre("19.60");
        // Each rate is explicitly marked with delete set to false.
        n.setDelete(false);
        listNote.add(n);
        n = new Note();
        n.setTitre("7.00");
        n.setDelete(false);
        listNote.add(n);
        n = new Note();
        n.setTitre("5.50");
        n.setDelete(false);
        listNote.add(n);
        n = new Note();
        n.setTitre("2.10");
        n.setDelete(false);
        listNote.add(n);
        return listNote;
    }

    /**
     * Retourne la mention legale du Compte Epargne Logement
     */
    public String getEpargneMentionLegaleCEL(Context context) {
        // Each legal-notice getter reads a file under the EpargneInfosProduits asset folder
        // through getContentFileAsset, so a missing file yields "" instead of an exception.
        return getContentFileAsset(context, "EpargneInfosProduits/CEL");
    }

    /**
     * Retourne la mention legale du CSL
     */
    public String getEpargneMentionLegaleCSL(Context context) {
        return getContentFileAsset(context, "EpargneInfosProduits/CSL");
    }

    /**
     * Retourne la mention legale du Livret de Développement Durable
     */
    public String getEpargneMentionLegaleLDD(Context context) {
        return getContentFileAsset(context, "EpargneInfosProduits/LDD");
    }

    /**
     * Retourne la mention legale du Livret A
     */
    public String getEpargneMentionLegaleLivretA(Context context) {
        // The asset name contains a space, so the file in the assets folder must be named with
        // that exact space.
        return getContentFileAsset(context, "EpargneInfosProduits/Livret A");
    }

    /**
     * Retourne la mention legale du Livret Jeune
     */
    public String getEpargneMentionLegaleLivretJ(Context context) {
        return getContentFileAsset(context, "EpargneInfosProduits/Livret Jeune");
    }

    /**
     * Retourne la mention legale du Plan Epargne Logement
     */
    public String getEpargneMentionLegalePEL(Context context) {
        return getContentFileAsset(context, "EpargneInfosProduits/PEL");
    }

	/**
	 * Returns a new InfoUser carrying the default display flags, so a caller that changes the
	 * flags affects only its own copy.
	 */
	public InfoUser getInfoUser() {
		// On definit les flags par default
		InfoUser info = new InfoUser();
		// Both the mileage-allowance flag and the dematerialisation flag start enabled; any other
		// InfoUser field keeps its constructor value.
		info.setAffIndemniteKilometrique(true);
		info.setAffDematerialisation(true);
		return info;
	}

}
