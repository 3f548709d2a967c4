/*
 * Abstract base that keeps the business manager and network client passed to its constructor in
 * protected fields for subclasses to use.
 */
package com.ta.android.base;

import com.ta.android.business.BusinessManager;
import com.ta.android.network.NetworkClient;

public abstract class BaseDataHandler {
    protected BusinessManager business;
    protected NetworkClient network;

    public BaseDataHandler(BusinessManager business, NetworkClient network) {
        this.business = business;
        this.network = network;
    }
}
