package com.alremex.bfi.sea.protocol.common;

/**
 * User data item returned by the server after an enrolment, authentication or PIN step.
 */
public class SEAUserDataReturn {
}
