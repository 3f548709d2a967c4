package com.alremex.bfi.sea.protocol.common;

/**
 * Proof returned by the server when a transaction is accepted or refused.
 */
public class SEAProofMobile {
}
