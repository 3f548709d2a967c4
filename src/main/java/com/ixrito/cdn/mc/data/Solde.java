package com.ixrito.cdn.mc.data;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The balance the phone's web service gave ("balanceResult"): commun.statut, then
 * donnees.parametrageON, then donnees.status.code OK or CARTE_FAVORIE_NON_ELIGIBLE before the
 * balances of the favourite account and card are read. "balanceError" or an unreadable text is a
 * balance in error.
 */
public class Solde {

	public static final String STATUS_CODE_OK = "OK";
	public static final String CARTE_FAVORIE_NON_ELIGIBLE = "CARTE_FAVORIE_NON_ELIGIBLE";

	/**
	 * Stays in error unless the status code is OK or CARTE_FAVORIE_NON_ELIGIBLE.
	 */
	private boolean error = true;
	private String statusCode;
	private String raison;
	private String soldeCompte;
	private String soldeCarte;
	private final List<String> mouvementsCompte = new ArrayList<>();
	private final List<String> mouvementsCarte = new ArrayList<>();

	public static Solde parse(String json) {
		Solde solde = new Solde();
		// A null or empty text gives a balance in error, with no reason and empty lists.
		if (TextUtils.isEmpty(json)) {
			return solde;
		}
		try {
			JSONObject root = new JSONObject(json);
			JSONObject commun = root.optJSONObject("commun");
			if (commun == null || !STATUS_CODE_OK.equals(commun.optString("statut"))) {
				// The reason is kept only when "commun" exists. A missing "raison" leaves it null.
				solde.raison = commun == null ? null : commun.optString("raison", null);
				return solde;
			}
			JSONObject donnees = root.optJSONObject("donnees");
			// A missing or false parametrageON is an error with no reason.
			if (donnees == null || !donnees.optBoolean("parametrageON")) {
				return solde;
			}
			JSONObject status = donnees.optJSONObject("status");
			solde.statusCode = status == null ? null : status.optString("code", null);
			// CARTE_FAVORIE_NON_ELIGIBLE is not an error, and both favourites are still read. It
			// only hides the card running total, in hasCarteEncours.
			if (STATUS_CODE_OK.equals(solde.statusCode) || CARTE_FAVORIE_NON_ELIGIBLE.equals(solde.statusCode)) {
				solde.error = false;
				solde.soldeCompte = read(donnees.optJSONObject("compteSoldeFavorie"), solde.mouvementsCompte);
				solde.soldeCarte = read(donnees.optJSONObject("carteSoldeFavorie"), solde.mouvementsCarte);
			}
		} catch (JSONException e) {
			// A text that is not a JSON object lands here.
			solde.error = true;
		}
		return solde;
	}

	/** Returns the balance and adds each movement as "date  amount". */
	private static String read(JSONObject favourite, List<String> mouvements) {
		if (favourite == null) {
			return null;
		}
		JSONArray list = favourite.optJSONArray("listeMouvements");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject mouvement = list.optJSONObject(i);
			if (mouvement != null) {
				// {"dateMov":"12/03","montant":"-20,00"} becomes "12/03  -20,00", with two spaces.
				// A missing key adds an empty part.
				mouvements.add(mouvement.optString("dateMov") + "  " + mouvement.optString("montant"));
			}
		}
		// Null when the favourite has no "solde".
		return favourite.optString("solde", null);
	}

	public boolean hasError() {
		return error;
	}

	/** The card's running total shows only with code OK and a card balance. */
	public boolean hasCarteEncours() {
		// False under CARTE_FAVORIE_NON_ELIGIBLE even when a card balance arrived.
		return !error && STATUS_CODE_OK.equals(statusCode) && !TextUtils.isEmpty(soldeCarte);
	}

	public String getRaison() {
		return raison;
	}

	public String getSoldeCompte() {
		return soldeCompte;
	}

	public String getSoldeCarte() {
		return soldeCarte;
	}

	public List<String> getMouvementsCompte() {
		return mouvementsCompte;
	}

	public List<String> getMouvementsCarte() {
		return mouvementsCarte;
	}
}
