/*
 * Stands in for the device key store provider through one static map that all three nested
 * services share. install() swaps in a fresh provider and clears the map; a generator is then
 * initialized with a KeyGenParameterSpec, and generating writes the new key, keyed by the spec's
 * alias, into the map as a two-slot array of key and certificate. The Store service only reads,
 * lists and deletes those slots: it cannot import keys and writes nothing to streams. Every map
 * access is locked on the map itself, so generation and lookups may run on different threads.
 */
package testsupport;

import android.security.keystore.KeyGenParameterSpec;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The device's "AndroidKeyStore" provider, which Robolectric does not have: an in-memory key store,
 * an RSA key pair generator that takes a KeyGenParameterSpec and self-signs the certificate
 * (no attestation) and an AES key generator that stores its key under the spec's alias. Call
 * install() before code that asks for the provider.
 */
public final class TestAndroidKeyStore extends Provider {

    /**
     * Alias to {key, certificate}; AES entries hold null in the certificate slot. Static so the
     * generators and the store, which JCA creates separately, see the same entries; insertion
     * order is the order engineAliases() returns.
     */
    private static final Map<String, Object[]> entries = new LinkedHashMap<>();

    /** Puts a fresh, empty provider in place of any earlier one. */
    public static void install() {
        // Security.addProvider does nothing when a provider of the same name is already
        // registered, so the old one must go first.
        Security.removeProvider("AndroidKeyStore");
        synchronized (entries) {
            entries.clear();
        }
        Security.addProvider(new TestAndroidKeyStore());
    }

    private TestAndroidKeyStore() {
        super("AndroidKeyStore", "1.0", "in-memory AndroidKeyStore for tests");
        // JCA creates these services by reflection from the class names, which is why each nested
        // class is public with a no-argument constructor.
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyPairGenerator.RSA", Generator.class.getName());
        put("KeyGenerator.AES", AesGenerator.class.getName());
    }

    /**
     * Makes AES keys whose only source of an alias is the spec passed to engineInit.
     */
    public static final class AesGenerator extends KeyGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override
        protected void engineInit(SecureRandom random) {
            // A bare random source carries no alias, so it is refused.
            throw new UnsupportedOperationException("a KeyGenParameterSpec is needed");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            // Must run before engineGenerateKey, which reads the alias from this spec; any other
            // spec type fails the cast.
            spec = (KeyGenParameterSpec) params;
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            throw new UnsupportedOperationException("a KeyGenParameterSpec is needed");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            // 32 random bytes give a 256-bit AES key.
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            synchronized (entries) {
                // A second key generated under the same alias replaces the first.
                entries.put(spec.getKeystoreAlias(), new Object[] {key, null});
            }
            return key;
        }
    }

    /**
     * Makes RSA key pairs with a self-signed certificate, keyed by the alias from the spec given
     * to initialize.
     */
    public static final class Generator extends KeyPairGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new UnsupportedOperationException("a KeyGenParameterSpec is needed");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
            spec = (KeyGenParameterSpec) params;
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                // Naming the JDK's provider keeps this request from landing on this provider's own
                // RSA entry.
                KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                rsa.initialize(2048);
                KeyPair pair = rsa.generateKeyPair();
                Date notAfter = spec.getCertificateNotAfter();
                V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
                // Issuer and subject are the same name, which makes the certificate self-signed;
                // every certificate gets serial 1.
                X500Name name = new X500Name("CN=" + spec.getKeystoreAlias());
                AlgorithmIdentifier sha256WithRsa = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
                tbs.setSerialNumber(new ASN1Integer(1));
                tbs.setIssuer(name);
                tbs.setSubject(name);
                // Validity starts 365 days before the spec's end date: 365 × 24 × 3600 × 1000 =
                // 31,536,000,000 ms earlier. The spec must carry an end date or this line fails.
                tbs.setStartDate(new Time(new Date(notAfter.getTime() - 365L * 24 * 3600 * 1000)));
                tbs.setEndDate(new Time(notAfter));
                tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(pair.getPublic().getEncoded()));
                // X.509 requires this inner algorithm to match the outer one added below.
                tbs.setSignature(sha256WithRsa);
                TBSCertificate certificate = tbs.generateTBSCertificate();
                Signature signature = Signature.getInstance("SHA256withRSA", "SunRsaSign");
                signature.initSign(pair.getPrivate());
                // The signature covers the DER encoding of the to-be-signed part; the outer
                // sequence is that part, the algorithm and the signature bits, in that order.
                signature.update(certificate.getEncoded());
                ASN1EncodableVector signed = new ASN1EncodableVector();
                signed.add(certificate);
                signed.add(sha256WithRsa);
                signed.add(new DERBitString(signature.sign()));
                // Parsing the bytes back yields a standard X509Certificate, which the store later
                // casts to.
                Certificate x509 = CertificateFactory.getInstance("X.509")
                        .generateCertificate(new ByteArrayInputStream(new DERSequence(signed).getEncoded()));
                synchronized (entries) {
                    entries.put(spec.getKeystoreAlias(), new Object[] {pair.getPrivate(), x509});
                }
                return pair;
            } catch (Exception e) {
                // generateKeyPair cannot throw checked exceptions, so any failure is wrapped.
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class Store extends KeyStoreSpi {

        /**
         * Locks the map for the single read.
         */
        private static Object[] entry(String alias) {
            synchronized (entries) {
                return entries.get(alias);
            }
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            Object[] entry = entry(alias);
            // The password is ignored; the first slot is the private key or the AES key.
            return entry == null ? null : (Key) entry[0];
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Object[] entry = entry(alias);
            // The chain is just the one self-signed certificate.
            return entry == null ? null : new Certificate[] {(Certificate) entry[1]};
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            Object[] entry = entry(alias);
            return entry == null ? null : (Certificate) entry[1];
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            Object[] entry = entry(alias);
            // The creation date reported is the certificate's start, one year before its end.
            return entry == null ? null : ((X509Certificate) entry[1]).getNotBefore();
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            // Entries come only from the generators; importing keys is refused.
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineDeleteEntry(String alias) {
            synchronized (entries) {
                // Removing an unknown alias leaves the map unchanged.
                entries.remove(alias);
            }
        }

        @Override
        public Enumeration<String> engineAliases() {
            synchronized (entries) {
                // A copy of the aliases, so the enumeration can be read outside the lock and later
                // changes do not affect it.
                return Collections.enumeration(new ArrayList<>(entries.keySet()));
            }
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return entry(alias) != null;
        }

        @Override
        public int engineSize() {
            synchronized (entries) {
                return entries.size();
            }
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            // Every stored entry holds a key, so each counts as a key entry and none as a
            // certificate entry.
            return entry(alias) != null;
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            synchronized (entries) {
                for (Map.Entry<String, Object[]> entry : entries.entrySet()) {
                    // Returns the first alias, in insertion order, whose certificate equals the
                    // given one.
                    if (entry.getValue()[1].equals(cert)) {
                        return entry.getKey();
                    }
                }
            }
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            // Contents live only in the static map until the next install().
            throw new UnsupportedOperationException();
        }

        /**
         * KeyStore refuses other calls until load has run, so load(null) only needs to succeed;
         * entries already sit in the map.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }
}
