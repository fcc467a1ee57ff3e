package games.my.mrgs.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSError;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What goes to a billing and what comes back: the products request, the products response and a
 * purchase result with its transaction.
 */
public final class MRGSBillingEntities {
    private MRGSBillingEntities() {}

    /** The skus to ask for, each with its type: "cons", "noncons" or "subs". */
    public static class MRGSBankProductsRequest {
        private final Map<String, String> types = new LinkedHashMap<>();

        public MRGSBankProductsRequest add(List<String> skus, String type) {
            for (String sku : skus) {
                types.put(sku, type);
            }
            return this;
        }

        /** Sku to type, in the order added. */
        @NonNull
        public Map<String, String> getTypes() {
            return Collections.unmodifiableMap(types);
        }
    }

    /** The products a store knows among those asked for, or the error that stopped the request. */
    public static class MRGSBankProductsResponse {
        private final List<MRGSBillingProduct> validItems;
        @Nullable
        private final MRGSError error;

        public MRGSBankProductsResponse(List<MRGSBillingProduct> validItems, @Nullable MRGSError error) {
            this.validItems = validItems;
            this.error = error;
        }

        public boolean isError() {
            return error != null;
        }

        @Nullable
        public MRGSError getError() {
            return error;
        }

        public List<MRGSBillingProduct> getValidItems() {
            return validItems;
        }
    }

    /** The outcome of a purchase: the product bought and the store's transaction, each when known. */
    public static class MRGSBankPurchaseResult {
        @Nullable
        private final MRGSBillingProduct purchaseItem;
        @Nullable
        private final MRGSBankTransaction transaction;

        public MRGSBankPurchaseResult(@Nullable MRGSBillingProduct purchaseItem, @Nullable MRGSBankTransaction transaction) {
            this.purchaseItem = purchaseItem;
            this.transaction = transaction;
        }

        @Nullable
        public MRGSBillingProduct getPurchaseItem() {
            return purchaseItem;
        }

        @Nullable
        public MRGSBankTransaction getTransaction() {
            return transaction;
        }
    }

    /**
     * The store's record of a purchase: its order id, and the store's raw answer (the purchase
     * JSON, or the error text of a purchase that did not go through).
     */
    public static class MRGSBankTransaction {
        @Nullable
        private final String transactionIdentifier;
        private final String rawPurchaseResult;

        public MRGSBankTransaction(@Nullable String transactionIdentifier, String rawPurchaseResult) {
            this.transactionIdentifier = transactionIdentifier;
            this.rawPurchaseResult = rawPurchaseResult;
        }

        @Nullable
        public String getTransactionIdentifier() {
            return transactionIdentifier;
        }

        public String getRawPurchaseResult() {
            return rawPurchaseResult;
        }
    }
}
