package games.my.mrgs.billing.internal.mygames;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

/**
 * Runs the store page in the web view. The store sends the page to its "invalid_params" address
 * when it rejects the purchase parameters.
 */
final class BillingWebViewClient extends WebViewClient {
    interface OnBillingWebListener {
        void onInvalidParams();
    }

    @NonNull
    private final OnBillingWebListener listener;

    BillingWebViewClient(@NonNull OnBillingWebListener listener) {
        this.listener = listener;
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        final String path = Uri.parse(url).getPath();
        if (path != null && path.endsWith("/invalid_params")) {
            listener.onInvalidParams();
            return true;
        }
        return false;
    }
}
