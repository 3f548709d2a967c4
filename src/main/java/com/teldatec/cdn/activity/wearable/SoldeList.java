/*
 * Parses a JSON balance response into the favourite account and card balances and their movement
 * lists. The constructor passes gates in order: commun.statut must be "OK", then
 * donnees.parametrageON must be true, then donnees.status.code must be OK or
 * CARTE_FAVORIE_NON_ELIGIBLE before the account data and then the card data are read. A
 * JSONException stops parsing and is only printed, so the fields set up to that point remain.
 * haveError and haveCarteEncours then answer from the stored flags, the code and the card balance.
 */
package com.teldatec.cdn.activity.wearable;

import com.ixrito.composer.coreapi.logger.CdnLog;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoldeList implements Serializable {
	

	public final static String CARTE_FAVORIE_NON_ELIGIBLE = "CARTE_FAVORIE_NON_ELIGIBLE";
	public final static String ERR_TECH = "ERR_TECH";
	public final static String STATUS_CODE_OK = "OK";
	
	
	private static SoldeList mInstance;
	
 // Data
	private boolean status = false;
	private boolean parametrage = false; // par défaut
	private String statusCode;
	private String raison;
	private String soldeCarte;
	private String soldeCompte;
	private ArrayList<Mouvement> listMouvementCarte = null;
	private ArrayList<Mouvement> listMouvementCompte = null;
    
    public SoldeList(String jsonString) {
    	
    	// With org.json, get throws JSONException for an absent key, so a missing key at any level
    	// ends in the catch below instead of failing a null check; a JSON null comes back as
    	// JSONObject.NULL and only fails the instanceof test.
    	try {
			JSONObject rootJsonObject = new JSONObject(jsonString);

			this.setStatus(rootJsonObject);
			if (isStatus()) {
				this.setParametrage(rootJsonObject);
				if (parametrage) {
					this.setStatusCode(rootJsonObject);
					// statusCode stays null when donnees.status.code is null or not a string, so
					// this check fails and no balances are read.
					if (STATUS_CODE_OK.equals(statusCode) || CARTE_FAVORIE_NON_ELIGIBLE.equals(statusCode)) {

						// Account data are read before card data, so if the account part throws,
						// for example when compteSoldeFavorie is absent, the card balance is never
						// read.
						this.setSoldeCompte(rootJsonObject);
						this.setSoldeCarte(rootJsonObject);
					}

				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}	
    }
    
    
	// GETTERS
	public ArrayList<Mouvement> getListMouvementCarte() {
		return listMouvementCarte;
	}

	public ArrayList<Mouvement> getListMouvementCompte() {
		return listMouvementCompte;
	}

	public String getRaison() {
		return raison;
	}

	public String getSoldeCarte() {
		return soldeCarte;
	}

	public String getSoldeCompte() {
		return soldeCompte;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public boolean haveCarteEncours() {

		boolean result = false;
		// When haveError is false, the code is already OK or CARTE_FAVORIE_NON_ELIGIBLE, so the
		// test below leaves only OK; a non-empty card balance is also required, so code OK with
		// solde "" gives false.
		boolean errCarte = this.haveError(); 
		String codeStatus = this.statusCode;
		if (!errCarte && codeStatus != null && !codeStatus.equals(SoldeList.CARTE_FAVORIE_NON_ELIGIBLE)) {
			if (this.soldeCarte != null && !this.soldeCarte.equals("")) {
				result = true;
			}

		}
		return result;
	}

	/**
	 * Returns true unless status and parametrage are both true and the code is one of the two
	 * accepted values; for example, statut "OK" with parametrageON false counts as an error.
	 */
	public boolean haveError() {
		boolean result = false;

		if (status && parametrage) {
			if (statusCode != null && (statusCode.equals(STATUS_CODE_OK) || statusCode.equals(CARTE_FAVORIE_NON_ELIGIBLE))) {
				result = true;
			}
		}

		return !result;
	}


	public boolean isParametrage() {
		return parametrage;
	}

	public boolean isStatus() {
		return status;
	}

	public void setListMouvementCarte(
			final ArrayList<Mouvement> listMouvementCarte) {
		this.listMouvementCarte = listMouvementCarte;
	}

	public void setListMouvementCompte(
			final ArrayList<Mouvement> listMouvementCompte) {
		this.listMouvementCompte = listMouvementCompte;
	}

	public void setParametrage(final JSONObject jsonObject) throws JSONException {
		if (jsonObject.get("donnees") != null && jsonObject.get("donnees") instanceof JSONObject) {
			JSONObject jsonObjectDonnees = jsonObject.getJSONObject("donnees");
			if (jsonObjectDonnees.get("parametrageON") != null && jsonObjectDonnees.get("parametrageON") instanceof Boolean) {
				// Stays at its default of false when parametrageON is present but is not a
				// boolean, and the constructor then reads nothing further.
				parametrage = jsonObjectDonnees.getBoolean("parametrageON");
				CdnLog.d("parametrage", Boolean.toString(parametrage));
			}
		}
	}

	public void setRaison(String raison) {
		this.raison = raison;
	}

	public void setSoldeCarte(final JSONObject jsonObject) throws JSONException {
		if (jsonObject.get("donnees") != null && jsonObject.get("donnees") instanceof JSONObject) {
			JSONObject jsonObjectDonnees = jsonObject.getJSONObject("donnees");
			if (jsonObjectDonnees.get("carteSoldeFavorie") != null && jsonObjectDonnees.get("carteSoldeFavorie") instanceof JSONObject) {
				JSONObject jsonObjectCarteSoldeFavorie = jsonObjectDonnees.getJSONObject("carteSoldeFavorie");
				if (jsonObjectCarteSoldeFavorie.get("solde") != null && jsonObjectCarteSoldeFavorie.get("solde") instanceof String) {
					// If listeMouvements is absent, the get below throws after this balance is
					// stored, which leaves the balance set and the movement list null.
					this.soldeCarte = jsonObjectCarteSoldeFavorie.getString("solde");
				}
				if (jsonObjectCarteSoldeFavorie.get("listeMouvements") != null && jsonObjectCarteSoldeFavorie.get("listeMouvements") instanceof JSONArray) {
					// Created before the loop, so an array with no JSON objects yields an empty
					// list, not null; entries that are not objects are skipped.
					listMouvementCarte = new ArrayList<Mouvement>();
					JSONArray jsonArrayListeMouvements = jsonObjectCarteSoldeFavorie.getJSONArray("listeMouvements");
					for (int i = 0; i < jsonArrayListeMouvements.length(); i++) {
						if (jsonArrayListeMouvements.get(i) != null && jsonArrayListeMouvements.get(i) instanceof JSONObject) {
							listMouvementCarte.add(new Mouvement(jsonArrayListeMouvements.getJSONObject(i)));
						}
					}
				}

			}
		}
	}

	public void setSoldeCompte(final JSONObject jsonObject) throws JSONException {
		if (jsonObject.get("donnees") != null && jsonObject.get("donnees") instanceof JSONObject) {
			JSONObject jsonObjectDonnees = jsonObject.getJSONObject("donnees");
			if (jsonObjectDonnees.get("compteSoldeFavorie") != null && jsonObjectDonnees.get("compteSoldeFavorie") instanceof JSONObject) {
				JSONObject jsonObjectCompteSoldeFavorie = jsonObjectDonnees.getJSONObject("compteSoldeFavorie");
				if (jsonObjectCompteSoldeFavorie.get("solde") != null && jsonObjectCompteSoldeFavorie.get("solde") instanceof String) {
					this.soldeCompte = jsonObjectCompteSoldeFavorie.getString("solde");
				}
				if (jsonObjectCompteSoldeFavorie.get("listeMouvements") != null && jsonObjectCompteSoldeFavorie.get("listeMouvements") instanceof JSONArray) {
					listMouvementCompte = new ArrayList<Mouvement>();
					JSONArray jsonArrayListeMouvements = jsonObjectCompteSoldeFavorie.getJSONArray("listeMouvements");
					for (int i = 0; i < jsonArrayListeMouvements.length(); i++) {
						if (jsonArrayListeMouvements.get(i) != null && jsonArrayListeMouvements.get(i) instanceof JSONObject) {
							listMouvementCompte.add(new Mouvement(jsonArrayListeMouvements.getJSONObject(i)));
						}
					}
				}

			}
		}

	}

	public void setStatus(final JSONObject jsonObject) throws JSONException {
		if (jsonObject.get("commun") != null && jsonObject.get("commun") instanceof JSONObject) {
			JSONObject jsonObjectCommun = jsonObject.getJSONObject("commun");
			if (jsonObjectCommun.get("statut") != null && jsonObjectCommun.get("statut") instanceof String) {
				// Any value other than exactly "OK", such as "KO", makes status false, and only in
				// that case is raison read.
				status = jsonObjectCommun.getString("statut").equals("OK");
				if (!status && jsonObjectCommun.get("raison") != null && jsonObjectCommun.get("raison") instanceof String) {
					this.raison = jsonObjectCommun.getString("raison");
				}
			}

		}
	}

	public void setStatusCode(final JSONObject jsonObject) throws JSONException {
		if (jsonObject.get("donnees") != null && jsonObject.get("donnees") instanceof JSONObject) {
			JSONObject jsonObjectDonnees = jsonObject.getJSONObject("donnees");
			if (jsonObjectDonnees.get("status") != null && jsonObjectDonnees.get("status") instanceof JSONObject) {
				JSONObject jsonObjectStatus = jsonObjectDonnees.getJSONObject("status");
				if (jsonObjectStatus.get("code") != null && jsonObjectStatus.get("code") instanceof String) {
					// This is the only place that assigns statusCode, so it stays null whenever
					// the constructor does not reach this call.
					this.statusCode = jsonObjectStatus.getString("code");
				}

			}
		}
	}

	/**
	 * Each movement takes montant and dateMov only when they are strings; an absent key throws up
	 * through the balance setter to the constructor's catch, and the movements already added stay
	 * in the list.
	 */
	public class Mouvement {
		public String montant;
		public String dateMov;

		public Mouvement(final JSONObject jsonObjectMouvement) throws JSONException {
			if (jsonObjectMouvement.get("montant") != null && jsonObjectMouvement.get("montant") instanceof String) {
				this.montant = jsonObjectMouvement.getString("montant");
			}
			if (jsonObjectMouvement.get("dateMov") != null && jsonObjectMouvement.get("dateMov") instanceof String) {
				this.dateMov = jsonObjectMouvement.getString("dateMov");
			}
		}
	}


}
