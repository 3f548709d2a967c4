/*
 * Exercises the crypto API obtained after bootAndInit and checks its output against the JDK's own
 * cipher and a known digest. The first test passes keys through encryption, HMAC signing, SHA-256
 * hashing, deterministic derivation, and wrapped export and import, with each result feeding the
 * next check. The second test checks the refusals for a non-extractable key, a key used outside
 * its usage, a null algorithm, a deleted key, zero-length randomness and a keystore key. The IV
 * and plaintext fields are shared by both tests.
 */
package com.talnora.fpl.ita.secu.bw.client;

import static com.talnora.fpl.ita.secu.bw.client.crypto.algo.AlgorithmIdentifier.AES_256;
import static com.talnora.fpl.ita.secu.bw.client.crypto.algo.AlgorithmIdentifier.AES_CBC_PKCS7PADDING_256;
import static com.talnora.fpl.ita.secu.bw.client.crypto.algo.AlgorithmIdentifier.HMAC_SHA_256;
import static com.talnora.fpl.ita.secu.bw.client.crypto.algo.AlgorithmIdentifier.KDF2_SHA_256;
import static com.talnora.fpl.ita.secu.bw.client.crypto.algo.AlgorithmIdentifier.SHA_256;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.talnora.fpl.ita.secu.bw.client.crypto.ICryptoAPI;
import com.talnora.fpl.ita.secu.bw.client.crypto.ICryptoKey;
import com.talnora.fpl.ita.secu.bw.client.crypto.dictionnaries.KeyFormat;
import com.talnora.fpl.ita.secu.bw.client.crypto.dictionnaries.KeyUsage;
import com.talnora.fpl.ita.secu.bw.client.crypto.exceptions.BlackAndWhiteKeyAttestationException;
import com.talnora.fpl.ita.secu.bw.client.crypto.exceptions.InvalidArgumentCryptoException;
import com.talnora.fpl.ita.secu.bw.client.crypto.exceptions.InvalidKeyException;
import com.talnora.fpl.ita.secu.bw.client.crypto.exceptions.NotAuthorizedAccessException;
import com.talnora.fpl.ita.secu.bw.client.crypto.exceptions.NotExtractableKeyException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;


/**
 * CryptoAPI after the boot's load, through the stand-in of the native crypto bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class CryptoAPITest {

    private ICryptoAPI crypto;
    /**
     * A fixed 16-byte IV, the AES block length, passed to both the library and the JDK cipher so
     * both work on the same ciphertext.
     */
    private final byte[] iv = new byte[16];
    private final byte[] data = "virement 100 EUR".getBytes();

    @Before
    public void boot() throws Exception {
        // Runs the whole boot before each test; getCryptoInstance throws NotInitialized without
        // it.
        BlackWhiteLoaderTest.bootAndInit();
        crypto = BlackWhiteAPI.getCryptoInstance();
    }

    @Test
    public void keysEncryptSignDeriveAndTravelWrapped() throws Exception {
        // Generated extractable (true) so that exportKey in RAW format can hand out its bytes
        // below.
        ICryptoKey key = crypto.generateKey(AES_CBC_PKCS7PADDING_256, true, KeyUsage.ENCRYPTION);
        assertEquals(AES_CBC_PKCS7PADDING_256, key.getKeyAlgorithm());
        assertEquals(KeyUsage.ENCRYPTION, key.getUsage());
        byte[] encrypted = crypto.encrypt(AES_CBC_PKCS7PADDING_256, iv, key, data);
        // The JDK's PKCS5Padding name applies the PKCS#7 scheme to 16-byte blocks, so decrypting
        // here checks that the library's output is standard AES-CBC.
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(crypto.exportKey(KeyFormat.RAW, key), "AES"), new IvParameterSpec(iv));
        assertArrayEquals(data, aes.doFinal(encrypted));
        // The 16-byte plaintext is a whole block, so PKCS#7 appends a full padding block and the
        // ciphertext is 32 bytes; decrypt must strip it back to 16.
        assertArrayEquals(data, crypto.decrypt(AES_CBC_PKCS7PADDING_256, iv, key, encrypted));

        ICryptoKey mac = crypto.generateKey(HMAC_SHA_256, false, KeyUsage.SIGNATURE);
        byte[] signature = crypto.sign(HMAC_SHA_256, mac, data);
        assertTrue(crypto.verify(HMAC_SHA_256, mac, signature, data));
        // The same tag and key must fail for a changed message.
        assertFalse(crypto.verify(HMAC_SHA_256, mac, signature, "virement 900 EUR".getBytes()));

        // The well-known SHA-256 digest of "abc". BigInteger with signum 1 keeps the value
        // positive, and %064x restores leading zeros so the 32 bytes always print as 64 hex
        // digits.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                String.format("%064x", new BigInteger(1, crypto.digest(SHA_256, "abc".getBytes()))));

        // The master key is built from the given bytes rather than random ones, and its
        // KEY_DERIVATION usage is what deriveKey requires.
        ICryptoKey master = crypto.generateKey(AES_256, false, KeyUsage.KEY_DERIVATION, "secret partagé".getBytes());
        ICryptoKey derived = crypto.deriveKey(KDF2_SHA_256, master, AES_CBC_PKCS7PADDING_256, true, KeyUsage.ENCRYPTION, "session".getBytes());
        ICryptoKey again = crypto.deriveKey(KDF2_SHA_256, master, AES_CBC_PKCS7PADDING_256, true, KeyUsage.ENCRYPTION, "session".getBytes());
        // The same master key, algorithm and info bytes yield equal raw bytes, so derivation is
        // deterministic.
        assertArrayEquals(crypto.exportKey(KeyFormat.RAW, derived), crypto.exportKey(KeyFormat.RAW, again));

        ICryptoKey wrapping = crypto.generateKey(AES_CBC_PKCS7PADDING_256, false, KeyUsage.KEY_ENCRYPTION);
        // Exports key encrypted under the wrapping key, which carries KEY_ENCRYPTION usage; the
        // wrapping key itself stays non-extractable.
        byte[] wrapped = crypto.exportKey(AES_CBC_PKCS7PADDING_256, wrapping, KeyFormat.RAW, key);
        ICryptoKey imported = crypto.importKey(AES_CBC_PKCS7PADDING_256, wrapping, KeyFormat.RAW, wrapped);
        // The imported key decrypts ciphertext made with the original key, so the wrap and unwrap
        // kept its bytes intact.
        assertArrayEquals(data, crypto.decrypt(AES_CBC_PKCS7PADDING_256, iv, imported, encrypted));
        assertEquals(16, crypto.getRandomValues(16).length);
    }

    @Test
    public void badKeysAndArgumentsAreRefused() throws Exception {
        ICryptoKey key = crypto.generateKey(AES_CBC_PKCS7PADDING_256, false, KeyUsage.ENCRYPTION);
        // This key was generated with extractable set to false.
        assertThrows(NotExtractableKeyException.class, () -> crypto.exportKey(KeyFormat.RAW, key));
        // An ENCRYPTION-usage AES key used for HMAC signing is refused by its usage, not by its
        // algorithm.
        assertThrows(NotAuthorizedAccessException.class, () -> crypto.sign(HMAC_SHA_256, key, data));
        assertThrows(InvalidArgumentCryptoException.class, () -> crypto.encrypt(null, iv, key, data));

        // After deletion the handle is invalid, so using it or deleting it again both throw
        // InvalidKeyException; deleteKey is not idempotent.
        crypto.deleteKey(key);
        assertThrows(InvalidKeyException.class, () -> crypto.encrypt(AES_CBC_PKCS7PADDING_256, iv, key, data));
        assertThrows(InvalidKeyException.class, () -> crypto.deleteKey(key));
        // A length of 0 is refused rather than answered with an empty array.
        assertThrows(InvalidArgumentCryptoException.class, () -> crypto.getRandomValues(0));
        // the keystore and its attestation are the device's
        assertThrows(BlackAndWhiteKeyAttestationException.class, () -> crypto.generateKeystoreKey("bw", new byte[8]));
    }
}
