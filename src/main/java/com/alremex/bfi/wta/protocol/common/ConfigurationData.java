package com.alremex.bfi.wta.protocol.common;

import com.ta.android.network.NetworkConfig;

/**
 * Settings of the SDK read from its properties file: the server address, the application id and
 * the network settings.
 */
public class ConfigurationData {

    /**
     * All fields are set once; serverUrl and appId may be null when the properties file lacks
     * those keys.
     */
    private final String serverUrl;
    private final String appId;
    private final NetworkConfig networkConfig;

    public ConfigurationData(String serverUrl, String appId, NetworkConfig networkConfig) {
        this.serverUrl = serverUrl;
        this.appId = appId;
        this.networkConfig = networkConfig;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getAppId() {
        return appId;
    }

    public NetworkConfig getNetworkConfig() {
        return networkConfig;
    }
}
