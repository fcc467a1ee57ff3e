/*
 * Shows the support page in a web view inside a dialog. The setters fill in category, text,
 * listener and fullscreen, and they only take effect on a later show(). show builds the URL from
 * the support host with appId, category, text and, when signed in, userId, then loads the page and
 * shows the dialog. Every dismissal reaches the listener's onClosed through the dismiss listener,
 * whether the user closes the dialog or a load error does.
 */
package games.my.mrgs.support;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.internal.MRGSHost;

import java.io.IOException;

/**
 * The MyGames support dialog: shows the support page of the settings' hosts.support in a web view,
 * with the category and text given. Closing it, or a page that fails to load, is told to the
 * listener.
 */
public class MRGSMyGamesSupportDialog {
    public interface OnUiListener {
        /** Returns true when the dialog should close. */
        boolean onError(Exception error);

        void onClosed();
    }

    private final Activity activity;
    /**
     * Empty by default, so a dialog shown without setCategory or setText still sends both
     * parameters, with empty values.
     */
    private String category = "";
    private String text = "";
    private OnUiListener listener;
    private boolean fullscreen;

    public MRGSMyGamesSupportDialog(Activity activity) {
        this.activity = activity;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setListener(OnUiListener listener) {
        this.listener = listener;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    public void show() {
        // Without an activity no dialog can be built. onError's return value is ignored here
        // because nothing is open to close.
        if (activity == null) {
            if (listener != null) {
                listener.onError(new IllegalStateException("No activity to show the support page in"));
            }
            return;
        }
        Uri.Builder url = Uri.parse(MRGSHost.from(activity).getHost("support")).buildUpon()
                .appendQueryParameter("appId", MRGSApplication.getInstance().getAppId())
                .appendQueryParameter("category", category)
                .appendQueryParameter("text", text);
        String userId = MRGSUsers.getInstance().getCurrentUserId();
        if (userId != null) {
            url.appendQueryParameter("userId", userId);
        }
        // A theme id of 0 keeps the dialog's default theme; only fullscreen picks the black
        // no-title theme.
        final Dialog dialog = new Dialog(activity, fullscreen ? android.R.style.Theme_Black_NoTitleBar_Fullscreen : 0);
        WebView page = new WebView(activity);
        page.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // With no listener, every load error closes the dialog; otherwise the listener's
                // return value decides. Dismissing runs the dismiss listener, so onClosed follows
                // the error.
                if (listener == null || listener.onError(new IOException(description + ": " + failingUrl))) {
                    dialog.dismiss();
                }
            }
        });
        dialog.setContentView(page);
        // Set before show, so each way the dialog goes away is reported, including the error path
        // above.
        dialog.setOnDismissListener(closed -> {
            if (listener != null) {
                listener.onClosed();
            }
        });
        page.loadUrl(url.toString());
        dialog.show();
    }
}
