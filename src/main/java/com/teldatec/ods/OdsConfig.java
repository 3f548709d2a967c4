/*
 * Loads the configTeldatec.properties asset into a singleton, keeping only entries for the active
 * mode and stripping their mode prefix. getMode reads the mode key from the same file, defaulting
 * to prod; loadProperties then keeps keys of the form mode-name whose mode part matches it or is
 * all; the typed getters read the result. Because properties starts null, every getter throws
 * OdsConfigNotInitialized until init or loadProperties has run.
 */
package com.teldatec.ods;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;

/**
 * Contient la configuration du framework telle que donnée en propriétés (Properties).
 */
public class OdsConfig {

	/**
	 * Looked up after mode prefixes are stripped, so it matches a file key such as
	 * "prod-teldatec.url_ods_prod1".
	 */
	static final String ODS_URL = "teldatec.url_ods_prod1";

	/**
	 * Lier la configuration au mode actif
	 */
	static final String PROP_MODE = "mode";

	static final String NAME_CONFIG_PROPERTIES_FILE = "configTeldatec.properties";

	static final String LOG_ACTIVATON = "log_activation";

	static final String MIN_LOG_LEVEL = "min_log_level";

	/**
	 * Instance unique pour l'application
	 */
	private static OdsConfig me = null;

	/**
	 * Contient les propriétés de configuration du mode actif.
	 */
	private Properties properties = null;

	/**
	 * Récupère l'instance de la classe.
	 */
	static OdsConfig getInstance() {

		// Created on first use with properties still null, so init must run before any getter.
		if (me == null) {
			me = new OdsConfig();
		}

		return me;

	}

	/**
	 * Returns the singleton's filtered properties, which are null before init.
	 */
	static Properties getProp(Context ctx) {
		return getInstance().properties;
	}

	String getMode(Context ctx) {

		String mode = "prod";
		InputStream configFile = null;

		try {

			Properties properties_temp = new Properties();

			AssetManager am = ctx.getAssets();

			configFile = am.open(NAME_CONFIG_PROPERTIES_FILE);

			properties_temp.load(configFile);

			// A file with no mode key, or one that fails to open, leaves prod as the mode.
			mode = properties_temp.getProperty(PROP_MODE, "prod");

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (configFile != null) {
				try {
					configFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return mode;

	}

	public String getTeldatecOdsUrl() throws OdsConfigNotInitialized {
		return getPropString(ODS_URL);
	}

	public Boolean getPropBool(String propName) throws OdsConfigNotInitialized{

		if (properties == null) {
			throw new OdsConfigNotInitialized("Erreur lors de la récupération de " + propName);
		}

		// Only the exact strings 1 or true count as true; a missing key, TRUE or yes all give
		// false.
		if (properties.getProperty(propName, "").equals("1") || properties.getProperty(propName, "").equals("true")) {
			return true;
		} else {
			return false;
		}
	}

	public Double getPropFloat(String prop) throws OdsConfigNotInitialized{

		String strProp = null;

		if (properties == null) {
			throw new OdsConfigNotInitialized("Erreur lors de la récupération de " + prop);
		}

		// A missing key reads as 0; a value that is not a number makes Double.valueOf throw
		// NumberFormatException.
		strProp = properties.getProperty(prop, "0");        

		return Double.valueOf(strProp);

	}

	public Integer getPropInt(String prop) throws OdsConfigNotInitialized{

		String strProp = null;

		if (properties == null) {
			throw new OdsConfigNotInitialized("Erreur lors de la récupération de " + prop);
		}

		// Same rule as getPropFloat: a missing key gives 0, and text like 3.5 or abc throws
		// NumberFormatException.
		strProp = properties.getProperty(prop, "0");

		return Integer.valueOf(strProp);

	}

	public String getPropString(String prop) throws OdsConfigNotInitialized{

		if (properties == null) {
			throw new OdsConfigNotInitialized("Erreur lors de la récupération de " + prop);
		}

		return properties.getProperty(prop, "");            

	}

	void init(Context ctx) {
		loadProperties(ctx);
	}

	void loadProperties(Context ctx) {

		loadProperties(ctx, getMode(ctx));

	}

	void loadProperties(Context ctx, String mode) {

		Properties properties_temp;
		String propKey = "";
		String partKeyMode = "";
		String partKeyName = "";

		String propValue = "";

		InputStream configFile = null;

		try {

			properties_temp = new Properties();
			// The previous properties are replaced before the asset is opened, so if opening fails
			// the config ends up empty rather than null and the getters return defaults instead of
			// throwing.
			this.properties = new Properties();

			AssetManager am = ctx.getAssets();

			configFile = am.open(NAME_CONFIG_PROPERTIES_FILE);

			properties_temp.load(configFile);

			for (Iterator<Object> iterator = properties_temp.keySet().iterator(); iterator.hasNext();) {

				propKey = iterator
						.next()
						.toString();

				propValue = properties_temp.getProperty(propKey, "");

				//Séparation de la clef avec le nom de Mode
				String[] splitPropKey = propKey.split("-");

				// For prod-teldatec.url_ods_prod1 the split gives mode prod and name
				// teldatec.url_ods_prod1. A key with no dash becomes all mode part with an empty
				// name, and text after a second dash is dropped, so prod-a-b keeps only a.
				partKeyMode = splitPropKey.length > 0 ? splitPropKey[0] : "";

				partKeyName = splitPropKey.length > 1 ? splitPropKey[1] : "";

				// Entries under all apply in every mode; when an all key and a mode key share a
				// name, the one iterated last wins, and Properties gives no defined order.
				if (partKeyMode.equals(mode) || partKeyMode.equals("all")) {
					this.properties.setProperty(partKeyName, propValue);

				}

			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (configFile != null) {
				try {
					configFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
