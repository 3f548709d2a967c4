/*
 * Specializes SdkRequest so that its payload is a BiometricPromptConfiguration, passing context
 * and payload straight to the parent constructor.
 */
package com.alremex.bfi.wta.protocol.common;

public class SdkBiometricPromptConfigurationRequest extends SdkRequest<BiometricPromptConfiguration> {

    public SdkBiometricPromptConfigurationRequest() {
    }

    public SdkBiometricPromptConfigurationRequest(String context, BiometricPromptConfiguration request) {
        super(context, request);
    }

}
