package com.alremex.bfi.sea.protocol.common;

import com.alremex.bfi.wta.protocol.common.SdkTerminalInformation;

/**
 * Terminal information sent with every request to the server; the wire twin of
 * SdkTerminalInformation, under the same keys.
 */
public class SEATerminalInformation extends SdkTerminalInformation {
}
