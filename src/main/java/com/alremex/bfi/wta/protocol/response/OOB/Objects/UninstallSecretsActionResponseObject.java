package com.alremex.bfi.wta.protocol.response.OOB.Objects;

import com.alremex.bfi.wta.protocol.response.CommonServerResponse;

/**
 * Response of UninstallSecretsAction: the return code and label only.
 */
public class UninstallSecretsActionResponseObject extends CommonServerResponse {
}
