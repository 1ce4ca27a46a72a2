package util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The one transformation a password goes through before it is sent: registration and every later
 * login, reset and change send the same digest, which the server compares.
 */
public class PasswordEncryptor {

    /**
     * The SHA-256 digest of the password's UTF-8 bytes, as 64 lower-case hex digits.
     */
    public static String encrypt(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
