/*
 * Carries everything one web purchase needs: the product, the application and user ids, and
 * optional payload, token, device, locale, version and title values. The builder collects them,
 * and build validates them before they are copied into the immutable params. launchBilling then
 * reads each getter into the activity's launch bundle. Product, app id and user id are required;
 * the other values may stay null.
 */
package games.my.mrgs.billing.internal.mygames;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class PurchaseParams {
    @NonNull
    private final Product product;
    @NonNull
    private final String appId;
    @NonNull
    private final String userId;
    @Nullable
    private final String developerPayload;
    @Nullable
    private final String myGamesAuthToken;
    @Nullable
    private final String deviceId;
    @Nullable
    private final String country;
    @Nullable
    private final String language;
    @Nullable
    private final String appVersionName;
    @Nullable
    private final String appVersionCode;
    /**
     * A null or empty title later makes the activity show its default store title.
     */
    @Nullable
    private final String storeTitle;

    /**
     * Copies every builder field, so later builder changes do not affect an instance that is
     * already built.
     */
    private PurchaseParams(@NonNull Builder builder) {
        product = builder.product;
        appId = builder.appId;
        userId = builder.userId;
        developerPayload = builder.developerPayload;
        myGamesAuthToken = builder.myGamesAuthToken;
        deviceId = builder.deviceId;
        country = builder.country;
        language = builder.language;
        appVersionName = builder.appVersionName;
        appVersionCode = builder.appVersionCode;
        storeTitle = builder.storeTitle;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    @NonNull
    public String getAppId() {
        return appId;
    }

    @Nullable
    public String getAppVersionCode() {
        return appVersionCode;
    }

    @Nullable
    public String getAppVersionName() {
        return appVersionName;
    }

    @Nullable
    public String getCountry() {
        return country;
    }

    @Nullable
    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Nullable
    public String getDeviceId() {
        return deviceId;
    }

    @Nullable
    public String getLanguage() {
        return language;
    }

    @Nullable
    public String getMyGamesAuthToken() {
        return myGamesAuthToken;
    }

    @NonNull
    public Product getProduct() {
        return product;
    }

    @Nullable
    public String getStoreTitle() {
        return storeTitle;
    }

    @NonNull
    public String getUserId() {
        return userId;
    }

    /**
     * Fields start as null. Setters do no checking and return the builder for chaining, so all
     * validation waits for build.
     */
    public static class Builder {
        private Product product;
        private String appId;
        private String userId;
        private String developerPayload;
        private String myGamesAuthToken;
        private String deviceId;
        private String country;
        private String language;
        private String appVersionName;
        private String appVersionCode;
        private String storeTitle;

        private Builder() {
        }

        /**
         * Checks run in order (product, app id, user id, then payload size), so the first failing
         * value decides which exception is thrown. Missing required values throw
         * IllegalArgumentException, while an oversized payload throws IllegalStateException.
         */
        @NonNull
        public PurchaseParams build() {
            if (product == null) {
                throw new IllegalArgumentException("Product cannot be null.");
            }

            // An empty string is refused as well as null.
            if (TextUtils.isEmpty(appId)) {
                throw new IllegalArgumentException("Application id cannot be null or empty");
            }

            if (TextUtils.isEmpty(userId)) {
                throw new IllegalArgumentException("UserId cannot be null or empty.");
            }

            if (developerPayload != null) {
                // The limit counts encoded bytes in the default charset, UTF-8 on Android, not
                // characters. Example: 255 ASCII characters are 255 bytes and pass, while 128
                // Cyrillic letters at two bytes each are 256 bytes and fail. An empty or null
                // payload passes.
                if (developerPayload.getBytes().length > 255) {
                    throw new IllegalStateException("developerPayload length exceeded (MAX 255).");
                }
            }

            return new PurchaseParams(this);
        }

        @NonNull
        public Builder setAppId(@NonNull String appId) {
            this.appId = appId;
            return this;
        }

        /**
         * Optional values are stored as given, including null, and launchBilling writes them into
         * the bundle unchanged.
         */
        @NonNull
        public Builder setAppVersionCode(@Nullable String appVersionCode) {
            this.appVersionCode = appVersionCode;
            return this;
        }

        @NonNull
        public Builder setAppVersionName(@Nullable String appVersionName) {
            this.appVersionName = appVersionName;
            return this;
        }

        @NonNull
        public Builder setCountry(@Nullable String country) {
            this.country = country;
            return this;
        }

        @NonNull
        public Builder setDeveloperPayload(@Nullable String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        @NonNull
        public Builder setDeviceId(@Nullable String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        @NonNull
        public Builder setLanguage(@Nullable String language) {
            this.language = language;
            return this;
        }

        @NonNull
        public Builder setMyGameAuthToken(@Nullable String authToken) {
            this.myGamesAuthToken = authToken;
            return this;
        }

        @NonNull
        public Builder setProduct(@NonNull Product product) {
            this.product = product;
            return this;
        }

        @NonNull
        public Builder setStoreTitle(@Nullable String storeTitle) {
            this.storeTitle = storeTitle;
            return this;
        }

        @NonNull
        public Builder setUserId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }
    }
}
