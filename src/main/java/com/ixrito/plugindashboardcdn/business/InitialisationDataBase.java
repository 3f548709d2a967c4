/*
 * Builds fixed reference data in memory and reads text assets by fixed paths.
 * creationListCategorie and creationListCategorieEtranger fill ordered lists of Categorie objects
 * with a title, image identifier strings and sometimes an OPTIONS value. creationListLieux and
 * creationListTVA give short lists of titled Note objects, and getInfoUser gives an InfoUser with
 * two flags set to true. The Context kept by the constructor is used only by readAssets, while the
 * public text getters take their own Context and go through getContentFileAsset. No method reads
 * or changes shared state apart from mContext, so each call builds new objects.
 */
package com.ixrito.plugindashboardcdn.business;

import android.content.Context;

import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.plugindashboardcdn.business.Categorie.OPTIONS;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Every public method creates and returns new objects on each call. Two calls to the same method
 * give distinct lists, so changing one list leaves the other unchanged.
 */
public class InitialisationDataBase implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Read only by readAssets. The public getters ignore this field and use the Context passed to
	 * them.
	 */
	private Context mContext;

	/**
	 * The context is stored without a check. If it is null, the call in readAssets throws a
	 * NullPointerException, which its catch (Exception) absorbs: the error is logged and the empty
	 * string is returned.
	 */
	public InitialisationDataBase(Context context) {
		mContext = context;
	}

	/** Recupere le contenu d'un fichier dans asset */
	private String getContentFileAsset(Context context, String fileName) {
		InputStream is = null;
		// get the file content from the assets folder
		try {
			is = context.getAssets().open(fileName);
			// The buffer is sized from available(), the count of bytes the stream reports as
			// readable without blocking. A single read call then fills it, so the result holds at
			// most that many bytes.
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			is.close();

			// new String(byte[]) decodes with the platform default charset. Non-ASCII text in the
			// asset depends on that charset.
			return new String(buffer);
		} catch (IOException e) {
            // Only IOException is caught here. Other exceptions, such as a NullPointerException
            // from a null context, reach the caller, unlike in readAssets.
            CdnLog.w("", e);
        }

		// Returned after any I/O failure, so the caller gets the same result for a missing asset
		// as for an empty one.
		return "";
	}
	
	/** Permet lire le contenu d'un asset */
	private String readAssets(String fileName){
		// Starts as null so the finally block can tell whether open succeeded before closing.
		InputStream is = null;
		try {
			is = mContext.getAssets().open(fileName);
			// Same sizing as in getContentFileAsset: one read into a buffer of available() bytes.
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			// On success the stream is closed here and once more by the finally block. The second
			// close is inside its own try, so any IOException it throws is only logged.
			is.close();

			return new String(buffer);
		} catch (Exception e) {
			// Logs the asset name at error level under the tag "CDN", then the stack trace at warn
			// level.
			CdnLog.e("CDN", "Exception lors de la lecture de l'asset " + fileName);
            CdnLog.w("", e);
		}finally{
			// Runs on both success and failure. is is still null only when open itself threw.
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
                CdnLog.w("", e);
			}
		}
		// Reached only when an exception was caught above, including a null mContext.
		return "";
	}

	/** Creation de la liste des categories */
	public List<Categorie> creationListCategorie(){
		// The order of the add calls is the order of the returned list. Sixteen entries are added,
		// from Repas at index 0 to Divers at index 15.
		List<Categorie> listCategorie = new ArrayList<Categorie>();

		// Repas
		Categorie categorie_repas = new Categorie();
		// Each block sets a title and then seven image identifier strings: base, active state,
		// bleu, en cours, envoyee, rembourse and refuse. Each name is built from a fragment
		// specific to the category, for example "repas" in "picto_repas_en_cours".
		categorie_repas.setTitre("Repas");
		categorie_repas.setIdImage("btn_cat_selection_categorie_repas");
		categorie_repas.setIdImageEtatActive("selection_categorie_repas_down");
		categorie_repas.setIdImageEtatBleu("picto_repas_bleu");
		categorie_repas.setIdImageEtatEnCours("picto_repas_en_cours");
		categorie_repas.setIdImageEtatEnvoyee("picto_repas_envoye");
		categorie_repas.setIdImageEtatRembourse("picto_repas_rembourse");
		categorie_repas.setIdImageEtatRefuse("picto_repas_refuse");

		listCategorie.add(categorie_repas);

		// Hebergement
		Categorie categorie_hebergement = new Categorie();
		// The title contains an accented character. That string is used only as a title here,
		// while the image names use the unaccented fragment "hebergement".
		categorie_hebergement.setTitre("Hébergement");
		categorie_hebergement.setIdImage("btn_cat_selection_categorie_hebergement");
		categorie_hebergement.setIdImageEtatActive("selection_categorie_hebergement_down");
		categorie_hebergement.setIdImageEtatBleu("picto_hebergement_bleu");
		categorie_hebergement.setIdImageEtatEnCours("picto_hebergement_en_cours");
		categorie_hebergement.setIdImageEtatEnvoyee("picto_hebergement_envoye");
		categorie_hebergement.setIdImageEtatRembourse("picto_hebergement_rembourse");
		categorie_hebergement.setIdImageEtatRefuse("picto_hebergement_refuse");

		listCategorie.add(categorie_hebergement);

		// Taxi
		Categorie categorie_taxi = new Categorie();
		categorie_taxi.setTitre("Taxi");
		categorie_taxi.setIdImage("btn_cat_selection_categorie_taxi");
		categorie_taxi.setIdImageEtatActive("selection_categorie_taxi_down");
		categorie_taxi.setIdImageEtatBleu("picto_taxi_bleu");
		categorie_taxi.setIdImageEtatEnCours("picto_taxi_en_cours");
		categorie_taxi.setIdImageEtatEnvoyee("picto_taxi_envoye");
		categorie_taxi.setIdImageEtatRembourse("picto_taxi_rembourse");
		categorie_taxi.setIdImageEtatRefuse("picto_taxi_refuse");
		// Taxi, Train, Bus Metro, Avion and Location receive OPTIONS.TRANSPORT, five of the
		// sixteen entries.
		categorie_taxi.setOptions(OPTIONS.TRANSPORT);

		listCategorie.add(categorie_taxi);

		// Train
		Categorie categorie_train = new Categorie();
		categorie_train.setTitre("Train");
		categorie_train.setIdImage("btn_cat_selection_categorie_train");
		categorie_train.setIdImageEtatActive("selection_categorie_train_down");
		categorie_train.setIdImageEtatBleu("picto_train_bleu");
		categorie_train.setIdImageEtatEnCours("picto_train_en_cours");
		categorie_train.setIdImageEtatEnvoyee("picto_train_envoye");
		categorie_train.setIdImageEtatRembourse("picto_train_rembourse");
		categorie_train.setIdImageEtatRefuse("picto_train_refuse");
		categorie_train.setOptions(OPTIONS.TRANSPORT);

		listCategorie.add(categorie_train);

		// Bus, Métro
		Categorie categorie_bus_metro = new Categorie();
		categorie_bus_metro.setTitre("Bus, Métro");
		categorie_bus_metro.setIdImage("btn_cat_selection_categorie_bus_metro");
		categorie_bus_metro.setIdImageEtatActive("selection_categorie_bus_metro_down");
		categorie_bus_metro.setIdImageEtatBleu("picto_bus_metro_bleu");
		categorie_bus_metro.setIdImageEtatEnCours("picto_bus_metro_en_cours");
		categorie_bus_metro.setIdImageEtatEnvoyee("picto_bus_metro_envoye");
		categorie_bus_metro.setIdImageEtatRembourse("picto_bus_metro_rembourse");
		categorie_bus_metro.setIdImageEtatRefuse("picto_bus_metro_refuse");
		// The title "Bus, Métro" contains a comma, so splitting titles on commas would cut this
		// entry in two.
		categorie_bus_metro.setOptions(OPTIONS.TRANSPORT);

		listCategorie.add(categorie_bus_metro);

		// Avion
		Categorie categorie_avion = new Categorie();
		categorie_avion.setTitre("Avion");
		categorie_avion.setIdImage("btn_cat_selection_categorie_avion");
		categorie_avion.setIdImageEtatActive("selection_categorie_avion_down");
		categorie_avion.setIdImageEtatBleu("picto_avion_bleu");
		categorie_avion.setIdImageEtatEnCours("picto_avion_en_cours");
		categorie_avion.setIdImageEtatEnvoyee("picto_avion_envoye");
		categorie_avion.setIdImageEtatRembourse("picto_avion_rembourse");
		categorie_avion.setIdImageEtatRefuse("picto_avion_refuse");
		categorie_avion.setOptions(OPTIONS.TRANSPORT);

		listCategorie.add(categorie_avion);

		// Kilométrage
		Categorie categorie_kilometrage = new Categorie();
		categorie_kilometrage.setTitre("Kilométrage");
		categorie_kilometrage.setIdImage("btn_cat_selection_categorie_kilom_trage");
		categorie_kilometrage.setIdImageEtatActive("selection_categorie_kilom_trage_down");
		categorie_kilometrage.setIdImageEtatBleu("picto_kilometrage_bleu");
		categorie_kilometrage.setIdImageEtatEnCours("picto_kilometrage_en_cours");
		categorie_kilometrage.setIdImageEtatEnvoyee("picto_kilometrage_envoye");
		categorie_kilometrage.setIdImageEtatRembourse("picto_kilometrage_rembourse");
		categorie_kilometrage.setIdImageEtatRefuse("picto_kilometrage_refuse");
		// Kilométrage is the only category given OPTIONS.KILOMETRAGE.
		categorie_kilometrage.setOptions(OPTIONS.KILOMETRAGE);

		listCategorie.add(categorie_kilometrage);

		// Carburant
		Categorie categorie_carburant = new Categorie();
		// No setOptions call here. Repas, Hébergement, Carburant, Péage, Parking, Téléphone
		// Internet, Cadeaux client, Fourniture, Avance and Divers keep whatever options value a
		// new Categorie starts with.
		categorie_carburant.setTitre("Carburant");
		categorie_carburant.setIdImage("btn_cat_selection_categorie_carburant");
		categorie_carburant.setIdImageEtatActive("selection_categorie_carburant_down");
		categorie_carburant.setIdImageEtatBleu("picto_carburant_bleu");
		categorie_carburant.setIdImageEtatEnCours("picto_carburant_en_cours");
		categorie_carburant.setIdImageEtatEnvoyee("picto_carburant_envoye");
		categorie_carburant.setIdImageEtatRembourse("picto_carburant_rembourse");
		categorie_carburant.setIdImageEtatRefuse("picto_carburant_refuse");

		listCategorie.add(categorie_carburant);

		// Péage
		Categorie categorie_peage = new Categorie();
		categorie_peage.setTitre("Péage");
		categorie_peage.setIdImage("btn_cat_selection_categorie_peage");
		categorie_peage.setIdImageEtatActive("selection_categorie_peage_down");
		categorie_peage.setIdImageEtatBleu("picot_peage_bleu");
		categorie_peage.setIdImageEtatEnCours("picto_peage_en_cours");
		categorie_peage.setIdImageEtatEnvoyee("picto_peage_envoye");
		categorie_peage.setIdImageEtatRembourse("picto_peage_rembourse");
		categorie_peage.setIdImageEtatRefuse("picto_peage_refuse");

		listCategorie.add(categorie_peage);

		// Parking
		Categorie categorie_parking = new Categorie();
		categorie_parking.setTitre("Parking");
		categorie_parking.setIdImage("btn_cat_selection_categorie_parking");
		categorie_parking.setIdImageEtatActive("selection_categorie_parking_down");
		categorie_parking.setIdImageEtatBleu("picto_parking_bleu");
		categorie_parking.setIdImageEtatEnCours("picto_parking_en_cours");
		categorie_parking.setIdImageEtatEnvoyee("picto_parking_envoye");
		categorie_parking.setIdImageEtatRembourse("picto_parking_rembourse");
		categorie_parking.setIdImageEtatRefuse("picto_parking_refuse");

		listCategorie.add(categorie_parking);

		// Location
		Categorie categorie_location = new Categorie();
		categorie_location.setTitre("Location");
		categorie_location.setIdImage("btn_cat_selection_categorie_location");
		categorie_location.setIdImageEtatActive("selection_categorie_location_down");
		categorie_location.setIdImageEtatBleu("picto_location_bleu");
		categorie_location.setIdImageEtatEnCours("picto_location_en_cours");
		categorie_location.setIdImageEtatEnvoyee("picto_location_envoye");
		categorie_location.setIdImageEtatRembourse("picto_location_rembourse");
		categorie_location.setIdImageEtatRefuse("picto_location_refuse");
		// Location is TRANSPORT like Taxi through Avion, but it sits at index 10, after Parking,
		// and not next to them. Transport entries therefore do not form one index range; select
		// them by their options value.
		categorie_location.setOptions(OPTIONS.TRANSPORT);

		listCategorie.add(categorie_location);

		// Tel_internet
		Categorie categorie_tel_internet = new Categorie();
		// The title "Téléphone, Internet" also contains a comma.
		categorie_tel_internet.setTitre("Téléphone, Internet");
		categorie_tel_internet.setIdImage("btn_cat_selection_categorie_tel_internet");
		categorie_tel_internet.setIdImageEtatActive("selection_categorie_tel_internet_down");
		categorie_tel_internet.setIdImageEtatBleu("picto_tel_internet_bleu");
		categorie_tel_internet.setIdImageEtatEnCours("picto_tel_internet_en_cours");
		categorie_tel_internet.setIdImageEtatEnvoyee("picto_tel_internet_envoye");
		categorie_tel_internet.setIdImageEtatRembourse("picto_tel_internet_rembourse");
		categorie_tel_internet.setIdImageEtatRefuse("picto_tel_internet_refuse");

		listCategorie.add(categorie_tel_internet);

		// Cadeaux
		Categorie categorie_cadeaux = new Categorie();
		categorie_cadeaux.setTitre("Cadeaux client");
		categorie_cadeaux.setIdImage("btn_cat_selection_categorie_cadeaux");
		categorie_cadeaux.setIdImageEtatActive("selection_categorie_cadeaux_down");
		categorie_cadeaux.setIdImageEtatBleu("picto_cadeaux_bleu");
		categorie_cadeaux.setIdImageEtatEnCours("picto_cadeaux_en_cours");
		categorie_cadeaux.setIdImageEtatEnvoyee("picto_cadeaux_envoye");
		categorie_cadeaux.setIdImageEtatRembourse("picto_cadeaux_rembourse");
		categorie_cadeaux.setIdImageEtatRefuse("picto_cadeaux_refuse");

		listCategorie.add(categorie_cadeaux);

		// Fourniture
		Categorie categorie_fourniture = new Categorie();
		categorie_fourniture.setTitre("Fourniture");
		categorie_fourniture.setIdImage("btn_cat_selection_categorie_fourniture");
		categorie_fourniture.setIdImageEtatActive("selection_categorie_fourniture_down");
		categorie_fourniture.setIdImageEtatBleu("picto_fourniture_bleu");
		categorie_fourniture.setIdImageEtatEnCours("picto_fourniture_en_cours");
		categorie_fourniture.setIdImageEtatEnvoyee("picto_fourniture_envoye");
		categorie_fourniture.setIdImageEtatRembourse("picto_fourniture_rembourse");
		categorie_fourniture.setIdImageEtatRefuse("picto_fourniture_refuse");

		listCategorie.add(categorie_fourniture);

		// Avance
		Categorie categorie_avance = new Categorie();
		categorie_avance.setTitre("Avance");
		categorie_avance.setIdImage("btn_cat_selection_categorie_avance");
		categorie_avance.setIdImageEtatActive("selection_categorie_avance_down");
		categorie_avance.setIdImageEtatBleu("picto_avance_bleu");
		categorie_avance.setIdImageEtatEnCours("picto_avance_en_cours");
		categorie_avance.setIdImageEtatEnvoyee("picto_avance_envoye");
		categorie_avance.setIdImageEtatRembourse("picto_avance_rembourse");
		categorie_avance.setIdImageEtatRefuse("picto_avance_refuse");

		listCategorie.add(categorie_avance);

		// Divers
		Categorie categorie_divers = new Categorie();
		// Divers is added last, at index 15. Its title matches the last entry of
		// creationListCategorieEtranger, so the title alone does not tell the two lists apart.
		categorie_divers.setTitre("Divers");
		categorie_divers.setIdImage("btn_cat_selection_categorie_divers");
		categorie_divers.setIdImageEtatActive("selection_categorie_divers_down");
		categorie_divers.setIdImageEtatBleu("picto_divers_bleu");
		categorie_divers.setIdImageEtatEnCours("picto_divers_en_cours");
		categorie_divers.setIdImageEtatEnvoyee("picto_divers_envoye");
		categorie_divers.setIdImageEtatRembourse("picto_divers_rembourse");
		categorie_divers.setIdImageEtatRefuse("picto_divers_refuse");

		listCategorie.add(categorie_divers);

		return listCategorie;
	}

	/** Creation de la liste des categories a l etranger */
	public List<Categorie> creationListCategorieEtranger(){
		// Six entries, each with a title, one image identifier and an OPTIONS value. Unlike the
		// main list, none of the seven state images is set. The six options values are all
		// different: PASSEPORT, CARTE, PERMIS, VISA, BILLET and DIVERS. Each one therefore matches
		// exactly one entry in this list.
		List<Categorie> listCategorie = new ArrayList<Categorie>();

		// Passeport
		Categorie categorie_passeport = new Categorie();
		categorie_passeport.setTitre("Passeport");
		categorie_passeport.setIdImage("cat_etrg_passeport");
		categorie_passeport.setOptions(OPTIONS.PASSEPORT);

		listCategorie.add(categorie_passeport);

		// Carte d'identité
		Categorie categorie_carte_identite = new Categorie();
		categorie_carte_identite.setTitre("Carte d'identité");
		// The image identifiers here use the prefix "cat_etrg_btn_", except the passport entry,
		// which uses "cat_etrg_passeport".
		categorie_carte_identite.setIdImage("cat_etrg_btn_carte_id");
		categorie_carte_identite.setOptions(OPTIONS.CARTE);

		listCategorie.add(categorie_carte_identite);

		// Permis
		Categorie categorie_permis = new Categorie();
		categorie_permis.setTitre("Permis");
		categorie_permis.setIdImage("cat_etrg_btn_permis");
		categorie_permis.setOptions(OPTIONS.PERMIS);

		listCategorie.add(categorie_permis);

		// Visa
		Categorie categorie_visa = new Categorie();
		categorie_visa.setTitre("Visa");
		categorie_visa.setIdImage("cat_etrg_btn_visa");
		categorie_visa.setOptions(OPTIONS.VISA);

		listCategorie.add(categorie_visa);

		// Billet
		Categorie categorie_billet = new Categorie();
		categorie_billet.setTitre("Billet");
		categorie_billet.setIdImage("cat_etrg_btn_billet");
		categorie_billet.setOptions(OPTIONS.BILLET);

		listCategorie.add(categorie_billet);

		// Divers
		Categorie categorie_divers = new Categorie();
		categorie_divers.setTitre("Divers");
		categorie_divers.setIdImage("cat_etrg_btn_divers");
		categorie_divers.setOptions(OPTIONS.DIVERS);

		listCategorie.add(categorie_divers);

		return listCategorie;
	}

	/** Creation de la liste des lieux */
	public List<Note> creationListLieux(){
		// Two Note entries with titles only, Bureau at index 0 and Domicile at index 1. Unlike
		// creationListTVA, setDelete is never called, so the delete flag keeps the default of a
		// new Note.
		List<Note> listLieux = new ArrayList<Note>();

		Note lieuBureau = new Note();
		lieuBureau.setTitre("Bureau");
		listLieux.add(lieuBureau);
		
		Note lieuDomicile = new Note();
		lieuDomicile.setTitre("Domicile");
		listLieux.add(lieuDomicile);

		return listLieux;
	}

	/** Creation de la liste des TVA */
	public List<Note> creationListTVA(){
		// Four Note entries whose titles are decimal strings with a dot and two decimals, in
		// descending order: "19.60", "7.00", "5.50" and "2.10". They are stored as text.
		// Double.parseDouble("19.60") gives 19.6, but a parser expecting a comma as decimal
		// separator would reject them.
		List<Note> listTVA = new ArrayList<Note>();

		Note tva1960 = new Note();
		tva1960.setTitre("19.60");
		// The delete flag is set to false on each of the four entries.
		tva1960.setDelete(false);
		listTVA.add(tva1960);

		Note tva700 = new Note();
		tva700.setTitre("7.00");
		tva700.setDelete(false);
		listTVA.add(tva700);

		Note tva550 = new Note();
		tva550.setTitre("5.50");
		tva550.setDelete(false);
		listTVA.add(tva550);

		Note tva210 = new Note();
		tva210.setTitre("2.10");
		tva210.setDelete(false);
		listTVA.add(tva210);

		return listTVA;
	}

	/** Recuperation de la mention legale produit LIVRET A */
	public String getEpargneMentionLegaleLivretA(Context context){
		// The asset path has a space in its file name and is passed to open unchanged, relative to
		// the assets root. A failure gives the empty string.
		return getContentFileAsset(context, "EpargneInfosProduits/Livret A");
	}

	/** Recuperation de la mention legale produit LIVRET J */
	public String getEpargneMentionLegaleLivretJ(Context context){
		// The file name is "Livret Jeune", not just the letter in the method name.
		return getContentFileAsset(context, "EpargneInfosProduits/Livret Jeune");
	}

	/** Recuperation de la mention legale produit PEL */
	public String getEpargneMentionLegalePEL(Context context){
		// Same path pattern under EpargneInfosProduits. These six getters differ only in the file
		// name they pass.
		return getContentFileAsset(context, "EpargneInfosProduits/PEL");
	}

	/** Recuperation de la mention legale produit CEL */
	public String getEpargneMentionLegaleCEL(Context context){
		// Like the getters above, returns "" on IOException, and a null context throws.
		return getContentFileAsset(context, "EpargneInfosProduits/CEL");
	}

	/** Recuperation de la mention legale produit CSL */
	public String getEpargneMentionLegaleCSL(Context context){
		// The file name matches the method suffix exactly.
		return getContentFileAsset(context, "EpargneInfosProduits/CSL");
	}

	/** Recuperation de la mention legale produit LDD */
	public String getEpargneMentionLegaleLDD(Context context){
		// The last of the six fixed asset paths.
		return getContentFileAsset(context, "EpargneInfosProduits/LDD");
	}

	/** Recuperation des droits utilisateurs supplementaires */
	public InfoUser getInfoUser(){
		// Builds a new InfoUser each call with both flags set to true. No input, field or asset is
		// consulted.
		InfoUser infoUser = new InfoUser();	
		infoUser.setAffIndemniteKilometrique(true);
		infoUser.setAffDematerialisation(true);

		return infoUser;
	}
}
