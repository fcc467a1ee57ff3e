/*
 * Tracks the authentication module's diagnostic state for four sign-in providers and renders it as
 * text reports through the DiagnosticInfo overrides. A provider counts as enabled when its
 * setParams overload received non-null params, and as initialized once its matching *Initialized
 * method has run. Both calls must come before a report is read for the report to show them.
 * MyGames client id validity arrives separately through onIntegrationResult and stays unknown
 * until a usable flag is seen.
 */
package games.my.mrgs.authentication.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSExternalSDKParams;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.integration.DiagnosticInfo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class AuthDiagnostic extends DiagnosticInfo {
    /**
     * Key read from the integration result map. Its value flags the MyGames client id as invalid,
     * either as a Boolean or as an Integer where 0 means valid.
     */
    static final String J_MY_GAMES_CLIENT_ID_INVALID = "invalid_mygames_client_id";

    private static final String TAG = "MRGSAuthentication";

    @Nullable
    private MRGSExternalSDKParams.AmazonAuthParams amazonParams;
    @Nullable
    private MRGSExternalSDKParams.FacebookParams facebookParams;
    @Nullable
    private MRGSExternalSDKParams.GooglePlayGamesParams googleGamesParams;
    @Nullable
    private MRGSExternalSDKParams.MyGamesAuthParams myGamesParams;

    /**
     * Boxed so it holds three states: null means not yet known, which the reports print as
     * "unknown" and handle apart from false.
     */
    private Boolean isMyGamesClientIdValid;
    private boolean isAmazonInitialized;
    private boolean isFacebookInitialized;
    private boolean isGoogleGamesInitialized;
    private boolean isMyGamesInitialized;

    private AuthDiagnostic() {}

    public void amazonInitialized() {
        isAmazonInitialized = true;
    }

    public void facebookInitialized() {
        isFacebookInitialized = true;
    }

    @Override
    @NonNull
    public String getIntegrationResult() {
        // In each provider block, isEnabled is just whether params were set. For example, Facebook
        // params set but facebookInitialized never called gives isEnabled: true and isInitialized:
        // false.
        String amazon = "{\n" +
                "\t\t" + "isEnabled: " + (amazonParams != null) + "\n" +
                "\t\t" + "isInitialized: " + isAmazonInitialized + "\n" +
                "\t" + "}";
        String facebook = "{\n" +
                "\t\t" + "isEnabled: " + (facebookParams != null) + "\n" +
                "\t\t" + "isInitialized: " + isFacebookInitialized + "\n" +
                "\t" + "}";
        String googleGames = "{\n" +
                "\t\t" + "isEnabled: " + (googleGamesParams != null) + "\n" +
                "\t\t" + "isInitialized: " + isGoogleGamesInitialized + "\n" +
                "\t" + "}";
        String myGames = "{\n" +
                "\t\t" + "isEnabled: " + (myGamesParams != null) + "\n" +
                "\t\t" + "isInitialized: " + isMyGamesInitialized + "\n" +
                "\t\t" + "isMyGamesClientIdValid: " + (isMyGamesClientIdValid == null ? "unknown" : isMyGamesClientIdValid) + "\n" +
                "\t" + "}";
        // The top-level isEnabled is a fixed literal, so it reads true whatever the provider
        // states are.
        return TAG + "{\n" +
                "\t" + "isEnabled: true" + "\n" +
                "\t" + "MRGSAmazon: " + amazon + "\n" +
                "\t" + "MRGSFacebook: " + facebook + "\n" +
                "\t" + "MRGSGoogleGames: " + googleGames + "\n" +
                "\t" + "MRGSMyGames: " + myGames + "\n" +
                "}";
    }

    @Override
    @NonNull
    public String getRecommendations() {
        // Checked first so the unboxing below never meets null. When MyGames is configured but
        // validity is unknown, only the connection hint is returned.
        if (myGamesParams != null && isMyGamesClientIdValid == null) {
            return "MRGSMyGames: Couldn't validate client id. Make sure you have a stable internet connection and try aging.\n";
        }

        String result = "";
        // With MyGames unconfigured the && short-circuits before unboxing, and the result stays
        // empty.
        if (myGamesParams != null && !isMyGamesClientIdValid) {
            result += "MyGames client id is incorrect. Please get valid one at mrgs.my.games in app setting view in integrations section.\n";
        }

        return result;
    }

    @Override
    @NonNull
    public String getSettingsInfo() {
        // Appends the toString of each non-null params object in the order Amazon, Facebook,
        // Google, MyGames, with ",\n\t" only between entries. With only Facebook and MyGames set,
        // the result is the Facebook string, ",\n\t", then the MyGames string; with none set it is
        // empty.
        String info = "";
        if (amazonParams != null) {
            info += this.amazonParams.toString();
        }
        if (facebookParams != null) {
            if (info.length() > 0) {
                info += ",\n\t";
            }
            info += this.facebookParams.toString();
        }
        if (googleGamesParams != null) {
            if (info.length() > 0) {
                info += ",\n\t";
            }
            info += this.googleGamesParams.toString();
        }
        if (myGamesParams != null) {
            if (info.length() > 0) {
                info += ",\n\t";
            }
            info += this.myGamesParams.toString();
        }

        return info;
    }

    public void googleGamesInitialized() {
        isGoogleGamesInitialized = true;
    }

    @Override
    public boolean hasSettings() {
        return amazonParams != null || facebookParams != null || googleGamesParams != null || myGamesParams != null;
    }

    public void myGamesInitialized() {
        isMyGamesInitialized = true;
    }

    void onIntegrationResult(@NonNull MRGSMap data) {
        // A missing key yields null, which matches neither branch and leaves the earlier validity
        // untouched; other value types are ignored the same way.
        Object result = data.get(J_MY_GAMES_CLIENT_ID_INVALID, null);
        if (result instanceof Boolean) {
            // The flag reports an invalid client id, so validity is its negation.
            isMyGamesClientIdValid = !(Boolean) result;
        } else if (result instanceof Integer) {
            // The value is read again through the int overload; for example, 1 marks the id
            // invalid and 0 marks it valid.
            int value = data.get(J_MY_GAMES_CLIENT_ID_INVALID, 0);
            isMyGamesClientIdValid = value == 0;
        }
    }

    public void setParams(@Nullable MRGSExternalSDKParams.AmazonAuthParams params) {
        this.amazonParams = params;
    }

    public void setParams(@Nullable MRGSExternalSDKParams.FacebookParams params) {
        this.facebookParams = params;
    }

    public void setParams(@Nullable MRGSExternalSDKParams.GooglePlayGamesParams params) {
        this.googleGamesParams = params;
    }

    public void setParams(@Nullable MRGSExternalSDKParams.MyGamesAuthParams params) {
        this.myGamesParams = params;
    }
}
