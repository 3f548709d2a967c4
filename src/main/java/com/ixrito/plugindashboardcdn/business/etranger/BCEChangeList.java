package com.ixrito.plugindashboardcdn.business.etranger;

import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.plugindashboardcdn.business.ImportExportData;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class BCEChangeList implements Serializable {

	private static final long serialVersionUID = 6837772316581223818L;
	List<Change> changeList;
	Date lastUpdate;
	String source = "BCE";

	/**
	 * Reads the stored object back. With nothing stored, it returns an instance whose changeList
	 * is null, and callers iterating it must expect that.
	 */
	public static BCEChangeList load() {
		// load from serial
		final ImportExportData importExport = new ImportExportData(BasePlugin.getPluginContext().getApplication());
		final Object res = importExport.importDataSerialisable("FILE_BCE_CHANGE");
		if (res != null) {
			// The cast fails if the file holds some other serialized type.
			return (BCEChangeList) res;
		}
		// no data, so we return an empty one.
		return new BCEChangeList();
	}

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

	public void save() {
		BCEChangeList.save(this);
	}

	public void setChangeList(final List<Change> changeList) {
		this.changeList = changeList;
	}

	/**
	 * @param lastUpdate
	 *            the lastUpdate to set
	 */
	public void setLastUpdate(final Date lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	/**
	 * @param source
	 *            the source to set
	 */
	public void setSource(final String source) {
		this.source = source;
	}

	/**
	 * Writes to the same file name that load reads, so the two must stay in step.
	 */
	public static void save(final BCEChangeList pChangeList) {
		// save into serial
		final ImportExportData importExport = new ImportExportData(BasePlugin.getPluginContext().getApplication());
		importExport.exportDataSerialisable(pChangeList, "FILE_BCE_CHANGE");
	}
}
