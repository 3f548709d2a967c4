/*
 * Walks one caller through the security client end to end under Robolectric and prints each
 * result. After bootAndInit it encrypts and decrypts a text with a random IV, then wraps the text
 * in a safe and reads it back after reopening. Next it relays a three-message handshake between a
 * master and a slave built from one parameter object and sends the text through the channel.
 * Finally it decrypts the TRC report with its own RSA private key to list the compromise codes.
 * main turns the JUnit result into the process exit status.
 */
package com.talnora.fpl.ita.secu.bw.client;

import static com.talnora.fpl.ita.secu.bw.client.crypto.algo.AlgorithmIdentifier.AES_256;
import static com.talnora.fpl.ita.secu.bw.client.crypto.algo.AlgorithmIdentifier.AES_CBC_PKCS7PADDING_256;

import android.util.Base64;

import com.talnora.fpl.ita.secu.bw.client.channel.IMasterSecureChannel;
import com.talnora.fpl.ita.secu.bw.client.channel.ISecureChannel;
import com.talnora.fpl.ita.secu.bw.client.channel.ISecureChannelCallBack;
import com.talnora.fpl.ita.secu.bw.client.channel.SecureChannelSuite;
import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.SecureChannelErrorException;
import com.talnora.fpl.ita.secu.bw.client.channel.parameters.SecureChannelFastParameters;
import com.talnora.fpl.ita.secu.bw.client.channel.parameters.SecureChannelParameters;
import com.talnora.fpl.ita.secu.bw.client.channel.parameters.SecureChannelParametersBuilder;
import com.talnora.fpl.ita.secu.bw.client.crypto.ICryptoAPI;
import com.talnora.fpl.ita.secu.bw.client.crypto.ICryptoKey;
import com.talnora.fpl.ita.secu.bw.client.crypto.dictionnaries.KeyUsage;
import com.talnora.fpl.ita.secu.bw.client.safe.ISafeAPI;
import com.talnora.fpl.ita.secu.bw.client.safe.dictionnaries.SafeType;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;

import javax.crypto.Cipher;

import testsupport.TestAndroidKeyStore;

/**
 * A caller of the security client after the load that its own entry runs at the device's boot (the
 * manifest's receiver, then the loader job; here the native library's stand-in): it initialises
 * BlackWhiteAPI, encrypts and decrypts a text, keeps an item in a safe and reads it back, opens a
 * secure channel and sends the text through it, and gets the TRC report sealed for its own key.
 * Robolectric boots its sandbox only through its JUnit runner, so main() runs this class with
 * JUnitCore. Run: mvn -q test-compile exec:exec@run-security
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityClientExample {
    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(SecurityClientExample.class);
        // Each failure's stack trace goes to stderr, and the exit status is 0 only if the run
        // succeeded.
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.out.println("security client run " + (r.wasSuccessful() ? "OK" : "FAILED"));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    private final byte[] text = "virement de 250 EUR vers FR76 3000 4000 0500 0012 3456 789".getBytes();

    @Test
    public void callTheSecurityClient() throws Exception {
        BlackWhiteLoaderTest.bootAndInit();
        System.out.println("boot: loaded " + BlackWhiteAPI.isLoaded() + ", initialised " + BlackWhiteAPI.isInitialized()
                + ", version " + BlackWhiteAPI.getVersion());

        ICryptoAPI crypto = BlackWhiteAPI.getCryptoInstance();
        ICryptoKey key = crypto.generateKey(AES_CBC_PKCS7PADDING_256, false, KeyUsage.ENCRYPTION);
        // A random IV from the library; decrypt must be given the same one.
        byte[] iv = crypto.getRandomValues(16);
        byte[] encrypted = crypto.encrypt(AES_CBC_PKCS7PADDING_256, iv, key, text);
        System.out.println("text: " + new String(text));
        System.out.println("encrypted: " + base64(encrypted));
        System.out.println("decrypted: " + new String(crypto.decrypt(AES_CBC_PKCS7PADDING_256, iv, key, encrypted)));

        // the safe's key pair is in the device's key store
        TestAndroidKeyStore.install();
        // The safe's key pair is found or created on this call, so the provider installed just
        // above must already be present.
        ISafeAPI safe = BlackWhiteAPI.getSafeInstance(SafeType.MEDIUM, "exemple");
        byte[] stored = safe.wrap(text);
        // Closing and reopening under the same name shows that the stored item survives the safe's
        // closing.
        safe.dispose();
        ISafeAPI reopened = BlackWhiteAPI.getSafeInstance(SafeType.MEDIUM, "exemple");
        System.out.println("safe " + reopened.getState() + ", item kept: " + base64(stored));
        System.out.println("item read back: " + new String(reopened.unWrap(stored)));

        // One parameter object serves both ends, so master and slave pin the same key.
        SecureChannelParameters pinned = new SecureChannelParametersBuilder()
                .addSecureChannelSuite(SecureChannelSuite.BW__FAST__KDF2__AES_CBC_PKCS7__HMAC__SHA256,
                        new SecureChannelFastParameters(crypto.generateKey(AES_256, false, KeyUsage.KEY_DERIVATION)))
                .setContext("exemple".getBytes())
                .build();
        IMasterSecureChannel master = BlackWhiteAPI.getMasterSecureChannelInstance(pinned);
        ISecureChannel slave = BlackWhiteAPI.getSlaveSecureChannelInstance(pinned);
        Handshake handshake = new Handshake();
        // Outcomes are not asserted here: steps records them, and an error would show in the
        // printed line.
        master.startHandshake(handshake);
        slave.onReceiveHandshakeMessage(handshake.message, handshake);
        master.onReceiveHandshakeMessage(handshake.message, handshake);
        System.out.println("secure channel: " + handshake.steps);
        byte[] sent = master.wrap(text);
        System.out.println("sent: " + base64(sent));
        System.out.println("received: " + new String(slave.unwrap(sent)));

        KeyPair reportKey = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // The public key goes in its encoded X.509 form, and the report comes back as Base64 text,
        // decoded below.
        String report = BlackWhiteAPI.getEncryptedReport(reportKey.getPublic().getEncoded());
        // OAEP with SHA-256 and MGF1, the padding this decryption expects of the sealed report.
        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
        rsa.init(Cipher.DECRYPT_MODE, reportKey.getPrivate());
        // The plaintext is read as big-endian 4-byte ints, one per compromise code; for example, 8
        // bytes give two codes and an empty plaintext gives none.
        IntBuffer opened = ByteBuffer.wrap(rsa.doFinal(Base64.decode(report, Base64.DEFAULT))).asIntBuffer();
        int[] compromises = new int[opened.remaining()];
        opened.get(compromises);
        System.out.println("TRC report: " + report);
        System.out.println("compromises in it: " + (compromises.length == 0 ? "none" : Arrays.toString(compromises)));
    }

    private static String base64(byte[] data) {
        // NO_WRAP keeps each value on one printed line.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** The steps of the handshake and the message to pass to the other end. */
    private static final class Handshake implements ISecureChannelCallBack {
        /**
         * Each callback appends to this, so a clean run prints "hello, answer, ready".
         */
        String steps = "";
        /**
         * Overwritten by each callback that carries a message, and passed by the caller to the
         * other end.
         */
        byte[] message;

        @Override public void onContinueHandshake(byte[] message) { steps += "hello, "; this.message = message; }
        @Override public void onReady(byte[] message) { steps += "answer, "; this.message = message; }
        @Override public void onReady() { steps += "ready"; }
        @Override public void onError(SecureChannelErrorException e) { steps += "error " + e.getMessage(); }
    }
}
