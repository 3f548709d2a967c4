package com.alremex.bfi.sea.protocol.common;

/**
 * Authentication data returned when an authentication factor is registered.
 */
public class SEAAuthData {
}
