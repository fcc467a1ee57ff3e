/*
 * Resolves the configuration for each of four sign-in providers. Each find method prefers params
 * the app registered explicitly, looked up by class in moduleParams. Otherwise it parses the raw
 * JSON block stored under the provider's integration name. A parse method returns null when the
 * block is missing or its "enable" flag is absent or false, so null means the provider is off.
 * Otherwise it builds params from the block, using defaults for absent keys.
 */
package games.my.mrgs.authentication.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

import games.my.mrgs.MRGSExternalSDKParams;
import games.my.mrgs.MRGSModuleParams;

import java.util.Map;

import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class AuthUtils {
    private static final String J_ENABLE = "enable";

    // GooglePlayGames
    private static final String J_GOOGLE_GAMES_CLIENT_ID = "clientId";
    private static final String J_GOOGLE_GAMES_REQUEST_TOKEN = "RequestToken";
    private static final String J_GOOGLE_GAMES_ONLY_SIGN_IN = "onlySignIn";

    // Facebook
    private static final String J_FACEBOOK_APP_ID = "appId";

    // MyGames
    private static final String J_MY_GAMES_CLIENT_ID = "clientId";
    private static final String J_MY_GAMES_HOST = "host";
    private static final String J_MY_GAMES_USE_DEV_ENVIRONMENT = "devEnvironmentEnabled";

    // Integration names
    private static final String J_FACEBOOK = "Facebook";
    private static final String J_GOOGLE_GAMES = "GoogleGames";
    private static final String J_AMAZON = "Amazon";
    private static final String J_MY_GAMES = "MyGames";

    private AuthUtils() {}

    @Nullable
    public static MRGSExternalSDKParams.AmazonAuthParams findAmazonParams(@NonNull Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> moduleParams
            , @NonNull Map<String, JSONObject> rawParams) {
        // containsKey picks the source, so a key mapped to null returns null without consulting
        // the raw JSON. The cast relies on each class key holding an instance of that class.
        return moduleParams.containsKey(MRGSExternalSDKParams.AmazonAuthParams.class)
                ? (MRGSExternalSDKParams.AmazonAuthParams) moduleParams.get(MRGSExternalSDKParams.AmazonAuthParams.class)
                : parseAmazonAuth(rawParams.get(J_AMAZON));
    }

    @Nullable
    public static MRGSExternalSDKParams.FacebookParams findFacebookParams(@NonNull Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> moduleParams
            , @NonNull Map<String, JSONObject> rawParams) {
        return moduleParams.containsKey(MRGSExternalSDKParams.FacebookParams.class)
                ? (MRGSExternalSDKParams.FacebookParams) moduleParams.get(MRGSExternalSDKParams.FacebookParams.class)
                : parseFacebook(rawParams.get(J_FACEBOOK));
    }

    @Nullable
    public static MRGSExternalSDKParams.GooglePlayGamesParams findGoogleParams(@NonNull Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> moduleParams
            , @NonNull Map<String, JSONObject> rawParams) {
        return moduleParams.containsKey(MRGSExternalSDKParams.GooglePlayGamesParams.class)
                ? (MRGSExternalSDKParams.GooglePlayGamesParams) moduleParams.get(MRGSExternalSDKParams.GooglePlayGamesParams.class)
                : parseGoogleGames(rawParams.get(J_GOOGLE_GAMES));
    }

    @Nullable
    public static MRGSExternalSDKParams.MyGamesAuthParams findMyGamesParams(@NonNull Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> moduleParams
            , @NonNull Map<String, JSONObject> rawParams) {
        // Explicit params win outright; nothing from a raw MyGames block, such as host or
        // devEnvironmentEnabled, is merged into them.
        return moduleParams.containsKey(MRGSExternalSDKParams.MyGamesAuthParams.class)
                ? (MRGSExternalSDKParams.MyGamesAuthParams) moduleParams.get(MRGSExternalSDKParams.MyGamesAuthParams.class)
                : parseMyGamesAuth(rawParams.get(J_MY_GAMES));
    }

    @VisibleForTesting
    @Nullable
    static MRGSExternalSDKParams.AmazonAuthParams parseAmazonAuth(@Nullable JSONObject config) {
        // optBoolean defaults to false, so a block without "enable" counts as disabled, just like
        // a missing block.
        if (config == null || !config.optBoolean(J_ENABLE, false)) {
            return null;
        }

        // Amazon takes no settings from the block; only the enable flag matters.
        return MRGSExternalSDKParams.AmazonAuthParams.init();
    }

    @VisibleForTesting
    @Nullable
    static MRGSExternalSDKParams.FacebookParams parseFacebook(@Nullable JSONObject config) {
        if (config == null || !config.optBoolean(J_ENABLE, false)) {
            return null;
        }

        // optString gives "" for a missing appId rather than null.
        return MRGSExternalSDKParams.FacebookParams.init(config.optString(J_FACEBOOK_APP_ID));
    }

    @VisibleForTesting
    @Nullable
    static MRGSExternalSDKParams.GooglePlayGamesParams parseGoogleGames(@Nullable JSONObject config) {
        if (config == null || !config.optBoolean(J_ENABLE, false)) {
            return null;
        }

        MRGSExternalSDKParams.GooglePlayGamesParams params = MRGSExternalSDKParams.GooglePlayGamesParams.init(config.optString(J_GOOGLE_GAMES_CLIENT_ID));
        // RequestToken defaults to true, so an absent key selects TOKEN, and only an explicit
        // false selects SERVER_AUTH_CODE.
        MRGSExternalSDKParams.GooglePlayGamesParams.LoginType loginType = config.optBoolean(J_GOOGLE_GAMES_REQUEST_TOKEN, true)
                ? MRGSExternalSDKParams.GooglePlayGamesParams.LoginType.TOKEN
                : MRGSExternalSDKParams.GooglePlayGamesParams.LoginType.SERVER_AUTH_CODE;
        params.setLoginType(loginType);
        // onlySignIn defaults to false, so GAMES_SIGN_IN is used unless the block sets it to true.
        MRGSExternalSDKParams.GooglePlayGamesParams.SignInOptions signInOptions = config.optBoolean(J_GOOGLE_GAMES_ONLY_SIGN_IN, false)
                ? MRGSExternalSDKParams.GooglePlayGamesParams.SignInOptions.SIGN_IN
                : MRGSExternalSDKParams.GooglePlayGamesParams.SignInOptions.GAMES_SIGN_IN;
        params.setSignInOptions(signInOptions);

        return params;
    }

    @VisibleForTesting
    @Nullable
    static MRGSExternalSDKParams.MyGamesAuthParams parseMyGamesAuth(@Nullable JSONObject config) {
        if (config == null || !config.optBoolean(J_ENABLE, false)) {
            return null;
        }

        // A missing clientId or host becomes "", and devEnvironmentEnabled defaults to false. For
        // example, {"enable":true} alone yields params with empty id and host and the dev
        // environment off.
        MRGSExternalSDKParams.MyGamesAuthParams params = MRGSExternalSDKParams.MyGamesAuthParams.init(config.optString(J_MY_GAMES_CLIENT_ID));
        params.setHost(config.optString(J_MY_GAMES_HOST));
        params.setDevEnvironment(config.optBoolean(J_MY_GAMES_USE_DEV_ENVIRONMENT, false));

        return params;
    }
}
