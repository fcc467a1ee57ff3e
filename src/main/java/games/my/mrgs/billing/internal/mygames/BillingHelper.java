package games.my.mrgs.billing.internal.mygames;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the store page's payment callback, a JSON object: "code" (0 paid, 5 already owned),
 * "message", and for a purchase "orderId" and "purchaseState".
 */
final class BillingHelper {
    /** The code of a callback that cannot be read. */
    private static final int MALFORMED = 6;

    private BillingHelper() {
    }

    @NonNull
    static OperationResult purchaseOperationResult(@Nullable String callback) {
        try {
            final JSONObject json = new JSONObject(String.valueOf(callback));
            return OperationResult.newBuilder()
                    .setResponseCode(json.getInt("code"))
                    .setResponseMessage(json.optString("message"))
                    .build();
        } catch (JSONException e) {
            return OperationResult.newBuilder()
                    .setResponseCode(MALFORMED)
                    .setResponseMessage("Malformed payment callback: " + callback)
                    .build();
        }
    }

    /** The purchase as Purchase reads it: the product and payload of the launch, the order of the callback. */
    @Nullable
    static String createPurchaseResultJson(@NonNull Bundle extraData, @NonNull String callback) {
        try {
            final JSONObject result = new JSONObject(callback);
            return new JSONObject()
                    .put(Purchase.J_PRODUCT_ID, extraData.getString(MyGamesBillingActivity.EXTRA_PRODUCT_ID))
                    .put(Purchase.J_ORDER_ID, result.optString(Purchase.J_ORDER_ID))
                    .put(Purchase.J_DEVELOPER_PAYLOAD, extraData.getString(MyGamesBillingActivity.EXTRA_DEVELOPER_PAYLOAD))
                    .put(Purchase.J_PURCHASE_STATE, result.optInt(Purchase.J_PURCHASE_STATE, Purchase.PurchaseState.PURCHASED))
                    .toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
