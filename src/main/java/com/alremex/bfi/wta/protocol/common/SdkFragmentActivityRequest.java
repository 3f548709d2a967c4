/*
 * Specializes SdkRequest with an androidx FragmentActivity as its payload, and both constructors
 * forward to the parent unchanged.
 */
package com.alremex.bfi.wta.protocol.common;

import androidx.fragment.app.FragmentActivity;

/**
 * @see SdkRequest
 */
public class SdkFragmentActivityRequest extends SdkRequest<FragmentActivity> {

    public SdkFragmentActivityRequest() {
        super();
    }

    public SdkFragmentActivityRequest(String context, FragmentActivity request) {
        super(context, request);
    }
}
