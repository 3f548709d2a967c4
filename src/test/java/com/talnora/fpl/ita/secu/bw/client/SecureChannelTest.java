/*
 * Runs the fast-suite handshake between a master and a slave channel, each built from parameters
 * carrying a pinned KEY_DERIVATION key and a context. The handshake helper relays messages through
 * one shared Step. The master's start gives "continue" with a message, the slave's answer gives
 * "ready+message", and the master's handling of that answer gives the final outcome. After it,
 * data and keys wrapped on one side unwrap on the other. The second test checks refusals for
 * different pinned keys, a flipped byte, an unready master and a disposed slave.
 */
package com.talnora.fpl.ita.secu.bw.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.talnora.fpl.ita.secu.bw.client.channel.IMasterSecureChannel;
import com.talnora.fpl.ita.secu.bw.client.channel.ISecureChannel;
import com.talnora.fpl.ita.secu.bw.client.channel.ISecureChannelCallBack;
import com.talnora.fpl.ita.secu.bw.client.channel.SecureChannelSuite;
import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.InvalidArgumentSecureChannelException;
import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.NotFoundSecureChannelException;
import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.NotReadySecureChannelException;
import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.SecureChannelErrorException;
import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.SecureChannelFailedAuthenticationException;
import com.talnora.fpl.ita.secu.bw.client.channel.parameters.SecureChannelFastParameters;
import com.talnora.fpl.ita.secu.bw.client.channel.parameters.SecureChannelParameters;
import com.talnora.fpl.ita.secu.bw.client.channel.parameters.SecureChannelParametersBuilder;
import com.talnora.fpl.ita.secu.bw.client.crypto.ICryptoAPI;
import com.talnora.fpl.ita.secu.bw.client.crypto.ICryptoKey;
import com.talnora.fpl.ita.secu.bw.client.crypto.algo.AlgorithmIdentifier;
import com.talnora.fpl.ita.secu.bw.client.crypto.dictionnaries.KeyUsage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * A master and a slave secure channel pinned on the same key, after the boot's load, through the
 * stand-in of the native channel.
 */
@RunWith(RobolectricTestRunner.class)
public class SecureChannelTest {

    private ICryptoAPI crypto;

    @Before
    public void boot() throws Exception {
        BlackWhiteLoaderTest.bootAndInit();
        crypto = BlackWhiteAPI.getCryptoInstance();
    }

    /** Records the one callback of a handshake step. */
    private static final class Step implements ISecureChannelCallBack {
        /**
         * Each callback overwrites these fields, so a Step holds only the latest outcome;
         * handshake reads it between calls.
         */
        String outcome;
        byte[] message;
        SecureChannelErrorException error;

        @Override public void onContinueHandshake(byte[] message) { outcome = "continue"; this.message = message; }
        /**
         * Of the two onReady overloads, this one carries a message still to pass to the peer, and
         * the no-argument one marks the end.
         */
        @Override public void onReady(byte[] message) { outcome = "ready+message"; this.message = message; }
        @Override public void onReady() { outcome = "ready"; }
        @Override public void onError(SecureChannelErrorException e) { outcome = "error"; error = e; }
    }

    /**
     * Builds a single fast suite on the given key with a fixed context; both ends need the same
     * key for authentication to succeed.
     */
    private SecureChannelParameters pinnedOn(ICryptoKey key) throws Exception {
        return new SecureChannelParametersBuilder()
                .addSecureChannelSuite(SecureChannelSuite.BW__FAST__KDF2__AES_CBC_PKCS7__HMAC__SHA256, new SecureChannelFastParameters(key))
                .setContext("contexte".getBytes())
                .build();
    }

    /**
     * The order is fixed because each call takes the message left in the shared step by the
     * previous callback. The third outcome is returned unchecked so that callers can expect either
     * "ready" or "error".
     */
    private Step handshake(IMasterSecureChannel master, ISecureChannel slave) {
        Step step = new Step();
        master.startHandshake(step);
        // Stops the calling test at once if the master produced no first message.
        assertEquals("continue", step.outcome);
        slave.onReceiveHandshakeMessage(step.message, step);
        assertEquals("ready+message", step.outcome);
        master.onReceiveHandshakeMessage(step.message, step);
        return step;
    }

    @Test
    public void masterAndSlaveShakeHandsThenExchangeDataAndKeys() throws Exception {
        // Both ends pin this same key; it is non-extractable, and the channels use it without
        // exporting it.
        ICryptoKey pinned = crypto.generateKey(AlgorithmIdentifier.AES_256, false, KeyUsage.KEY_DERIVATION);
        IMasterSecureChannel master = BlackWhiteAPI.getMasterSecureChannelInstance(pinnedOn(pinned));
        ISecureChannel slave = BlackWhiteAPI.getSlaveSecureChannelInstance(pinnedOn(pinned));

        assertEquals("ready", handshake(master, slave).outcome);

        // Checked in both directions: master to slave and slave to master.
        assertArrayEquals("solde".getBytes(), slave.unwrap(master.wrap("solde".getBytes())));
        assertArrayEquals("ok".getBytes(), master.unwrap(slave.wrap("ok".getBytes())));
        ICryptoKey sessionKey = crypto.generateKey(AlgorithmIdentifier.AES_CBC_PKCS7PADDING_256, false, KeyUsage.ENCRYPTION);
        // The slave unwraps the key the master wrapped, and the result decrypts what the original
        // key encrypted.
        ICryptoKey received = slave.unwrapKey(master.wrapKey(sessionKey));
        byte[] encrypted = crypto.encrypt(AlgorithmIdentifier.AES_CBC_PKCS7PADDING_256, sessionKey, "pin".getBytes());
        assertArrayEquals("pin".getBytes(), crypto.decrypt(AlgorithmIdentifier.AES_CBC_PKCS7PADDING_256, received, encrypted));
    }

    @Test
    public void wrongPinAlteredMessagesAndClosedChannelsAreRefused() throws Exception {
        // A builder with no suite is refused at build time.
        assertThrows(InvalidArgumentSecureChannelException.class, () -> new SecureChannelParametersBuilder().build());

        IMasterSecureChannel master = BlackWhiteAPI.getMasterSecureChannelInstance(
                pinnedOn(crypto.generateKey(AlgorithmIdentifier.AES_256, false, KeyUsage.KEY_DERIVATION)));
        ISecureChannel stranger = BlackWhiteAPI.getSlaveSecureChannelInstance(
                pinnedOn(crypto.generateKey(AlgorithmIdentifier.AES_256, false, KeyUsage.KEY_DERIVATION)));
        // wrap before any handshake is refused as not ready.
        assertThrows(NotReadySecureChannelException.class, () -> master.wrap("solde".getBytes()));
        // The stranger pins a different key yet still answers with "ready+message", since
        // handshake asserts that. The mismatch surfaces only when the master reads the answer, as
        // an error outcome carrying SecureChannelFailedAuthenticationException.
        Step step = handshake(master, stranger);
        assertEquals("error", step.outcome);
        assertEquals(SecureChannelFailedAuthenticationException.class, step.error.getClass());

        ICryptoKey pinned = crypto.generateKey(AlgorithmIdentifier.AES_256, false, KeyUsage.KEY_DERIVATION);
        IMasterSecureChannel master2 = BlackWhiteAPI.getMasterSecureChannelInstance(pinnedOn(pinned));
        ISecureChannel slave = BlackWhiteAPI.getSlaveSecureChannelInstance(pinnedOn(pinned));
        handshake(master2, slave);
        byte[] wrapped = master2.wrap("solde".getBytes());
        // Flips one bit of the first byte, and the slave refuses the message with an
        // authentication failure instead of returning altered data.
        wrapped[0] ^= 1;
        assertThrows(SecureChannelFailedAuthenticationException.class, () -> slave.unwrap(wrapped));

        // After dispose the channel is no longer found, so calls throw NotFound rather than
        // NotReady.
        slave.dispose();
        assertThrows(NotFoundSecureChannelException.class, () -> slave.wrap("solde".getBytes()));
    }
}
