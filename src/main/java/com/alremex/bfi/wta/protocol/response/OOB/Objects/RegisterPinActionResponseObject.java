package com.alremex.bfi.wta.protocol.response.OOB.Objects;

import com.alremex.bfi.wta.protocol.response.CommonServerResponse;

/**
 * Response of RegisterPinAction: the return code and label only.
 */
public class RegisterPinActionResponseObject extends CommonServerResponse {
}
