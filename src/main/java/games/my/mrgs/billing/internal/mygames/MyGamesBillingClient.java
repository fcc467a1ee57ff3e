package games.my.mrgs.billing.internal.mygames;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.internal.MRGSHost;
import games.my.mrgs.internal.MRGSTransport;
import games.my.mrgs.utils.optional.BiConsumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The MyGames web store: products from its server, and a purchase on its store page in
 * MyGamesBillingActivity, whose result broadcast is handed to the listener.
 */
public final class MyGamesBillingClient {
    private static final String ACTION_PURCHASES_UPDATED = "games.my.mrgs.mygames.billing.PURCHASES_UPDATED";
    /** The error code of a products answer that cannot be read. */
    private static final int BAD_ANSWER = -1;

    public interface PurchaseListener {
        /**
         * responseCode 0 is a payment; the purchase is the store's purchase data when it sent
         * some, the message the reason of a purchase that did not go through.
         */
        void onPurchaseResult(int responseCode, @Nullable Purchase purchase, @Nullable String message);
    }

    private MyGamesBillingClient() {
    }

    /** Asks the web store for the products; the callback gets them on the main thread, or the error. */
    public static void queryProducts(@NonNull Context context, @NonNull ProductsParams params,
            @NonNull final BiConsumer<List<Product>, MRGSError> callback) {
        final String body;
        try {
            body = new JSONObject()
                    .put("appId", params.getAppId())
                    .put("skus", new JSONArray(params.getSkus()))
                    .put("mygames_auth_token", params.getMyGamesAuthToken())
                    .toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        final String url = MRGSHost.from(context).getHost("webstore") + "/products";
        MRGSTransport.request("POST", url, body, (answer, error) -> {
            if (error != null) {
                callback.accept(null, error);
                return;
            }
            try {
                final JSONArray items = new JSONObject(answer).getJSONArray("products");
                final List<Product> products = new ArrayList<>(items.length());
                for (int i = 0; i < items.length(); i++) {
                    try {
                        products.add(new Product(items.getJSONObject(i).toString()));
                    } catch (IllegalArgumentException e) {
                        MRGSLog.error("MyGamesBilling: product skipped: " + items.get(i), e);
                    }
                }
                callback.accept(products, null);
            } catch (JSONException e) {
                callback.accept(null, new MRGSError(BAD_ANSWER, "Bad products answer: " + answer));
            }
        });
    }

    /** Opens the product's store page over the activity; its one result goes to the listener. */
    public static void launchBilling(@NonNull Activity activity, @NonNull PurchaseParams params,
            @NonNull final PurchaseListener listener) {
        final Context app = activity.getApplicationContext();
        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                app.unregisterReceiver(this);
                final String data = intent.getStringExtra("inapp_purchase_data");
                Purchase purchase = null;
                if (data != null) {
                    try {
                        purchase = new Purchase(data);
                    } catch (JSONException e) {
                        MRGSLog.error("MyGamesBilling: bad purchase data: " + data, e);
                    }
                }
                listener.onPurchaseResult(intent.getIntExtra("response_code", -1), purchase,
                        intent.getStringExtra("response_message"));
            }
        };
        final IntentFilter filter = new IntentFilter(ACTION_PURCHASES_UPDATED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            app.registerReceiver(receiver, filter);
        }
        MyGamesBillingActivity.launchBilling(activity, params);
    }
}
