package games.my.mrgs.billing.internal.mygames;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

final class BillingUtils {
    /** The purchase parameters that the store page takes, by the names of the activity's extras. */
    private static final String[] MARKET_PARAMS = {
            MyGamesBillingActivity.EXTRA_PRODUCT_ID,
            MyGamesBillingActivity.EXTRA_APP_ID,
            MyGamesBillingActivity.EXTRA_USER_ID,
            MyGamesBillingActivity.EXTRA_DEVELOPER_PAYLOAD,
            MyGamesBillingActivity.EXTRA_MYGAMES_AUTH_TOKEN,
            MyGamesBillingActivity.EXTRA_DEVICE_ID,
            MyGamesBillingActivity.EXTRA_COUNTRY,
            MyGamesBillingActivity.EXTRA_LANGUAGE,
            MyGamesBillingActivity.EXTRA_APP_VERSION_NAME,
            MyGamesBillingActivity.EXTRA_APP_VERSION_CODE,
    };

    private BillingUtils() {
    }

    /** The product's store page with the purchase parameters that are set. */
    @NonNull
    static String makeMarketLink(@NonNull Bundle extraData) {
        final Uri.Builder link = Uri.parse(extraData.getString(MyGamesBillingActivity.EXTRA_MARKET_URL)).buildUpon();
        for (String name : MARKET_PARAMS) {
            final String value = extraData.getString(name);
            if (value != null) {
                link.appendQueryParameter(name, value);
            }
        }
        return link.build().toString();
    }
}
