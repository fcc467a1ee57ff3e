/*
 * Drives the MyGames web store screen the way the engine and the store page would, and checks the
 * purchase results sent back to the engine. It covers three cases: two payment callbacks on one
 * screen send only the first result, a screen that closes without paying reports the dialog
 * closed, and a redirect to the invalid_params address reports invalid web params. The helpers
 * buy, pay and close must run in that order for each screen. buy pauses the game and close resumes
 * it. Results are read from the shared engine log.
 */
package games.my.mrgs.billing.internal.mygames;

import static com.my.juggernautwars.JuggernautWarsTest.engineLog;
import static com.my.juggernautwars.JuggernautWarsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.util.Pair;
import android.webkit.WebView;

import com.my.juggernautwars.JuggernautWars;

import games.my.mrgs.MRGServiceCpp;
import games.my.mrgs.billing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The web store's screen, opened as the engine buys through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class MyGamesBillingRulesTest {
    /**
     * The game activity stays alive across every purchase in the test so the store screen can open
     * over it and return to it.
     */
    private ActivityController<JuggernautWars> game;

    /** The purchase results the engine got. */
    private static List<String> purchases() {
        List<String> lines = engineLog();
        // Keeps only the purchase result lines, so the counts below ignore product loading and
        // other engine output.
        lines.removeIf(line -> !line.startsWith("MRGServiceCpp.onPurchase"));
        return lines;
    }

    @Test
    public void storeScreenSendsOneResultWhenItCloses() throws Exception {
        StubServer.start();
        game = Robolectric.buildActivity(JuggernautWars.class).setup();
        MRGServiceCpp.useMyGamesBilling();
        try {
            MRGServiceCpp.authUser("player-7");
            MRGServiceCpp.getProductsInfo(new ArrayList<>(List.of(Pair.create("mg_gems_100", "cons"))));
            // Products must be loaded before buying. The test waits for the load result line,
            // which carries the price from the stub server.
            await(() -> engineLog().contains("MRGServiceCpp.onLoadProductsDidFinished [mg_gems_100 cons 4.99 USD]"));

            ActivityController<MyGamesBillingActivity> screen = buy();
            // Code 0 with orderId MG-1 is a successful payment. The second callback, code 5 with
            // MG-2, arrives on the same screen.
            pay(screen.get(), "{\"code\":0,\"orderId\":\"MG-1\"}");
            pay(screen.get(), "{\"code\":5,\"orderId\":\"MG-2\"}");
            close(screen);
            // After the close, exactly one result reaches the engine, and it is the first
            // payment's completion.
            await(() -> purchases().size() == 1);
            assertTrue(purchases().get(0), purchases().get(0).startsWith("MRGServiceCpp.onPurchaseComplete mg_gems_100 MG-1 "));

            screen = buy();
            String page = shadowOf((WebView) screen.get().findViewById(R.id.web_view)).getLastLoadedUrl();
            // Recreating the activity must load the same store page again rather than a new one.
            screen.recreate();
            assertEquals(page, shadowOf((WebView) screen.get().findViewById(R.id.web_view)).getLastLoadedUrl());
            close(screen);
            await(() -> purchases().size() == 2);
            // Closing without any payment callback reports a fail with the dialog closed reason.
            assertEquals("MRGServiceCpp.onPurchaseFail mg_gems_100 Billing dialog closed.", purchases().get(1));

            // The store sends the page to its invalid_params address.
            screen = buy();
            WebView webView = screen.get().findViewById(R.id.web_view);
            // Takes the last loaded URL, drops its query and appends a path segment. For example,
            // a page at /pay?x=1 becomes /pay/invalid_params.
            String rejected = Uri.parse(shadowOf(webView).getLastLoadedUrl()).buildUpon().clearQuery().appendPath("invalid_params").toString();
            shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, rejected);
            // The redirect alone finishes the screen, before the user closes it.
            assertTrue(screen.get().isFinishing());
            close(screen);
            await(() -> purchases().size() == 3);
            assertEquals("MRGServiceCpp.onPurchaseFail mg_gems_100 Invalid web params.", purchases().get(2));
        } finally {
            // Clears the static myGamesBilling flag even if an assertion fails, so later tests do
            // not buy through the web store.
            ReflectionHelpers.setStaticField(MRGServiceCpp.class, "myGamesBilling", false);
        }
    }

    /** The engine buys; the store screen opens over the game. */
    private ActivityController<MyGamesBillingActivity> buy() {
        // After buyItem the store screen is built from the next activity the app started, and the
        // game is paused as when a screen covers it.
        MRGServiceCpp.buyItem("mg_gems_100", "payload");
        game.pause();
        return Robolectric.buildActivity(MyGamesBillingActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
    }

    /** The store page's JavaScript calls the app back. */
    private static void pay(MyGamesBillingActivity screen, String callback) throws Exception {
        WebView webView = screen.findViewById(R.id.web_view);
        // Gets the object registered as the page's MRGSBilling JavaScript interface. setAccessible
        // lets reflection invoke its callback method even when the bridge class is not public.
        Object bridge = shadowOf(webView).getJavascriptInterface("MRGSBilling");
        java.lang.reflect.Method method = bridge.getClass().getMethod("mrgsMarketPaymentCallback", String.class);
        method.setAccessible(true);
        method.invoke(bridge, callback);
    }

    /** The user closes the store screen, and the game comes back. */
    private void close(ActivityController<MyGamesBillingActivity> screen) {
        // Navigates up as the user would, runs the screen through to destroy, and resumes the
        // game. Idling the main looper then runs any posted result delivery before the caller
        // checks the log.
        screen.get().onSupportNavigateUp();
        screen.pause().stop().destroy();
        game.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
