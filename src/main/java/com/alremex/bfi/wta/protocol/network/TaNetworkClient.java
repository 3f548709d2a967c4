/*
 * Adds nothing to BaseNetworkClient; its constructor passes server URL, app id and network config
 * straight up and may throw HighLevelCodeException.
 */
package com.alremex.bfi.wta.protocol.network;

import com.alremex.bfi.wta.protocol.exception.HighLevelCodeException;
import com.ta.android.network.NetworkConfig;

public class TaNetworkClient  extends BaseNetworkClient {

    public TaNetworkClient(String serverUrl, String appId, NetworkConfig networkConfig) throws HighLevelCodeException  {
        super(serverUrl, appId, networkConfig);
    }

}
