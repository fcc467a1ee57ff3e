package games.my.mrgs.billing;

import androidx.annotation.Nullable;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankProductsRequest;
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankProductsResponse;
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankPurchaseResult;
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankTransaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A store's billing: products, purchases, consumption and restore, each answered through the
 * delegate. getInstance() gives the store billing (Google Play); MRGSMyGamesBilling the MyGames
 * web store.
 */
public abstract class MRGSBilling {
    static final int SUCCESSFUL = 0;
    static final int PENDING = 1;
    static final int FAILED = 2;
    static final int CANCELLED = 3;

    /** The products loaded so far, by sku. */
    private final Map<String, MRGSBillingProduct> products = new ConcurrentHashMap<>();
    @Nullable
    private volatile MRGSBillingDelegate delegate;

    MRGSBilling() {}

    public static MRGSBilling getInstance() {
        return GooglePlayBilling.getInstance();
    }

    public void setDelegate(@Nullable MRGSBillingDelegate delegate) {
        this.delegate = delegate;
    }

    /** A product loaded by an earlier requestProductsInfo, or null. */
    @Nullable
    public MRGSBillingProduct getProductInfo(String sku) {
        return products.get(sku);
    }

    /** A name for logs. */
    public abstract String getBillingName();

    public abstract void requestProductsInfo(MRGSBankProductsRequest request);

    public abstract void buyItem(String sku, String developerPayload);

    /** Consumes (or, for a product that is not consumable, acknowledges) the purchase of orderId. */
    public abstract void notifyMRGSAboutConsume(String sku, String orderId);

    /** Hands each purchase the user owns to the delegate again, then ends the restore. */
    public abstract void restoreTransaction();

    void productsLoaded(List<MRGSBillingProduct> items) {
        for (MRGSBillingProduct item : items) {
            products.put(item.getSku(), item);
        }
        MRGSBillingDelegate d = delegate;
        if (d != null) {
            d.onReceiveProductsResponse(new MRGSBankProductsResponse(items, null));
        }
    }

    /** The error goes to both callbacks: the products response gives an empty list. */
    void productsFailed(MRGSError error) {
        MRGSLog.error(getBillingName() + ": products failed: " + error);
        MRGSBankProductsResponse response = new MRGSBankProductsResponse(new ArrayList<MRGSBillingProduct>(), error);
        MRGSBillingDelegate d = delegate;
        if (d != null) {
            d.onReceiveProductsError(response);
            d.onReceiveProductsResponse(response);
        }
    }

    /**
     * Hands a purchase outcome to the delegate. raw is the store's purchase data, or the error
     * text when the purchase did not go through.
     */
    void purchaseResult(int outcome, @Nullable String sku, @Nullable String orderId, String raw) {
        MRGSBillingProduct item = sku == null ? null : products.get(sku);
        if (sku != null && item == null) {
            // A product not loaded yet (e.g. on a restore) is known by its sku alone.
            item = new MRGSBillingProduct(sku, null, null, null, null, null, null);
        }
        MRGSBankPurchaseResult result = new MRGSBankPurchaseResult(item, new MRGSBankTransaction(orderId, raw));
        MRGSBillingDelegate d = delegate;
        if (d == null) {
            return;
        }
        if (outcome == SUCCESSFUL) {
            d.onReceiveSuccessfulPurchase(result);
        } else if (outcome == PENDING) {
            d.onReceivePendingPurchase(result);
        } else if (outcome == CANCELLED) {
            d.onReceiveCancelledPurchase(result);
        } else {
            d.onReceiveFailedPurchase(result);
        }
    }

    void restoreCompleted() {
        MRGSBillingDelegate d = delegate;
        if (d != null) {
            d.onTransactionsRestoreCompleted();
        }
    }
}
