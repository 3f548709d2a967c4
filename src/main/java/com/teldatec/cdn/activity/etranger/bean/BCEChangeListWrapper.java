package com.teldatec.cdn.activity.etranger.bean;

import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.frais.ImportExportData;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class BCEChangeListWrapper implements Serializable {

	private static final long serialVersionUID = 6837772316581223818L;

	/**
	 * Sauvegarde la liste des changes
	 *
	 */
	public static void save(BCEChangeListWrapper change) {
		// Writes Java serialization despite the .json name; load must use the same file name.
		ImportExportData importExportData = new ImportExportData(MainActivity.currentContext.getContext());
		importExportData.exportDataSerialisable(change, "DATA_CHANGE.json");
	}

	/**
	 * Charge la liste des changes
	 *
	 */
	public static BCEChangeListWrapper load() {
		ImportExportData importData = new ImportExportData(MainActivity.currentContext.getContext());
		Object dataImport = importData.importDataSerialisable("DATA_CHANGE.json");
		// With no saved file, an empty wrapper with null changeList and "BCE" source is returned.
		if (dataImport != null) {
			return (BCEChangeListWrapper) dataImport;
		}
		return new BCEChangeListWrapper();
	}

	/**
	 * Date de mise à jour des changes
	 */
	Date lastUpdate;

	/**
	 * Source des données de changes BCE = Banque Centrale Européenne
	 */
	String source = "BCE";

	List<Change> changeList;

	/**
	 * @return the changeList
	 */
	public List<Change> getChangeList() {
		return changeList;
	}

	/**
	 * @return the lastUpdate
	 */
	public Date getLastUpdate() {
		return lastUpdate;
	}

	/**
	 * @return the source
	 */
	public String getSource() {
		return source;
	}

	/**
	 * @param changeList
	 *            the changeList to set
	 */
	public void setChangeList(List<Change> changeList) {
		this.changeList = changeList;
	}

	/**
	 * @param lastUpdate
	 *            the lastUpdate to set
	 */
	public void setLastUpdate(Date lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	/**
	 * @param source
	 *            the source to set
	 */
	public void setSource(String source) {
		this.source = source;
	}

	public void save() {
		save(this);
	}

}
