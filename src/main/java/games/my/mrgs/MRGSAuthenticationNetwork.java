/*
 * Maps each network to its engine number and its social id string. Both lookups scan values() in
 * order and throw IllegalArgumentException for unknown input rather than returning null.
 */
package games.my.mrgs;

import androidx.annotation.NonNull;

/**
 * The sign-in networks, with the number the engine knows each by and the social id the SDK gives
 * each one.
 */
public enum MRGSAuthenticationNetwork {
    FACEBOOK(1, "facebook"),
    GOOGLE_GAMES(2, "googlegames"),
    AMAZON(3, "amazon"),
    MY_GAMES(4, "mygames");

    private final int value;
    private final String socialId;

    MRGSAuthenticationNetwork(int value, String socialId) {
        this.value = value;
        this.socialId = socialId;
    }

    public int getValue() {
        return value;
    }

    /**
     * For example, 2 gives GOOGLE_GAMES, while 0 or 5 throws.
     */
    @NonNull
    public static MRGSAuthenticationNetwork fromInt(int value) {
        for (MRGSAuthenticationNetwork network : values()) {
            if (network.value == value) {
                return network;
            }
        }
        throw new IllegalArgumentException("Unknown authentication network: " + value);
    }

    @NonNull
    public static MRGSAuthenticationNetwork fromString(String socialId) {
        for (MRGSAuthenticationNetwork network : values()) {
            // equals is called on the constant's id, so a null socialId matches nothing and ends
            // in the exception. Matching is case-sensitive, so "Facebook" throws.
            if (network.socialId.equals(socialId)) {
                return network;
            }
        }
        throw new IllegalArgumentException("Unknown social id: " + socialId);
    }
}
