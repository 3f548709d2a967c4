/*
 * Single shared holder of the country list and the exchange-rate list, both read from serialized
 * storage on the first getInstance call and kept in memory afterwards. Lookups search these lists
 * by country ISO code or by currency ISO code. checkPaysDispoChange chains them, from country code
 * to stored country and then from its currency code to a rate. exportData writes both lists back
 * to storage and, while the debug constant is true, also writes copies to external storage.
 */
package com.ixrito.plugindashboardcdn.business.etranger;

import android.os.Environment;

import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.plugindashboardcdn.business.ImportExportData;

import java.io.File;

public class BCE {

	private static BCE instance;

	public static BCE getInstance() {
		// Both lists load only on this first call; later updates go through the setters.
		if (instance == null) {
			instance = new BCE();
			instance.country = BCECountryList.load();
			instance.change = BCEChangeList.load();
		}
		return instance;
	}

	private BCECountryList country;

	private BCEChangeList change;

	private static final boolean debugExportDataAllowed = true;

	private BCE() {
	}

	/**
	 * Looks the country up again in the loaded list by ISO code, so the exchange flag and currency
	 * code come from stored data and not from the passed object. A true result needs both the flag
	 * and a rate for that currency.
	 */
	public boolean checkPaysDispoChange(final Pays pPays) {
		CdnLog.d("convertisseur", "checkPaysDispoChange " + pPays);
		if (pPays != null) {
			final Pays pays = getPaysFromIso(pPays.getCodeISO());
			if (pays != null && pays.isDispoChange()) {
				if (getChangeFromIso(pays.getCodeISOMonnaie()) != null) {
					CdnLog.d("convertisseur", "checkPaysDispoChange return true");
					return true;
				}

			}
		}
		CdnLog.d("convertisseur", "checkPaysDispoChange return false");
		return false;
	}

	public void exportData() {
		BCECountryList.save(getCountry());
		BCEChangeList.save(getChange());
		if (BCE.debugExportDataAllowed) {
			final ImportExportData importExport = new ImportExportData(BasePlugin.getPluginContext().getApplication());
			importExport.exportDataSerialisableDebug(getCountry(), Environment.getExternalStorageDirectory() + File.separator + "FILE_BCE_PAYS");
			importExport.exportDataSerialisableDebug(getChange(), Environment.getExternalStorageDirectory() + File.separator + "FILE_BCE_CHANGE");
		}
	}

	public BCEChangeList getChange() {
		return change;
	}

	/**
	 * Linear search returning the first match. Null or empty codes return null without searching.
	 * A change list that was never set also returns null.
	 */
	public Change getChangeFromIso(final String iso) {
		if (iso != null && iso.length() != 0 && change.getChangeList() != null) {
			for (final Change change : change.getChangeList()) {
				if (iso.equals(change.getCodeISO())) {
					return change;
				}
			}
		}
		return null;
	}

	public BCECountryList getCountry() {
		return country;
	}

	public Pays getPaysFromIso(final String iso) {
		if (iso != null && iso.length() != 0 && country.getPaysList() != null) {
			for (final Pays pays : country.getPaysList()) {
				if (iso.equals(pays.getCodeISO())) {
					return pays;
				}
			}
		}
		return null;
	}

	/**
	 * When several countries share a currency code, the first one in the list is returned.
	 */
	public Pays getPaysFromMonnaieIso(final String iso) {
		if (iso != null && iso.length() != 0) {
			for (final Pays pays : country.getPaysList()) {
				if (iso.equals(pays.getCodeISOMonnaie())) {
					return pays;
				}
			}
		}
		return null;
	}

	public void setChange(final BCEChangeList change) {
		this.change = change;
	}

	public void setCountry(final BCECountryList country) {
		this.country = country;
	}
}
