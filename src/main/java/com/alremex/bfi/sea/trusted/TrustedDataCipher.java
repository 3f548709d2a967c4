/*
 * Wraps KeyedCipher with the given key and with SeaConfig's cipher transformation and provider
 * name; transform just hands data to the inherited process.
 */
package com.alremex.bfi.sea.trusted;

import com.alremex.bfi.crypto.KeyedCipher;

import java.io.IOException;

public final class TrustedDataCipher extends KeyedCipher {
    public TrustedDataCipher(byte[] key) {
        super(key, SeaConfig.getCipherTransformation(), SeaConfig.getProviderName());
    }

    public final byte[] transform(byte[] data) throws IOException {
        return super.process(data);
    }
}
