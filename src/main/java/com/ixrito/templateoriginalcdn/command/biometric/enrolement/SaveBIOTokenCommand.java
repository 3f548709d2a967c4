/*
 * Enrols biometric sign-in. A token is encrypted under a biometric-bound Keystore key and saved,
 * with its IV and metadata, to the current profile's preferences. checkParameters fills the two
 * fields that runAsPromise relies on. runAsPromise builds the encrypting cipher and hands it to a
 * biometric prompt. Once the user authenticates, it encrypts the token and stores it through the
 * CurrentProfileSetUserPreferencesCommand. Any failure before the store ends in a single FAILED
 * result instead of an error.
 */
package com.ixrito.templateoriginalcdn.command.biometric.enrolement;

import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.templateoriginalcdn.OriginalCDNTemplate;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Stores the biometric token from the "bioToken" parameter and its "bioMeta" metadata in the
 * current profile: the token is encrypted with a Keystore AES key that a strong biometric
 * prompt unlocks, and kept Base64 NO_WRAP with its IV, as GetBioTokenCommand reads them.
 */
public class SaveBIOTokenCommand extends BaseCommand {
    /**
     * Parameter keys. checkParameters returns false unless both values are non-empty.
     */
    private static final String BIOTOKEN = "bioToken";
    private static final String BIOMETA = "bioMeta";

    /**
     * Filled by checkParameters and used only after the prompt succeeds.
     */
    private String mBioToken;
    private String mBioMeta;

    @Override
    public boolean checkParameters() {
        mBioToken = parameters.getString(BIOTOKEN);
        mBioMeta = parameters.getString(BIOMETA);
        return !TextUtils.isEmpty(mBioToken) && !TextUtils.isEmpty(mBioMeta);
    }

    /**
     * The key of a previous enrolment is kept, so that its token stays readable until the new one
     * is stored; a new key is made when there is none or the enrolled biometrics changed, which
     * invalidates it.
     */
    private Cipher getEncryptCipher() throws GeneralSecurityException, IOException {
        // The cipher's mode and padding must match those the key is generated with, since a
        // Keystore key only allows the modes in its spec.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // The Android keystore has to be loaded, with no parameter, before getKey can be used.
        keyStore.load(null);
        // Null when no key has been generated under this alias yet.
        Key key = keyStore.getKey(OriginalCDNTemplate.TAG_SECRET_KEY_NAME, null);
        if (key != null) {
            try {
                // Encrypt mode picks a fresh random IV here, and saveToken reads it after
                // encrypting.
                cipher.init(Cipher.ENCRYPT_MODE, key);
                return cipher;
            } catch (KeyPermanentlyInvalidatedException e) {
                // the enrolled biometrics changed: a new key replaces this one below
            }
        }
        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        // Generating under the same alias replaces the invalidated or absent key. Because
        // authentication is required with no validity period, each use of the key needs its own
        // biometric prompt, which is why the cipher is passed in the CryptoObject.
        keyGenerator.init(new KeyGenParameterSpec.Builder(OriginalCDNTemplate.TAG_SECRET_KEY_NAME,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .setUserAuthenticationRequired(true)
                .setInvalidatedByBiometricEnrollment(true)
                .build());
        cipher.init(Cipher.ENCRYPT_MODE, keyGenerator.generateKey());
        return cipher;
    }

    private Observable<ActionResult> saveToken(Cipher cipher) throws GeneralSecurityException {
        // Only a cipher unlocked by the prompt can run doFinal. The token is encrypted as its
        // UTF-8 bytes.
        byte[] encrypted = cipher.doFinal(mBioToken.getBytes(StandardCharsets.UTF_8));
        CommandRequest request = new CommandRequest(OriginalCDNTemplate.getExposedCommand("CurrentProfileSetUserPreferencesCommand"));
        Bundle entries = new Bundle();
        entries.putString(OriginalCDNTemplate.TAG_AUTHENT_BIO_TOKEN, Base64.encodeToString(encrypted, Base64.NO_WRAP));
        // The IV is stored next to the ciphertext because CBC decryption needs the same IV.
        entries.putString(OriginalCDNTemplate.TAG_AUTHENT_BIO_ENCRYPT_IV, Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP));
        entries.putString(OriginalCDNTemplate.TAG_AUTHENT_BIO_META, mBioMeta);
        request.getParameters().putBundle("entries", entries);
        // The preferences command's own result, whether success or error, becomes this command's
        // result.
        return BasePlugin.getPluginContext().runCommand(request);
    }

    /**
     * Emits SUCCEED once the token is stored, FAILED when the key, the prompt or the encryption
     * fails or the user cancels.
     */
    @Override
    public Observable<ActionResult> runAsPromise() {
        // subscribeOn makes the prompt get created and shown on the main thread, whichever thread
        // subscribes.
        return Observable.create(new Observable.OnSubscribe<ActionResult>() {
            @Override
            public void call(final Subscriber<? super ActionResult> subscriber) {
                try {
                    // The template's activity hosts the prompt and must be a FragmentActivity. A
                    // ClassCastException is not caught here.
                    FragmentActivity activity = (FragmentActivity) BasePlugin.getPluginContext().getBaseTemplate();
                    // The callbacks run on the activity's main executor.
                    BiometricPrompt biometricPrompt = new BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), new BiometricPrompt.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationError(int errorCode, CharSequence errString) {
                            // Covers a cancel, the negative button and hardware errors alike.
                            // onAuthenticationFailed is not overridden, so a rejected finger
                            // leaves the prompt open for another try.
                            subscriber.onNext(new ActionResult(ActionResult.ActionResultState.FAILED));
                            subscriber.onCompleted();
                        }

                        @Override
                        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                            try {
                                // Subscribing the outer subscriber passes the store's result,
                                // completion or error on to the caller.
                                saveToken(result.getCryptoObject().getCipher()).subscribe(subscriber);
                            } catch (GeneralSecurityException e) {
                                subscriber.onNext(new ActionResult(ActionResult.ActionResultState.FAILED));
                                subscriber.onCompleted();
                            }
                        }
                    });
                    BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                            .setTitle("Activation de la biométrie")
                            .setDescription("Confirmez votre empreinte pour activer la connexion biométrique")
                            .setNegativeButtonText("Annuler")
                            .build();
                    // The cipher is built before the prompt is shown, so a key error ends in
                    // FAILED without any prompt appearing.
                    biometricPrompt.authenticate(promptInfo, new BiometricPrompt.CryptoObject(getEncryptCipher()));
                } catch (GeneralSecurityException | IOException e) {
                    subscriber.onNext(new ActionResult(ActionResult.ActionResultState.FAILED));
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(AndroidSchedulers.mainThread());
    }
}
