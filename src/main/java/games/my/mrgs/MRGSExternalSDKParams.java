/*
 * Groups four parameter holders, each created only through its static init factory because every
 * constructor is private. FacebookParams fixes an app id at creation. GooglePlayGamesParams and
 * MyGamesAuthParams fix a client id, while their other options start at defaults and have setters.
 * AmazonAuthParams carries nothing. Each toString prints its fields.
 */
package games.my.mrgs;

import androidx.annotation.NonNull;

/**
 * The settings of each sign-in integration.
 */
public final class MRGSExternalSDKParams {
    /**
     * Never instantiated; only the nested classes are used.
     */
    private MRGSExternalSDKParams() {}

    /**
     * Has no fields, so all instances are alike, yet init still returns a new one on each call.
     */
    public static final class AmazonAuthParams implements MRGSModuleParams {
        private AmazonAuthParams() {}

        @NonNull
        public static AmazonAuthParams init() {
            return new AmazonAuthParams();
        }

        @NonNull
        @Override
        public String toString() {
            return "AmazonAuthParams{}";
        }
    }

    public static final class FacebookParams implements MRGSModuleParams {
        private final String appId;

        private FacebookParams(String appId) {
            this.appId = appId;
        }

        /**
         * The annotation marks appId as required; the factory passes it on without checking.
         */
        @NonNull
        public static FacebookParams init(@NonNull String appId) {
            return new FacebookParams(appId);
        }

        @NonNull
        public String getAppId() {
            return appId;
        }

        @NonNull
        @Override
        public String toString() {
            return "FacebookParams{appId=" + appId + "}";
        }
    }

    public static final class GooglePlayGamesParams implements MRGSModuleParams {
        public enum LoginType { TOKEN, SERVER_AUTH_CODE }

        public enum SignInOptions { SIGN_IN, GAMES_SIGN_IN }

        private final String clientId;
        /**
         * These defaults hold until the setters change them: TOKEN login and GAMES_SIGN_IN
         * options.
         */
        private LoginType loginType = LoginType.TOKEN;
        private SignInOptions signInOptions = SignInOptions.GAMES_SIGN_IN;

        /**
         * clientId is final, so a different client id needs a new instance from init.
         */
        private GooglePlayGamesParams(String clientId) {
            this.clientId = clientId;
        }

        @NonNull
        public static GooglePlayGamesParams init(@NonNull String clientId) {
            return new GooglePlayGamesParams(clientId);
        }

        @NonNull
        public String getClientId() {
            return clientId;
        }

        @NonNull
        public LoginType getLoginType() {
            return loginType;
        }

        public void setLoginType(@NonNull LoginType loginType) {
            this.loginType = loginType;
        }

        @NonNull
        public SignInOptions getSignInOptions() {
            return signInOptions;
        }

        public void setSignInOptions(@NonNull SignInOptions signInOptions) {
            this.signInOptions = signInOptions;
        }

        @NonNull
        @Override
        public String toString() {
            // Prints the enum constant names, e.g. GooglePlayGamesParams{clientId=x,
            // loginType=TOKEN, signInOptions=GAMES_SIGN_IN} with the defaults.
            return "GooglePlayGamesParams{clientId=" + clientId + ", loginType=" + loginType
                    + ", signInOptions=" + signInOptions + "}";
        }
    }

    public static final class MyGamesAuthParams implements MRGSModuleParams {
        private final String clientId;
        /**
         * host starts as an empty string and devEnvironment as false until their setters run.
         */
        private String host = "";
        private boolean devEnvironment;

        private MyGamesAuthParams(String clientId) {
            this.clientId = clientId;
        }

        @NonNull
        public static MyGamesAuthParams init(@NonNull String clientId) {
            return new MyGamesAuthParams(clientId);
        }

        @NonNull
        public String getClientId() {
            return clientId;
        }

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public boolean isDevEnvironment() {
            return devEnvironment;
        }

        public void setDevEnvironment(boolean devEnvironment) {
            this.devEnvironment = devEnvironment;
        }

        @NonNull
        @Override
        public String toString() {
            // With client id abc and the defaults, this gives MyGamesAuthParams{clientId=abc,
            // host=, devEnvironment=false}.
            return "MyGamesAuthParams{clientId=" + clientId + ", host=" + host
                    + ", devEnvironment=" + devEnvironment + "}";
        }
    }
}
