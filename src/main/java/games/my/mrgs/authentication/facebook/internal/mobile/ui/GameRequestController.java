/*
 * Opens the Facebook apprequests web dialog in a custom tab through FacebookRedirectActivity. The
 * request carries the app id, redirect URL, title, message and any preset recipients. When the
 * redirect comes back, its parameters are turned into the list of recipient ids for the
 * game-request callback.
 */
package games.my.mrgs.authentication.facebook.internal.mobile.ui;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSError;
import games.my.mrgs.authentication.MRGSSocial;
import games.my.mrgs.authentication.facebook.internal.FacebookUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Facebook game request dialog in the browser: it redirects to fb&lt;appId&gt;://authorize with the
 * request id and its recipients (to[0], to[1] ...).
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class GameRequestController {
    private GameRequestController() {}

    public static void requestWithChromeTabs(@NonNull Activity activity, @NonNull String appId, @Nullable String title, @Nullable String message,
            boolean showInfoModeOnly, @Nullable List<String> recipients, @NonNull MRGSSocial.GameRequestResultCallback callback) {
        Uri.Builder dialog = FacebookRedirectActivity.dialog("apprequests")
                .appendQueryParameter("app_id", appId)
                .appendQueryParameter("redirect_uri", FacebookUtils.getRedirectUrl(appId))
                .appendQueryParameter("title", title == null ? "" : title)
                .appendQueryParameter("message", message == null ? "" : message);
        // Preset recipients go as one comma-separated to value; for example, ["1","2"] gives
        // to=1,2. A null or empty list sends no to parameter.
        if (recipients != null && !recipients.isEmpty()) {
            dialog.appendQueryParameter("to", TextUtils.join(",", recipients));
        }
        FacebookRedirectActivity.open(activity, dialog.build(), values -> {
            // An error or cancel in the redirect goes to onError, and no recipients are read.
            MRGSError error = FacebookRedirectActivity.errorOf(values);
            if (error != null) {
                callback.onError(error);
                return;
            }
            List<String> recipientIds = new ArrayList<>();
            // Keys are read as to[0], to[1] and so on, stopping at the first missing index. For
            // example, to[0] and to[1] give two ids; with no to keys the list is empty.
            for (int i = 0; values.containsKey("to[" + i + "]"); i++) {
                recipientIds.add(values.getString("to[" + i + "]"));
            }
            callback.onSuccess(recipientIds);
        });
    }
}
