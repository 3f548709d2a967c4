package com.alremex.bfi.wta.protocol.response.OOB.Objects;

import com.alremex.bfi.wta.protocol.response.CommonServerResponse;

/**
 * Response of UnregisterAFAction: the return code and label only.
 */
public class UnregisterAFActionResponseObject extends CommonServerResponse {
}
