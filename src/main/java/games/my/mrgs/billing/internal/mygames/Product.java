/*
 * Wraps one product's JSON and reads each field from it on demand, so text getters return an empty
 * string for missing keys. Construction throws JSONException on malformed text and
 * IllegalArgumentException when productId is absent or empty. Equality and hashing both use the
 * serialized JSON, which keeps them consistent with each other.
 */
package games.my.mrgs.billing.internal.mygames;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public final class Product {
    @NonNull
    private static final String J_PRODUCT_ID = "productId";
    @NonNull
    private static final String J_TITLE = "title";
    @NonNull
    private static final String J_DESCRIPTION = "description";
    @NonNull
    private static final String J_PRICE_AMOUNT = "priceAmount";
    @NonNull
    private static final String J_PRICE_CURRENCY = "priceCurrency";
    @NonNull
    private static final String J_MARKET_LINK = "linkToMarket";
    @NonNull
    private static final String J_LOCALIZED_PRICE = "localizedPrice";

    /**
     * Single source for every getter; nothing is parsed ahead of time except the SKU check in the
     * constructor.
     */
    @NonNull
    private final JSONObject originalJson;

    Product(@NonNull String jsonProduct) throws JSONException {
        originalJson = new JSONObject(jsonProduct);

        final String sku = originalJson.optString(J_PRODUCT_ID);
        if (TextUtils.isEmpty(sku)) {
            throw new IllegalArgumentException("SKU cannot be empty.");
        }
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof Product)) {
            return false;
        }

        Product other = (Product) o;

        return TextUtils.equals(getOriginalJson(), other.getOriginalJson());
    }

    @NonNull
    public String getDescription() {
        return originalJson.optString(J_DESCRIPTION);
    }

    @NonNull
    final String getMarketLink() {
        return originalJson.optString(J_MARKET_LINK);
    }

    @NonNull
    public String getOriginalJson() {
        return originalJson.toString();
    }

    @NonNull
    public String getPrice() {
        return originalJson.optString(J_LOCALIZED_PRICE);
    }

    /**
     * A missing or non-numeric priceAmount makes optDouble return NaN, and Math.round turns NaN
     * into 0. Example: 1.99 times 1000000 is about 1990000.0, which rounds to 1990000.
     */
    public long getPriceAmountMicros() {
        return Math.round(originalJson.optDouble(J_PRICE_AMOUNT) * 1000000L);
    }

    @NonNull
    public String getPriceCurrencyCode() {
        return originalJson.optString(J_PRICE_CURRENCY);
    }

    @NonNull
    public String getSku() {
        return originalJson.optString(J_PRODUCT_ID);
    }

    @NonNull
    public String getTitle() {
        return originalJson.optString(J_TITLE);
    }

    @Override
    public int hashCode() {
        return getOriginalJson().hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return "Product: " + originalJson;
    }
}
