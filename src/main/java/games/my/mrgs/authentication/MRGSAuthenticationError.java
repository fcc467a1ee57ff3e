/*
 * Gives each sign-in failure a fixed numeric code and a readable description; the codes run from 1
 * to 6 in declaration order.
 */
package games.my.mrgs.authentication;

/**
 * The error codes of the sign-in API.
 */
public enum MRGSAuthenticationError {
    API_ERROR(1, "API error."),
    BROWSER_NOT_FOUND(2, "No browser found to open the login page."),
    USER_CANCELED(3, "The user canceled the login."),
    NO_CONNECTION(4, "No internet connection."),
    NOT_LOGGED_IN(5, "The user is not logged in."),
    NOT_AVAILABLE(6, "Not available.");

    /**
     * Set explicitly rather than taken from ordinal(), so reordering the constants keeps each
     * code.
     */
    public final int code;
    public final String description;

    MRGSAuthenticationError(int code, String description) {
        this.code = code;
        this.description = description;
    }
}
