package games.my.mrgs.billing.internal.mygames;

import android.webkit.WebChromeClient;

/** Lets the store page's JavaScript dialogs show. */
final class BillingWebChromeClient extends WebChromeClient {
}
