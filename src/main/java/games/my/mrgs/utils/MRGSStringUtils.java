/*
 * Null-safe emptiness checks: null and "" both count as empty, so isNotEmpty is true only for a
 * string of at least one character.
 */
package games.my.mrgs.utils;

/**
 * Null-safe string checks.
 */
public final class MRGSStringUtils {
    private MRGSStringUtils() {}

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }
}
