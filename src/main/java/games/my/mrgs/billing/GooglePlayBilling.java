/*
 * Connects the game's billing to Google Play through one lazily built BillingClient that reports
 * purchase-flow results back to this object. requestProductsInfo loads the store's details and
 * caches them. buyItem needs those cached details to launch a purchase, and onPurchasesUpdated
 * hands each result to the delegate while remembering each purchase by its order id.
 * notifyMRGSAboutConsume later looks up a remembered purchase to consume or acknowledge it, and
 * restoreTransaction delivers owned purchases again. Each client call goes through whenConnected,
 * which starts a connection when the client is not ready.
 */
package games.my.mrgs.billing;

import android.content.Context;

import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankProductsRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The store billing over the Google Play billing client.
 */
final class GooglePlayBilling extends MRGSBilling implements PurchasesUpdatedListener {
    /**
     * Created on the first getInstance call and then kept, so every caller shares one client and
     * one set of maps.
     */
    private static GooglePlayBilling instance;

    private final BillingClient client;
    /** The store's details of each loaded product, by sku: a purchase is launched with them. */
    private final Map<String, SkuDetails> details = new ConcurrentHashMap<>();
    /** Purchases handed to the delegate and not consumed yet, by order id. */
    private final Map<String, Purchase> purchases = new ConcurrentHashMap<>();
    /**
     * The sku of the last launched purchase flow. onPurchasesUpdated uses it for a failed or
     * cancelled result, which carries no purchase and so no sku.
     */
    @Nullable
    private volatile String buyingSku;

    private GooglePlayBilling(Context context) {
        // Pending purchases are enabled, so a purchase can arrive in the PENDING state, and
        // delivered reports it as pending rather than successful.
        client = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
    }

    /**
     * Synchronized so that two threads on first use cannot build two clients. The application
     * context comes from MRGService, which must be set up before the first call.
     */
    public static synchronized GooglePlayBilling getInstance() {
        if (instance == null) {
            instance = new GooglePlayBilling(MRGService.getAppContext());
        }
        return instance;
    }

    @Override
    public String getBillingName() {
        return "GooglePlay";
    }

    /** Runs the action once the client is connected; a failed connection is reported by the action's own call. */
    private void whenConnected(final Runnable action) {
        // A ready client runs the action right away on the caller's thread; otherwise the action
        // runs in the setup callback.
        if (client.isReady()) {
            action.run();
            return;
        }
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() != BillingResponseCode.OK) {
                    MRGSLog.error("GooglePlay: no connection: " + result.getDebugMessage());
                }
                // The action also runs after a failed setup; the failure is only logged here.
                action.run();
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logged: isReady then returns false, so the next whenConnected call starts a
                // new connection.
                MRGSLog.d("GooglePlay: disconnected");
            }
        });
    }

    @Override
    public void requestProductsInfo(MRGSBankProductsRequest request) {
        final Map<String, String> types = request.getTypes();
        final List<String> inapp = new ArrayList<>();
        final List<String> subs = new ArrayList<>();
        // Splits the request by type. For example, {gem: cons, vip: subs, noads: noncons} gives
        // inapp [gem, noads] and subs [vip], because "cons" and "noncons" are both one-time in-app
        // products.
        for (Map.Entry<String, String> entry : types.entrySet()) {
            ("subs".equals(entry.getValue()) ? subs : inapp).add(entry.getKey());
        }
        final List<MRGSBillingProduct> found = new ArrayList<>();
        // Chains the two queries: in-app first, then subscriptions, then productsLoaded with both
        // results gathered in found. An error in either query stops the chain at productsFailed,
        // so productsLoaded is not called.
        whenConnected(() -> querySkus(SkuType.INAPP, inapp, types, found,
                () -> querySkus(SkuType.SUBS, subs, types, found, () -> productsLoaded(found))));
    }

    private void querySkus(String skuType, List<String> skus, final Map<String, String> types,
            final List<MRGSBillingProduct> found, final Runnable next) {
        // An empty list skips the store query; for example, a request with no subscriptions goes
        // straight to productsLoaded.
        if (skus.isEmpty()) {
            next.run();
            return;
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(skuType).build();
        client.querySkuDetailsAsync(params, (result, list) -> {
            if (result.getResponseCode() != BillingResponseCode.OK) {
                productsFailed(new MRGSError(result.getResponseCode(), result.getDebugMessage()));
                return;
            }
            for (SkuDetails item : list) {
                // Cached for buyItem, which launches the flow from these details. The type is
                // taken from the request, because the store's answer does not say "cons" or
                // "noncons".
                details.put(item.getSku(), item);
                found.add(new MRGSBillingProduct(item.getSku(), types.get(item.getSku()), item.getPrice(),
                        String.valueOf(item.getPriceAmountMicros()), item.getPriceCurrencyCode(),
                        item.getTitle(), item.getDescription()));
            }
            next.run();
        });
    }

    /** Play billing takes no developer payload. */
    @Override
    public void buyItem(final String sku, String developerPayload) {
        // Only products loaded by an earlier requestProductsInfo can be bought; any other sku
        // fails at once without contacting the store.
        final SkuDetails item = details.get(sku);
        if (item == null) {
            purchaseResult(FAILED, sku, null, "Unknown product: " + sku);
            return;
        }
        whenConnected(() -> {
            // Set before the launch, so a result for this flow that arrives without purchases is
            // reported under this sku.
            buyingSku = sku;
            BillingResult result = client.launchBillingFlow(MRGService.getInstance().getCurrentActivity(),
                    BillingFlowParams.newBuilder().setSkuDetails(item).build());
            // A flow that did not open is reported as FAILED here; a flow that did open reports
            // later through onPurchasesUpdated.
            if (result.getResponseCode() != BillingResponseCode.OK) {
                purchaseResult(FAILED, sku, null, result.getDebugMessage());
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, @Nullable List<Purchase> updated) {
        int code = result.getResponseCode();
        // OK with a list delivers each purchase in it. Any other code, or OK with no list, gives
        // one result for buyingSku: CANCELLED for USER_CANCELED, FAILED otherwise.
        if (code == BillingResponseCode.OK && updated != null) {
            for (Purchase purchase : updated) {
                delivered(purchase);
            }
        } else {
            purchaseResult(code == BillingResponseCode.USER_CANCELED ? CANCELLED : FAILED, buyingSku, null,
                    result.getDebugMessage());
        }
    }

    private void delivered(Purchase purchase) {
        // Remembered by order id so that notifyMRGSAboutConsume can find the purchase token later;
        // a purchase delivered again replaces its earlier entry.
        purchases.put(purchase.getOrderId(), purchase);
        purchaseResult(purchase.getPurchaseState() == Purchase.PurchaseState.PENDING ? PENDING : SUCCESSFUL,
                purchase.getSku(), purchase.getOrderId(), purchase.getOriginalJson());
    }

    @Override
    public void notifyMRGSAboutConsume(String sku, final String orderId) {
        final Purchase purchase = purchases.get(orderId);
        if (purchase == null) {
            MRGSLog.error("GooglePlay: no purchase to consume: " + sku + " " + orderId);
            return;
        }
        MRGSBillingProduct product = getProductInfo(sku);
        // A product that was never loaded counts as consumable. "noncons" and "subs" products are
        // acknowledged instead of consumed, so they stay owned and come back in a restore.
        final boolean consumable = product == null || "cons".equals(product.getType());
        whenConnected(() -> {
            if (consumable) {
                client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                        (result, token) -> consumed(orderId, result));
            } else {
                client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build(), result -> consumed(orderId, result));
            }
        });
    }

    private void consumed(String orderId, BillingResult result) {
        if (result.getResponseCode() == BillingResponseCode.OK) {
            // Only a success forgets the purchase. After a failure it stays in the map, so a later
            // call with the same order id tries again.
            purchases.remove(orderId);
        } else {
            MRGSLog.error("GooglePlay: consume of " + orderId + " failed: " + result.getDebugMessage());
        }
    }

    @Override
    public void restoreTransaction() {
        // The subscription query runs inside the in-app callback, so both lists are in hand and
        // every purchase is delivered before restoreCompleted ends the restore.
        whenConnected(() -> client.queryPurchasesAsync(SkuType.INAPP, (inappResult, inapp) ->
                client.queryPurchasesAsync(SkuType.SUBS, (subsResult, subs) -> {
                    restored(inappResult, inapp);
                    restored(subsResult, subs);
                    restoreCompleted();
                })));
    }

    private void restored(BillingResult result, List<Purchase> owned) {
        // A failed query is logged and its list is skipped; the restore still completes with the
        // other list.
        if (result.getResponseCode() != BillingResponseCode.OK) {
            MRGSLog.error("GooglePlay: restore failed: " + result.getDebugMessage());
            return;
        }
        for (Purchase purchase : owned) {
            // Only purchased items are delivered again; pending ones are left out.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                delivered(purchase);
            }
        }
    }
}
