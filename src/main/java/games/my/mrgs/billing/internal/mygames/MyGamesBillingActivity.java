/*
 * Hosts a web store page in a WebView to run one purchase and reports the outcome as a broadcast
 * to the app's own package. launchBilling packs the purchase parameters into a nested bundle, and
 * onCreate turns that bundle into a store URL and loads it. The page reports payment results
 * through a JavaScript bridge that records the latest code and purchase JSON. When the activity
 * finishes, onDestroy broadcasts that record, or a dialog-closed code if none arrived; invalid
 * page parameters instead broadcast their own code and finish at once.
 */
package games.my.mrgs.billing.internal.mygames;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.billing.R;
import games.my.mrgs.utils.MRGSStringUtils;

public final class MyGamesBillingActivity extends AppCompatActivity
        implements BillingWebViewClient.OnBillingWebListener {
    private static final String TAG = "MyGamesBillingActivity";

    private static final String DEFAULT_STORE_TITLE = "Market | MyGames";

    /**
     * Key of the nested bundle that carries every launch parameter, both in the launch intent and
     * in saved instance state.
     */
    static final String EXTRA_PRODUCT_DATA = "product.data";
    // Bundle keys for parameters
    static final String EXTRA_PRODUCT_ID = "product_id";
    static final String EXTRA_MARKET_URL = "market_url";
    static final String EXTRA_APP_ID = "app_id";
    static final String EXTRA_USER_ID = "user_id";
    static final String EXTRA_DEVELOPER_PAYLOAD = "developer_payload";
    static final String EXTRA_MYGAMES_AUTH_TOKEN = "mygames_auth_token";
    static final String EXTRA_DEVICE_ID = "device_id";
    static final String EXTRA_COUNTRY = "country";
    static final String EXTRA_LANGUAGE = "language";
    static final String EXTRA_APP_VERSION_NAME = "app_version_name";
    static final String EXTRA_APP_VERSION_CODE = "app_version_code";
    static final String EXTRA_STORE_TITLE = "app_store_title_key";

    // Bundle keys for results
    private static final String EXTRA_LAST_RESPONSE_CODE = "last_response_code";
    private static final String EXTRA_PURCHASE_DATA = "purchase_data";

    private WebView webView;

    private Bundle extraData;
    private String purchaseData;
    /**
     * -1 means no result has been recorded yet; the restore path in onCreate derives hasResult
     * from this value.
     */
    private int lastResponseCode = -1;
    private boolean hasResult;
    /**
     * Set before the first broadcast, so onInvalidParams and onDestroy together send at most one
     * result per instance.
     */
    private boolean isResultSent;

    /**
     * Falls back to the default title when the bundle is null or its title is null or empty.
     */
    @NonNull
    private String getCurrentStoreTitle(@Nullable Bundle extraData) {
        String title = null;
        if (extraData != null) {
            title = extraData.getString(EXTRA_STORE_TITLE);
        }
        return MRGSStringUtils.isEmpty(title) ? DEFAULT_STORE_TITLE : title;
    }

    /**
     * The product contributes only its SKU and market link. The bundle is sized for exactly the
     * twelve entries written below.
     */
    static void launchBilling(@NonNull Context context, @NonNull PurchaseParams purchaseParams) {
        final Intent intent = new Intent(context, MyGamesBillingActivity.class);
        final Bundle extra = new Bundle(12);
        extra.putString(EXTRA_PRODUCT_ID, purchaseParams.getProduct().getSku());
        extra.putString(EXTRA_MARKET_URL, purchaseParams.getProduct().getMarketLink());
        extra.putString(EXTRA_APP_ID, purchaseParams.getAppId());
        extra.putString(EXTRA_USER_ID, purchaseParams.getUserId());
        extra.putString(EXTRA_DEVELOPER_PAYLOAD, purchaseParams.getDeveloperPayload());
        extra.putString(EXTRA_MYGAMES_AUTH_TOKEN, purchaseParams.getMyGamesAuthToken());
        extra.putString(EXTRA_DEVICE_ID, purchaseParams.getDeviceId());
        extra.putString(EXTRA_COUNTRY, purchaseParams.getCountry());
        extra.putString(EXTRA_LANGUAGE, purchaseParams.getLanguage());
        extra.putString(EXTRA_APP_VERSION_NAME, purchaseParams.getAppVersionName());
        extra.putString(EXTRA_APP_VERSION_CODE, purchaseParams.getAppVersionCode());
        extra.putString(EXTRA_STORE_TITLE, purchaseParams.getStoreTitle());
        intent.putExtra(EXTRA_PRODUCT_DATA, extra);
        context.startActivity(intent);
    }

    /**
     * Setting the package limits delivery to receivers inside this app.
     */
    @NonNull
    private Intent newIntentResult() {
        final Intent intent = new Intent("games.my.mrgs.mygames.billing.PURCHASES_UPDATED");
        intent.setPackage(getApplicationContext().getPackageName());
        return intent;
    }

    private void setUpToolbar(@NonNull final String title) {
        setTitle(title);
        Toolbar toolbar = findViewById(R.id.toolbar);        
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.mrgs_ic_close);
        }
    }
    /**
     * Enables cookies, with third-party cookies on API 21 and later, plus JavaScript and DOM
     * storage. The bridge is exposed to page scripts under the name MRGSBilling.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setUpWebView() {
        CookieManager.setAcceptFileSchemeCookies(true);

        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().acceptCookie();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new BillingWebViewClient(this));
        webView.setWebChromeClient(new BillingWebChromeClient());
        webView.addJavascriptInterface(new BillingResultListener(), "MRGSBilling");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
    }

    /**
     * The URL comes from the intent extras on first start and from the saved bundle after
     * recreation, so the page is loaded either way. A missing intent or empty extras call finish,
     * and onDestroy then broadcasts the dialog-closed result.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mrgs_activty_my_games_billing);

        webView = findViewById(R.id.web_view);

        // Runs after webView is found and before any loadUrl, so the clients and the bridge are in
        // place for the first page.
        setUpWebView();

        if (savedInstanceState == null) {
            final Intent intent = getIntent();
            if (intent == null) {
                MRGSLog.d("MyGamesBilling intent cannot be null.");
                finish();
                return;
            }

            extraData = intent.getBundleExtra(EXTRA_PRODUCT_DATA);
            if (extraData == null || extraData.isEmpty()) {
                MRGSLog.d("MyGamesBilling extra data cannot be null or empty.");
                finish();
                return;
            }

            final String marketLink = BillingUtils.makeMarketLink(extraData);
            webView.loadUrl(marketLink);
        } else {
            extraData = savedInstanceState.getBundle(EXTRA_PRODUCT_DATA);
            lastResponseCode = savedInstanceState.getInt(EXTRA_LAST_RESPONSE_CODE);
            purchaseData = savedInstanceState.getString(EXTRA_PURCHASE_DATA);
            // A restored code of -1 means nothing was recorded before recreation.
            hasResult = lastResponseCode != -1;
            webView.loadUrl(BillingUtils.makeMarketLink(extraData));
        }

        setUpToolbar(getCurrentStoreTitle(extraData));
    }

    /**
     * isFinishing separates a real close from a configuration change; on recreation nothing is
     * sent, and the result survives through onSaveInstanceState instead. Example: the page
     * reported code 0 and the user then closes, so response_code 0 and the purchase JSON are
     * broadcast; if no callback arrived, code 1 is sent.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (isFinishing()) {
            final Intent intent = newIntentResult();
            if (!isResultSent) {
                isResultSent = true;

                if (hasResult) {
                    intent.putExtra("response_code", lastResponseCode);
                    intent.putExtra("inapp_purchase_data", purchaseData);
                } else {
                    intent.putExtra("response_code", 1);
                    intent.putExtra("response_message", "Billing dialog closed.");
                }

                sendBroadcast(intent);
            }
        }
    }

    /**
     * Sends code 6 and finishes. isResultSent is already true, so the onDestroy that follows sends
     * nothing more.
     */
    @Override
    public void onInvalidParams() {
        if (!isResultSent) {
            isResultSent = true;

            final Intent intent = newIntentResult();
            intent.putExtra("response_code", 6);
            intent.putExtra("response_message", "Invalid web params.");

            sendBroadcast(intent);
            finish();
        }
    }

    /**
     * hasResult is not stored because onCreate recomputes it from lastResponseCode.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putBundle(EXTRA_PRODUCT_DATA, extraData);
        outState.putInt(EXTRA_LAST_RESPONSE_CODE, lastResponseCode);
        outState.putString(EXTRA_PURCHASE_DATA, purchaseData);
        super.onSaveInstanceState(outState);
    }

    /**
     * Closing from the toolbar goes through finish, so onDestroy delivers whatever result was
     * recorded.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Methods here run on a WebView background thread rather than the main thread, and they write
     * the fields that onDestroy later reads.
     */
    private class BillingResultListener {

        @JavascriptInterface
        @SuppressWarnings("unused")
        public void mrgsMarketPaymentCallback(String callback) {
            MRGSLog.d("BillingResultListener#callback: " + callback);

            final OperationResult operationResult = BillingHelper.purchaseOperationResult(callback);
            // Code 0 always replaces the stored result, code 5 is stored only while no code 0 is
            // held, and any other code leaves the record untouched. Example: callbacks 5 then 0
            // end with 0, and callbacks 0 then 5 also end with 0.
            if (operationResult.getResponseCode() == 0) {
                hasResult = true;
                lastResponseCode = 0;
                // The purchase JSON combines the launch extras with the raw callback text.
                purchaseData = BillingHelper.createPurchaseResultJson(extraData, callback);
            } else if (operationResult.getResponseCode() == 5
                    && lastResponseCode != 0) {
                // An already owned item is reported as a result unless a purchase already succeeded
                hasResult = true;
                lastResponseCode = 5;
                purchaseData = BillingHelper.createPurchaseResultJson(extraData, callback);
            }
        }
    }
}
