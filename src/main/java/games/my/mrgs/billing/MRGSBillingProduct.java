package games.my.mrgs.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A product of a store: its sku, type ("cons", "noncons" or "subs"), localized price, the price in
 * micros of the currency (as a String, e.g. "4990000") and the currency code.
 */
public class MRGSBillingProduct {
    private final String sku;
    private final String type;
    private final String price;
    private final String priceMicros;
    private final String currency;
    private final String title;
    private final String description;

    public MRGSBillingProduct(String sku, String type, String price, @Nullable String priceMicros,
            @Nullable String currency, String title, String description) {
        this.sku = sku;
        this.type = type;
        this.price = price;
        this.priceMicros = priceMicros;
        this.currency = currency;
        this.title = title;
        this.description = description;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    @Nullable
    public String getPriceMicros() {
        return priceMicros;
    }

    @Nullable
    public String getCurrency() {
        return currency;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    @NonNull
    @Override
    public String toString() {
        return "MRGSBillingProduct{sku=" + sku + ", type=" + type + ", price=" + price + "}";
    }
}
