/*
 * Checks browser sign-in requested with AMAZON (3), which the bridge reports under MY_GAMES (4)
 * with the social id mygames. installBrowser registers, with the package manager, a browser
 * activity for https links and a Custom Tabs service, so the login has somewhere to open its page.
 * The test follows the page's redirect by hand, resolves it to MyGamesLoginActivity, and launches
 * that activity with it. It then waits for the engine lines for login, for the current user and,
 * after logout, for the user error.
 */
package com.my.mcsocial;

import static com.my.juggernautwars.JuggernautWarsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.my.juggernautwars.JuggernautWars;
import com.my.juggernautwars.JuggernautWarsTest;

import games.my.mrgs.authentication.MRGSAuthenticationTest;
import games.my.mrgs.authentication.mygames.internal.ui.MyGamesLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class MCSocialSignInTest {
    private static final int AMAZON = 3;
    private static final int MY_GAMES = 4;

    /**
     * True once any engine line starts with the prefix and contains the part; an empty part
     * matches every line with that prefix.
     */
    private static boolean engineGot(String prefix, String part) {
        return JuggernautWarsTest.engineLog().stream().anyMatch(line -> line.startsWith(prefix) && line.contains(part));
    }

    /** A browser with Custom Tabs is installed. */
    private static void installBrowser() {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        packages.addActivityIfNotPresent(browser);
        // The anonymous subclass adds the category and scheme in its initializer, so the filter
        // matches VIEW intents for https links.
        packages.addIntentFilterForActivity(browser, new IntentFilter(Intent.ACTION_VIEW) {{
            addCategory(Intent.CATEGORY_DEFAULT);
            addDataScheme("https");
        }});
        ComponentName tabs = new ComponentName("org.example.browser", "org.example.browser.Tabs");
        packages.addServiceIfNotPresent(tabs);
        // The Custom Tabs service action is registered on the same package as the browser
        // activity.
        packages.addIntentFilterForService(tabs, new IntentFilter("android.support.customtabs.action.CustomTabsService"));
    }

    @Test
    public void myGamesAndTheAmazonIdSignInThroughTheBrowserGiveTheUserAndSignOut() throws Exception {
        installBrowser();
        MRGSAuthenticationTest.startSdk();
        Activity game = Robolectric.buildActivity(JuggernautWars.class).setup().get();

        MCSocialCpp.login(AMAZON);
        // Login is expected to start a VIEW intent for the sign-in page, which is read from the
        // game activity's started intents.
        Intent tab = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        HttpURLConnection page = (HttpURLConnection) new URL(tab.getDataString()).openConnection();
        // Redirects are not followed, so the Location header, the link back into the app, can be
        // read and turned into an intent.
        page.setInstanceFollowRedirects(false);
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location")));
        // The redirect must resolve to MyGamesLoginActivity through the app's intent filters
        // before that activity is launched with it.
        assertEquals(MyGamesLoginActivity.class.getName(),
                game.getPackageManager().resolveActivity(redirect, 0).activityInfo.name);
        Robolectric.buildActivity(MyGamesLoginActivity.class, redirect).setup();

        await(() -> engineGot("MCSocialCpp.onLoginSuccess " + MY_GAMES, ""));
        assertTrue(MCSocialCpp.isLoggedIn(MY_GAMES));
        // Auth info asked for under 3 reports the social id mygames.
        assertEquals("mygames", MCSocialCpp.getAuthInfo(AMAZON).socialId());
        MCSocialCpp.getCurrentUser(MY_GAMES);
        await(() -> engineGot("MCSocialCpp.onCurrentUserSuccess " + MY_GAMES, "mg-5001"));

        // Logging out with 3 also signs out 4, and a later user request then fails with code 5.
        MCSocialCpp.logout(AMAZON);
        assertFalse(MCSocialCpp.isLoggedIn(MY_GAMES));
        MCSocialCpp.getCurrentUser(MY_GAMES);
        await(() -> engineGot("MCSocialCpp.onCurrentUserError " + MY_GAMES, "code=5"));
    }
}
