/*
 * Stand-in for Google Play services' GoogleSignInClient (see GoogleSignIn).
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignInClient {
    GoogleSignInClient() {}

    /** The system account chooser, limited to Google accounts; its result goes to getSignedInAccountFromIntent. */
    public Intent getSignInIntent() {
        return AccountManager.newChooseAccountIntent(null, null, new String[] {GoogleSignIn.ACCOUNT_TYPE},
                null, null, null, null);
    }

    /** Signs the remembered account in again, without any screen. */
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(GoogleSignIn.context());
        return account != null ? Tasks.forResult(account)
                : Tasks.forException(new ApiException(GoogleSignIn.SIGN_IN_REQUIRED, "Sign-in required."));
    }

    public Task<Void> signOut() {
        GoogleSignIn.remember(null);
        return Tasks.forResult(null);
    }
}
