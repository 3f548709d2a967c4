package com.talnora.fpl.ita.secu.bw.client.crypto;

import com.talnora.fpl.ita.secu.bw.client.crypto.algo.AlgorithmIdentifier;
import com.talnora.fpl.ita.secu.bw.client.crypto.dictionnaries.KeyFormat;
import com.talnora.fpl.ita.secu.bw.client.crypto.dictionnaries.KeyUsage;
import com.talnora.fpl.ita.secu.bw.client.crypto.exceptions.BlackAndWhiteKeyAttestationException;
import com.talnora.fpl.ita.secu.bw.client.crypto.exceptions.CryptoException;
import com.talnora.fpl.ita.secu.bw.client.crypto.exceptions.InvalidArgumentCryptoException;

import java.security.KeyPair;
import java.security.cert.Certificate;
import java.util.Calendar;

/**
 * This interface represents a Crypto SDK API. It aims at providing a clean API
 * respecting the web cryptographic API interface which will be used by the Java
 * interface of the BW3 Client SDK.
 * <p>
 *
 */
public interface ICryptoAPI {
        /**
         * Decrypt data using teh given key, the data to decrypt and an algorithm.
         * 
         * @param algorithm
         *            the algorithm used to decrypt the data.
         * @param key
         *            the key used to decrypt the data.
         * @param data
         *            the data encrypted.
         * @return data the data decrypted.
         * @throws CryptoException
         *             an error occurred during the decryption.
         */
        byte[] decrypt(AlgorithmIdentifier algorithm, ICryptoKey key, byte[] data)
                        throws CryptoException;

        /**
         * Decrypt data using teh given key, iv the data to decrypt and an
         * algorithm.
         * 
         * @param algorithm
         *            the algorithm used to decrypt the data.
         * @param iv
         *            the initialisation vector of the data.
         * @param key
         *            the key used to decrypt the data.
         * @param data
         *            the data encrypted.
         * @return data the data decrypted.
         * @throws CryptoException
         *             an error occurred during the decryption.
         */
        byte[] decrypt(AlgorithmIdentifier algorithm, byte[] iv, ICryptoKey key,
                        byte[] data) throws CryptoException;

        /**
         * This method will delete all keys which are handled by the local
         * abstraction.
         */
        void deleteAllKeys();

        /**
         * Delete the key given from the local workspace abstraction.
         * 
         * @param key
         *            the key given by to the workspace.
         * @throws CryptoException
         *             an internal error occurred,
         */
        void deleteKey(ICryptoKey key) throws CryptoException;

        /**
         * Derive a new key from a base key and a dictionary.
         * <p>
         * Accordingly to the <a href=
         * "https://www.w3.org/TR/WebCryptoAPI/#asymmetric-key-crypto-ops">web
         * crypto API</a> the derivedKeyAlgorithm must be one of the following:
         * <ul>
         * <li>HMAC</li>
         * <li>AES-CTR</li>
         * <li>AES-CBC</li>
         * <li>AES-GCM</li>
         * <li>AES-KW</li>
         * </ul>
         * </p>
         * 
         * @param derivedKeyAlgorithm_param
         *            the algorithm used to derive the key.
         * @param baseKey_param
         *            the content of the slave key.
         * @param derivedKeySize_param
         *            the size of the derived key in bit (must be a multiple of
         *            8).
         * @param extractable_param
         *            true to set the key extractable, false otherwise.
         * @param keyUsages_param
         *            dictionary of key usages.
         * @param data_param
         *            the data to derive with the slave key.
         * @return the derived key
         * @throws CryptoException
         *             the operation has failed.
         */
        ICryptoKey deriveKey(AlgorithmIdentifier derivedKeyAlgorithm_param,
                        ICryptoKey baseKey_param, int derivedKeySize_param,
                        boolean extractable_param, KeyUsage keyUsages_param,
                        byte[] data_param) throws CryptoException;

        /**
         * Derive a new key from a base key and a dictionary.
         * <p>
         * Accordingly to the <a href=
         * "https://www.w3.org/TR/WebCryptoAPI/#asymmetric-key-crypto-ops">web
         * crypto API</a> the derivedKeyAlgorithm must be one of the following:
         * <ul>
         * <li>HMAC</li>
         * <li>AES-CTR</li>
         * <li>AES-CBC</li>
         * <li>AES-GCM</li>
         * <li>AES-KW</li>
         * </ul>
         * </p>
         * 
         * @param derivedKeyAlgorithm_param
         *            the algorithm used to derive the key.
         * @param baseKey_param
         *            the content of the slave key.
         * @param hashAlgorithm_param
         *            the hashAlgorithm to use.
         * @param derivedKeySize_param
         *            the size of the derived key in bit (must be a multiple of
         *            8).
         * @param extractable_param
         *            true to set the key extractable, false otherwise.
         * @param keyUsages_param
         *            dictionary of key usages.
         * @param data_param
         *            the data to derive with the slave key.
         * @return the derived key
         * @throws CryptoException
         *             the operation has failed.
         */
        ICryptoKey deriveKey(AlgorithmIdentifier derivedKeyAlgorithm_param,
                        ICryptoKey baseKey_param,
                        AlgorithmIdentifier hashAlgorithm_param,
                        int derivedKeySize_param, boolean extractable_param,
                        KeyUsage keyUsages_param, byte[] data_param)
                        throws CryptoException;

        /**
         * Derive a new key from a base key and a dictionary.
         * 
         * <p>
         * Accordingly to the <a href=
         * "https://www.w3.org/TR/WebCryptoAPI/#asymmetric-key-crypto-ops">web
         * crypto API</a> the derivedKeyAlgorithm must be one of the following:
         * <ul>
         * <li>HMAC</li>
         * <li>AES-CTR</li>
         * <li>AES-CBC</li>
         * <li>AES-GCM</li>
         * <li>AES-KW</li>
         * </ul>
         * </p>
         * @param derivedKeyAlgorithm_param
         *            the algorithm used to derive the key.
         * @param baseKey_param
         *            the content of the slave key.
         * @param hashAlgorithm_param
         *            the hashAlgorithm to use.
         * @param extractable_param
         *            true to set the key extractable, false otherwise.
         * @param keyUsages_param
         *            dictionary of key usages.
         * @param data_param
         *            the data to derive with the slave key.
         * @return the derived key
         * @throws CryptoException
         *             the operation has failed.
         */
        ICryptoKey deriveKey(AlgorithmIdentifier derivedKeyAlgorithm_param,
                        ICryptoKey baseKey_param,
                        AlgorithmIdentifier hashAlgorithm_param,
                        boolean extractable_param, KeyUsage keyUsages_param,
                        byte[] data_param) throws CryptoException;

        /**
         * digest a data using the algorithm given and return the hash value.
         * 
         * @param algorithm
         *            the hash algorithm given.
         * @param data
         *            the data to hash.
         * @return the hash of data.
         * @throws CryptoException
         *             the operation has failed.
         */
        byte[] digest(AlgorithmIdentifier algorithm, byte[] data)
                        throws CryptoException;

        /**
         * Encrypt some data using the given IV and key.
         * 
         * @param algorithm
         *            the algorithm used to encrypt teh data.
         * @param iv
         *            the iv used during the encryption.
         * @param key
         *            the key used during the encryption.
         * @param data
         *            the data to encrypt.
         * @return data the data encrypted.
         * @throws CryptoException
         *             an error occurred during the encryption.
         */
        byte[] encrypt(final AlgorithmIdentifier algorithm, final byte[] iv,
                        final ICryptoKey key, final byte[] data)
                        throws CryptoException;

        /**
         * Encrypt some data using the given key.
         * 
         * @param algorithm
         *            the algorithm used to encrypt teh data.
         * @param key
         *            the key used during the encryption.
         * @param data
         *            the data to encrypt.
         * @return the data encrypted.
         * @throws CryptoException
         *             an error occurred during the encryption.
         */
        byte[] encrypt(AlgorithmIdentifier algorithm, ICryptoKey key, byte[] data)
                        throws CryptoException;

        /**
         * Encrypt and export a key in format selected.
         * 
         * @param algorithm
         *            the algorithm used to encrypt the key.
         * @param iv
         *            the initialisation vector for the encryption.
         * @param key
         *            the key to export.
         * @param format
         *            the format of the exported key.
         * @param wrappingKey
         *            the key used to wrap the exported key.
         * @return the encrypted key.
         * @throws CryptoException
         *             a general error has happened.
         */
        byte[] exportKey(final AlgorithmIdentifier algorithm, final byte[] iv,
                        final ICryptoKey key, final KeyFormat format,
                        final ICryptoKey wrappingKey) throws CryptoException;

        /**
         * Encrypt and export a key in format selected.
         * 
         * @param algorithm
         *            the algorithm used to encrypt the key.
         * @param key
         *            the key to export.
         * @param format
         *            the format of the exported key.
         * @param wrappingKey
         *            the key used to wrap the exported key.
         * @return the encrypted key .
         * @throws CryptoException
         *             a general error has happened.
         */
        byte[] exportKey(AlgorithmIdentifier algorithm, ICryptoKey key,
                        KeyFormat format, ICryptoKey wrappingKey)
                        throws CryptoException;

        /**
         * Fetches the stored key identified by the key handle parameter.
         * 
         * @param format
         *            the key format.
         * @param key
         *            Handle to key identifier.
         * @return key the stored key.
         * @throws CryptoException
         *             the operation has failed.
         */
        byte[] exportKey(KeyFormat format, ICryptoKey key) throws CryptoException;

        /**
         * Generate a key, with usages set.
         * 
         * <p>
         * For CryptoAPI implementation of legacy web crypto :
         * <ul>
         * <li>AES :</li>
         * <ul>
         * <li>AES-CTR, AES-CBC, AES-CMAC, AES-GCM, AES-CFB, AES-KW</li>
         * <li>keyOpts should be a valid AES KeySize param</li>
         * </ul>
         * </ul>
         * </p>
         * 
         * @return the generated key identifier.
         * @param algorithm
         *            the algorithm related to the key to generate.
         * @param keyOptsLength
         *            the length of the key generated.
         * @param extractable
         *            set the key extractable or not.
         * @param keyUsage
         *            complementary information about the key usage.
         * @throws CryptoException
         *             failed to create the key.
         */
        ICryptoKey generateKey(AlgorithmIdentifier algorithm, int keyOptsLength,
                        boolean extractable, KeyUsage keyUsage) throws CryptoException;

        /**
         * Generate a key, with usages set.
         * 
         * <p>
         * For CryptoAPI implementation of legacy web crypto :
         * <ul>
         * <li>AES :</li>
         * <ul>
         * <li>AES-CTR, AES-CBC, AES-CMAC, AES-GCM, AES-CFB, AES-KW</li>
         * <li>keyOpts should be a valid AES KeySize param</li>
         * </ul>
         * </ul>
         * </p>
         * 
         * @return the generated key identifier.
         * @param algorithm
         *            the algorithm related to the key to generate.
         * @param keyOptsLength
         *            the length of the key generated.
         * @param extractable
         *            set the key extractable or not.
         * @param keyUsage
         *            complementary information about the key usage.
         * @param data_param
         *            the data associated to the key.
         * @throws CryptoException
         *             failed to create the key.
         */
        ICryptoKey generateKey(AlgorithmIdentifier algorithm, int keyOptsLength,
                        boolean extractable, KeyUsage keyUsage, byte[] data_param)
                        throws CryptoException;

        /**
         * Generate a key, with usages set.
         * 
         * <p>
         * For CryptoAPI implementation of legacy web crypto :
         * <ul>
         * <li>AES :</li>
         * <ul>
         * <li>AES-CTR, AES-CBC, AES-CMAC, AES-GCM, AES-CFB, AES-KW</li>
         * </ul>
         * </ul>
         * </p>
         * 
         * @return the generated key identifier.
         * @param algorithm
         *            the algorithm related to the key to generate.
         * @param extractable
         *            set the key extractable or not.
         * @param keyUsage
         *            complementary information about the key usage.
         * @throws CryptoException
         *             failed to create the key.
         */
        ICryptoKey generateKey(AlgorithmIdentifier algorithm, boolean extractable,
                        KeyUsage keyUsage) throws CryptoException;

        /**
         * Generate a key, with usages set.
         * 
         * <p>
         * For CryptoAPI implementation of legacy web crypto :
         * <ul>
         * <li>AES :</li>
         * <ul>
         * <li>AES-CTR, AES-CBC, AES-CMAC, AES-GCM, AES-CFB, AES-KW</li>
         * </ul>
         * </ul>
         * </p>
         * 
         * @return the generated key identifier.
         * @param algorithm
         *            the algorithm related to the key to generate.
         * @param extractable
         *            set the key extractable or not.
         * @param keyUsage
         *            complementary information about the key usage.
         * @param data_param
         *            the data associated to the key.
         * @throws CryptoException
         *             failed to create the key.
         */
        ICryptoKey generateKey(AlgorithmIdentifier algorithm, boolean extractable,
                        KeyUsage keyUsage, byte[] data_param) throws CryptoException;

        /**
         * Generate a key pair.
         * 
         * @param alias
         *            the associated name of the key
         * @param data_param
         *            ... the data to associate to the key.
         * @throws BlackAndWhiteKeyAttestationException
         *             ...when the key does not have any associated
         *             certificates.
         * @throws InvalidArgumentCryptoException
         *             ...when giving parameters are not as expected
         * @return the generated keys.
         */
        KeyPair generateKeystoreKey(String alias, byte[] data_param)
                        throws BlackAndWhiteKeyAttestationException,
                        InvalidArgumentCryptoException;

        /**
         * Generate a key pair to be used in a keystore.
         * 
         * @param alias
         *            the associated name of the key
         * @param notAfter_param
         *            the end of validity of the associated key
         * @param keyUsage_param
         *            the list of allowed usages of the associated key
         * @param algorithm
         *            the algorithm related to the key to generate.
         * @param data_param
         *            ... the data to associate to the key.
         * @throws BlackAndWhiteKeyAttestationException
         *             ...when the key does not have any associated
         *             certificates.
         * @throws InvalidArgumentCryptoException
         *             ...when giving parameters are not as expected
         * @return the generated keys.
         */
        KeyPair generateKeystoreKey(String alias, byte[] data_param,
                        AlgorithmIdentifier algorithm, Calendar notAfter_param,
                        KeyUsage keyUsage_param)
                        throws BlackAndWhiteKeyAttestationException,
                        InvalidArgumentCryptoException;

        /**
         * Retrieve randomly generated values from the Black&White card.
         * 
         * @param nbBytes
         *            the number of random bytes requested.
         * @return the requested random bytes.
         * @throws InvalidArgumentCryptoException
         *             ...when nbBytes is negative
         */
        byte[] getRandomValues(int nbBytes)
                        throws InvalidArgumentCryptoException;

        /**
         * Get the version of the Blakc&White protocol.
         * 
         * @return the version of the BW3 protocol.
         */
        String getVersion();

        /**
         * Import a key from data provided.
         * 
         * @param algorithm
         *            the algorithm associated to the key to import.
         * @param wrappingKey
         *            the key used to unwrap the key data.
         * @param format
         *            the format of the imported key.
         * @param keyData
         *            the key data.
         * @return the key identifier.
         * @throws CryptoException
         *             a general error has happened.
         */
        ICryptoKey importKey(AlgorithmIdentifier algorithm, ICryptoKey wrappingKey,
                        KeyFormat format, byte[] keyData) throws CryptoException;

        /**
         * Import a key from data provided.
         * 
         * @param algorithm
         *            the algorithm associated to the key to import.
         * @param keyUsages
         *            the key usage associated to the key.
         * @param extractable
         *            make the key extractable.
         * @param format
         *            the format of the imported key.
         * @param keyData
         *            the key data.
         * @return the key identifier.
         * @throws CryptoException
         *             a general error has happened.
         */
        ICryptoKey importKey(AlgorithmIdentifier algorithm, KeyUsage keyUsages,
                        boolean extractable, KeyFormat format, String keyData)
                        throws CryptoException;

        /**
         * Import and unwrap a key from data provided.
         * 
         * @param algorithm
         *            the algorithm used during the unwrapping.
         * @param iv
         *            the iv used during the unwrapping.
         * @param wrappingKey
         *            the key used to unwrap.
         * @param format
         *            the format of the key has been imported.
         * @param keyData
         *            the key data.
         * @return the key identifier.
         * @throws CryptoException
         *             a general error has happened.
         */
        ICryptoKey importKey(AlgorithmIdentifier algorithm, byte[] iv,
                        ICryptoKey wrappingKey, KeyFormat format, byte[] keyData)
                        throws CryptoException;

        /**
         * Retrieve the attestation of the key given the associated id.
         * 
         * @param id_param
         *            the associated name of the key.
         * @return the certificate of the key.
         * @throws BlackAndWhiteKeyAttestationException
         *             ...when the key does not have any associated
         *             certificates.
         * @throws InvalidArgumentCryptoException
         *             ...when giving parameters are not as expected
         */
        Certificate[] retrieveKeystoreKeyAttestation(String id_param)
                        throws BlackAndWhiteKeyAttestationException,
                        InvalidArgumentCryptoException;

        /**
         * Generate the signature of the data given with the key and return it.
         * the algorithm must be compatible with the key algorithm given.
         * 
         * @param algorithm
         *            the algorithm used by the signature.
         * @param key
         *            the key used to sign.
         * @param data
         *            the hash of data to sign.
         * @return the data signed.
         * @throws CryptoException
         *             an internal error has happened.
         */
        byte[] sign(AlgorithmIdentifier algorithm, ICryptoKey key, byte[] data)
                        throws CryptoException;

        /**
         * Verify if a signature is correct using the key and algorithm given.
         * 
         * @param algorithm
         *            the algorithm used to verify the signature.
         * @param key
         *            the key used to verify the signature.
         * @param signature
         *            the signature to verify.
         * @param data
         *            the signature of which data has generated in order to
         *            check the signature.
         * @return true if the signature is valid, false otherwise.
         * @throws CryptoException
         *             CryptoException an internal error has happened.
         */
        boolean verify(AlgorithmIdentifier algorithm, ICryptoKey key,
                        byte[] signature, byte[] data) throws CryptoException;
}
