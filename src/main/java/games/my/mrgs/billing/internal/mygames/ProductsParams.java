/*
 * Holds the SKU list, application id and optional auth token for a product query, checked when the
 * builder builds. build requires a SKU list and a non-empty app id, but an empty list passes.
 * setSkus copies the caller's list, so later changes to that list do not reach the params.
 */
package games.my.mrgs.billing.internal.mygames;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class ProductsParams {
    @NonNull
    private final List<String> skus;
    @NonNull
    private final String appId;
    @Nullable
    private final String myGamesAuthToken;

    private ProductsParams(
            @NonNull List<String> skus,
            @NonNull String appId,
            @Nullable String myGamesAuthToken) {
        this.skus = skus;
        this.appId = appId;
        this.myGamesAuthToken = myGamesAuthToken;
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
    public String getMyGamesAuthToken() {
        return myGamesAuthToken;
    }

    @NonNull
    public List<String> getSkus() {
        // Returns the stored copy itself, so changes made through the returned list reach these
        // params.
        return skus;
    }

    public static class Builder {
        private List<String> skus;
        private String appId;
        private String myGamesAuthToken;

        private Builder() {
        }

        @NonNull
        public ProductsParams build() {
            // Only null is refused here; the list can only be set through setSkus.
            if (skus == null) {
                throw new IllegalArgumentException("Sku cannot be null");
            }

            // An empty string is refused as well as null.
            if (TextUtils.isEmpty(appId)) {
                throw new IllegalArgumentException("Application id cannot be null or empty");
            }

            return new ProductsParams(skus, appId, myGamesAuthToken);
        }

        @NonNull
        public Builder setAppId(@NonNull String appId) {
            this.appId = appId;
            return this;
        }

        @NonNull
        public Builder setMyGameAuthToken(@Nullable String myGamesAuthToken) {
            this.myGamesAuthToken = myGamesAuthToken;
            return this;
        }

        @NonNull
        public Builder setSkus(@NonNull List<String> skus) {
            this.skus = new ArrayList<>(skus);
            return this;
        }
    }
}
