/*
 * Drives the MRGSFacebook browser login and the Graph calls that follow it against StubServer.
 * start() makes the package manager report one browser that can both view https links and host a
 * Custom Tabs service. browse() then acts as that browser for one page: it fetches the next
 * started intent's URL, reads the redirect, and delivers it to the app activity that resolves the
 * redirect's URI. Each step that needs the player in the browser, the login and the friends
 * permission, is followed by one browse() call. Results go into one list whose size the awaits
 * track.
 */
package games.my.mrgs.authentication.facebook;

import static com.my.juggernautwars.JuggernautWarsTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.net.Uri;

import com.my.juggernautwars.JuggernautWars;

import games.my.mrgs.MRGSError;
import games.my.mrgs.authentication.MRGSAvatarCallback;
import games.my.mrgs.authentication.MRGSCredentials;
import games.my.mrgs.authentication.MRGSLoginCallback;
import games.my.mrgs.authentication.MRGSSocial;
import games.my.mrgs.authentication.MRGSUser;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MRGSFacebookTest {
    /** Starts the stand-in server and the app (which starts the SDK), with a browser that offers Custom Tabs installed. */
    public static Activity start() throws Exception {
        StubServer.start();
        Activity activity = Robolectric.buildActivity(JuggernautWars.class).setup().get();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.browser";
        ResolveInfo tabs = new ResolveInfo();
        tabs.serviceInfo = new ServiceInfo();
        tabs.serviceInfo.packageName = "org.browser";
        PackageManager packageManager = activity.getPackageManager();
        // Both entries name the same package, so a lookup for a Custom Tabs service on the package
        // that handles https finds one.
        shadowOf(packageManager).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://")), browser);
        shadowOf(packageManager).addResolveInfoForIntent(
                new Intent("android.support.customtabs.action.CustomTabsService").setPackage("org.browser"), tabs);
        return activity;
    }

    /** The browser: loads the page the app opened and hands the page's redirect back to the app. */
    public static void browse() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // getNextStartedActivity takes the next started intent off the application's queue, so
        // each browse() call handles a new page.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        HttpURLConnection connection = (HttpURLConnection) new URL(page.getDataString()).openConnection();
        // Redirects are not followed so the Location header, the app's callback URI, can be turned
        // into an intent for the app.
        connection.setInstanceFollowRedirects(false);
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(connection.getHeaderField("Location")))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // The redirect is resolved the way a browsable VIEW intent would be, giving the app
        // activity registered for that URI, which is then created with the intent.
        ResolveInfo target = app.getPackageManager().resolveActivity(redirect, 0);
        Robolectric.buildActivity(Class.forName(target.activityInfo.name).asSubclass(Activity.class), redirect).setup();
    }

    @Test
    public void friendsUsersAvatarAndTokenAfterABrowserLogin() throws Exception {
        start();
        MRGSFacebook facebook = MRGSFacebook.getInstance();
        List<Object> results = new ArrayList<>();
        // A one-element array lets the anonymous callback keep the player for the avatar call
        // further down.
        MRGSUser[] player = new MRGSUser[1];
        facebook.login(new MRGSLoginCallback() {
            @Override
            public void onSuccess(MRGSCredentials credentials) {
                player[0] = credentials.getUser();
                results.add(player[0].getFullName());
            }

            @Override
            public void onError(MRGSError error) {
                results.add(error);
            }
        });
        browse();
        await(() -> results.size() == 1);
        // One callback serves both getFriends and getUsersWithId; each success adds one list of
        // full names, so the results list grows by one per call.
        MRGSSocial.FriendsCallback users = new MRGSSocial.FriendsCallback() {
            @Override
            public void onSuccess(List<MRGSUser> list) {
                List<String> names = new ArrayList<>();
                list.forEach(user -> names.add(user.getFullName()));
                results.add(names);
            }

            @Override
            public void onError(MRGSError error) {
                results.add(error);
            }
        };
        facebook.getFriends(users);
        browse(); // the friends need the user_friends permission, which the player grants in the browser
        await(() -> results.size() == 2);
        facebook.getUsersWithId(List.of("1003", "1004"), users);
        await(() -> results.size() == 3);
        // Only the token's prefix is checked, recorded as a boolean so it can sit in the expected
        // list.
        facebook.getAccessToken((token, error) -> results.add(token.getToken().startsWith("EAA")));
        await(() -> results.size() == 4);
        // Asking for 50 by 50 is expected to give a bitmap recorded as "50x50" and a picture
        // request whose width query is "50".
        facebook.getUserAvatar(player[0], 50, 50, new MRGSAvatarCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                results.add(bitmap.getWidth() + "x" + bitmap.getHeight());
            }

            @Override
            public void onError(MRGSError error) {
                results.add(error);
            }
        });
        await(() -> results.size() == 5);

        assertEquals(List.of("Anna Berg", List.of("Boris Chen", "Carla M Diaz"), List.of("Carla M Diaz"), true, "50x50"), results);
        // The SDK also reports the friends to its own server, so other requests may follow the picture's.
        StubServer.Request picture = StubServer.requests().stream().filter(r -> r.path.equals("/graph/v11.0/1001/picture"))
                .reduce((a, b) -> b).get();
        assertEquals("50", picture.query.get("width"));
    }
}
