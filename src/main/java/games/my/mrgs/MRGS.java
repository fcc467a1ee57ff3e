package games.my.mrgs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SDK's static helpers: time, encryption of stored data, MD5.
 */
public final class MRGS {
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    private MRGS() {}

    /**
     * The current Unix time in seconds.
     */
    public static long timeUnix() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Encrypts data with AES-GCM under a key derived from the given key bytes; the random IV
     * leads the result.
     */
    public static byte[] encode(byte[] data, byte[] key) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data);
            return ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Inverts encode with the same key; null when the data is not what encode gave under that
     * key.
     */
    @Nullable
    public static byte[] decode(byte[] data, byte[] key, boolean flag) {
        if (data == null || data.length < IV_LENGTH) {
            return null;
        }
        try {
            return cipher(Cipher.DECRYPT_MODE, key, java.util.Arrays.copyOf(data, IV_LENGTH))
                    .doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        } catch (GeneralSecurityException e) {
            MRGSLog.error("MRGS.decode failed: " + e);
            return null;
        }
    }

    private static Cipher cipher(int mode, byte[] key, byte[] iv) throws GeneralSecurityException {
        byte[] aesKey = MessageDigest.getInstance("SHA-256").digest(key);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(aesKey, "AES"), new GCMParameterSpec(TAG_BITS, iv));
        return cipher;
    }

    /**
     * The lower-case hex MD5 of the file's bytes; "" when the file cannot be read.
     */
    @NonNull
    public static String md5File(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            MRGSLog.error("MRGS.md5File failed: " + e);
            return "";
        }
    }

    /**
     * True for 32 hex digits; false for null.
     */
    public static boolean isMd5Hash(String value) {
        return value != null && value.matches("[0-9a-fA-F]{32}");
    }
}
