/*
 * Tests the safe's lifecycle over a test AndroidKeyStore provider that is installed before each
 * boot. A safe opened by type and name is READY, wraps data and keys, and drops to INITIALIZED on
 * dispose. Reopening the same name gives back the same public key and unwraps earlier output. The
 * other tests cover a flipped byte, panic followed by reinit with a new key pair, panic on a
 * closed safe, and a missing keystore provider leaving the safe in ERROR.
 */
package com.talnora.fpl.ita.secu.bw.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import com.talnora.fpl.ita.secu.bw.client.crypto.ICryptoKey;
import com.talnora.fpl.ita.secu.bw.client.crypto.algo.AlgorithmIdentifier;
import com.talnora.fpl.ita.secu.bw.client.crypto.dictionnaries.KeyUsage;
import com.talnora.fpl.ita.secu.bw.client.safe.ISafeAPI;
import com.talnora.fpl.ita.secu.bw.client.safe.SafeState;
import com.talnora.fpl.ita.secu.bw.client.safe.dictionnaries.SafeType;
import com.talnora.fpl.ita.secu.bw.client.safe.exceptions.FailedIntegritySafeException;
import com.talnora.fpl.ita.secu.bw.client.safe.exceptions.InternalInitSafeException;
import com.talnora.fpl.ita.secu.bw.client.safe.exceptions.SafeStateException;
import com.talnora.fpl.ita.secu.bw.client.safe.exceptions.WrongKeysetSafeException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.Security;
import java.util.Arrays;

import testsupport.TestAndroidKeyStore;

/**
 * SafeAPI after the boot's load, over its keystore key pair (a test AndroidKeyStore) and the
 * stand-in of the native safe.
 */
@RunWith(RobolectricTestRunner.class)
public class SafeAPITest {

    private final byte[] data = "code confidentiel".getBytes();

    @Before
    public void boot() throws Exception {
        // Installed before the boot so the provider is present whenever a safe is opened.
        TestAndroidKeyStore.install();
        BlackWhiteLoaderTest.bootAndInit();
    }

    @Test
    public void aSafeWrapsDataAndKeysForItsNextOpening() throws Exception {
        // The type and name select the safe's key pair, and the same two values reopen it below.
        ISafeAPI safe = BlackWhiteAPI.getSafeInstance(SafeType.MEDIUM, "profil");
        assertEquals(SafeState.READY, safe.getState());
        byte[] wrapped = safe.wrap(data);
        ICryptoKey key = BlackWhiteAPI.getCryptoInstance().generateKey(AlgorithmIdentifier.AES_CBC_PKCS7PADDING_256, false, KeyUsage.ENCRYPTION);
        byte[] wrappedKey = safe.wrapKey(key);
        byte[] publicKey = safe.getPublicKey();
        // dispose closes the safe but keeps its key pair, leaving it INITIALIZED rather than
        // NOT_READY.
        safe.dispose();
        assertEquals(SafeState.INITIALIZED, safe.getState());

        ISafeAPI reopened = BlackWhiteAPI.getSafeInstance(SafeType.MEDIUM, "profil");
        assertEquals(SafeState.READY, reopened.getState());
        // An equal public key shows the reopening reused the stored pair instead of making a new
        // one.
        assertArrayEquals(publicKey, reopened.getPublicKey());
        assertArrayEquals(data, reopened.unWrap(wrapped));
        assertEquals(SafeAPI.DataMigrationState.DATA_USABLE, reopened.wrappedDataStatus(wrapped));
        // This overload takes no IV argument; the matching decrypt below likewise takes none.
        byte[] encrypted = BlackWhiteAPI.getCryptoInstance().encrypt(AlgorithmIdentifier.AES_CBC_PKCS7PADDING_256, key, data);
        ICryptoKey unwrappedKey = reopened.unWrapKey(wrappedKey);
        assertArrayEquals(data, BlackWhiteAPI.getCryptoInstance().decrypt(AlgorithmIdentifier.AES_CBC_PKCS7PADDING_256, unwrappedKey, encrypted));
    }

    @Test
    public void alteredDataPanicAndANewKeyPairAreRefused() throws Exception {
        ISafeAPI safe = BlackWhiteAPI.getSafeInstance(SafeType.MEDIUM, "profil");
        byte[] wrapped = safe.wrap(data);
        // Flips the lowest bit of the last byte so the integrity check refuses it. The second XOR
        // restores the original bytes, so the later checks see an intact blob.
        wrapped[wrapped.length - 1] ^= 1;
        assertThrows(FailedIntegritySafeException.class, () -> safe.unWrap(wrapped));
        wrapped[wrapped.length - 1] ^= 1;

        // panic on an open safe leaves it NOT_READY, and operations throw SafeStateException until
        // reinit.
        safe.panic();
        assertEquals(SafeState.NOT_READY, safe.getState());
        assertThrows(SafeStateException.class, () -> safe.wrap(data));

        safe.reinit();
        assertEquals(SafeState.READY, safe.getState());
        // The intact blob now reports DIFFERENT_KEYSET and unWrap refuses it, showing that reinit
        // made a new key pair.
        assertEquals(SafeAPI.DataMigrationState.DIFFERENT_KEYSET, safe.wrappedDataStatus(wrapped));
        assertThrows(WrongKeysetSafeException.class, () -> safe.unWrap(wrapped));
    }

    @Test
    public void aPanicOnAClosedSafeRemovesItsKeyPair() throws Exception {
        ISafeAPI safe = BlackWhiteAPI.getSafeInstance(SafeType.MEDIUM, "profil");
        byte[] publicKey = safe.getPublicKey();
        safe.dispose();
        assertEquals(SafeState.INITIALIZED, safe.getState());

        // Even on a disposed safe, panic removes the key pair, so the next opening creates one
        // with a different public key.
        safe.panic();

        assertEquals(SafeState.NOT_READY, safe.getState());
        ISafeAPI reopened = BlackWhiteAPI.getSafeInstance(SafeType.MEDIUM, "profil");
        assertFalse(Arrays.equals(publicKey, reopened.getPublicKey()));
    }

    @Test
    public void withoutAKeystoreTheSafeIsInError() throws Exception {
        // Removing the provider makes the keystore step fail while the safe is opened.
        Security.removeProvider("AndroidKeyStore");

        // The cast to SafeAPI gives access to getPendingException.
        SafeAPI safe = (SafeAPI) BlackWhiteAPI.getSafeInstance(SafeType.MEDIUM, "profil");

        assertEquals(SafeState.ERROR, safe.getState());
        // Opening does not throw here; the failure is kept as the pending exception with state
        // ERROR, and later calls throw SafeStateException.
        assertEquals(InternalInitSafeException.class, safe.getPendingException().getClass());
        assertThrows(SafeStateException.class, () -> safe.wrap(data));
    }
}
