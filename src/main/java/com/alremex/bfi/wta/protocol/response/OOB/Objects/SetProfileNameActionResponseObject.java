package com.alremex.bfi.wta.protocol.response.OOB.Objects;

import com.alremex.bfi.wta.protocol.response.CommonServerResponse;

/**
 * Response of SetProfileNameAction: the return code and label only.
 */
public class SetProfileNameActionResponseObject extends CommonServerResponse {
}
