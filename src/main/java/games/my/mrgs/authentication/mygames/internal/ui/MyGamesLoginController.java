/*
 * Runs a MyGames authorization-code login through one static pending login. Both entry points call
 * start, which stores a PendingLogin with a fresh random state and builds the login page address,
 * then show that page in a browser or in MyGamesLoginActivity. onRedirect checks the returning URI
 * against the pending redirect and state, then fails the login or posts the code to the token
 * endpoint and gives the answer to RefreshTokenRequest.onToken. finish and onCanceled fail the
 * pending login and clear it.
 */
package games.my.mrgs.authentication.mygames.internal.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.authentication.MRGSLoginCallback;
import games.my.mrgs.authentication.internal.AuthErrors;
import games.my.mrgs.authentication.mygames.MRGSMyGames;
import games.my.mrgs.authentication.mygames.internal.MyGamesWrapper;
import games.my.mrgs.authentication.mygames.internal.request.RefreshTokenRequest;
import games.my.mrgs.internal.MRGSTransport;
import games.my.mrgs.utils.MRGSJson;

import java.util.UUID;

/**
 * The MyGames login: the account's login page opens in a Custom Tab or in MyGamesLoginActivity's
 * WebView, the page redirects to mygames&lt;appId&gt;://oauth with a code, and the code is traded
 * for a token at the account server.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class MyGamesLoginController {
    /**
     * Putting this extra, even with a null bundle, asks a browser that supports Custom Tabs to
     * open the page as a tab; other browsers open it normally.
     */
    private static final String CUSTOM_TABS_SESSION = "android.support.customtabs.extra.SESSION";

    /**
     * Only one login can be pending; a new start replaces it, and a login replaced before its
     * redirect arrives gets no callback here.
     */
    @Nullable
    private static PendingLogin pending;

    private MyGamesLoginController() {}

    public static void loginInChromeTabs(@NonNull Activity activity, @NonNull String appId, @NonNull String clientId,
                                         @Nullable String locale, boolean isDevEnvironment, @NonNull MRGSLoginCallback callback) {
        // The browser path never hides the brand: hideBrand is passed as false.
        Uri page = start(appId, clientId, locale, false, callback);
        Intent intent = new Intent(Intent.ACTION_VIEW, page);
        intent.putExtra(CUSTOM_TABS_SESSION, (Bundle) null);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no browser to open the page, finish with null fails the login that start just
            // stored.
            finish(null, AuthErrors.browserNotFound());
        }
    }

    public static void loginInWebView(@NonNull Activity activity, @NonNull String appId, @NonNull String clientId,
                                      @Nullable String locale, boolean hideBrand, boolean isDevEnvironment,
                                      @NonNull MRGSLoginCallback callback) {
        Uri page = start(appId, clientId, locale, hideBrand, callback);
        // Only the address string goes to the activity; the callback stays in the pending login.
        activity.startActivity(new Intent(activity, MyGamesLoginActivity.class)
                .putExtra(MyGamesLoginActivity.EXTRA_URL, page.toString()));
    }

    /**
     * Remembers the login and gives the login page's address.
     */
    private static synchronized Uri start(String appId, String clientId, @Nullable String locale, boolean hideBrand,
                                          MRGSLoginCallback callback) {
        // A random UUID per login; the redirect must echo it back, which ties a redirect to the
        // login that asked for it.
        pending = new PendingLogin(appId, clientId, UUID.randomUUID().toString(), callback);
        Uri.Builder page = Uri.parse(url("login")).buildUpon()
                .appendQueryParameter("client_id", clientId)
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("redirect_uri", pending.redirectUri())
                .appendQueryParameter("state", pending.state);
        if (locale != null) {
            page.appendQueryParameter("locale", locale);
        }
        if (hideBrand) {
            page.appendQueryParameter("hide_brand", "1");
        }
        return page.build();
    }

    /**
     * The MyGames account host from the settings, joined with path.
     */
    private static String url(String path) {
        String host = ((MyGamesWrapper) MRGSMyGames.getInstance()).getHost();
        // Example: a host h and a host h/ both give h/login for path login, so the settings may
        // hold the host with or without a trailing slash.
        return host.endsWith("/") ? host + path : host + "/" + path;
    }

    /**
     * True when uri is the pending login's redirect; it then finishes that login.
     */
    static boolean onRedirect(@NonNull Uri uri) {
        PendingLogin login;
        synchronized (MyGamesLoginController.class) {
            // Read under the lock into a local, so the checks below work on one login even if a
            // new start replaces pending meanwhile.
            login = pending;
        }
        // A prefix match, so query parameters after mygames<appId>://oauth still match; any other
        // URL, or no pending login, returns false and the WebView loads it.
        if (login == null || !uri.toString().startsWith(login.redirectUri())) {
            return false;
        }
        String code = uri.getQueryParameter("code");
        // Checked before the code, so a redirect with a missing or different state fails the login
        // even when it carries a code.
        if (!login.state.equals(uri.getQueryParameter("state"))) {
            MRGSLog.error("MyGamesLoginController: redirect with a wrong state " + uri);
            finish(login, AuthErrors.apiError("Login state mismatch."));
        } else if (code == null) {
            String error = uri.getQueryParameter("error");
            // access_denied, as when the user declines, counts as a cancel; any other value, a
            // missing one included, is an API error that quotes it.
            finish(login, "access_denied".equals(error) ? AuthErrors.canceled() : AuthErrors.apiError("Login error: " + error));
        } else {
            MRGSMap body = new MRGSMap();
            body.put("grant_type", "authorization_code");
            body.put("code", code);
            body.put("client_id", login.clientId);
            body.put("app_id", login.appId);
            body.put("redirect_uri", login.redirectUri());
            // Cleared before the token request, so a second redirect for this login returns false
            // instead of posting the code again; the callback travels with the captured login.
            synchronized (MyGamesLoginController.class) {
                pending = null;
            }
            // The token answer arrives as JSON text and is turned into a map before onToken reads
            // access_token, refresh_token and expires_in from it.
            MRGSTransport.request("POST", url("token"), body.asJsonString(), (answer, error) ->
                    RefreshTokenRequest.onToken(answer == null ? null : MRGSJson.mapWithString(answer), error, login.callback));
        }
        // True whenever the URI is this login's redirect, whether the login went on or failed, so
        // the caller stops loading it.
        return true;
    }

    /**
     * The login page was closed without a redirect.
     */
    static void onCanceled() {
        // Passing null fails whatever login is pending at that moment.
        finish(null, AuthErrors.canceled());
    }

    /**
     * Uses the given login or, if that is null, the pending one, clears pending in both cases, and
     * runs the callback outside the lock.
     */
    private static void finish(@Nullable PendingLogin login, MRGSError error) {
        synchronized (MyGamesLoginController.class) {
            if (login == null) {
                login = pending;
            }
            pending = null;
        }
        if (login != null) {
            login.callback.onError(error);
        }
    }

    private static final class PendingLogin {
        final String appId;
        final String clientId;
        final String state;
        final MRGSLoginCallback callback;

        PendingLogin(String appId, String clientId, String state, MRGSLoginCallback callback) {
            this.appId = appId;
            this.clientId = clientId;
            this.state = state;
            this.callback = callback;
        }

        String redirectUri() {
            // Built from the app id alone, so start, onRedirect and the token request all use the
            // same value for a login.
            return "mygames" + appId + "://oauth";
        }
    }
}
