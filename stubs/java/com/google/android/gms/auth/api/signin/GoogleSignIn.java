/*
 * Stand-in for Google Play services' sign-in (the sign-in service is not rebuilt): the user picks
 * one of the device's Google accounts in the system account chooser; the picked account is
 * remembered in the app's preferences until sign-out, and each sign-in issues fresh tokens.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static final String ACCOUNT_TYPE = "com.google";
    static final int SIGN_IN_REQUIRED = 4;
    static final int SIGN_IN_CANCELLED = 12501;
    private static final String PREFERENCES = "stand_in_google_sign_in";
    private static final String KEY_ACCOUNT = "account";
    private static Context appContext;

    private GoogleSignIn() {}

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        appContext = context.getApplicationContext();
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String name = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_ACCOUNT, null);
        return name != null && onDevice(context, name) ? new GoogleSignInAccount(name) : null;
    }

    /** Reads the account picked in the chooser that getSignInIntent started. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (name == null || !onDevice(appContext, name)) {
            return Tasks.forException(new ApiException(SIGN_IN_CANCELLED, "Sign-in canceled."));
        }
        remember(name);
        return Tasks.forResult(new GoogleSignInAccount(name));
    }

    static void remember(String name) {
        appContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(KEY_ACCOUNT, name).apply();
    }

    static Context context() {
        return appContext;
    }

    private static boolean onDevice(Context context, String name) {
        for (Account account : AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE)) {
            if (account.name.equals(name)) {
                return true;
            }
        }
        return false;
    }
}
