/*
 * Random strings, used for the install id sent before a device id is kept.
 */
package com.evrivel.util;

import java.security.SecureRandom;

public class RandomUtil {
    private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 32 random lower-case letters and digits.
     */
    public static String getRandomChar() {
        StringBuilder sb = new StringBuilder(32);
        for (int i = 0; i < 32; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
