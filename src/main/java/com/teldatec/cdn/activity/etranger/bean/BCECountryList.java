package com.teldatec.cdn.activity.etranger.bean;

import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.frais.ImportExportData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BCECountryList implements Serializable {

	private static final long serialVersionUID = 5432422284016437631L;

	/**
	 * Sauvegarde la liste des pays
	 * 
	 */
	public static void save(BCECountryList country) {
		ImportExportData importExportData = new ImportExportData(MainActivity.currentContext.getContext());
		importExportData.exportDataSerialisable(country, "DATA_PAYS.json");
	}

	/**
	 * Charge la liste des pays
	 * 
	 */
	public static BCECountryList load() {
		ImportExportData importData = new ImportExportData(MainActivity.currentContext.getContext());
		// With no saved file, an empty list with null paysList is returned.
		Object dataImport = importData.importDataSerialisable("DATA_PAYS.json");
		if (dataImport != null) {
			return (BCECountryList) dataImport;
		}
		return new BCECountryList();
	}

	/**
	 * Date de mise à jour des pays
	 */
	private Date lastUpdate;
	/**
	 * Liste des pays
	 */
	private List<Pays> paysList;

	/**
	 * @return the lastUpdate
	 */
	public Date getLastUpdate() {
		return lastUpdate;
	}

	/**
	 * @return the paysList
	 */
	public List<Pays> getPaysList() {
		return paysList;
	}

	/**
	 * Returns a new list, so callers may sort or change it without touching paysList.
	 */
	public List<Pays> getPaysListAmbassades() {
		List<Pays> result = new ArrayList<Pays>();

		if (this.paysList != null) {
			for (Pays pays : paysList) {

				// on ne garde que les pays dispo qui ont des ambassades
				if (pays.isDispoAmbassade() && pays.getListeAmbassade() != null && pays.getListeAmbassade().size() != 0) {
					result.add(pays);
				}
			}
		}
		return result;
	}

	public List<Pays> getPaysListChange() {
		List<Pays> paysListChange = new ArrayList<Pays>();

		// Unlike getPaysListAmbassades, a null paysList throws here.
		for (Pays pays : paysList) {
			// Countries whose currency has no rate in BCE are left out even when marked available
			// for change.
			if (pays.isDispoChange() && BCE.getInstance().getChangeFromIso(pays.getCodeISOMonnaie()) != null) {
				paysListChange.add(pays);
			}
		}

		return paysListChange;
	}

	/**
	 * @param paysList
	 *            the paysList to set
	 */
	public void setCountryList(List<Pays> paysList) {
		this.paysList = paysList;
	}

	/**
	 * @param lastUpdate
	 *            the lastUpdate to set
	 */
	public void setLastUpdate(Date lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public void save() {
		save(this);
	}

}
