/*
 * Encrypts and decrypts backup bytes with AES-256-GCM under a key derived from a password with
 * PBKDF2-HMAC-SHA256. encrypt draws a fresh random salt and nonce, derives the key, and writes the
 * fixed header, salt, nonce and ciphertext-with-tag in that order. decrypt reads that same layout
 * back, derives the key from the stored salt and lets GCM check the tag. Both bind the header as
 * additional authenticated data and wipe the derived key in a finally block. deriveKey, used by
 * both, computes a single PBKDF2 block by hand.
 */
package br.com.evtevio.app;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class BackupCrypto {
    public static final byte[] MAGIC = "RAIZBK01".getBytes(StandardCharsets.US_ASCII);
    private static final int SALT_LEN = 16;
    private static final int IV_LEN = 12; // nonce padrão do GCM
    private static final int TAG_BITS = 128;
    private static final int KEY_LEN = 32;
    // Iterações de PBKDF2-HMAC-SHA256.
    private static final int ITERATIONS = 310000;
    /**
     * Ten MiB, 10 × 1024 × 1024 = 10485760 bytes. It caps the plaintext in encrypt and the whole
     * blob in decrypt.
     */
    private static final int MAX_BACKUP_BYTES = 10 * 1024 * 1024;

    /**
     * Cifra {@code plaintext} com uma chave derivada da senha ({@code password}).
     * Formato: cabeçalho, sal, IV e texto cifrado.
     */
    public static byte[] encrypt(byte[] plaintext, char[] password) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (plaintext == null || plaintext.length > MAX_BACKUP_BYTES) throw new IllegalArgumentException("backup_too_large");
        // The check counts chars, so any 12-character password passes. A null password throws
        // before any work is done.
        if (password.length < 12) throw new IllegalArgumentException("weak_password");
        // A new salt and nonce on every call make two encryptions of the same data with the same
        // password differ. GCM needs the nonce never to repeat under one key.
        final byte[] salt = new byte[SALT_LEN];
        final byte[] iv = new byte[IV_LEN];
        final SecureRandom rng = new SecureRandom();
        rng.nextBytes(salt);
        rng.nextBytes(iv);
        final byte[] key = deriveKey(salt, password);
        try {
            final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_BITS, iv));
            // O header entra como dado autenticado adicional: adulterar a versão ou
            // qualquer outro byte dele faz a decifragem falhar.
            cipher.updateAAD(MAGIC);
            final byte[] ciphertext = cipher.doFinal(plaintext);
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(MAGIC);
            out.write(salt);
            out.write(iv);
            out.write(ciphertext);
            return out.toByteArray();
        } finally {
            Arrays.fill(key, (byte) 0);
        }
    }

    /**
     * Decifra um backup produzido por {@link #encrypt}. Qualquer erro de integridade
     * (senha errada ou arquivo adulterado) é indistinguível (detalhe do GCM).
     */
    public static byte[] decrypt(byte[] blob, char[] password) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The smallest valid blob is 8 header + 16 salt + 12 nonce + 16 tag = 52 bytes, which is
        // an empty plaintext. A null blob, a shorter one or one over the cap is rejected before
        // any key work.
        if (blob == null || blob.length < MAGIC.length + SALT_LEN + IV_LEN + (TAG_BITS / 8) || blob.length > MAX_BACKUP_BYTES) throw new IllegalArgumentException("invalid_backup");
        final byte[] magic = Arrays.copyOfRange(blob, 0, MAGIC.length);
        if (!Arrays.equals(MAGIC, magic)) throw new IllegalArgumentException("invalid_backup");
        // Offsets follow encrypt's layout: salt at bytes 8 to 24, nonce at 24 to 36, and
        // ciphertext with tag from 36 to the end.
        final byte[] salt = Arrays.copyOfRange(blob, MAGIC.length, MAGIC.length + SALT_LEN);
        final byte[] iv = Arrays.copyOfRange(blob, MAGIC.length + SALT_LEN, MAGIC.length + SALT_LEN + IV_LEN);
        final byte[] ciphertext = Arrays.copyOfRange(blob, MAGIC.length + SALT_LEN + IV_LEN, blob.length);
        final byte[] key = deriveKey(salt, password);
        try {
            final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_BITS, iv));
            cipher.updateAAD(MAGIC);
            // A wrong password or any altered byte makes doFinal throw AEADBadTagException, a
            // subclass of BadPaddingException, instead of returning data.
            return cipher.doFinal(ciphertext);
        } finally {
            Arrays.fill(key, (byte) 0);
            Arrays.fill(ciphertext, (byte) 0);
        }
    }

    /**
     * PBKDF2-HMAC-SHA256 com um único bloco, calculado com {@code Mac.getInstance("HmacSHA256")}.
     */
    public static byte[] deriveKey(byte[] salt, char[] password) throws InvalidKeyException, NoSuchAlgorithmException {
        // The password is encoded as UTF-8 and used as the HMAC key. This byte copy is wiped in
        // the finally block.
        final byte[] keyBytes = new String(password).getBytes(StandardCharsets.UTF_8);
        try {
            final Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(keyBytes, "HmacSHA256"));

            final byte[] block = new byte[salt.length + 4];
            System.arraycopy(salt, 0, block, 0, salt.length);
            // INT(1): único bloco necessário para KEY_LEN (32) bytes com HmacSHA256 (32 bytes).
            ByteBuffer.wrap(block, salt.length, 4).putInt(1);

            // U1 is HMAC(password, salt followed by INT(1)). Each later Ui is the HMAC of the one
            // before and is XORed into derived, for ITERATIONS rounds in total counting U1.
            byte[] u = mac.doFinal(block);
            byte[] derived = u.clone();
            for (int i = 1; i < ITERATIONS; i++) {
                final byte[] next = mac.doFinal(u);
                Arrays.fill(u, (byte) 0);
                u = next;
                for (int j = 0; j < derived.length; j++) derived[j] ^= u[j];
            }
            Arrays.fill(u, (byte) 0);
            // HMAC-SHA256 yields 32 bytes, so copying KEY_LEN bytes keeps the whole block.
            byte[] key = Arrays.copyOf(derived, KEY_LEN);
            Arrays.fill(derived, (byte) 0);
            Arrays.fill(block, (byte) 0);
            return key;
        } finally {
            Arrays.fill(keyBytes, (byte) 0);
        }
    }
}
