package com.teldatec.cdn.activity.etranger.bean;

import com.teldatec.cdn.activity.TeldatecLog;

import java.util.List;

/**
 * Classe représentant la Banque Centrale Européenne
 *
 */
public class BCE {

	/**
	 * Unused.
	 */
	private static final boolean debugExportDataAllowed = true;

	/**
	 * support de l'application
	 */
	private static BCE instance;

	/**
	 * Lazy and unsynchronised: the first call loads both lists from storage and needs
	 * MainActivity's context to be set.
	 */
	public static BCE getInstance() {
		if (instance == null) {
			instance = new BCE();
			instance.country = BCECountryList.load();
			instance.changeListWrapper = BCEChangeListWrapper.load();
		}
		return instance;
	}

	/**
	 * Liste des pays de l'application
	 */
	private BCECountryList country;

	/**
	 * Liste des changes de l'application
	 */
	private BCEChangeListWrapper changeListWrapper;

	private BCE() {
	}

	public boolean checkPaysDispoChange(Pays pays) {
		TeldatecLog.d("convertisseur", "checkPaysDispoChange " + pays);
		if (pays != null) {
			// Looks the country up again by ISO code so the stored entry's flags are used, not the
			// caller's copy.
			Pays paysSelect = getPaysFromIso(pays.getCodeISO());
			if (paysSelect != null && paysSelect.isDispoChange()) {
				Change changeSelect = getChangeFromIso(paysSelect.getCodeISOMonnaie());
				if (changeSelect != null) {
					TeldatecLog.d("convertisseur", "checkPaysDispoChange return true");
					return true;
				}
			}
		}
		TeldatecLog.d("convertisseur", "checkPaysDispoChange return false");
		return false;
	}

	public void exportData() {
		BCECountryList.save(country);
		BCEChangeListWrapper.save(changeListWrapper);
	}

	/**
	 * Recherche du change correspondant au code ISO Code ISO = code ISO de la
	 * monnaie du pays
	 * 
	 * @param codeIso
	 * @return
	 */
	public Change getChangeFromIso(final String codeIso) {
		if (codeIso != null && codeIso.length() != 0) {
			// Throws if the stored change list was never set.
			List<Change> changeListe = changeListWrapper.getChangeList();
			for (int i = 0; i < changeListe.size(); i++) {
				if (codeIso.equals(changeListe.get(i).getCodeISO())) {
					return changeListe.get(i);
				}
			}
		}
		return null;
	}

	/**
	 * @return the changeListWrapper
	 */
	public BCEChangeListWrapper getChangeListWrapper() {
		return changeListWrapper;
	}

	/**
	 * @return the country
	 */
	public BCECountryList getCountry() {
		return country;
	}

	public Pays getPaysFromIso(String codeIso) {
		if (codeIso != null && codeIso.length() != 0) {
			// Throws if the country list was never set.
			List<Pays> paysListe = country.getPaysList();
			for (Pays pays : paysListe) {
				if (codeIso.equals(pays.getCodeISO())) {
					return pays;
				}
			}
		}
		return null;
	}

	/**
	 * Recherche du pays correspondant au code ISO Code ISO = code ISO de la
	 * monnaie du pays
	 * 
	 * @param codeIso
	 * @return
	 */
	public Pays getPaysFromMonnaieIso(String codeIso) {
		if (codeIso != null && codeIso.length() != 0) {
			List<Pays> paysListe = country.getPaysList();
			for (int i = 0; i < paysListe.size(); i++) {
				if (codeIso.equals(paysListe.get(i).getCodeISOMonnaie())) {
					return paysListe.get(i);
				}
			}
		}
		return null;
	}

	/**
	 * @param changeListWrapper
	 *            the changeListWrapper to set
	 */
	public void setChangeListWrapper(BCEChangeListWrapper changeListWrapper) {
		this.changeListWrapper = changeListWrapper;
	}

	/**
	 * @param country
	 *            the country to set
	 */
	public void setCountry(BCECountryList country) {
		this.country = country;
	}
}
