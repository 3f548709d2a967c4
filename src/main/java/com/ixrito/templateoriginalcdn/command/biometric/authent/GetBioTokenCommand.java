/*
 * Decrypts a biometric token stored in the current profile's preferences, unlocking it with a
 * biometric prompt. bioAuthent fetches the AES key from the Android Keystore and the Base64 IV
 * from preferences, sets up an AES/CBC cipher for decryption and hands it to BiometricPrompt as a
 * CryptoObject. Only after the user authenticates is the stored Base64 ciphertext decrypted, using
 * the cipher returned by the prompt. The subscriber then receives SUCCEED with "BIOToken", or
 * FAILED. When the key is permanently invalidated or no biometrics are enrolled,
 * DeletePDCTokenCommand is also fired. Preferences are read through
 * CurrentProfileGetUserPreferencesCommand, blocking on its first result.
 */
package com.ixrito.templateoriginalcdn.command.biometric.authent;

import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.templateoriginalcdn.OriginalCDNTemplate;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.concurrent.Executor;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.Subscriber;

public class GetBioTokenCommand extends BaseCommand {
    private static final String TAG = "GetBioTokenCommand";

    /**
     * The transformation and IV must match the ones used to encrypt the stored token, or doFinal
     * fails. Returns null if the platform lacks this transformation.
     */
    private Cipher getCipher() {
        try {
            return Cipher.getInstance("AES/CBC/PKCS7Padding");
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {

            return null;

        }
    }

    /**
     * Reads the IV stored under TAG_AUTHENT_BIO_ENCRYPT_IV as Base64 without line wraps, blocking
     * until the preference command emits. Returns null when the preference is missing or empty. A
     * valid AES-CBC IV decodes to 16 bytes, one AES block.
     */
    private byte[] getEncryptIV(){
        Observable<ActionResult> res = this.getCurrentProfilePreference("TAG_AUTHENT_BIO_ENCRYPT_IV");
        String encryptIVStr = res.toBlocking().first().getData().getString("TAG_AUTHENT_BIO_ENCRYPT_IV");
        if (encryptIVStr != null && ! encryptIVStr.isEmpty() ) {
            return Base64.decode(encryptIVStr,  Base64.NO_WRAP);
        }
        return null;

    }
    /**
     * Reads the ciphertext stored under TAG_AUTHENT_BIO_TOKEN and decodes it from Base64. A null
     * return makes onAuthenticationSucceeded report an empty BIOToken instead of decrypting.
     */
    private byte[] getPassword(){
        Observable<ActionResult> res = this.getCurrentProfilePreference("TAG_AUTHENT_BIO_TOKEN");
        String jDetonneurStr = res.toBlocking().first().getData().getString("TAG_AUTHENT_BIO_TOKEN");
        if (jDetonneurStr != null && ! jDetonneurStr.isEmpty()) {
            return Base64.decode(jDetonneurStr,  Base64.NO_WRAP);
        }
        return null;
    }
    /**
     * Returns the preference command's observable without subscribing to it; the private readers
     * subscribe by blocking on its first item.
     */
    public Observable<ActionResult> getCurrentProfilePreference(String key){
        CommandRequest request = new CommandRequest(OriginalCDNTemplate.getExposedCommand("CurrentProfileGetUserPreferencesCommand"));
        request.getParameters().putString("key",key);
        return BasePlugin.getPluginContext().runCommand(request);
    }

    /**
     * load(null) must run before any lookup in AndroidKeyStore. The key under alias
     * TAG_SECRET_KEY_NAME is read without a password, and the result is null if the alias is
     * absent or a listed exception occurs.
     */
    private SecretKey getSecretKey(){
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            return ((SecretKey)keyStore.getKey("TAG_SECRET_KEY_NAME", null));

        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException | UnrecoverableKeyException e) {

            return null;

        }
    }

    /**
     * The alias, purposes and authentication rules of the key all come from the spec. The new key
     * stays inside AndroidKeyStore and is not returned; getSecretKey later looks it up there by
     * alias.
     */
    private void generateSecretKey(KeyGenParameterSpec keyGenParameterSpec) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {

            try {
                KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                keyGenerator.init(keyGenParameterSpec);
                keyGenerator.generateKey();
            }catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | NoSuchProviderException e) {

            }

        }
    }

    public Observable<ActionResult> bioAuthent(){
        // Created once per bioAuthent call and filled only on success; the failure paths emit new
        // FAILED results instead.
        final ActionResult resultCommand = new ActionResult(ActionResult.ActionResultState.SUCCEED);
        return
                Observable.create(new Observable.OnSubscribe<ActionResult>() {
                        @Override
                        public void call(final Subscriber<? super ActionResult> subscriber) {
                            if(subscriber != null){
                        Context context = BasePlugin.getPluginContext().getApplication().getApplicationContext();
                        // Below API 28, or with a null context, this path emits nothing and never
                        // completes the subscriber.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                            if( context != null ){
                                final Cipher cipher = getCipher();
                                try {
                                    SecretKey secretKey = getSecretKey();
                                    byte[] encryptIV = getEncryptIV();
                                    // A key that the Keystore has permanently invalidated makes
                                    // this throw KeyPermanentlyInvalidatedException, a subclass of
                                    // InvalidKeyException caught by the first catch below.
                                    cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(encryptIV));

                                    // The main executor runs the callbacks on the UI thread, the
                                    // same thread the observable is subscribed and observed on.
                                    Executor executor = ContextCompat.getMainExecutor(context);
                                    // BiometricPrompt needs a FragmentActivity host, so the base
                                    // template is cast to one.
                                    final BiometricPrompt biometricPrompt = new BiometricPrompt((FragmentActivity) BasePlugin.getPluginContext().getBaseTemplate(), executor, new BiometricPrompt.AuthenticationCallback() {
                                        @Override
                                        public void onAuthenticationError(int errorCode, CharSequence errString) {
                                            super.onAuthenticationError(errorCode, errString);
                                            CdnLog.d(TAG, "onAuthenticationError");
                                            // With no biometrics enrolled, the PDC token is
                                            // deleted by a fire-and-forget command. Every error
                                            // code, including the user pressing the negative
                                            // button, then yields FAILED.
                                            if (errorCode == BiometricPrompt.ERROR_NO_BIOMETRICS) {
                                                final CommandRequest commandRequest = new CommandRequest(OriginalCDNTemplate.getConsumedCommand("DeletePDCTokenCommand"));
                                                BasePlugin.getPluginContext().runCommand(commandRequest).subscribe(new DefaultObserver<ActionResult>());
                                            }
                                            ActionResult resultCommand = new ActionResult(ActionResult.ActionResultState.FAILED);
                                            subscriber.onNext(resultCommand);
                                            subscriber.onCompleted();
                                        }

                                        @Override
                                        public void onAuthenticationFailed() {
                                            super.onAuthenticationFailed();
                                            CdnLog.d(TAG,"onAuthenticationFailed");
                                        }

                                        @Override
                                        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                                            super.onAuthenticationSucceeded(result);
                                            CdnLog.d(TAG,"onAuthenticationSucceeded");
                                            try {
                                                byte[] encryptedData = getPassword();
                                                if(encryptedData != null) {
                                                    // Decrypts with the cipher held by the
                                                    // authentication result, the one the Keystore
                                                    // unlocked, and doFinal strips the PKCS7 padding.
                                                    // The plaintext bytes are read as UTF-8.
                                                    byte[] decryptedData = result.getCryptoObject().getCipher().doFinal(encryptedData);
                                                    String jetTon = new String(decryptedData, "UTF-8");
                                                    resultCommand.getData().putString("BIOToken", jetTon);
                                                } else {
                                                    // A missing ciphertext still gives SUCCEED, with an
                                                    // empty string as BIOToken.
                                                    resultCommand.getData().putString("BIOToken", "");
                                                }
                                                subscriber.onNext(resultCommand);
                                                } catch (Exception e) {
                                                    // Any decryption or decoding error, such as a bad
                                                    // padding from a wrong IV, turns the answer into
                                                    // FAILED. onCompleted below runs after either
                                                    // branch.
                                                    ActionResult resultCommand = new ActionResult(ActionResult.ActionResultState.FAILED);
                                                    subscriber.onNext(resultCommand);
                                                }
                                                subscriber.onCompleted();

                                        }
                                    });

                                    BiometricPrompt.PromptInfo.Builder promptInfoBuilder = new BiometricPrompt.PromptInfo.Builder();
                                    promptInfoBuilder.setTitle("Authentification");
                                    promptInfoBuilder.setSubtitle("Authentification requise pour continuer");
                                    promptInfoBuilder.setDescription("Cette application utilise la reconnaissance biométrique pour protéger l'accès à vos comptes");
                                    // BiometricPrompt requires negative-button text when device
                                    // credentials are not allowed. This button reaches
                                    // onAuthenticationError as a cancellation.
                                    promptInfoBuilder.setNegativeButtonText("Annuler");
                                    // Asks for an explicit confirmation after passive biometrics
                                    // such as face recognition.
                                    promptInfoBuilder.setConfirmationRequired(true);
                                    BiometricPrompt.PromptInfo promptInfo = promptInfoBuilder.build();
                                    // Wrapping the cipher in a CryptoObject binds this
                                    // authentication to the key, so the cipher can be used only
                                    // once the user has authenticated.
                                    biometricPrompt.authenticate(promptInfo, new BiometricPrompt.CryptoObject(cipher));
                                } catch (InvalidKeyException e) {
                                    // A permanently invalidated key can never decrypt this token
                                    // again, so the PDC token is deleted before FAILED is
                                    // reported.
                                    if (e instanceof KeyPermanentlyInvalidatedException) {
                                        final CommandRequest commandRequest = new CommandRequest(OriginalCDNTemplate.getConsumedCommand("DeletePDCTokenCommand"));
                                        BasePlugin.getPluginContext().runCommand(commandRequest).subscribe(new DefaultObserver<ActionResult>());
                                    }
                                    subscriber.onNext(new ActionResult(ActionResult.ActionResultState.FAILED));
                                    subscriber.onCompleted();

                                } catch (InvalidAlgorithmParameterException e) {
                                    subscriber.onNext(new ActionResult(ActionResult.ActionResultState.FAILED));
                                    subscriber.onCompleted();

                                }
                            }
                        }

                            }
                        }


                }).subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread());
        }




    @Override
    public Observable<ActionResult> runAsPromise() {

        Context context = BasePlugin.getPluginContext().getApplication().getApplicationContext();
        return bioAuthent();
    }

    @Override
    public boolean checkParameters() {
        return true;
    }

}
