package com.ta.android.business;

/**
 * The side that runs the SDK's business operations over a WTA client.
 */
public interface BusinessHandler {
}
