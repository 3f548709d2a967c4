package com.ta.android.business.trc.codec;

/**
 * <p>
 * Stub digester without members of its own.
 * </p>
 * 
 */
public final class StubDigest extends DigestBase {
}
