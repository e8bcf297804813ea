/*
 * Builds ids by drawing each character on its own from 62 letters and digits with SecureRandom;
 * generate returns the same thing as randomString.
 */
package unnamed;

import java.security.SecureRandom;

/**
 * Random letter-and-digit ids, e.g. for message ids.
 */
public class IdGenerator {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom random = new SecureRandom();

    /**
     * Length 0 gives an empty string. Length 11 allows 62^11 different ids.
     */
    public static String randomString(int length) {
        StringBuilder id = new StringBuilder(length);
        for (int i = 0; i < length; i++)
            id.append(CHARS.charAt(random.nextInt(CHARS.length())));
        return id.toString();
    }

    public static String generate(int length) {
        return randomString(length);
    }
}
