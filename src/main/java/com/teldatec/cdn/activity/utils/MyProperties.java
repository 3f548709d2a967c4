package com.teldatec.cdn.activity.utils;

import android.content.Context;
import android.util.Log;

import com.ixrito.composer.coreapi.plugin.BasePlugin;

import java.io.InputStream;
import java.util.Properties;

/**
 * The settings of asset configTeldatec.properties for the active mode: a key "mode-name" counts
 * when its mode is the file's "mode" (default "prod") or "all", and is read as "name".
 */
public class MyProperties {

	private static final String FILE = "configTeldatec.properties";

	private static MyProperties instance;

	private Properties properties;

	public static synchronized MyProperties getInstance() {
		if (instance == null) {
			instance = new MyProperties();
		}
		// Loads from the application as soon as the plug-in context exists.
		if (instance.properties == null && BasePlugin.getPluginContext() != null) {
			instance.init(BasePlugin.getPluginContext().getApplication());
		}
		return instance;
	}

	public void init(Context context) {
		Properties file = new Properties();
		try (InputStream in = context.getAssets().open(FILE)) {
			file.load(in);
		} catch (Exception e) {
			// A missing or unreadable file leaves an empty set, so the mode falls back to prod and
			// no keys load.
			Log.w("MyProperties", "no " + FILE, e);
		}
		String mode = file.getProperty("mode", "prod");
		Properties active = new Properties();
		for (String key : file.stringPropertyNames()) {
			// Splits at the first '-' only, so "prod-url-x" is read as "url-x".
			String[] parts = key.split("-", 2);
			// If a name has both a mode entry and an "all" entry, the one iterated last wins, and
			// set order is not defined.
			if (parts.length == 2 && (parts[0].equals(mode) || parts[0].equals("all"))) {
				active.setProperty(parts[1], file.getProperty(key));
			}
		}
		properties = active;
	}

	private String get(String key) {
		return properties == null ? null : properties.getProperty(key);
	}

	public boolean getLogActivation() {
		return "true".equals(get("log_activation")) || "1".equals(get("log_activation"));
	}

	/**
	 * @return the lowest android.util.Log priority written; nothing is written before loading
	 */
	public int getMinLogLevel() {
		String level = get("min_log_level");
		// ASSERT + 1 is above every priority, so nothing is logged. A non-numeric value throws
		// NumberFormatException.
		return level == null ? Log.ASSERT + 1 : Integer.parseInt(level.trim());
	}

	public String getUrlNorplusConfig() {
		return get("url_norplus_config");
	}
}
