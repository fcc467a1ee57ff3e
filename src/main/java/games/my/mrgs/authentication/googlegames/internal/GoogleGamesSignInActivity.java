/*
 * Runs a Google sign-in intent from a separate activity and passes the result to a listener kept
 * in a static field. start stores the listener and launches this activity with the sign-in intent
 * as an extra. onCreate launches that intent for a result, and onActivityResult turns the returned
 * data into an account task for the listener, clears the listener and finishes. start must
 * therefore run before the activity is created, or the result has no listener and the activity
 * stays open.
 */
package games.my.mrgs.authentication.googlegames.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;

/**
 * Invisible activity that shows the Google sign-in screen and hands its result to the listener
 * given to start, then closes.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class GoogleGamesSignInActivity extends Activity {
    private static final String EXTRA_SIGN_IN_INTENT = "signInIntent";
    private static final int SIGN_IN_REQUEST_CODE = 1;
    /**
     * Static so the listener survives the hop from start into the new activity instance; a second
     * start before the first result arrives replaces the earlier listener.
     */
    @Nullable private static OnCompleteListener<GoogleSignInAccount> listener;

    static void start(@NonNull Activity activity, @NonNull Intent signInIntent, @NonNull OnCompleteListener<GoogleSignInAccount> resultListener) {
        listener = resultListener;
        activity.startActivity(new Intent(activity, GoogleGamesSignInActivity.class).putExtra(EXTRA_SIGN_IN_INTENT, signInIntent));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation: after a recreation the sign-in screen is already running, and
        // launching it again would show a second one.
        if (savedInstanceState == null) {
            startActivityForResult(getIntent().getParcelableExtra(EXTRA_SIGN_IN_INTENT), SIGN_IN_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SIGN_IN_REQUEST_CODE && listener != null) {
            // The returned data, a cancel included, becomes a task that completes with the account
            // or with a failure, and the listener gets it either way.
            GoogleSignIn.getSignedInAccountFromIntent(data).addOnCompleteListener(listener);
            // Cleared so that no later result can reach this listener a second time.
            listener = null;
            finish();
        }
    }
}
