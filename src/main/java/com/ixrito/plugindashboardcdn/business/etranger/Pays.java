/*
 * Models a country with its name, ISO code, currency, flag image, embassy list and flags telling
 * whether embassies and currency exchange are offered; an instance is built either empty or from a
 * JSON object. The JSON constructor reads each key in its own try block, so a missing or mistyped
 * key leaves only that field at its default while the rest still load. Each embassy object is
 * passed to Ambassade's JSON constructor. Equality and hashCode rest on the ISO code alone,
 * whereas compareTo orders by name, so sorting and equality use different keys.
 */
package com.ixrito.plugindashboardcdn.business.etranger;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.plugindashboardcdn.statiq.Base64;
import com.ixrito.plugindashboardcdn.statiq.Utile;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pays implements Serializable, Comparable<Pays> {

	private static final long serialVersionUID = -4832326213480629706L;
	/**
	 * Flag image bytes, filled by Base64-decoding the JSON "flag" string; getDrapeauBitmap turns
	 * them into a Bitmap.
	 */
	byte[] drapeau;
	String monnaie, codeISOMonnaie;
	boolean dispoAmbassade;
	String nom, codeISO;
	boolean dispoChange;
	/**
	 * Null after the no-argument constructor. The JSON constructor always sets a list, which stays
	 * empty if no embassies parse.
	 */
	List<Ambassade> listeAmbassade;

	public Pays() {
	}

	public Pays(final JSONObject json) {
		try {
			codeISO = json.getString("codeISO");
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		try {
			codeISOMonnaie = json.getString("codeISOMonnaie");
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		try {
			dispoAmbassade = json.getBoolean("dispoAmb");
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		try {
			dispoChange = json.getBoolean("dispoChange");
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		try {
			// A missing "flag" key throws before setDrapeau runs and leaves drapeau null.
			setDrapeau(json.getString("flag") == null ? "" : json.getString("flag"));
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		try {
			monnaie = json.getString("monnaie");
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		try {
			nom = json.getString("nom");
		} catch (final JSONException e1) {
			e1.printStackTrace();
		}
		// Created before parsing, so a missing "ambassades" array yields an empty list rather than
		// null.
		listeAmbassade = new ArrayList<Ambassade>();
		// ambassades
		try {
			final JSONArray jsonAmb = json.getJSONArray("ambassades");
			for (int i = 0; i < jsonAmb.length(); i++) {
				// Each entry has its own try, so a malformed embassy is skipped and the following
				// ones still load.
				try {
					final JSONObject js = jsonAmb.getJSONObject(i);
					listeAmbassade.add(new Ambassade(js));
				} catch (final JSONException e) {
					e.printStackTrace();
				}
			}

		} catch (final JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int compareTo(final Pays obj) {
		// compare by name, ignoring case and accents
		if (this == obj) {
			return 0;
		} else if (obj.getNom() == null) {
			// A country without a name sorts before named ones.
			return 1;
		} else if (this.getNom() == null) {
			return -1;
		}
		// Both names are lowercased before comparing, so "canada" precedes "Chili". Plain
		// String.compareTo would reverse that because uppercase letters have lower codes.
		if (Utile.suppAccent(this.getNom().toLowerCase()).compareTo(Utile.suppAccent(obj.getNom().toLowerCase())) > 0) {
			return 1;
		}
		if (Utile.suppAccent(this.getNom().toLowerCase()).compareTo(Utile.suppAccent(obj.getNom().toLowerCase())) < 0) {
			return -1;
		}
		return 0;
	}

	@Override
	public boolean equals(final Object obj) {
		if ((obj == null) || !(obj instanceof Pays)) {
			return false;
		}
		// A null or empty own code makes the object equal to nothing.
		if (codeISO == null || codeISO.length() == 0) {
			return false;
		}
		final Pays pays = (Pays) obj;
		// Only the ISO code decides; names, currencies and embassies play no part.
		return codeISO.equals(pays.codeISO);

	}

	/**
	 * @return the codeISO
	 */
	public String getCodeISO() {
		return codeISO;
	}

	/**
	 * @return the codeISOMonnaie
	 */
	public String getCodeISOMonnaie() {
		return codeISOMonnaie;
	}

	/**
	 * @return the drapeau
	 */
	public byte[] getDrapeau() {
		return drapeau;
	}

	public Bitmap getDrapeauBitmap() {
		if (drapeau != null) {
			// BitmapFactory returns null when the bytes do not decode as an image, so callers must
			// handle null in both branches.
			return BitmapFactory.decodeByteArray(drapeau, 0, drapeau.length);
		}
		return null;
	}

	/**
	 * @return the listeAmbassade
	 */
	public List<Ambassade> getListeAmbassade() {
		return listeAmbassade;
	}

	/**
	 * @return the monnaie
	 */
	public String getMonnaie() {
		return monnaie;
	}

	/**
	 * @return the nom
	 */
	public String getNom() {
		return nom;
	}

	@Override
	public int hashCode() {
		// Only the ISO code, as in equals.
		return codeISO != null ? codeISO.hashCode() : 0;
	}

	/**
	 * @return the dispoAmbassade
	 */
	public boolean isDispoAmbassade() {
		return dispoAmbassade;
	}

	/**
	 * @return the dispoChange
	 */
	public boolean isDispoChange() {
		return dispoChange;
	}

	/**
	 * @param codeISO
	 *            the codeISO to set
	 */
	public void setCodeISO(final String codeISO) {
		this.codeISO = codeISO;
	}

	/**
	 * @param codeISOMonnaie
	 *            the codeISOMonnaie to set
	 */
	public void setCodeISOMonnaie(final String codeISOMonnaie) {
		this.codeISOMonnaie = codeISOMonnaie;
	}

	/**
	 * @param dispoAmbassade
	 *            the dispoAmbassade to set
	 */
	public void setDispoAmbassade(final boolean dispoAmbassade) {
		this.dispoAmbassade = dispoAmbassade;
	}

	/**
	 * @param dispoChange
	 *            the dispoChange to set
	 */
	public void setDispoChange(final boolean dispoChange) {
		this.dispoChange = dispoChange;
	}

	/**
	 * @param drapeau
	 *            the drapeau to set
	 */
	public void setDrapeau(final byte[] drapeau) {
		this.drapeau = drapeau;
	}

	public void setDrapeau(final String pDrapeau) {
		try {
			// On an IOException the warning is logged and drapeau keeps its previous value.
			drapeau = Base64.decode(pDrapeau);
		} catch (final IOException e) {
			CdnLog.w("", e);
		}
	}

	/**
	 * @param listeAmbassade
	 *            the listeAmbassade to set
	 */
	public void setListeAmbassade(final List<Ambassade> listeAmbassade) {
		this.listeAmbassade = listeAmbassade;
	}

	/**
	 * @param monnaie
	 *            the monnaie to set
	 */
	public void setMonnaie(final String monnaie) {
		this.monnaie = monnaie;
	}

	/**
	 * @param nom
	 *            the nom to set
	 */
	public void setNom(final String nom) {
		this.nom = nom;
	}
}
