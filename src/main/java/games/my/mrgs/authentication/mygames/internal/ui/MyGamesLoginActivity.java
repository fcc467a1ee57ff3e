/*
 * Plays one of two roles, chosen by whether EXTRA_URL is present. Without it the activity is a
 * redirect target: it passes its data URI to the controller and closes at once. With it the
 * activity shows the login page in a WebView, tests each navigation against the controller's
 * pending redirect, and reports a cancel if it is closed without one.
 */
package games.my.mrgs.authentication.mygames.internal.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RestrictTo;

/**
 * Receives the MyGames login page's redirect: from the browser (the manifest's
 * mygames&lt;appId&gt;://oauth filter), or from its own WebView when started with EXTRA_URL.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class MyGamesLoginActivity extends Activity {
    static final String EXTRA_URL = "games.my.mrgs.mygames.url";

    /**
     * Set when the WebView caught the redirect, so onDestroy does not report a cancel for a login
     * that already finished.
     */
    private boolean redirected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String page = getIntent().getStringExtra(EXTRA_URL);
        // No page extra means a browser redirect; a missing data URI just closes the activity.
        if (page == null) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                MyGamesLoginController.onRedirect(uri);
            }
            finish();
            return;
        }
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the custom-scheme redirect itself;
                // other URLs return false and load normally.
                if (MyGamesLoginController.onRedirect(Uri.parse(url))) {
                    redirected = true;
                    finish();
                    return true;
                }
                return false;
            }
        });
        setContentView(webView);
        webView.loadUrl(page);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing leaves out destruction for a configuration change, when the login goes on,
        // and the extra check keeps the redirect-only role from ever cancelling.
        if (getIntent().getStringExtra(EXTRA_URL) != null && !redirected && isFinishing()) {
            MyGamesLoginController.onCanceled();
        }
    }
}
