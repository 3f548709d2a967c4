/*
 * Builds a KeyedCipher from the key and SeaConfig's cipher transformation and provider, and
 * overrides process only to delegate to the superclass.
 */
package com.alremex.bfi.sea.trusted;

import com.alremex.bfi.crypto.KeyedCipher;

import java.io.IOException;

public final class TrustedDataCodec extends KeyedCipher {
    public TrustedDataCodec(byte[] key) {
        super(key, SeaConfig.getCipherTransformation(), SeaConfig.getProviderName());
    }

    @Override
    public final byte[] process(byte[] data) throws IOException {
        return super.process(data);
    }
}
