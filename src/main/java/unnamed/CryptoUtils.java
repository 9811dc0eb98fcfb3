/*
 * Each stored value is the Base64 of a 16-byte IV followed by the AES cipher text. The
 * one-argument encrypt and decrypt pass the fixed STORE_KEY text. The two-argument forms take any
 * key text, which secretKey turns into key bytes. decrypt reads the IV back from the first 16
 * decoded bytes, so only output of encrypt with the same key text round-trips.
 */
package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts values stored in the passenger database: AES-128/CBC/PKCS5 with a key made from the
 * SHA-256 of a key text, a random IV before the cipher text, all in Base64. Null stays null.
 */
public final class CryptoUtils {
    private static final String STORE_KEY = "passenger_info.db";

    private CryptoUtils() {
    }

    public static String encrypt(String plain) {
        return encrypt(plain, STORE_KEY);
    }

    public static String decrypt(String data) {
        return decrypt(data, STORE_KEY);
    }

    public static String encrypt(String plain, String key) {
        if (plain == null) {
            return null;
        }
        try {
            // A fresh random IV on every call means the same text encrypts to a different output
            // each time, so two stored values can't be matched by comparing their cipher text.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // copyOf pads the IV with zeros to the full length, then arraycopy fills the tail. A
            // 5-byte text pads to 16 cipher bytes, so out is 32 bytes and the Base64 is 44
            // characters.
            byte[] out = Arrays.copyOf(iv, iv.length + sealed.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Returns null when data is null or does not decrypt with this key. */
    public static String decrypt(String data, String key) {
        if (data == null) {
            return null;
        }
        try {
            byte[] in = Base64.decode(data, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(in, 0, 16));
            // Bad Base64 and input shorter than 16 bytes both throw IllegalArgumentException. A
            // padding failure throws a GeneralSecurityException. The catch below turns all of
            // these into null.
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private static SecretKeySpec secretKey(String key) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        // Only the first 16 of the 32 digest bytes are kept, which gives a 128-bit AES key.
        return new SecretKeySpec(digest, 0, 16, "AES");
    }
}
