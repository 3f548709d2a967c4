/*
 * Serializable country list with its last-update date, stored under the key FILE_BCE_PAYS through
 * ImportExportData. When nothing is stored, load falls back to a new empty instance whose paysList
 * is null, and the two filter methods guard against that. Both filters return new lists in stored
 * order. The exchange filter also asks the BCE singleton for a rate, so it depends on the rate
 * list being loaded.
 */
package com.ixrito.plugindashboardcdn.business.etranger;

import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.plugindashboardcdn.business.ImportExportData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BCECountryList implements Serializable {

	private static final long serialVersionUID = 5432422284016437631L;
	Date lastUpdate;
	List<Pays> paysList;

	public static BCECountryList load() {
		final ImportExportData importExport = new ImportExportData(BasePlugin.getPluginContext().getApplication());
		final Object res = importExport.importDataSerialisable("FILE_BCE_PAYS");
		if (res != null) {
			return (BCECountryList) res;
		}
		return new BCECountryList();
	}

	/**
	 * @return the lastUpdate
	 */
	public Date getLastUpdate() {
		return lastUpdate;
	}

	public List<Pays> getPaysList() {
		return paysList;
	}

	/**
	 * Keeps a country only if it is flagged for embassies and has at least one embassy entry.
	 */
	public List<Pays> getPaysListAmbassades() {
		final List<Pays> resultList = new ArrayList<Pays>();
		if (paysList != null) {
			for (final Pays pays : paysList) {
				if (pays.isDispoAmbassade() && pays.getListeAmbassade() != null && pays.getListeAmbassade().size() != 0) {
					resultList.add(pays);
				}
			}
		}
		return resultList;

	}

	// retourne les pays disponible au change
	public List<Pays> getPaysListChange() {
		final List<Pays> resultList = new ArrayList<Pays>();
		if (paysList != null) {
			for (final Pays pays : paysList) {
				if (pays.isDispoChange()) {
					// A country flagged for exchange is still left out when no rate exists for its
					// currency code.
					if (BCE.getInstance().getChangeFromIso(pays.getCodeISOMonnaie()) != null) {
						resultList.add(pays);
					}
				}
			}
		}
		return resultList;

	}

	public void save() {
		BCECountryList.save(this);
	}

	/**
	 * @param lastUpdate
	 *            the lastUpdate to set
	 */
	public void setLastUpdate(final Date lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public void setPaysList(final List<Pays> paysList) {
		this.paysList = paysList;
	}

	public static void save(final BCECountryList pCountryList) {
		final ImportExportData importExport = new ImportExportData(BasePlugin.getPluginContext().getApplication());
		importExport.exportDataSerialisable(pCountryList, "FILE_BCE_PAYS");
	}
}
