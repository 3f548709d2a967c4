package com.alremex.bfi.wta.protocol.common;

import android.content.Context;
import android.text.TextUtils;

import com.alremex.bfi.sea.core.context.SeaContext;
import com.ta.android.network.NetworkConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the SDK's properties file named in the SEA context into its configuration: the copy
 * installed in the application's files if there is one, else the one shipped in the assets. The
 * configuration stays null when the file can't be read.
 */
public class ConfReader {

    public static final String KEY_SERVER_URL = "serverUrl";
    public static final String KEY_APP_ID = "appId";
    public static final String KEY_NETWORK_TIMEOUT = "networkTimeout";
    private static final int DEFAULT_TIMEOUT_MILLIS = 30000;

    public ConfReader(Context context, SeaContext seaContext) {
        // Cleared first so that every early return below leaves no configuration from an earlier
        // read.
        seaContext.setConfiguration(null);
        String fileName = seaContext.getPropertiesFileName();
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        Properties properties = new Properties();
        File installed = new File(context.getFilesDir(), fileName);
        // The installed copy takes precedence over the assets one, and try-with-resources closes
        // whichever stream was opened.
        try (InputStream in = installed.isFile() ? new FileInputStream(installed) : context.getAssets().open(fileName)) {
            properties.load(in);
        } catch (IOException e) {
            return;
        }
        int timeout;
        try {
            // A missing key falls back to 30000 ms, and the trim lets " 15000 " parse as 15000.
            timeout = Integer.parseInt(properties.getProperty(KEY_NETWORK_TIMEOUT, String.valueOf(DEFAULT_TIMEOUT_MILLIS)).trim());
        } catch (NumberFormatException e) {
            // A value that is not an integer, such as "30s", also gets the default.
            timeout = DEFAULT_TIMEOUT_MILLIS;
        }
        // The server URL and app id are null when their keys are absent; they are not checked
        // here.
        seaContext.setConfiguration(new ConfigurationData(properties.getProperty(KEY_SERVER_URL),
                properties.getProperty(KEY_APP_ID), new NetworkConfig(timeout)));
    }
}
