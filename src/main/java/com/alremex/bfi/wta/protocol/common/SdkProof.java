package com.alremex.bfi.wta.protocol.common;

/**
 * Proof of an accepted or refused transaction, as handed back by the SDK.
 */
public class SdkProof {
}
