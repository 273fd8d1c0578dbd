// Stand-in for the Android Keystore (the "AndroidKeyStore" JCA provider of a real device), which
// Robolectric does not have. It offers KeyStore "AndroidKeyStore" and KeyGenerator "AES" for it;
// keys are plain random AES keys kept in memory for the life of this process (this device).
package device;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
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

public final class AndroidKeyStoreStandIn extends Provider {
    private static final long serialVersionUID = 1L;
    public static final String NAME = "AndroidKeyStore";

    /** This device's keystore: alias to key. Kept across {@link #install()} calls. */
    private static final Map<String, Entry> KEYS = Collections.synchronizedMap(new LinkedHashMap<>());

    private static final class Entry {
        final Key key;
        final Date created;
        Entry(Key key) { this.key = key; this.created = new Date(); }
    }

    public AndroidKeyStoreStandIn() {
        super(NAME, "1.0", "Android Keystore stand-in (in memory)");
        putService(new Service(this, "KeyStore", NAME, KeyStoreImpl.class.getName(), null, null) {
            @Override
            public Object newInstance(Object constructorParameter) {
                return new KeyStoreImpl();
            }
        });
        putService(new Service(this, "KeyGenerator", "AES", AesKeyGeneratorImpl.class.getName(), null, null) {
            @Override
            public Object newInstance(Object constructorParameter) {
                return new AesKeyGeneratorImpl();
            }
        });
    }

    /** Removes any provider named "AndroidKeyStore" and adds a fresh stand-in (the keys stay). */
    public static synchronized void install() {
        Security.removeProvider(NAME);
        Security.addProvider(new AndroidKeyStoreStandIn());
    }

    /** KeyStore "AndroidKeyStore": a view of {@link #KEYS}. */
    public static final class KeyStoreImpl extends KeyStoreSpi {
        @Override
        public void engineLoad(InputStream stream, char[] password) {
            // Nothing to load: the keys live in memory.
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("AndroidKeyStore cannot be stored");
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            Entry e = KEYS.get(alias);
            return e == null ? null : e.key;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            Entry e = KEYS.get(alias);
            return e == null ? null : new Date(e.created.getTime());
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
            if (alias == null || key == null) throw new KeyStoreException("alias and key are required");
            KEYS.put(alias, new Entry(key));
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("encoded key entries are not supported");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            // The Android Keystore accepts trusted certificate entries; this stub refuses them.
            throw new KeyStoreException("certificate entries are not supported");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            KEYS.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            synchronized (KEYS) {
                return Collections.enumeration(new ArrayList<>(KEYS.keySet()));
            }
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return KEYS.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }
    }

    /**
     * KeyGenerator "AES" of "AndroidKeyStore": init takes a KeyGenParameterSpec (read by reflection,
     * whatever class loader loaded it) and generateKey stores a fresh 256-bit key under its alias.
     */
    public static final class AesKeyGeneratorImpl extends KeyGeneratorSpi {
        private String alias;
        private SecureRandom random;
        private int keyBits = 256;

        @Override
        protected void engineInit(SecureRandom random) {
            // The Android Keystore refuses to initialise its key generator without a
            // KeyGenParameterSpec; this accepts a bare init, and the key it then makes gets no
            // alias and is not stored.
            this.random = random;
            this.alias = null;
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (params == null) throw new InvalidAlgorithmParameterException("KeyGenParameterSpec required");
            String a;
            try {
                a = (String) params.getClass().getMethod("getKeystoreAlias").invoke(params);
            } catch (ReflectiveOperationException | ClassCastException e) {
                throw new InvalidAlgorithmParameterException(
                        "Unsupported params: " + params.getClass().getName() + " (expected KeyGenParameterSpec)", e);
            }
            if (a == null || a.isEmpty()) throw new InvalidAlgorithmParameterException("empty keystore alias");
            // Only the alias and key size are read; purposes, block modes and user-authentication
            // settings are ignored, whereas the Android Keystore records them with the key and
            // enforces them on use.
            int size = 256;
            try {
                Object s = params.getClass().getMethod("getKeySize").invoke(params);
                if (s instanceof Integer && (Integer) s > 0) size = (Integer) s;
            } catch (ReflectiveOperationException ignored) {
                // keep 256
            }
            if (size != 128 && size != 192 && size != 256) throw new InvalidAlgorithmParameterException("bad AES key size " + size);
            this.alias = a;
            this.keyBits = size;
            this.random = random;
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            this.keyBits = keysize;
            this.random = random;
        }

        @Override
        protected SecretKey engineGenerateKey() {
            SecureRandom r = random != null ? random : new SecureRandom();
            byte[] bytes = new byte[keyBits / 8];
            r.nextBytes(bytes);
            // A plain SecretKeySpec whose getEncoded gives the raw bytes, unlike a real Android
            // Keystore key, which keeps its material inside the keystore and returns null there.
            SecretKey key = new SecretKeySpec(bytes, "AES");
            if (alias != null) KEYS.put(alias, new Entry(key));
            return key;
        }
    }
}
