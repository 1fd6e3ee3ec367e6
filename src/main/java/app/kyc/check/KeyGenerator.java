package app.kyc.check;

import java.security.SecureRandom;

/**
 * Makes the one-off AES key of each encrypted call.
 */
public final class KeyGenerator {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private KeyGenerator() {
    }

    /** A random key of 16 letters and digits. */
    public static String generate() {
        // With 62 symbols each character carries about 5.95 bits, so 16 characters give about 95
        // bits of randomness.
        StringBuilder key = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            key.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return key.toString();
    }
}
