/*
 * Tests the MRGSMyGames and MRGSAmazon sign-in flows against StubServer: signing in, token refresh
 * at start, failed refresh, and sign-out that lasts across starts. startSdk boots the server and
 * the app, and signInOnTheLoginPage plays the login page by feeding its redirect to the login
 * screen's WebView client. restartWithAlmostExpiredToken writes a nearly expired token to storage,
 * clears the request log and starts again; refreshRequests and userInfosWith then count what the
 * SDK sent. Tests share the SDK singletons, the token storage and the request log, so counts are
 * taken after a clear or filtered by token.
 */
package games.my.mrgs.authentication;

import static com.my.juggernautwars.JuggernautWarsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.my.juggernautwars.JuggernautWars;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSError;
import games.my.mrgs.authentication.amazon.MRGSAmazon;
import games.my.mrgs.authentication.internal.AuthInfoStorage;
import games.my.mrgs.authentication.mygames.MRGSMyGames;
import games.my.mrgs.authentication.mygames.internal.ui.MyGamesLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MRGSAuthenticationTest {
    /** Starts the app, which starts the SDK from the test settings, and gives its activity. */
    public static Activity startSdk() throws Exception {
        StubServer.start();
        return Robolectric.buildActivity(JuggernautWars.class).setup().get();
    }

    /** Plays the MyGames login page that the SDK opened in its WebView: it redirects with a code. */
    public static void signInOnTheLoginPage(Activity activity) throws Exception {
        // The login call started the login screen with the page URL as an extra; this takes that
        // intent so the same one can build the screen below.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        HttpURLConnection page = (HttpURLConnection) new URL(opened.getStringExtra("games.my.mrgs.mygames.url")).openConnection();
        // Redirects are not followed so the Location header, which carries the code, can be read
        // and handed to the WebView as if the page had navigated there.
        page.setInstanceFollowRedirects(false);
        String redirect = page.getHeaderField("Location");
        MyGamesLoginActivity screen = Robolectric.buildActivity(MyGamesLoginActivity.class, opened).setup().get();
        WebView webView = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // shouldOverrideUrlLoading must return true, meaning the client handled the redirect URL
        // itself instead of letting the WebView load it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect));
    }

    private static MRGSCredentials signInToMyGames() throws Exception {
        Activity activity = startSdk();
        // The callback cannot return a value, so it adds to a list that the await polls; onError
        // adds nothing, so a failed login never ends that wait with a result.
        List<MRGSCredentials> result = new ArrayList<>();
        MRGSMyGames.getInstance().login(new MRGSLoginCallback() {
            @Override
            public void onSuccess(MRGSCredentials credentials) {
                result.add(credentials);
            }

            @Override
            public void onError(MRGSError error) {
            }
        });
        signInOnTheLoginPage(activity);
        await(() -> !result.isEmpty());
        return result.get(0);
    }

    /** A token of an earlier run that is about to expire, restored by a new start. */
    private static void restartWithAlmostExpiredToken(String refreshToken) throws Exception {
        // The saved info expires 60 seconds from now, soon enough for the next start to refresh
        // it; the access token "old-access" lets the tests tell a refreshed token apart.
        AuthInfoStorage.createMyGamesStorage("game-secret")
                .save(new MRGSAuthInfo("mygames", "old-access", refreshToken, MRGS.timeUnix() + 60));
        // Clearing the request log before the start means refreshRequests counts only refreshes
        // made from this start on.
        StubServer.clear();
        startSdk();
    }

    private static int refreshRequests() {
        int count = 0;
        for (StubServer.Request request : StubServer.requests()) {
            // Matching the exact path counts each refresh call, whatever its body holds.
            count += request.path.equals("/mrgs/mygames/refreshToken") ? 1 : 0;
        }
        return count;
    }

    /** The user infos the SDK server got with this token. */
    private static long userInfosWith(String token) {
        // Requiring the token in the body keeps user reports from other logins, possibly still in
        // flight from earlier tests, out of the count.
        return StubServer.requests().stream().filter(r -> r.path.equals("/mrgs/social/userInfo") && r.body.contains(token)).count();
    }

    private static final class BiConsumerList implements games.my.mrgs.utils.optional.BiConsumer<MRGSAuthInfo, MRGSError> {
        final List<String> results = new ArrayList<>();

        @Override
        public void accept(MRGSAuthInfo info, MRGSError error) {
            // Each call records the access token or "error " plus the code, so two callers'
            // results compare as plain strings; two successes with one shared refresh give two
            // equal tokens.
            results.add(info != null ? info.accessToken() : "error " + error.getErrorCode());
        }
    }

    @Test
    public void notSignedInGivesNotLoggedIn() throws Exception {
        startSdk();
        List<Integer> codes = new ArrayList<>();
        MRGSMyGames.getInstance().getCurrentUser(new MRGSAuthentication.UserCallback() {
            @Override
            public void onSuccess(MRGSUser user) {
            }

            @Override
            public void onError(MRGSError error) {
                codes.add(error.getErrorCode());
            }
        });
        // No await is used here, so the assertion relies on both callbacks having already run when
        // the calls return.
        MRGSAmazon.getInstance().getAuthInfo((info, error) -> codes.add(error.getErrorCode()));

        assertEquals(List.of(MRGSAuthenticationError.NOT_LOGGED_IN.code, MRGSAuthenticationError.NOT_LOGGED_IN.code), codes);
        assertNull(MRGSMyGames.getInstance().getAuthInfo());
    }

    @Test
    public void almostExpiredTokenIsRefreshedOnceForAllCallers() throws Exception {
        // Signing in first makes the refresh token one the server issued, so the refresh after the
        // restart can succeed.
        MRGSCredentials signedIn = signInToMyGames();
        restartWithAlmostExpiredToken(signedIn.getAuthInfo().tokenSecret());
        BiConsumerList callers = new BiConsumerList();
        // Both calls are made before any refresh reply; the test expects them to share one refresh
        // request and get the same new token, which getAuthInfo then also returns.
        MRGSMyGames.getInstance().getAuthInfo(callers);
        MRGSMyGames.getInstance().getAuthInfo(callers);

        await(() -> callers.results.size() == 2);
        assertEquals(1, refreshRequests());
        assertEquals(callers.results.get(0), callers.results.get(1));
        assertNotEquals("old-access", callers.results.get(0));
        assertEquals(callers.results.get(0), MRGSMyGames.getInstance().getAuthInfo().accessToken());
    }

    @Test
    public void failedRefreshSignsOutAndTellsTheListenerOnce() throws Exception {
        signInToMyGames();
        // This refresh token was not issued by the earlier sign-in, so the refresh made by the
        // start fails.
        restartWithAlmostExpiredToken("revoked-refresh-token");
        List<String> logouts = new ArrayList<>();
        // The listener is set after the start, yet the await expects the failing refresh to report
        // "mygames" to it, and the later check shows it does so only once.
        MRGSMyGames.getInstance().setOnExternalLogoutListener(logouts::add);
        // The start's own refresh fails, which signs out; a caller after that is not logged in.
        await(() -> !logouts.isEmpty());
        BiConsumerList callers = new BiConsumerList();
        MRGSMyGames.getInstance().getAuthInfo(callers);

        assertEquals(List.of("error " + MRGSAuthenticationError.NOT_LOGGED_IN.code), callers.results);
        assertEquals(1, refreshRequests());
        assertEquals(List.of("mygames"), logouts);
        assertFalse(MRGSMyGames.getInstance().isLoggedIn());
        // Starting again must not bring the session back, which shows the sign-out was kept in
        // storage, not only in memory.
        startSdk();
        assertFalse(MRGSMyGames.getInstance().isLoggedIn());
    }

    @Test
    public void amazonSignsInGivesUserAndTokenAndSignsOutForGood() throws Exception {
        startSdk();
        MRGSAmazon amazon = MRGSAmazon.getInstance();
        List<Object> results = new ArrayList<>();
        amazon.login(new MRGSLoginCallback() {
            @Override
            public void onSuccess(MRGSCredentials credentials) {
                results.add(credentials);
            }

            @Override
            public void onError(MRGSError error) {
                results.add(error);
            }
        });
        // No page step is played here; the login is expected to complete from the SDK calls alone,
        // with either credentials or an error.
        await(() -> results.size() == 1);
        MRGSCredentials credentials = (MRGSCredentials) results.get(0);
        assertEquals("amzn1.account.STANDIN", credentials.getUser().getUserId());
        String token = credentials.getAuthInfo().accessToken();
        await(() -> userInfosWith(token) > 0);
        // After the first user report arrives, the pause gives any second report time to reach the
        // server, so a count of exactly 1 shows the user is sent only once per login.
        Thread.sleep(300);
        assertEquals(1, userInfosWith(token));
        MRGSAuthentication.UserCallback userCallback = new MRGSAuthentication.UserCallback() {
            @Override
            public void onSuccess(MRGSUser user) {
                results.add(user.getFullName() + " " + user.getLocation());
            }

            @Override
            public void onError(MRGSError error) {
                results.add(error);
            }
        };
        amazon.getCurrentUser(userCallback);
        // The token from getAccessToken must equal the one in the login credentials.
        amazon.getAccessToken((accessToken, error) -> results.add(accessToken.getToken()));
        await(() -> results.size() == 3);
        assertEquals("Amazon Player 98109", results.get(1));
        assertEquals(token, results.get(2));

        // A start that finds no stored token, while Amazon's own session stays, still gives the user.
        AuthInfoStorage.createAmazonStorage("game-secret").clear();
        startSdk();
        amazon.getCurrentUser(userCallback);
        await(() -> results.size() == 4);
        assertEquals("Amazon Player 98109", results.get(3));

        // Logging out and then starting again checks that the sign-out is kept across starts and
        // is not undone by the still-present provider session.
        amazon.logout();
        assertFalse(amazon.isLoggedIn());
        startSdk();
        assertFalse(MRGSAmazon.getInstance().isLoggedIn());
    }
}
