/*
 * Adds no fields, so Gson reads only the inherited return code and label.
 */
package com.alremex.bfi.wta.protocol.response.OOB.Objects;

import com.alremex.bfi.wta.protocol.response.CommonServerResponse;

public class InitRegisterAFActionResponseObject extends CommonServerResponse {

}
