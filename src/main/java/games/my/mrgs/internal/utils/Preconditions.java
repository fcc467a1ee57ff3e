/*
 * Checks an argument and returns it on success, so a check can sit inside an assignment. A null
 * fails checkNotNull with NullPointerException, while checkStringNotEmpty throws
 * IllegalArgumentException for null and for empty text alike.
 */
package games.my.mrgs.internal.utils;

/**
 * Argument checks that throw with the given message.
 */
public final class Preconditions {
    private Preconditions() {}

    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }

    public static String checkStringNotEmpty(String value, String message) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(message);
        }
        return value;
    }
}
