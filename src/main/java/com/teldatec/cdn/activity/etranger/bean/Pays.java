/*
 * Describes a country for the exchange and embassy features: display name, country and currency
 * ISO codes, availability flags, an embassy list and flag image bytes. Instances come from three
 * sources: a JSONObject read key by key, the code-and-name constructor, or
 * buildCountryListFromJson, which groups Gson embassy entries by country name and appends a euro
 * entry. Two countries are equal when this one has a non-empty codeISO equal to the other's,
 * whatever their names. compareTo orders by name instead, so equality and ordering can disagree.
 * Countries are serialized inside other saved objects such as the converter state.
 */
package com.teldatec.cdn.activity.etranger.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.teldatec.cdn.activity.TeldatecLog;
import net.iharder.Base64;
import com.teldatec.cdn.activity.statiq.Utile;
import com.ixrito.composer.coreapi.logger.CdnLog;

import java.io.IOException;
import java.io.Serializable;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pays implements Serializable, Comparable<Pays> {

	private static final long serialVersionUID = -4832326213480629706L;

	private SecureRandom random = new SecureRandom();

	/**************
	 * Les attributs *
	 *****************/
	private boolean dispoChange;
	private boolean dispoAmbassade;

	private String nom;

	// code iso du pays
	private String codeISO;

	// code iso de la monnaie
	private String codeISOMonnaie;

	private String monnaie;

	private List<Ambassade> listeAmbassade;

	/**
	 * Raw encoded image bytes; they are decoded to a Bitmap only when getDrapeauBitmap is called.
	 */
	private byte[] drapeau;


	/*********************
	 * Les getter/setter *
	 *********************/
	public String getCodeISO() {
		return codeISO;
	}

	public String getCodeISOMonnaie() {
		return codeISOMonnaie;
	}

	public byte[] getDrapeau() {
		return drapeau;
	}

	public Bitmap getDrapeauBitmap() {

		Bitmap bmp = null;
		// Returns null when no flag is stored; BitmapFactory also returns null if the bytes cannot
		// be decoded.
		if(drapeau != null) {
			bmp = BitmapFactory.decodeByteArray(drapeau, 0,drapeau.length);
		}
		return bmp;
	}

	public List<Ambassade> getListeAmbassade() {
		return listeAmbassade;
	}

	public String getMonnaie() {
		return monnaie;
	}

	public String getNom() {
		return nom;
	}

	public boolean isDispoAmbassade() {
		return dispoAmbassade;
	}

	/**
	 * @return the dispoChange
	 */
	public boolean isDispoChange() {
		return dispoChange;
	}
	public Pays setCodeISO(String codeISO) {
		this.codeISO = codeISO;
		// Returns this so that giveIsoCodeBecauseWsIsBad can chain the two code setters.
		return this;
	}

	public Pays setCodeISOMonnaie(String codeISOMonnaie) {
		this.codeISOMonnaie = codeISOMonnaie;
		return this;
	}

	public void setDispoAmbassade(boolean dispoAmbassade) {
		this.dispoAmbassade = dispoAmbassade;
	}

	public void setDispoChange(boolean dispoChange) {
		this.dispoChange = dispoChange;
	}
	public void setDrapeau(String bMP64) {

		byte[] byteUnBmpDrapeau = null;
		try {
			byteUnBmpDrapeau = Base64.decode(bMP64);
			this.drapeau = byteUnBmpDrapeau;
		} catch (IOException e) {
			TeldatecLog.w(e);
		}
	}

	public void setListeAmbassade(List<Ambassade> listeAmbassade) {
		this.listeAmbassade = listeAmbassade;
	}

	public void setMonnaie(String monnaie) {
		this.monnaie = monnaie;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	/**
	 * @param codeISO
	 * @param nom
	 */
	public Pays(String codeISO, String nom) {
		this.codeISO = codeISO;
		// The currency code starts equal to the country code; setCodeISOMonnaie can change it
		// later.
		this.codeISOMonnaie = codeISO;
		this.nom = nom;
	}

	public Pays(JSONObject unObjetPays) {

		// Each key is read in its own try block, so a missing or wrongly typed key leaves just
		// that field at its default and the other keys are still read.
		try {
			this.codeISO = unObjetPays.getString("codeISO");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			this.codeISOMonnaie = unObjetPays.getString("codeISOMonnaie");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			this.dispoAmbassade = unObjetPays.getBoolean("dispoAmb");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			this.dispoChange = unObjetPays.getBoolean("dispoChange");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			String drpeau = unObjetPays.getString("flag") != null ? unObjetPays.getString("flag") : "";
			this.setDrapeau(drpeau);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			this.monnaie = unObjetPays.getString("monnaie");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			this.nom = unObjetPays.getString("nom");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The embassy list is created before reading, so it is empty rather than null when
		// "ambassades" is missing.
		this.listeAmbassade = new ArrayList<Ambassade>();
		try {
			JSONArray tableauAmbassade = unObjetPays.getJSONArray("ambassades");
			for (int cpt = 0; cpt < tableauAmbassade.length(); cpt++) {
				// A malformed embassy entry is skipped on its own; the other entries are still
				// added.
				try {
					JSONObject uneAmb = tableauAmbassade.getJSONObject(cpt);
					this.listeAmbassade.add(new Ambassade(uneAmb));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	public void setDrapeau(byte[] unBMP) {
		this.drapeau = unBMP;
	}

	public void addEmbassy(Ambassade embassy) {
		listeAmbassade.add(embassy);
	}

	public static List<Pays> buildCountryListFromJson(JsonArray jsonEmbassies) {
		CdnLog.d("Pays", "!!!!!!!!!! buildCountryListFromJson() !!!!!!!!!");
		List<Pays> list = new ArrayList<>();
		// Entries are grouped by exact country name. Example: three entries for "JAPON" and one
		// for "CANADA" give two countries; the first holds three embassies and has codes "JPY".
		for (int i=0; i<jsonEmbassies.size(); i++) {
			JsonObject jsonEmbassy = jsonEmbassies.get(i).getAsJsonObject();
			Pays pays = getCountryByName(list, jsonEmbassy.get("Pays").getAsString());
			if (pays == null) {
				// The first entry for a country creates it, with that entry as its first embassy.
				pays = new Pays(jsonEmbassy);
				giveIsoCodeBecauseWsIsBad(pays);
				list.add(pays);
			} else {
				pays.addEmbassy(new Ambassade(jsonEmbassy));
			}
		}
		//L'europe n'a pas d'ambassade
		Pays uneEuropeDuCul = new Pays();
		uneEuropeDuCul.setNom("Euro");
		uneEuropeDuCul.setCodeISOMonnaie("EUR");
		uneEuropeDuCul.setCodeISO("EUR");
		uneEuropeDuCul.setDispoChange(true);
		uneEuropeDuCul.setDispoAmbassade(false);
		list.add(uneEuropeDuCul);
		return list;
	}
	private static Pays getCountryByName(List<Pays> list, String name) {
		// Linear scan with a case-sensitive name match, so each input entry costs one pass over
		// the countries found so far.
		for (int i=0; i<list.size(); i++) {
			if (list.get(i).getNom().equals(name)) {
				return list.get(i);
			}
		}
		return null;
	}
	/**
	 * Replaces the lowercased name set by the Gson constructor with one three-letter code used for
	 * both country and currency, matching names ignoring case. Names not listed here keep the
	 * lowercased name as codeISO and a null currency code.
	 */
	private static void giveIsoCodeBecauseWsIsBad(Pays pays) {
		String nom = pays.getNom();
		if ("TURQUIE".equalsIgnoreCase(nom)) {
			pays.setCodeISO("TRY").setCodeISOMonnaie("TRY");
		} else if ("MALAISIE".equalsIgnoreCase(nom)) {
			pays.setCodeISO("MYR").setCodeISOMonnaie("MYR");
		} else if ("JAPON".equalsIgnoreCase(nom)) {
			pays.setCodeISO("JPY").setCodeISOMonnaie("JPY");
		} else if ("ISRAEL".equalsIgnoreCase(nom)) {
			pays.setCodeISO("ILS").setCodeISOMonnaie("ILS");
		} else if ("INDONESIE".equalsIgnoreCase(nom)) {
			pays.setCodeISO("IDR").setCodeISOMonnaie("IDR");
		} else if ("INDE".equalsIgnoreCase(nom)) {
			pays.setCodeISO("INR").setCodeISOMonnaie("INR");
		} else if ("HONGRIE".equalsIgnoreCase(nom)) {
			pays.setCodeISO("HUF").setCodeISOMonnaie("HUF");
		} else if ("DANEMARK".equalsIgnoreCase(nom)) {
			pays.setCodeISO("DKK").setCodeISOMonnaie("DKK");
		} else if ("CROATIE".equalsIgnoreCase(nom)) {
			pays.setCodeISO("HRK").setCodeISOMonnaie("HRK");
		} else if ("COREE DU SUD".equalsIgnoreCase(nom)) {
			pays.setCodeISO("KRW").setCodeISOMonnaie("KRW");
		} else if ("CANADA".equalsIgnoreCase(nom)) {
			pays.setCodeISO("CAD").setCodeISOMonnaie("CAD");
		} else if ("BULGARIE".equalsIgnoreCase(nom)) {
			pays.setCodeISO("BGN").setCodeISOMonnaie("BGN");
		} else if ("BRESIL".equalsIgnoreCase(nom)) {
			pays.setCodeISO("BRL").setCodeISOMonnaie("BRL");
		} else if ("AUSTRALIE".equalsIgnoreCase(nom)) {
			pays.setCodeISO("AUD").setCodeISOMonnaie("AUD");
		} else if ("AFRIQUE DU SUD".equalsIgnoreCase(nom)) {
			pays.setCodeISO("ZAR").setCodeISOMonnaie("ZAR");
		} else if ("SUISSE".equalsIgnoreCase(nom)) {
			pays.setCodeISO("CHF").setCodeISOMonnaie("CHF");
		} else if ("ROYAUME-UNI".equalsIgnoreCase(nom)) {
			pays.setCodeISO("GBP").setCodeISOMonnaie("GBP");
		} else if ("ETATS-UNIS D'AMERIQUE".equalsIgnoreCase(nom)) {
			pays.setCodeISO("USD").setCodeISOMonnaie("USD");
		} else if ("THAILANDE".equalsIgnoreCase(nom)) {
			pays.setCodeISO("THB").setCodeISOMonnaie("THB");
		} else if ("RUSSIE".equalsIgnoreCase(nom)) {
			pays.setCodeISO("RUB").setCodeISOMonnaie("RUB");
		} else if ("SUEDE".equalsIgnoreCase(nom)) {
			pays.setCodeISO("SEK").setCodeISOMonnaie("SEK");
		} else if ("SINGAPOUR".equalsIgnoreCase(nom)) {
			pays.setCodeISO("SGD").setCodeISOMonnaie("SGD");
		} else if ("ROUMANIE".equalsIgnoreCase(nom)) {
			pays.setCodeISO("RON").setCodeISOMonnaie("RON");
		} else if ("TCHEQUE (REPUBLIQUE)".equalsIgnoreCase(nom)) {
			pays.setCodeISO("CZK").setCodeISOMonnaie("CZK");
		} else if ("POLOGNE".equalsIgnoreCase(nom)) {
			pays.setCodeISO("PLN").setCodeISOMonnaie("PLN");
		} else if ("PHILIPPINES".equalsIgnoreCase(nom)) {
			pays.setCodeISO("PHP").setCodeISOMonnaie("PHP");
		} else if ("NOUVELLE-ZELANDE".equalsIgnoreCase(nom)) {
			pays.setCodeISO("NZD").setCodeISOMonnaie("NZD");
		} else if ("NORVEGE".equalsIgnoreCase(nom)) {
			pays.setCodeISO("NOK").setCodeISOMonnaie("NOK");
		} else if ("MEXIQUE".equalsIgnoreCase(nom)) {
			pays.setCodeISO("MXN").setCodeISOMonnaie("MXN");
		}

	}

	public Pays() {
	}

	public Pays(JsonObject jsonEmbassy) {
		// Without a "Pays" key the name stays null.
		if (jsonEmbassy.get("Pays") != null) {
			this.nom = jsonEmbassy.get("Pays").getAsString();
		}
		listeAmbassade = new ArrayList<Ambassade>();
		// Each entry becomes both a country and that country's first embassy.
		listeAmbassade.add(new Ambassade(jsonEmbassy));
		this.dispoAmbassade = true;
		this.dispoChange = true;
		// A provisional code taken from the lowercased name; buildCountryListFromJson may replace
		// it.
		this.codeISO = nom.toLowerCase();
	}

	/**
	 * Nameless countries sort before named ones. Names are compared lowercased after passing
	 * through Utile.suppAccent, and the result is folded to -1, 0 or 1. Example: "CANADA" against
	 * "BRESIL" compares "canada" with "bresil" and gives 1.
	 */
	@Override
	public int compareTo(Pays autrePays) {
		if(this == autrePays)
			return 0;
		if (autrePays.getNom() == null)
			return 1;
		if (this.getNom() == null)
			return -1;
		return (Utile.suppAccent (this.getNom().toLowerCase())
				.compareTo(Utile.suppAccent ( autrePays.getNom().toLowerCase() ) ) > 0) ? 1
				: (Utile.suppAccent(this.getNom().toLowerCase()).compareTo(Utile.suppAccent (autrePays.getNom().toLowerCase())) < 0) ?-1
				: 0;
	}

	//si les deux pays on le même code ISO ils sont considéré comme égaux
	@Override
	public boolean equals(Object o) {
		//on compare les contenu
		return (o != null && o instanceof Pays &&
				this.codeISO != null && this.codeISO.length() != 0 && this.codeISO.equals( ((Pays) o).codeISO ) );
	}

}
