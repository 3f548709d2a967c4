/*
 * Manages one RSA signing key pair in the Android keystore under an alias fixed at construction:
 * either the default alias, or the prefix joined to a caller's key-set name with a dot.
 * generateKeyPair or generateTestKeyPair creates the pair, containsKey checks for it, and
 * removeKeyPair deletes it. load reads the pair's certificate and caches the encoded public key
 * and its expiry date. getPublicKey, checkKey and getKeypairValidity see those values only after
 * load has run, and unload drops the cached key. Each keystore call opens and loads a fresh
 * AndroidKeyStore instance, so no keystore handle is held between calls.
 */
package com.talnora.fpl.ita.secu.bw.client.safe.key;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.talnora.fpl.ita.secu.bw.client.safe.exceptions.BlockedSafeException;
import com.talnora.fpl.ita.secu.bw.client.safe.exceptions.InternalInitSafeException;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;

import javax.security.auth.x500.X500Principal;

/**
 * Class providing a manager for a Keystore.
 */
public class MediumKeySafeManager implements IKeySafeManager {

	/**
	 * Provider name passed to both KeyStore.getInstance and KeyPairGenerator.getInstance, so
	 * generated keys land in the same store that later calls read and delete.
	 */
	private static final String PROVIDER_KEYSTORE = "AndroidKeyStore";
	private static final String KS_KEY_ALGO = "RSA";

	/**
	 * Certificate subject, used only on the pre-M path, where KeyPairGeneratorSpec needs an
	 * explicit subject.
	 */
	private static final String X500_SUBJECT = "CN=Sample Name, O=Android Authority";

	/**
	 * Both constants hold the same text, so the default alias also starts with the prefix and is
	 * deleted by removeAllKeyPairs along with every key-set alias.
	 */
	private static final String DEFAULT_BW_KS_KEY_ALIAS = "__wl_bw_s_1";
	private static final String BW_KEYSET_PREFIX = "__wl_bw_s_1";

	/**
	 * Certificate expiry and X.509-encoded public key, both filled only by load; each is null
	 * until then.
	 */
	private Date dateEnd;
	/**
	 * Read only by the pre-M KeyPairGeneratorSpec builder.
	 */
	private Context context;
	private byte[] publicKey;
	private String ks_key_alias;

	public MediumKeySafeManager(Context context) {
		this.context = context;
		this.ks_key_alias = DEFAULT_BW_KS_KEY_ALIAS;
	}

	/**
	 * A null or empty key-set name falls back to the default alias; otherwise a name such as
	 * "user" gives the prefix followed by ".user".
	 */
	public MediumKeySafeManager(Context context, String keySetAlias) {
		this.context = context;
		if (keySetAlias == null || keySetAlias.isEmpty()) {
			this.ks_key_alias = DEFAULT_BW_KS_KEY_ALIAS;
		} else {
			this.ks_key_alias = BW_KEYSET_PREFIX + "." + keySetAlias;
		}
	}

	/**
	 * Deletes every keystore entry whose alias starts with the prefix, no matter which instance
	 * created it. Load failures and failures to delete an entry are swallowed, so the call never
	 * throws a checked exception and may leave some entries in place.
	 */
	public static void removeAllKeyPairs() {

		KeyStore ks = null;
		Enumeration<String> aliases = null;

		try {
			ks = KeyStore.getInstance(PROVIDER_KEYSTORE);
			ks.load(null);
			aliases = ks.aliases();
		} catch (CertificateException | NoSuchAlgorithmException | KeyStoreException | IOException e) {
			// do nothing
		}

		// ks stays null if getInstance failed, and aliases stays null if load or aliases() failed;
		// either case skips the loop.
		if (ks != null && aliases != null)
			while (aliases.hasMoreElements()) {
				String alias = aliases.nextElement();
				if (alias.startsWith(BW_KEYSET_PREFIX)) {
					try {
						if (ks.containsAlias(alias)) {
							ks.deleteEntry(alias);
						}
					} catch (KeyStoreException e) {
						// do nothing
					}
				}
			}
	}

	@Override
	public boolean checkKey(byte[] encodedKey) {
		// Compares against the key cached by load. Arrays.equals treats two nulls as equal, and a
		// null cache against a non-null argument gives false.
		return Arrays.equals(publicKey, encodedKey);
	}

	/**
	 * Reports whether the alias exists without reading the entry. IllegalStateException becomes
	 * BlockedSafeException, and each checked failure is wrapped in InternalInitSafeException
	 * tagged IS_KEY_EXIST.
	 */
	@Override
	public boolean containsKey() throws BlockedSafeException, InternalInitSafeException {
		final KeyStore keyStore;
		try {
			keyStore = KeyStore.getInstance(PROVIDER_KEYSTORE);
			// load(null) initializes the AndroidKeyStore with no stream or password; a KeyStore
			// must be loaded before containsAlias can be queried.
			keyStore.load(null);
			return keyStore.containsAlias(ks_key_alias);

		} catch (IllegalStateException e) {
			throw new BlockedSafeException();

		} catch (NoSuchAlgorithmException ex) {
			throw new InternalInitSafeException(
					String.format("Failed when performing operation [%s] from the keystore: ", "IS_KEY_EXIST"), ex);

		} catch (KeyStoreException ex) {
			throw new InternalInitSafeException(
					String.format("Failed when performing operation [%s] from the keystore: ", "IS_KEY_EXIST"), ex);

		} catch (CertificateException ex) {
			throw new InternalInitSafeException(
					String.format("Failed when performing operation [%s] from the keystore: ", "IS_KEY_EXIST"), ex);

		} catch (IOException ex) {
			throw new InternalInitSafeException(
					String.format("Failed when performing operation [%s] from the keystore: ", "IS_KEY_EXIST"), ex);
		}
	}

	@Override
	public void generateKeyPair() throws BlockedSafeException, InternalInitSafeException {

		final KeyPairGenerator generator;

		try {
			generator = KeyPairGenerator.getInstance(KS_KEY_ALGO, PROVIDER_KEYSTORE);

			// Both dates are moved back one day. Called on day D, the start is D-1 and the end is
			// D-1 plus two years; the start date is applied only on the pre-M path.
			final Calendar startDate = Calendar.getInstance();
			startDate.add(Calendar.DATE, -1);

			final Calendar endDate = Calendar.getInstance();
			endDate.add(Calendar.DATE, -1);
			endDate.add(Calendar.YEAR, 2);

			// On API 23 and up, the key and its certificate expire at the same end date, and only
			// PKCS#1 signatures with SHA-256 or SHA-512 are allowed; no start date is set here.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

				KeyGenParameterSpec params = new KeyGenParameterSpec.Builder(ks_key_alias,
						KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
						.setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
						.setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
						.setKeyValidityEnd(endDate.getTime())
						.setCertificateNotAfter(endDate.getTime()).build();
				generator.initialize(params);

			} else {
				// Before API 23, KeyPairGeneratorSpec needs the context, a subject and a serial
				// number. The serial is always 1, and the start and end dates bound the
				// certificate.
				generator.initialize(
						new KeyPairGeneratorSpec.Builder(this.context).setAlias(ks_key_alias)
								.setSubject(new X500Principal(X500_SUBJECT))
								.setSerialNumber(BigInteger.ONE).setStartDate(startDate.getTime())
								.setEndDate(endDate.getTime()).build()
				);
			}

			// The pair is stored under the alias, so the returned object is not kept; load later
			// reads the public key back from the stored certificate.
			generator.generateKeyPair();

		} catch (IllegalStateException e) {
			throw new BlockedSafeException();

		} catch (NoSuchAlgorithmException ex) {
			throw new InternalInitSafeException(
					String.format("Failed when performing operation [%s] from the keystore: ", "GENERATE_KEYPAIR"), ex);

		} catch (NoSuchProviderException ex) {
			throw new InternalInitSafeException(
					String.format("Failed when performing operation [%s] from the keystore: ", "GENERATE_KEYPAIR"), ex);

		} catch (InvalidAlgorithmParameterException ex) {
			throw new InternalInitSafeException(
					String.format("Failed when performing operation [%s] from the keystore: ", "GENERATE_KEYPAIR"), ex);
		}
	}

	/**
	 * Same as generateKeyPair, but the caller's date sets the end of key and certificate validity.
	 * date must be non-null, since a NullPointerException from date.getTime() is not caught.
	 */
	public void generateTestKeyPair(Calendar date) throws BlockedSafeException, InternalInitSafeException {

		final KeyPairGenerator generator;

		try {
			generator = KeyPairGenerator.getInstance(KS_KEY_ALGO, PROVIDER_KEYSTORE);

			// The start date is again yesterday and applies only to the pre-M spec.
			final Calendar startDate = Calendar.getInstance();
			startDate.add(Calendar.DATE, -1);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

				KeyGenParameterSpec params = new KeyGenParameterSpec.Builder(ks_key_alias,
						KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
						.setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
						.setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
						.setKeyValidityEnd(date.getTime())
						.setCertificateNotAfter(date.getTime()).build();
				generator.initialize(params);

			} else {
				generator.initialize(
						new KeyPairGeneratorSpec.Builder(this.context).setAlias(ks_key_alias)
								.setSubject(new X500Principal(X500_SUBJECT))
								.setSerialNumber(BigInteger.ONE).setStartDate(startDate.getTime())
								.setEndDate(date.getTime()).build()
				);
			}

			generator.generateKeyPair();

		} catch (IllegalStateException e) {
			throw new BlockedSafeException();

		} catch (NoSuchAlgorithmException ex) {
			throw new InternalInitSafeException(
					String.format("Failed when performing operation [%s] from the keystore: ", "GENERATE_KEYPAIR"), ex);

		} catch (NoSuchProviderException ex) {
			throw new InternalInitSafeException(
					String.format("Failed when performing operation [%s] from the keystore: ", "GENERATE_KEYPAIR"), ex);

		} catch (InvalidAlgorithmParameterException ex) {
			throw new InternalInitSafeException(
					String.format("Failed when performing operation [%s] from the keystore: ", "GENERATE_KEYPAIR"), ex);
		}
	}

	@Override
	public String getAlias() {
		return this.ks_key_alias;
	}

	/**
	 * Returns the expiry cached by load, or null before the first successful load.
	 */
	@Override
	public Date getKeypairValidity() {
		return this.dateEnd;
	}

	@Override
	public byte[] getPublicKey() {
		return publicKey;
	}

	/**
	 * Loads the public key and the end of validity of the certificate stored under the alias.
	 */
	@Override
	public void load() throws BlockedSafeException, InternalInitSafeException {

		// A missing alias throws InternalInitSafeException. On success, both cached fields are
		// replaced together from the same certificate.
		try {
			KeyStore keyStore = KeyStore.getInstance(PROVIDER_KEYSTORE);
			keyStore.load(null);

			// Obtain certificate
			if (keyStore.containsAlias(this.ks_key_alias)) {
				final X509Certificate cert = (X509Certificate) keyStore.getCertificate(this.ks_key_alias);

				this.dateEnd = cert.getNotAfter();
				// Caches the encoded form from getEncoded, which is the byte layout checkKey
				// compares callers' keys against.
				this.publicKey = ((RSAPublicKey) cert.getPublicKey()).getEncoded();
			} else {
				throw new InternalInitSafeException(
						String.format("Failed when performing operation [%s] from the keystore: %s", "LOAD", "Alias not found.")
				);
			}
		} catch (IllegalStateException e) {
			throw new BlockedSafeException();

		} catch (NoSuchAlgorithmException ex) {
			throw new InternalInitSafeException(
					String.format("Failed when performing operation [%s] from the keystore: ", "LOAD"), ex);
		} catch (KeyStoreException ex) {
			throw new InternalInitSafeException(
					String.format("Failed when performing operation [%s] from the keystore: ", "LOAD"), ex);
		} catch (CertificateException ex) {
			throw new InternalInitSafeException(
					String.format("Failed when performing operation [%s] from the keystore: ", "LOAD"), ex);
		} catch (IOException ex) {
			throw new InternalInitSafeException(
					String.format("Failed when performing operation [%s] from the keystore: ", "LOAD"), ex);
		} catch (NullPointerException ex) {
			// A null certificate from getCertificate makes cert.getNotAfter throw
			// NullPointerException, which is wrapped here like the other failures.
			throw new InternalInitSafeException(
					String.format("Failed when performing operation [%s] from the keystore: ", "LOAD"), ex);
		}
	}

	/**
	 * Deletes only this instance's alias. A missing entry is a no-op and all failures are ignored,
	 * so callers get no signal if the entry was not removed.
	 */
	@Override
	public void removeKeyPair() {

		try {
			final KeyStore keyStore = KeyStore.getInstance(PROVIDER_KEYSTORE);
			keyStore.load(null);

			if (keyStore.containsAlias(ks_key_alias)) {
				keyStore.deleteEntry(ks_key_alias);
			}
		} catch (IllegalStateException | KeyStoreException | NoSuchAlgorithmException | CertificateException
				| IOException e) {
			// do nothing
		}
	}

	@Override
	public void unload() {
		// Only the public key is cleared; dateEnd keeps the value from the last load.
		this.publicKey = null;
	}

}
