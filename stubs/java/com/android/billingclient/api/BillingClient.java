/*
 * Stand-in for the Google Play billing client (the Play store is not on this machine, and a billing
 * service is not rebuilt). Its products are the catalog in stubs/play/products.json; its purchase
 * screen answers unpaid (the user cancelled) unless a test puts in, from test code, one that pays.
 * Bought purchases are owned in memory until consumed. Listeners are called at once.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Unlike the billing library, every listener runs at once on the calling thread, products come
 * from a file, and purchases live in static memory shared by all clients.
 */
public class BillingClient {
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** The purchase screen: the purchase the user paid for, or null when the user did not pay. */
    public static Function<SkuDetails, Purchase> purchaseScreen = details -> null;

    /** The purchases of the device's account, by purchase token. */
    private static final Map<String, Purchase> owned = Collections.synchronizedMap(new LinkedHashMap<>());

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Answers OK at once, and onBillingServiceDisconnected is never called, so a client stays
     * ready once started.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        if (!ready) {
            responseListener.onSkuDetailsResponse(disconnected(), null);
            return;
        }
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : catalog()) {
            if (details.getType().equals(params.getType()) && params.getSkusList().contains(details.getSku())) {
                found.add(details);
            }
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
    }

    /**
     * Takes a null activity and shows no screen; purchaseScreen decides the outcome.
     */
    public BillingResult launchBillingFlow(@Nullable Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        String sku = params.getSkuDetails().getSku();
        for (Purchase purchase : ownedOf(params.getSkuDetails().getType())) {
            if (purchase.getSku().equals(sku)) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned"), null);
                return new BillingResult(BillingResponseCode.OK, "");
            }
        }
        Purchase purchase = purchaseScreen.apply(params.getSkuDetails());
        if (purchase == null) {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "Not paid"), null);
        } else {
            owned.put(purchase.getPurchaseToken(), purchase);
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        responseListener.onConsumeResponse(owns(params.getPurchaseToken(), true), params.getPurchaseToken());
    }

    /**
     * Only checks that the token is owned; nothing is marked acknowledged.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        responseListener.onAcknowledgePurchaseResponse(owns(params.getPurchaseToken(), false));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        if (!ready) {
            responseListener.onQueryPurchasesResponse(disconnected(), new ArrayList<>());
            return;
        }
        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), ownedOf(skuType));
    }

    private BillingResult owns(String token, boolean consume) {
        if (!ready) {
            return disconnected();
        }
        boolean found = consume ? owned.remove(token) != null : owned.containsKey(token);
        return found ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
    }

    private static List<Purchase> ownedOf(String skuType) {
        List<Purchase> found = new ArrayList<>();
        synchronized (owned) {
            for (Purchase purchase : owned.values()) {
                for (SkuDetails details : catalog()) {
                    if (details.getSku().equals(purchase.getSku()) && details.getType().equals(skuType)) {
                        found.add(purchase);
                    }
                }
            }
        }
        return found;
    }

    /**
     * The file is reread on each call; a missing or malformed file throws IllegalStateException.
     */
    private static List<SkuDetails> catalog() {
        try {
            JSONArray items = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/play/products.json")),
                    StandardCharsets.UTF_8));
            List<SkuDetails> list = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                list.add(new SkuDetails(items.getJSONObject(i).toString()));
            }
            return list;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("No store catalog", e);
        }
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Unlike the billing library, build throws neither for a missing listener nor when
         * enablePendingPurchases was not called.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
