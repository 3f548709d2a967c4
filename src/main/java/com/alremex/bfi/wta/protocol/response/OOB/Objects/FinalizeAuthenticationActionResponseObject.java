package com.alremex.bfi.wta.protocol.response.OOB.Objects;

import com.alremex.bfi.wta.protocol.response.CommonServerResponse;

/**
 * Response of FinalizeAuthenticationAction: the return code and label only.
 */
public class FinalizeAuthenticationActionResponseObject extends CommonServerResponse {
}
