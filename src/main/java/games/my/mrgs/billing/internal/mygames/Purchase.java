/*
 * Wraps one purchase's JSON and reads fields from it on demand, so text getters return an empty
 * string for missing keys. Construction only checks that the text parses as a JSON object.
 * Equality and hashing both use the serialized JSON.
 */
package games.my.mrgs.billing.internal.mygames;

import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONException;
import org.json.JSONObject;

public final class Purchase {

    @NonNull
    static final String J_PRODUCT_ID = "productId";
    @NonNull
    static final String J_ORDER_ID = "orderId";
    @NonNull
    static final String J_DEVELOPER_PAYLOAD = "developerPayload";
    @NonNull
    static final String J_PURCHASE_STATE = "purchaseState";

    @NonNull
    private final JSONObject originalJson;

    Purchase(@NonNull String jsonPurchase) throws JSONException {
        this.originalJson = new JSONObject(jsonPurchase);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof Purchase)) {
            return false;
        }

        final Purchase other = (Purchase) o;
        return TextUtils.equals(originalJson.toString(), other.getOriginalJson());
    }

    @NonNull
    public String getDeveloperPayload() {
        return originalJson.optString(J_DEVELOPER_PAYLOAD);
    }

    @NonNull
    public String getOrderId() {
        return originalJson.optString(J_ORDER_ID);
    }

    @NonNull
    public String getOriginalJson() {
        return originalJson.toString();
    }

    /**
     * A missing or non-numeric purchaseState reads as PURCHASED (1). The value is not checked
     * against the three declared states, so any other integer passes through unchanged.
     */
    @PurchaseState
    public int getPurchaseState() {
        return originalJson.optInt(J_PURCHASE_STATE, PurchaseState.PURCHASED);
    }

    @NonNull
    public String getSku() {
        return originalJson.optString(J_PRODUCT_ID);
    }

    @Override
    public int hashCode() {
        return originalJson.toString().hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson.toString();
    }

    /**
     * Source-retention annotation that lets lint check ints passed or returned as a purchase
     * state. The constants themselves are plain ints.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({PurchaseState.UNSPECIFIED_STATE, PurchaseState.PURCHASED, PurchaseState.PENDING})
    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }
}
