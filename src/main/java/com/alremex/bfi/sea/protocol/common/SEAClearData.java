package com.alremex.bfi.sea.protocol.common;

/**
 * Clear (unencrypted) data item of an authentication request or response.
 */
public class SEAClearData {
}
