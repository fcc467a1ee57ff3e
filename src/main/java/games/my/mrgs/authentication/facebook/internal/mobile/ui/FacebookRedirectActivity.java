package games.my.mrgs.authentication.facebook.internal.mobile.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGService;
import games.my.mrgs.authentication.internal.AuthErrors;
import games.my.mrgs.internal.MRGSHost;

/**
 * Receives the browser's redirect to fb&lt;appId&gt;://authorize, which the manifest routes here,
 * and hands its parameters to the Facebook dialog that opened the browser.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class FacebookRedirectActivity extends Activity {
    interface Receiver {
        void onRedirect(Bundle values);
    }

    @Nullable
    private static Receiver pending;

    /**
     * A Facebook web dialog on the "facebook" host from the settings.
     */
    static Uri.Builder dialog(String name) {
        return Uri.parse(MRGSHost.from(MRGService.getAppContext()).getHost("facebook") + "/v11.0/dialog/" + name).buildUpon();
    }

    /**
     * Opens the dialog in a custom tab; the redirect's parameters go to receiver.
     */
    static void open(Activity activity, Uri dialog, Receiver receiver) {
        pending = receiver;
        Bundle session = new Bundle();
        session.putBinder("android.support.customtabs.extra.SESSION", null);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, dialog).putExtras(session));
    }

    /**
     * The dialog's error, or null: a user who denies or cancels gives the canceled error.
     */
    @Nullable
    static MRGSError errorOf(Bundle values) {
        String error = values.getString("error", values.getString("error_code"));
        if (error == null) {
            return null;
        }
        if ("access_denied".equals(error) || "4201".equals(error)) {
            return AuthErrors.canceled();
        }
        return AuthErrors.apiError(values.getString("error_description", values.getString("error_message", error)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Receiver receiver = pending;
        pending = null;
        Uri redirect = getIntent().getData();
        if (receiver != null && redirect != null) {
            Bundle values = new Bundle();
            // The answer comes in the query (game requests) or in the fragment (login).
            for (String part : new String[] {redirect.getEncodedQuery(), redirect.getEncodedFragment()}) {
                for (String pair : part == null ? new String[0] : part.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        values.putString(Uri.decode(pair.substring(0, eq)), Uri.decode(pair.substring(eq + 1).replace('+', ' ')));
                    }
                }
            }
            receiver.onRedirect(values);
        }
        finish();
    }
}
