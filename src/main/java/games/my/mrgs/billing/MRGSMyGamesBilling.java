/*
 * Sells products through the MyGames web store. requestProductsInfo asks the store's server
 * through MyGamesBillingClient and caches each Product it returns. buyItem builds purchase
 * parameters from that cached Product plus app, user and device data, then opens the store page.
 * The page's single result comes back to purchased, which turns the store's response code into a
 * delegate outcome. Consumption only logs, and restore completes at once, so this billing delivers
 * no restored purchases.
 */
package games.my.mrgs.billing;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.Nullable;

import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.MRGService;
import games.my.mrgs.authentication.MRGSAuthInfo;
import games.my.mrgs.authentication.mygames.MRGSMyGames;
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankProductsRequest;
import games.my.mrgs.billing.internal.mygames.MyGamesBillingClient;
import games.my.mrgs.billing.internal.mygames.Product;
import games.my.mrgs.billing.internal.mygames.ProductsParams;
import games.my.mrgs.billing.internal.mygames.Purchase;
import games.my.mrgs.billing.internal.mygames.PurchaseParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The MyGames web-store billing: products from the web store's server, purchases on its store
 * page. The store keeps the purchases: consumption and restore have nothing to do on the device.
 */
public class MRGSMyGamesBilling extends MRGSBilling {
    /** The error code of parameters that the store cannot take. */
    private static final int INVALID_PARAMS = 6;
    /**
     * Built eagerly along with the class, so getInstance needs no locking.
     */
    private static final MRGSMyGamesBilling instance = new MRGSMyGamesBilling();

    /** The store's products loaded so far, by sku. */
    private final Map<String, Product> storeProducts = new ConcurrentHashMap<>();

    /**
     * Private, so getInstance gives the only instance.
     */
    private MRGSMyGamesBilling() {
    }

    public static MRGSMyGamesBilling getInstance() {
        return instance;
    }

    @Override
    public String getBillingName() {
        return "MyGames";
    }

    @Override
    public void requestProductsInfo(MRGSBankProductsRequest request) {
        final Map<String, String> types = request.getTypes();
        final ProductsParams params;
        // An IllegalArgumentException from the builder becomes a products error with
        // INVALID_PARAMS, and no request is sent.
        try {
            params = ProductsParams.newBuilder()
                    .setSkus(new ArrayList<>(types.keySet()))
                    .setAppId(MRGSApplication.getInstance().getAppId())
                    .setMyGameAuthToken(myGamesAuthToken())
                    .build();
        } catch (IllegalArgumentException e) {
            productsFailed(new MRGSError(INVALID_PARAMS, e.getMessage()));
            return;
        }
        MyGamesBillingClient.queryProducts(MRGService.getAppContext(), params, (found, error) -> {
            // A transport error or an unreadable answer goes to productsFailed, and the cache is
            // left as it was.
            if (error != null) {
                productsFailed(error);
                return;
            }
            List<MRGSBillingProduct> items = new ArrayList<>(found.size());
            for (Product product : found) {
                // Cached for buyItem, which can only buy products loaded here. The type is looked
                // up in the request, so it is null for a sku the request did not name.
                storeProducts.put(product.getSku(), product);
                items.add(new MRGSBillingProduct(product.getSku(), types.get(product.getSku()), product.getPrice(),
                        String.valueOf(product.getPriceAmountMicros()), product.getPriceCurrencyCode(),
                        product.getTitle(), product.getDescription()));
            }
            productsLoaded(items);
        });
    }

    @Override
    public void buyItem(final String sku, String developerPayload) {
        // A sku that was never loaded fails at once, without opening the store page.
        final Product product = storeProducts.get(sku);
        if (product == null) {
            purchaseResult(FAILED, sku, null, "Unknown product: " + sku);
            return;
        }
        final Context context = MRGService.getAppContext();
        final PurchaseParams params;
        try {
            final MRGSDevice device = MRGSDevice.getInstance();
            // Reads the game's own version name and code for the store; the code is sent as text,
            // so version code 42 becomes "42".
            final PackageInfo app = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            params = PurchaseParams.newBuilder()
                    .setProduct(product)
                    .setAppId(MRGSApplication.getInstance().getAppId())
                    .setUserId(userId())
                    .setDeveloperPayload(developerPayload)
                    .setMyGameAuthToken(myGamesAuthToken())
                    .setDeviceId(device.getAdvertisingId())
                    .setCountry(device.getCountry())
                    .setLanguage(device.getLanguage())
                    .setAppVersionName(app.versionName)
                    .setAppVersionCode(String.valueOf(app.versionCode))
                    .build();
        } catch (IllegalArgumentException | IllegalStateException | PackageManager.NameNotFoundException e) {
            // Any of the three exceptions ends the purchase as FAILED, with the exception's
            // message as the raw text.
            purchaseResult(FAILED, sku, null, e.getMessage());
            return;
        }
        // The listener runs once, when the store page's result broadcast arrives.
        MyGamesBillingClient.launchBilling(MRGService.getInstance().getCurrentActivity(), params,
                (code, purchase, message) -> purchased(sku, code, purchase, message));
    }

    private void purchased(String sku, int code, @Nullable Purchase purchase, @Nullable String message) {
        MRGSLog.d("MyGamesBilling: " + sku + " answered " + code + " " + (purchase != null ? purchase : message));
        // Code 0 with purchase data is a payment. The purchase's state decides between PENDING and
        // SUCCESSFUL, and the sku reported is the purchase's own.
        if (code == 0 && purchase != null) {
            purchaseResult(purchase.getPurchaseState() == Purchase.PurchaseState.PENDING ? PENDING : SUCCESSFUL,
                    purchase.getSku(), purchase.getOrderId(), purchase.getOriginalJson());
        } else if (code == 1) {
            purchaseResult(CANCELLED, sku, null, message);
        } else {
            // Every other case fails: for example code 5, the -1 of a broadcast that carried no
            // code, or code 0 without purchase data. The store's purchase data is kept when it was
            // sent; otherwise the message is used, which becomes "null" when there is none.
            purchaseResult(FAILED, sku, purchase != null ? purchase.getOrderId() : null,
                    purchase != null ? purchase.getOriginalJson() : String.valueOf(message));
        }
    }

    /** The store confirms each purchase on its side: there is nothing to consume on the device. */
    @Override
    public void notifyMRGSAboutConsume(String sku, String orderId) {
        // Only logs; the order id is not checked.
        MRGSLog.d("MyGamesBilling: " + sku + " " + orderId + " consumed");
    }

    /** The store keeps the purchases on its side: there is nothing to restore on the device. */
    @Override
    public void restoreTransaction() {
        // Ends the restore right away, so the delegate receives onTransactionsRestoreCompleted
        // without any purchase before it.
        restoreCompleted();
    }

    /** The game's user, as the game gave it to MRGS. */
    private static String userId() {
        // Sent to the store page as the buyer's user id.
        return MRGSUsers.getInstance().getCurrentUserId();
    }

    /** The MyGames sign-in's token, when the user is signed in. */
    @Nullable
    private static String myGamesAuthToken() {
        // Without a sign-in there is no auth info, so the token is null and is passed to the
        // parameter builders as null.
        final MRGSAuthInfo authInfo = MRGSMyGames.getInstance().getAuthInfo();
        return authInfo == null ? null : authInfo.accessToken();
    }
}
