/*
 * Encrypts, decrypts, signs and authenticates protocol data objects with caller-supplied keys and
 * Base64 IVs, through CipherHelper or a MessageDigest, and returns or stores results as NO_WRAP
 * Base64. Every operation opens a monitoring event and appends exception messages to it. The event
 * is marked failed before algorithm errors are rethrown wrapped in CryptoFailureException. All
 * methods but writeTrustedFile are static, and only it uses the instance's config and FileLayout.
 * Strings become bytes in the platform default charset, so both sides must share it.
 */
package com.alremex.bfi.sea.trusted;

import android.graphics.ImageFormat;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;

import com.alremex.bfi.sea.protocol.common.SEAChallengeKeyData;
import com.alremex.bfi.sea.protocol.common.SEASessionKeyData;
import com.alremex.bfi.sea.protocol.common.SEATrustedData;
import com.alremex.bfi.sea.security.cipher.CipherHelper;
import com.alremex.bfi.sea.security.cipher.CryptoException;
import com.alremex.bfi.sea.security.cipher.CryptoFailureException;
import com.alremex.bfi.sea.error.FormatException;
import com.alremex.bfi.sea.b.a.storage.file.FileLayout;
import com.google.gson.GsonBuilder;
import com.ta.android.monitoring.Monitor;
import com.ta.android.monitoring.MonitorEvent;

import decoder.runtime.state.XorKeyState;

import java.io.File;
import java.io.FileNotFoundException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class TrustedDataManager {
    // seedA always stays even and seedB odd, so the parity checks on them never take the trap branches.
    private static int seedA;
    private static int seedB;
    private static long xorKey;

    /**
     * Performs the file-bound authentication step of writeTrustedFile.
     */
    private FileLayout fileLayout = new FileLayout();
    /**
     * Its provider type decides whether writeTrustedFile takes the digest from SeaConfig's named
     * provider or from the platform default.
     */
    private SeaConfig config;

    public TrustedDataManager(SeaConfig config) {
        this.config = config;
    }

    /**
     * Decrypts the Base64 challenge key in place. The plaintext bytes are wrapped as a
     * SecretKeySpec of SeaConfig's key algorithm and stored back as Base64. A missing challenge
     * key throws CryptoException before any decryption.
     */
    public static void untrustKeys(SEAChallengeKeyData data, SecretKey key) throws CryptoException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {
        // The seed arithmetic only rewrites the shared static counters and does not feed the
        // decryption.
        int counter = seedA + 7;
        seedB = counter % 128;
        MonitorEvent event = Monitor.createEvent(Monitor.Tags.TACEC.getTag(), Monitor.Method.UNTRUST_USER_KEYS);

        try {
            if (data.getChallengeKeyInb64() == null) {
                event.appendMessage(decodeString("", 54082 - ImageFormat.getBitsPerPixel(0)).intern());
                throw new CryptoException(decodeString("", 49109 - TextUtils.getOffsetAfter("", 0)).intern());
            }

            // Stays null when no parameter is sent, so CipherHelper.decrypt then receives a null
            // IV.
            IvParameterSpec ivSpec = null;
            if (data.getParamInb64() != null) {
                ivSpec = new IvParameterSpec(Base64.decode(data.getParamInb64(), 2));
                counter = seedA + 83;
                seedB = counter % 128;
            }

            try {
                byte[] keyBytes = CipherHelper.decrypt(SeaConfig.getCipherTransformation(), key, ivSpec, Base64.decode(data.getChallengeKeyInb64(), 2));
                data.setChallengeKeyInb64(Base64.encodeToString((new SecretKeySpec(keyBytes, SeaConfig.getKeyAlgorithm())).getEncoded(), 2));
            } catch (NoSuchAlgorithmException e) {
                event.appendMessage(e.getMessage());
                throw new CryptoFailureException(e);
            }
        } catch (Throwable t) {
            event.finish(false);
            throw t;
        }

        event.finish(true);
    }


    /**
     * Replaces the plaintext in data with Base64 ciphertext under the given key and the
     * Base64-decoded IV; the string is turned into bytes with the default charset.
     */
    protected static void encryptData(SEATrustedData data, Key key, String iv) throws CryptoException, InvalidKeyException {
        MonitorEvent event = Monitor.createEvent(Monitor.Tags.TACEC.getTag(), Monitor.Method.TRUSTED_ENROLMENT_DATA);
        IvParameterSpec ivSpec = new IvParameterSpec(Base64.decode(iv, 2));

        try {
            data.setData(Base64.encodeToString(CipherHelper.encrypt(SeaConfig.getCipherTransformation(), key, ivSpec, data.getData().getBytes()), 2));
        } catch (NoSuchAlgorithmException e) {
            event.appendMessage(e.getMessage());
            event.fail();
            throw new CryptoFailureException(e);
        } catch (InvalidAlgorithmParameterException e) {
            event.appendMessage(e.getMessage());
            event.fail();
            throw new CryptoFailureException(e);
        }

        int counter = seedA + 11;
        seedB = counter % 128;
        if (counter % 2 != 0) {
            return;
        }

        int trap = 70 / 0;
    }

    /**
     * Same steps as encryptData but logged under the PIN method. The caller must keep the IV,
     * because untrustPinData needs it to reverse the result.
     */
    protected static void encryptPinData(SEATrustedData data, Key key, String iv) throws CryptoException, InvalidKeyException {
        MonitorEvent event = Monitor.createEvent(Monitor.Tags.TACEC.getTag(), Monitor.Method.TRUST_PIN_DATA);
        IvParameterSpec ivSpec = new IvParameterSpec(Base64.decode(iv, 2));

        try {
            data.setData(Base64.encodeToString(CipherHelper.encrypt(SeaConfig.getCipherTransformation(), key, ivSpec, data.getData().getBytes()), 2));
        } catch (NoSuchAlgorithmException e) {
            event.appendMessage(e.getMessage());
            event.fail();
            throw new CryptoFailureException(e);
        } catch (InvalidAlgorithmParameterException e) {
            event.appendMessage(e.getMessage());
            event.fail();
            throw new CryptoFailureException(e);
        }

        int counter = seedB + 11;
        seedA = counter % 128;
    }

    /**
     * Serializes the session key data to JSON and encrypts it with SeaConfig's session-key
     * transformation and no IV, then returns it as Base64; data itself is left unchanged.
     * paramInB64 must be present: null fails the event and throws CryptoException before any JSON
     * is built.
     */
    protected static String serializeSessionKey(SEASessionKeyData data, Key key) throws CryptoException, InvalidKeyException {
        int counter = seedA + 73;
        seedB = counter % 128;

        MonitorEvent event = Monitor.createEvent(Monitor.Tags.TACEC.getTag(), Monitor.Method.TRUST_SESSION_KEY);
        String paramInB64 = data.getParamInB64();
        if (paramInB64 == null) {
            event.appendMessage(decodeString("", (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 59833).intern());
            event.fail();
            throw new CryptoException(decodeString("", 45179 - View.MeasureSpec.makeMeasureSpec(0, 0)).intern());
        }

        String result;
        try {
            GsonBuilder builder = new GsonBuilder();
            // Without this adapter Gson would use its default reflective output for
            // SEASessionKeyData.
            builder.registerTypeAdapter(SEASessionKeyData.class, new JsonAdapters.SessionKeyDataSerializer());
            String json = builder.create().toJson(data);
            result = Base64.encodeToString(CipherHelper.encrypt(SeaConfig.getSessionKeyTransformation(), key, null, json.getBytes()), 2);
        } catch (NoSuchAlgorithmException e) {
            event.appendMessage(e.getMessage());
            event.fail();
            throw new CryptoFailureException(e);
        } catch (InvalidAlgorithmParameterException e) {
            event.appendMessage(e.getMessage());
            event.fail();
            throw new CryptoFailureException(e);
        }

        counter = seedA + 15;
        seedB = counter % 128;
        if (counter % 2 == 0) {
            ((TrustedDataManager) null).hashCode();
        }

        return result;
    }

    /**
     * Hashes the data string and keeps the first 16 digest bytes, which FileLayout authenticates
     * against the file; data is then replaced by the Base64 of that result.
     * SeaConfig.ensureInitialized runs before the algorithm and provider names are read.
     */
    protected final void writeTrustedFile(SEATrustedData data, File file) throws FileNotFoundException {
        int counter = seedA + 119;
        seedB = counter % 128;
        MonitorEvent event = Monitor.createEvent(Monitor.Tags.TACEC.getTag(), Monitor.Method.TRUST_AUTHENT_DATA);

        try {
            // The length comes from one getBytes call and the copy from another; both use the
            // default charset, so they agree.
            int length = data.getData().getBytes().length;
            SeaConfig.ensureInitialized();
            byte[] hash = new byte[16];
            MessageDigest digest;

            try {
                if (this.config.getProviderType() != ProviderType.Android) {
                    digest = MessageDigest.getInstance(SeaConfig.getDigestAlgorithm(), SeaConfig.getProviderName());
                } else {
                    counter = seedA + 87;
                    seedB = counter % 128;
                    digest = MessageDigest.getInstance(SeaConfig.getDigestAlgorithm());
                    if (counter % 2 == 0) {
                        int trap = 4 / 0;
                    }

                    counter = seedA + 15;
                    seedB = counter % 128;
                }
            } catch (NoSuchAlgorithmException e) {
                event.appendMessage(e.getMessage());
                throw new CryptoFailureException(e);
            } catch (NoSuchProviderException e) {
                event.appendMessage(e.getMessage());
                throw new CryptoFailureException(e);
            }

            byte[] copy = new byte[length];
            System.arraycopy(data.getData().getBytes(), 0, copy, 0, length);
            // Keeping 16 bytes needs a digest of at least 16 bytes. A shorter one makes arraycopy
            // throw IndexOutOfBoundsException, which the outer catch also records as a failure.
            System.arraycopy(digest.digest(copy), 0, hash, 0, 16);

            try {
                // A FormatException from FileLayout is wrapped in CryptoFailureException, and the
                // outer catch finishes the event as failed.
                data.setData(Base64.encodeToString(this.fileLayout.authenticate(hash, file), 2));
            } catch (FormatException e) {
                event.appendMessage(e.getMessage());
                throw new CryptoFailureException(e);
            }
        } catch (Throwable t) {
            event.finish(false);
            throw t;
        }

        event.finish(true);

        counter = seedA + 85;
        seedB = counter % 128;
        if (counter % 2 == 0) {
            int trap = ((Object[]) null).length;
        }
    }

    /**
     * Reverses encryptPinData. It decodes data's Base64 ciphertext and decrypts it with the key
     * and the Base64 IV. The plaintext comes back as a default-charset string and data is left
     * untouched.
     */
    public static String untrustPinData(SEATrustedData data, SecretKey key, String iv) throws BadPaddingException, InvalidKeyException, IllegalBlockSizeException {
        MonitorEvent event = Monitor.createEvent(Monitor.Tags.TACEC.getTag(), Monitor.Method.UNTRUST_PIN_DATA);
        String result;
        try {
            IvParameterSpec ivSpec = new IvParameterSpec(Base64.decode(iv, 2));

            try {
                byte[] plain = CipherHelper.decrypt(SeaConfig.getCipherTransformation(), key, ivSpec, Base64.decode(data.getData().getBytes(), 2));
                result = new String(plain);
            } catch (NoSuchAlgorithmException e) {
                event.appendMessage(e.getMessage());
                throw new CryptoFailureException(e);
            } catch (InvalidAlgorithmParameterException e) {
                event.appendMessage(e.getMessage());
                throw new CryptoFailureException(e);
            }
        } catch (Throwable t) {
            event.finish(false);
            throw t;
        }

        int counter = seedA + 81;
        seedB = counter % 128;
        counter = seedA + 123;
        seedB = counter % 128;
        event.finish(true);
        return result;
    }

    /**
     * Returns the Base64 of CipherHelper.sign over the string with SeaConfig's transaction
     * algorithm. A null string fails the event and throws CryptoException, and an unavailable
     * algorithm is wrapped in CryptoFailureException.
     */
    public static String encryptTransactionData(String data, SecretKey key) throws CryptoException, InvalidKeyException {
        int counter = seedB + 125;
        seedA = counter % 128;

        MonitorEvent event = Monitor.createEvent(Monitor.Tags.TACEC.getTag(), Monitor.Method.TRUST_TRANSACTION_DATA);
        if (data == null) {
            event.appendMessage(decodeString("", 25939 - (ViewConfiguration.getMinimumFlingVelocity() >> 16)).intern());
            event.fail();
            throw new CryptoException(decodeString("", 39019 - (ViewConfiguration.getScrollBarSize() >> 8)).intern());
        }

        String result;
        try {
            result = Base64.encodeToString(CipherHelper.sign(SeaConfig.getTransactionAlgorithm(), key, data), 2);
        } catch (NoSuchAlgorithmException e) {
            event.appendMessage(e.getMessage());
            event.fail();
            throw new CryptoFailureException(e);
        }

        counter = seedA + 75;
        seedB = counter % 128;
        return result;
    }

    // XOR-decodes an embedded string with a position-dependent key.
    private static String decodeString(String encoded, int seed) {
        // Each output char is the input char XORed with index * seed and the static xorKey, cut to
        // 16 bits; at index 0 only xorKey changes it. A null input makes chars.length throw
        // NullPointerException.
        char[] chars = encoded != null ? encoded.toCharArray() : null;

        // XorKeyState keeps the index and multiplier in shared static fields, so the lock stops
        // concurrent decodes from mixing them.
        synchronized (XorKeyState.lock) {
            XorKeyState.multiplier = seed;
            char[] decoded = new char[chars.length];
            XorKeyState.index = 0;

            while (XorKeyState.index < chars.length) {
                decoded[XorKeyState.index] = (char) (chars[XorKeyState.index] ^ XorKeyState.index * XorKeyState.multiplier ^ xorKey);
                ++XorKeyState.index;
            }

            return new String(decoded);
        }
    }

    static {
        seedA = 0;
        seedB = 1;
        xorKey = 1777972871732226932L;
    }
}
