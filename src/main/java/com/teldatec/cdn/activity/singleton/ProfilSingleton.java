/*
 * Keeps one process-wide profile with customer and adviser fields, branch opening data and a CEP
 * contact, filled one value at a time by setData as a parser reports node/value pairs. getInstance
 * lazily restores the object by Java serialization through ImportExportData under the key
 * "FILE_PROFILE_SINGLETON", and save writes the cached instance back under the same key. clear
 * resets one group of fields by parser id. clearAgenceIfNecessary compares the current bank and
 * branch codes with those recorded when branch data was last written, and wipes the branch group
 * when they differ or the data is over a month old.
 */
package com.teldatec.cdn.activity.singleton;

import com.teldatec.cdn.activity.CreditDuNord;
import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.frais.ImportExportData;
import com.teldatec.cdn.activity.statiq.Utile;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * Serializable so load and save can store every instance field; the static _instance is not part
 * of the stored state.
 */
public class ProfilSingleton implements Serializable {
	private static final long serialVersionUID = -1538626069071163139L;

	/**
	 * Cached instance set only by getInstance; load never assigns it, so calling load directly
	 * gives a separate object.
	 */
	private static ProfilSingleton _instance = null;
	/**
	 * Ids that callers pass as parseId to clear and as parser to setData; any other value makes
	 * both methods do nothing.
	 */
	private static final int PARSE_CONSEILLER = 1;
	private static final int PARSE_AGENCE = 2;
	private static final int PARSE_CEP = 3;

	/**
	 * Instance finals initialised with literals are compile-time constants, which is what lets
	 * setData use them as String case labels.
	 */
	private final String NODE_CONSEILLER_CIVILITE = "civilite";
	private final String NODE_CONSEILLER_PRENOM = "prenom";
	private final String NODE_CONSEILLER_NOM = "nom";
	private final String NODE_CONSEILLER_RAISON_SOCIALE = "raisonSociale";
	private final String NODE_CONSEILLER_BANQUE = "banque";
	private final String NODE_CONSEILLER_AGENCE = "agence";
	private final String NODE_CONSEILLER_MARCHE = "marche";
	private final String NODE_CONSEILLER_CLUB_NORPLUS = "clubNorplus";
	private final String NODE_CONSEILLER_NUM_RSA = "numRsa";
	private final String NODE_CONSEILLER_CONSEILLER_PRENOM = "conseillerPrenom";
	private final String NODE_CONSEILLER_CONSEILLER_NOM = "conseillerNom";
	private final String NODE_CONSEILLER_CONSEILLER_TELEPHONE = "conseillerTelephone";
	private final String NODE_CONSEILLER_CONSEILLER_EMAIL = "conseillerEmail";
	private final String NODE_CONSEILLER_DERNIERE_CONNEXION = "derniereConnexion";

	/**
	 * Refreshed on every branch setData call; null until the first one, which agenceIsTooOld
	 * treats as too old.
	 */
	private Date lastUpdateAgence;

	/**
	 * Branch tags come in upper case; MO1 to SU2 give two values per weekday, suffix 1 and suffix
	 * 2.
	 */
	private final String NODE_AGENCE_NAME = "NAME";
	private final String NODE_AGENCE_ADDRESS_1 = "ADDRESS1";
	private final String NODE_AGENCE_ADDRESS_2 = "ADDRESS2";
	private final String NODE_AGENCE_ZIP = "ZIP";
	private final String NODE_AGENCE_CITY_NAME = "CITY_NAME";
	private final String NODE_AGENCE_COUNTRY_ID = "COUNTRY_ID";
	private final String NODE_AGENCE_REGION_ID = "REGION_ID";
	private final String NODE_AGENCE_CITY_ID = "CITY_ID";
	private final String NODE_AGENCE_TELEPHONE = "TEL";
	private final String NODE_AGENCE_FAX = "FAX";
	private final String NODE_AGENCE_MAIL = "MAIL";
	private final String NODE_AGENCE_WEB = "WEB";
	private final String NODE_AGENCE_BRAND = "BRAND";
	private final String NODE_AGENCE_MO_1 = "MO1";
	private final String NODE_AGENCE_TU_1 = "TU1";
	private final String NODE_AGENCE_WE_1 = "WE1";
	private final String NODE_AGENCE_TH_1 = "TH1";
	private final String NODE_AGENCE_FR_1 = "FR1";
	private final String NODE_AGENCE_SA_1 = "SA1";
	private final String NODE_AGENCE_SU_1 = "SU1";
	private final String NODE_AGENCE_MO_2 = "MO2";
	private final String NODE_AGENCE_TU_2 = "TU2";
	private final String NODE_AGENCE_WE_2 = "WE2";
	private final String NODE_AGENCE_TH_2 = "TH2";
	private final String NODE_AGENCE_FR_2 = "FR2";
	private final String NODE_AGENCE_SA_2 = "SA2";
	private final String NODE_AGENCE_SU_2 = "SU2";
	private final String NODE_AGENCE_LATITUDE = "LAT";
	private final String NODE_AGENCE_LONGITUDE = "LON";

	/**
	 * Fields start as "" rather than null, so a fresh object's getters return empty strings and
	 * getIdAgence's length checks work; setData never writes an empty or null value over them.
	 */
	private String nodeConseillerCivilite = "";
	private String nodeConseillerPrenom = "";
	private String nodeConseillerNom = "";
	private String nodeConseillerRaisonSociale = "";
	private String nodeConseillerBanque = "";
	private String nodeConseillerAgence = "";
	private String nodeConseillerMarche = "";
	private String nodeConseillerClubNorplus = "";
	private String nodeConseillerNumRsa = "";
	private String nodeConseillerConseillerPrenom = "";
	private String nodeConseillerConseillerNom = "";
	private String nodeConseillerConseillerTelephone = "";
	private String nodeConseillerConseillerEmail = "";
	private String nodeConseillerDerniereConnexion = "";

	private String nodeAgenceName = "";
	private String nodeAgenceAddress1 = "";
	private String nodeAgenceAddress2 = "";
	private String nodeAgenceZip = "";
	private String nodeAgenceCityName = "";
	private String nodeAgenceCountryID = "";
	private String nodeAgenceRegionID = "";
	private String nodeAgenceCityID = "";
	private String nodeAgenceTelephone = "";
	private String nodeAgenceFax = "";
	private String nodeAgenceMail = "";
	private String nodeAgenceWeb = "";
	private String nodeAgenceBrand = "";
	private String nodeAgenceMonday1 = "";
	private String nodeAgenceTuesday1 = "";
	private String nodeAgenceWednesday1 = "";
	private String nodeAgenceThursday1 = "";
	private String nodeAgenceFriday1 = "";
	private String nodeAgenceSaturday1 = "";
	private String nodeAgenceSunday1 = "";
	private String nodeAgenceMonday2 = "";
	private String nodeAgenceTuesday2 = "";
	private String nodeAgenceWednesday2 = "";
	private String nodeAgenceThursday2 = "";
	private String nodeAgenceFriday2 = "";
	private String nodeAgenceSaturday2 = "";
	private String nodeAgenceSunday2 = "";
	private String nodeAgenceLatitude = "";
	private String nodeAgenceLongitude = "";

	private String cepPrenom = "";
	private String cepNom = "";
	private String cepTel = "";
	private String cepEmail = "";
	/**
	 * Starts true and clear(PARSE_CONSEILLER) sets it back to true; none of the shown methods set
	 * it to false.
	 */
	private boolean hasCep = true;

	/**
	 * Set to false by any value setData stores in the group, and back to true only by clear for
	 * that group.
	 */
	private boolean isConseillerEmpty = true;
	private boolean isAgenceEmpty = true;

	/**
	 * Bank and branch codes copied from the adviser fields each time branch data is written, so
	 * clearAgenceIfNecessary can tell whether the stored branch still matches.
	 */
	private String lastKnownConseillerBanque = "";
	private String lastKnownConseillerAgence = "";

	private Boolean hasConnectedOnce = false;

	public ProfilSingleton() {
		super();
	}

	/**
	 * Builds a cutoff one calendar month before now and reports whether the last branch update is
	 * earlier. Calendar clamps the day, so on March 31 the cutoff is the last day of February and
	 * an update made on February 27 counts as too old.
	 */
	private boolean agenceIsTooOld() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -1);
		Date now = c.getTime();

		if(lastUpdateAgence == null || now == null) return true;

		TeldatecLog.e("agenceIsTooOld", now.after(lastUpdateAgence)+"");
		return now.after(lastUpdateAgence);
	}

	/**
	 * The first call restores the stored profile or creates an empty one, and every later call
	 * returns that same object.
	 */
	public static ProfilSingleton getInstance() {
		if (_instance == null) {
			_instance = ProfilSingleton.load();
		}

		return _instance;
	}

	/**
	 * A stored object is cast straight to ProfilSingleton, so anything of another type under this
	 * key fails with ClassCastException. A null result, for example when nothing has been saved
	 * yet, gives a new empty profile.
	 */
	public static ProfilSingleton load() {
		ProfilSingleton p;

		ImportExportData ied = new ImportExportData(CreditDuNord.getContext());
		Object o = ied.importDataSerialisable("FILE_PROFILE_SINGLETON");

		if (o != null) {
			p = (ProfilSingleton) o;
			return p;
		} else {
			return new ProfilSingleton();
		}
	}

	/**
	 * Writes getInstance(), which loads or creates the instance first if none is cached, so it
	 * always saves the shared object.
	 */
	public static void save() {
		ImportExportData ied = new ImportExportData(CreditDuNord.getContext());
		ied.exportDataSerialisable(getInstance(), "FILE_PROFILE_SINGLETON");
	}

	/**
	 * Groups are cleared one at a time by id. Clearing the adviser also resets hasCep. Clearing
	 * the branch leaves lastKnownConseillerBanque, lastKnownConseillerAgence and lastUpdateAgence
	 * alone.
	 */
	public void clear(int parseId) {
		if (parseId == PARSE_CONSEILLER) {
			TeldatecLog.e("CLEAR", "CLEAR CONSEILLER");
			nodeConseillerCivilite = "";
			nodeConseillerPrenom = "";
			nodeConseillerNom = "";
			nodeConseillerRaisonSociale = "";
			nodeConseillerBanque = "";
			nodeConseillerAgence = "";
			nodeConseillerMarche = "";
			nodeConseillerClubNorplus = "";
			nodeConseillerNumRsa = "";
			nodeConseillerConseillerPrenom = "";
			nodeConseillerConseillerNom = "";
			nodeConseillerConseillerTelephone = "";
			nodeConseillerConseillerEmail = "";
			nodeConseillerDerniereConnexion = "";
			isConseillerEmpty = true;
			hasCep = true;
		}

		if (parseId == PARSE_AGENCE) {
			TeldatecLog.e("CLEAR", "CLEAR AGENCE");
			nodeAgenceName = "";
			nodeAgenceAddress1 = "";
			nodeAgenceAddress2 = "";
			nodeAgenceZip = "";
			nodeAgenceCityName = "";
			nodeAgenceCountryID = "";
			nodeAgenceRegionID = "";
			nodeAgenceCityID = "";
			nodeAgenceTelephone = "";
			nodeAgenceFax = "";
			nodeAgenceMail = "";
			nodeAgenceWeb = "";
			nodeAgenceBrand = "";
			nodeAgenceMonday1 = "";
			nodeAgenceTuesday1 = "";
			nodeAgenceWednesday1 = "";
			nodeAgenceThursday1 = "";
			nodeAgenceFriday1 = "";
			nodeAgenceSaturday1 = "";
			nodeAgenceSunday1 = "";
			nodeAgenceMonday2 = "";
			nodeAgenceTuesday2 = "";
			nodeAgenceWednesday2 = "";
			nodeAgenceThursday2 = "";
			nodeAgenceFriday2 = "";
			nodeAgenceSaturday2 = "";
			nodeAgenceSunday2 = "";
			nodeAgenceLatitude = "";
			nodeAgenceLongitude = "";
			isAgenceEmpty = true;
		}

		// The CEP reset writes no log and changes no flag; setData has no PARSE_CEP branch, so it
		// never writes these four fields.
		if (parseId == PARSE_CEP) {
			cepPrenom = "";
			cepNom = "";
			cepTel = "";
			cepEmail = "";
		}
	}

	/**
	 * Branch data is kept only when both recorded codes equal the current adviser codes and it is
	 * not too old. The comparison reads the adviser fields as they are at call time, so if adviser
	 * data has been parsed first, a new bank or branch code triggers the wipe. On a fresh profile
	 * the empty codes match, but the null timestamp still forces a clear.
	 */
	public void clearAgenceIfNecessary() {
        if (lastKnownConseillerBanque != null && lastKnownConseillerBanque.equals(nodeConseillerBanque) && lastKnownConseillerAgence != null && lastKnownConseillerAgence.equals(nodeConseillerAgence) && !agenceIsTooOld())
            return;
        clear(PARSE_AGENCE);
	}

	public String getAgenceAddress1() {
		return nodeAgenceAddress1;
	}

	public String getAgenceAddress2() {
		return nodeAgenceAddress2;
	}

	public String getAgenceBrand() {
		return nodeAgenceBrand;
	}

	public String getAgenceCityID() {
		return nodeAgenceCityID;
	}

	public String getAgenceCityName() {
		return nodeAgenceCityName;
	}

	public String getAgenceFax() {
		return nodeAgenceFax;
	}

	public String getAgenceFriday1() {
		return nodeAgenceFriday1;
	}

	public String getAgenceFriday2() {
		return nodeAgenceFriday2;
	}

	public String getAgenceLatitude() {
		return nodeAgenceLatitude;
	}

	public String getAgenceLongitude() {
		return nodeAgenceLongitude;
	}

	public String getAgenceMonday1() {
		return nodeAgenceMonday1;
	}

	public String getAgenceMonday2() {
		return nodeAgenceMonday2;
	}

	public String getAgenceName() {
		return nodeAgenceName;
	}

	public String getAgenceRegionID() {
		return nodeAgenceRegionID;
	}

	public String getAgenceSaturday1() {
		return nodeAgenceSaturday1;
	}

	public String getAgenceSaturday2() {
		return nodeAgenceSaturday2;
	}

	public String getAgenceSunday1() {
		return nodeAgenceSunday1;
	}

	public String getAgenceSunday2() {
		return nodeAgenceSunday2;
	}

	public String getAgenceTelephone() {
		return nodeAgenceTelephone;
	}

	public String getAgenceThursday1() {
		return nodeAgenceThursday1;
	}

	public String getAgenceThursday2() {
		return nodeAgenceThursday2;
	}

	public String getAgenceTuesday1() {
		return nodeAgenceTuesday1;
	}

	public String getAgenceTuesday2() {
		return nodeAgenceTuesday2;
	}

	public String getAgenceWednesday1() {
		return nodeAgenceWednesday1;
	}

	public String getAgenceWednesday2() {
		return nodeAgenceWednesday2;
	}

	public String getAgenceZip() {
		return nodeAgenceZip;
	}

	public String getCepEmail() {
		return cepEmail;
	}

	public String getCepNom() {
		return cepNom;
	}

	public String getCepPrenom() {
		return cepPrenom;
	}

	public String getCepTel() {
		return cepTel;
	}

	public String getConseillerAgence() {
		return nodeConseillerAgence;
	}

	public String getConseillerBanque() {
		return nodeConseillerBanque;
	}

	public String getConseillerCivilite() {
		return nodeConseillerCivilite;
	}

	public String getConseillerClubNorplus() {
		return nodeConseillerClubNorplus;
	}

	public String getConseillerConseillerMail() {
		return nodeConseillerConseillerEmail;
	}

	public String getConseillerConseillerNom() {
		return nodeConseillerConseillerNom;
	}

	public String getConseillerConseillerPrenom() {
		return nodeConseillerConseillerPrenom;
	}

	public String getConseillerConseillerTelephone() {
		return nodeConseillerConseillerTelephone;
	}

	public String getConseillerDerniereConnexion() {
		return nodeConseillerDerniereConnexion;
	}

	public String getConseillerMarche() {
		return nodeConseillerMarche;
	}

	public String getConseillerNom() {
		return nodeConseillerNom;
	}

	public String getConseillerNumRsa() {
		return nodeConseillerNumRsa;
	}

	public String getConseillerPrenom() {
		return nodeConseillerPrenom;
	}

	public String getConseillerRaisonSociale() {
		return nodeConseillerRaisonSociale;
	}

	public boolean getHasCep() {
		return hasCep;
	}

	/**
	 * Joins the bank code with the branch code minus its first character, for example "3000" and
	 * "0456" give "3000456". The result is empty when either code is empty.
	 */
	public String getIdAgence() {
		String idBanque = getConseillerBanque();
		String idAgence = getConseillerAgence();
		String agence = "";

		if (idBanque.length() > 0 && idAgence.length() > 0) {
			agence = idBanque;
			agence += idAgence.substring(1);
		}

		return agence;
	}

	/**
	 * Logs every pair, then drops empty or null values so existing data is never blanked. Node
	 * must be non-null, because a switch on a null String throws NullPointerException. Unknown
	 * node names fall through without effect.
	 */
	public void setData(int parser, String node, String value) {
		MainActivity.addToLogs("parser : " + node + " // " + value);
		TeldatecLog.d("parser", node + " // " + value);

		if ("".equals(value) || value == null)
			return;

		if (parser == PARSE_CONSEILLER) {
			switch (node) {
			case NODE_CONSEILLER_CIVILITE:
				nodeConseillerCivilite = value;
				isConseillerEmpty = false;
				break;

			case NODE_CONSEILLER_PRENOM:
				// Capitalises the first letter and lower-cases the rest, so "jEAN" becomes "Jean".
				// A one-character value becomes just that character in upper case.
				nodeConseillerPrenom = value.substring(0, 1).toUpperCase();
				nodeConseillerPrenom += value.substring(1, value.length()).toLowerCase();
				isConseillerEmpty = false;
				break;

			case NODE_CONSEILLER_NOM:
				// Surnames are stored fully upper-cased, unlike first names.
				nodeConseillerNom = value.toUpperCase();
				isConseillerEmpty = false;
				break;

			case NODE_CONSEILLER_RAISON_SOCIALE:
				nodeConseillerRaisonSociale = value;
				isConseillerEmpty = false;
				break;

			case NODE_CONSEILLER_BANQUE:
				nodeConseillerBanque = value;
				isConseillerEmpty = false;
				break;

			case NODE_CONSEILLER_AGENCE:
				nodeConseillerAgence = value;
				isConseillerEmpty = false;
				break;

			case NODE_CONSEILLER_MARCHE:
				nodeConseillerMarche = value;
				isConseillerEmpty = false;
				break;

			case NODE_CONSEILLER_CLUB_NORPLUS:
				nodeConseillerClubNorplus = value;
				isConseillerEmpty = false;
				break;

			case NODE_CONSEILLER_NUM_RSA:
				nodeConseillerNumRsa = value;
				isConseillerEmpty = false;
				break;

			case NODE_CONSEILLER_CONSEILLER_PRENOM:
				// Same capitalisation as the customer first name above.
				nodeConseillerConseillerPrenom = value.substring(0, 1).toUpperCase();
				nodeConseillerConseillerPrenom += value.substring(1, value.length()).toLowerCase();
				isConseillerEmpty = false;
				break;

			case NODE_CONSEILLER_CONSEILLER_NOM:
				nodeConseillerConseillerNom = value.toUpperCase();
				isConseillerEmpty = false;
				break;

			case NODE_CONSEILLER_CONSEILLER_TELEPHONE:
				// Adviser phone is normalised through Utile.getFormattedPhone, while the email is
				// stored as received.
				nodeConseillerConseillerTelephone = Utile.getFormattedPhone(value, false);
				isConseillerEmpty = false;
				break;

			case NODE_CONSEILLER_CONSEILLER_EMAIL:
				nodeConseillerConseillerEmail = value;
				isConseillerEmpty = false;
				break;

			case NODE_CONSEILLER_DERNIERE_CONNEXION:
				nodeConseillerDerniereConnexion = value;
				isConseillerEmpty = false;
				break;
			}
		} else if (parser == PARSE_AGENCE) {
            // Runs before the switch on every branch call, even for unknown node names. This
            // records the adviser codes current when branch data arrives and refreshes the
            // timestamp used by agenceIsTooOld.
            lastKnownConseillerAgence = nodeConseillerAgence;
            lastKnownConseillerBanque = nodeConseillerBanque;
            lastUpdateAgence = Calendar.getInstance().getTime();

            switch (node) {
			case NODE_AGENCE_NAME:
				nodeAgenceName = value;
				isAgenceEmpty = false;
				break;

			case NODE_AGENCE_ADDRESS_1:
				nodeAgenceAddress1 = value;
				isAgenceEmpty = false;
				break;

			case NODE_AGENCE_ADDRESS_2:
				nodeAgenceAddress2 = value;
				isAgenceEmpty = false;
				break;

			case NODE_AGENCE_ZIP:
				nodeAgenceZip = value;
				isAgenceEmpty = false;
				break;

			case NODE_AGENCE_CITY_NAME:
				nodeAgenceCityName = value;
				isAgenceEmpty = false;
				break;

			case NODE_AGENCE_COUNTRY_ID:
				nodeAgenceCountryID = value;
				isAgenceEmpty = false;
				break;

			case NODE_AGENCE_REGION_ID:
				nodeAgenceRegionID = value;
				isAgenceEmpty = false;
				break;

			case NODE_AGENCE_CITY_ID:
				nodeAgenceCityID = value;
				isAgenceEmpty = false;
				break;

			case NODE_AGENCE_TELEPHONE:
				// Only the branch telephone goes through the phone formatter; fax, mail and web
				// are stored raw.
				nodeAgenceTelephone = Utile.getFormattedPhone(value, false);
				isAgenceEmpty = false;
				break;

			case NODE_AGENCE_FAX:
				nodeAgenceFax = value;
				isAgenceEmpty = false;
				break;

			case NODE_AGENCE_MAIL:
				nodeAgenceMail = value;
				isAgenceEmpty = false;
				break;

			case NODE_AGENCE_WEB:
				nodeAgenceWeb = value;
				isAgenceEmpty = false;
				break;

			case NODE_AGENCE_BRAND:
				nodeAgenceBrand = value;
				isAgenceEmpty = false;
				break;

			// Each weekday has two fields that keep the raw strings from the suffix-1 and suffix-2
			// tags, with no parsing.
			case NODE_AGENCE_MO_1:
				nodeAgenceMonday1 = value;
				isAgenceEmpty = false;
				break;

			case NODE_AGENCE_TU_1:
				nodeAgenceTuesday1 = value;
				isAgenceEmpty = false;
				break;

			case NODE_AGENCE_WE_1:
				nodeAgenceWednesday1 = value;
				isAgenceEmpty = false;
				break;

			case NODE_AGENCE_TH_1:
				nodeAgenceThursday1 = value;
				isAgenceEmpty = false;
				break;

			case NODE_AGENCE_FR_1:
				nodeAgenceFriday1 = value;
				isAgenceEmpty = false;
				break;

			case NODE_AGENCE_SA_1:
				nodeAgenceSaturday1 = value;
				isAgenceEmpty = false;
				break;

			case NODE_AGENCE_SU_1:
				nodeAgenceSunday1 = value;
				isAgenceEmpty = false;
				break;

			case NODE_AGENCE_MO_2:
				nodeAgenceMonday2 = value;
				isAgenceEmpty = false;
				break;

			case NODE_AGENCE_TU_2:
				nodeAgenceTuesday2 = value;
				isAgenceEmpty = false;
				break;

			case NODE_AGENCE_WE_2:
				nodeAgenceWednesday2 = value;
				isAgenceEmpty = false;
				break;

			case NODE_AGENCE_TH_2:
				nodeAgenceThursday2 = value;
				isAgenceEmpty = false;
				break;

			case NODE_AGENCE_FR_2:
				nodeAgenceFriday2 = value;
				isAgenceEmpty = false;
				break;

			case NODE_AGENCE_SA_2:
				nodeAgenceSaturday2 = value;
				isAgenceEmpty = false;
				break;

			case NODE_AGENCE_SU_2:
				nodeAgenceSunday2 = value;
				isAgenceEmpty = false;
				break;

			// Coordinates are kept as received strings; nothing here converts them to numbers.
			case NODE_AGENCE_LATITUDE:
				nodeAgenceLatitude = value;
				isAgenceEmpty = false;
				break;

			case NODE_AGENCE_LONGITUDE:
				nodeAgenceLongitude = value;
				isAgenceEmpty = false;
				break;
			}
		}
	}
}
