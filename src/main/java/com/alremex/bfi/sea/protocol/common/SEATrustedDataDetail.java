package com.alremex.bfi.sea.protocol.common;

/**
 * Trusted user data item sent with an enrolment or a user data request.
 */
public class SEATrustedDataDetail {
}
