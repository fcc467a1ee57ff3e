/*
 * Calls MRGServiceCpp's static bridge methods as the engine would once JuggernautWars has started
 * the SDK against StubServer. Results are checked in three places: the engine log, the request
 * bodies StubServer recorded, and Android state shadowed by Robolectric. Billing tests set
 * BillingClient.purchaseScreen to choose what the store hands back. Shared static state changed by
 * a test (purchaseScreen, threadHelper, the myGamesBilling flag, SDK_INT, the default locale, a
 * renamed data file) is put back in finally blocks. Many answers arrive later, so checks wait with
 * await or awaitEngine instead of asserting at once.
 */
package games.my.mrgs;

import static com.my.juggernautwars.JuggernautWarsTest.await;
import static com.my.juggernautwars.JuggernautWarsTest.engineLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.util.Pair;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.my.juggernautwars.JuggernautWars;

import games.my.mrgs.billing.internal.mygames.MyGamesBillingActivity;
import games.my.mrgs.internal.MRGSTransport;
import games.my.mrgs.notifications.MRGSPushNotification;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** The bridge's calls, made as the engine makes them once JuggernautWars has started the SDK. */
@RunWith(RobolectricTestRunner.class)
public class MRGServiceCppTest {
    /**
     * Robolectric's application context, used to reach the alarm and notification services.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private static ActivityController<JuggernautWars> start() throws Exception {
        StubServer.start();
        // StubServer is cleared before the activity starts, so request counts awaited in a test
        // are taken from that test's own traffic.
        StubServer.clear();
        return Robolectric.buildActivity(JuggernautWars.class).setup();
    }

    /**
     * Waits until the engine log holds exactly this line, not merely a line starting with it.
     */
    private static void awaitEngine(String line) throws InterruptedException {
        await(() -> engineLog().contains(line));
    }

    /** The bodies the SDK server received on this path. */
    private static List<String> received(String path) {
        List<String> bodies = new ArrayList<>();
        for (StubServer.Request request : StubServer.requests()) {
            // Paths are matched exactly, and bodies are kept in arrival order. A path never
            // requested gives an empty list.
            if (request.path.equals(path)) {
                bodies.add(request.body);
            }
        }
        return bodies;
    }

    private static List<String> analyticsLog() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MRGSAnalytics")) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** Fires the alarm of the local push with this id, as AlarmManager would. */
    private void fireAlarm(int id) throws Exception {
        // Every scheduled alarm whose PendingIntent request code equals the id is fired, so the
        // push id must be the request code. Idling afterwards lets the receiver's posted work run.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == id) {
                alarms.fireAlarm(alarm);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storeAndWebStoreBillingLoadProductsAndBuy() throws Exception {
        JuggernautWars game = start().get();
        try {
            MRGServiceCpp.getProductsInfo(new ArrayList<>(List.of(Pair.create("gems_100", "cons"), Pair.create("unknown_sku", "cons"),
                    Pair.create("vip_month", "subs"))));
            // unknown_sku gets no entry: the finished list names only the two known products, with
            // type and price.
            awaitEngine("MRGServiceCpp.onLoadProductsDidFinished [gems_100 cons 4.99 USD, vip_month subs 9.99 USD]");
            MRGServiceCpp.buyItem("gems_100", "payload");
            // Before purchaseScreen is set, the purchase fails with Not paid.
            awaitEngine("MRGServiceCpp.onPurchaseFail gems_100 Not paid");
            // From here on, the store screen pays for whatever SKU is asked, returning a Purchase
            // with order GPA.1.
            BillingClient.purchaseScreen = details -> paid(details.getSku());
            MRGServiceCpp.buyItem("gems_100", "payload");
            String bought = "MRGServiceCpp.onPurchaseComplete gems_100 GPA.1 " + paid("gems_100").getOriginalJson();
            awaitEngine(bought);
            MRGServiceCpp.buyItem("gems_100", "payload");
            // Buying the same consumable again before it is closed fails as already owned.
            awaitEngine("MRGServiceCpp.onPurchaseFail gems_100 Item already owned");
            MRGServiceCpp.restoreTransaction();
            // Restore repeats the complete line for the unclosed purchase, so that line now
            // appears twice.
            await(() -> engineLog().stream().filter(bought::equals).count() == 2);
            MRGServiceCpp.closePayment("gems_100", "GPA.1");
            MRGServiceCpp.restoreTransaction();
            shadowOf(Looper.getMainLooper()).idle();
            // After closePayment on GPA.1, restore must not report it again. Idling runs any
            // posted callback before the count is checked to still be 2.
            assertEquals(2, engineLog().stream().filter(bought::equals).count());

            // After switching to web store billing with an authorised user, products load from
            // there, and the SKU it lacks is left out.
            MRGServiceCpp.useMyGamesBilling();
            MRGServiceCpp.authUser("player-7");
            MRGServiceCpp.getProductsInfo(new ArrayList<>(List.of(Pair.create("mg_gems_100", "cons"), Pair.create("unknown_sku", "cons"))));
            awaitEngine("MRGServiceCpp.onLoadProductsDidFinished [mg_gems_100 cons 4.99 USD]");
            MRGServiceCpp.buyItem("mg_gems_100", "payload-7");
            // buyItem starts MyGamesBillingActivity, built here from the intent the game started.
            // Its WebView's last URL carries the product, app id, user and payload as query
            // parameters.
            ActivityController<MyGamesBillingActivity> screen =
                    Robolectric.buildActivity(MyGamesBillingActivity.class, shadowOf(game).getNextStartedActivity()).setup();
            WebView page = screen.get().findViewById(games.my.mrgs.billing.R.id.web_view);
            Uri link = Uri.parse(shadowOf(page).getLastLoadedUrl());
            assertEquals(List.of("mg_gems_100", "1001", "player-7", "payload-7"), List.of(link.getQueryParameter("product_id"),
                    link.getQueryParameter("app_id"), link.getQueryParameter("user_id"), link.getQueryParameter("developer_payload")));
            // The store page, as the web store serves it, calls the app back when the user pays.
            Matcher order = Pattern.compile("orderId: \"(MG-\\d+)\"").matcher(
                    MRGSTransport.requestSync("GET", shadowOf(page).getLastLoadedUrl(), null));
            // The page fetched from that URL must contain an orderId of the form MG- plus digits;
            // group 1 is that order id.
            assertTrue(order.find());
            // The page's JavaScript interface object is taken from the WebView. Its payment
            // callback is invoked by reflection with code 0 and purchaseState 1, as the page does
            // on payment.
            Object store = shadowOf(page).getJavascriptInterface("MRGSBilling");
            Method callback = store.getClass().getMethod("mrgsMarketPaymentCallback", String.class);
            callback.setAccessible(true);
            callback.invoke(store, "{\"code\":0,\"message\":\"Paid\",\"orderId\":\"" + order.group(1) + "\",\"purchaseState\":1}");
            // Navigating up and destroying the screen ends the flow. The complete line carries the
            // order id and a JSON with the product, order, payload and state.
            screen.get().onSupportNavigateUp();
            screen.pause().stop().destroy();
            awaitEngine("MRGServiceCpp.onPurchaseComplete mg_gems_100 " + order.group(1) + " {\"productId\":\"mg_gems_100\",\"orderId\":\""
                    + order.group(1) + "\",\"developerPayload\":\"payload-7\",\"purchaseState\":1}");
            MRGServiceCpp.buyItem("mg_gems_100", "p".repeat(256));
            // A 256-character payload is one over the 255 limit, so the purchase fails with this
            // message.
            awaitEngine("MRGServiceCpp.onPurchaseFail mg_gems_100 developerPayload length exceeded (MAX 255).");
        } finally {
            // Both statics are reset even on failure, so later tests see the default store screen
            // and the myGamesBilling flag off.
            BillingClient.purchaseScreen = details -> null;
            ReflectionHelpers.setStaticField(MRGServiceCpp.class, "myGamesBilling", false);
        }
    }

    /** What the store hands over when the user pays, as a test makes it. */
    private static Purchase paid(String sku) {
        try {
            // Each call builds an equal JSON for the same SKU, so a second call gives the same
            // original JSON the expected line is built from.
            return new Purchase(new JSONObject().put("orderId", "GPA.1").put("productId", sku).put("purchaseToken", "token-1").toString());
        } catch (JSONException e) {
            // JSONObject.put declares JSONException, so any such exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void productsAreRequestedByTypeAndClosingANonConsumableKeepsItOwned() throws Exception {
        start();
        // A type of x is reported as cons, while gems_500 with a null type is left out of the
        // answer.
        MRGServiceCpp.getProductsInfo(new ArrayList<>(List.of(Pair.create("gems_100", "x"), Pair.create("no_ads", "noncons"),
                Pair.create("vip_month", "subs"), Pair.create("gems_500", null))));
        awaitEngine("MRGServiceCpp.onLoadProductsDidFinished [gems_100 cons 4.99 USD, no_ads noncons 2.99 USD, vip_month subs 9.99 USD]");

        BillingClient.purchaseScreen = details -> paid(details.getSku());
        try {
            MRGServiceCpp.buyItem("no_ads", "payload");
            String bought = "MRGServiceCpp.onPurchaseComplete no_ads GPA.1 " + paid("no_ads").getOriginalJson();
            awaitEngine(bought);
            // Closing a noncons purchase keeps it owned: restore reports it again, so the complete
            // line appears twice.
            MRGServiceCpp.closePayment("no_ads", "GPA.1");
            MRGServiceCpp.restoreTransaction();
            await(() -> engineLog().stream().filter(bought::equals).count() == 2);
        } finally {
            BillingClient.purchaseScreen = details -> null;
        }
    }

    @Test
    public void localPushesAreScheduledShownTappedListedAndRemoved() throws Exception {
        ActivityController<JuggernautWars> game = start();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Trigger time in whole seconds, one minute ahead; the alarm is expected at that time in
        // milliseconds.
        long at = System.currentTimeMillis() / 1000 + 60;
        // Once initLocalPush has run, received and clicked pushes reach the engine. After
        // uninitLocalPush, pushes still show but the engine gets no line.
        MRGServiceCpp.initLocalPush();

        MRGServiceCpp.addLocalPush(new MRGSPushNotification(5, "", "Energy is full", at));
        MRGServiceCpp.addLocalPush(new MRGSPushNotification(6, "Raid", "Starts soon", at));
        // An empty title is stored as null, and a push added without a large icon gets
        // ic_ldefaultnotification.
        assertNull(MRGServiceCpp.getLocalPush(5).getTitle());
        assertEquals("ic_ldefaultnotification", MRGServiceCpp.getLocalPush(5).getLargeIcon());
        assertEquals(2, MRGServiceCpp.getAllLocalPushes().size());
        // Removing 6 drops it from the list and leaves 5's alarm as the next one scheduled.
        MRGServiceCpp.removeLocalPush(6);
        assertNull(MRGServiceCpp.getLocalPush(6));
        assertEquals(at * 1000, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().getTriggerAtMs());

        // Firing shows notification 5 with its text and a large icon, and reports it to the engine
        // with a null title. It also leaves the pending list empty.
        fireAlarm(5);
        Notification shown = shadowOf(manager).getNotification(5);
        assertEquals("Energy is full", shown.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(shown.getLargeIcon());
        assertTrue(engineLog().contains("MRGServiceCpp.onReceivedNotification 5 null Energy is full true"));
        assertTrue(MRGServiceCpp.getAllLocalPushes().isEmpty());

        // Sending the content intent starts the game activity. Delivering that intent through
        // newIntent produces the click line, which ends in a trailing space.
        shown.contentIntent.send();
        game.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(engineLog().contains("MRGServiceCpp.onClickOnNotification 5 null Energy is full true "));

        // With custom pushes (before Android 7) the custom view shows the title and message.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        // SDK_INT is lowered only while the push is added and is restored in finally, so only the
        // view choice made when adding is affected.
        try {
            MRGServiceCpp.addLocalPush(new MRGSPushNotification(7, "Chest", "Open it", at));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        fireAlarm(7);
        // The custom RemoteViews is inflated to check that its text and title views got the
        // message and the title.
        ViewGroup custom = (ViewGroup) shadowOf(manager).getNotification(7).contentView.apply(app, null);
        assertEquals("Open it", ((TextView) custom.findViewById(com.my.juggernautwars.R.id.text)).getText().toString());
        assertEquals("Chest", ((TextView) custom.findViewById(com.my.juggernautwars.R.id.content_title)).getText().toString());

        // The channel is made with the given id, name and sound URI, and lights are on.
        MRGServiceCpp.addNotificationChannel("events", "Events", "android.resource://com.my.juggernautwars/raw/horn");
        NotificationChannel channel = manager.getNotificationChannel("events");
        assertEquals("Events", channel.getName());
        assertTrue(channel.shouldShowLights());
        assertEquals(Uri.parse("android.resource://com.my.juggernautwars/raw/horn"), channel.getSound());

        MRGServiceCpp.uninitLocalPush();
        MRGServiceCpp.addLocalPush(new MRGSPushNotification(8, "Later", "Nobody listens", at));
        fireAlarm(8);
        assertNotNull(shadowOf(manager).getNotification(8));
        // Joining the log lets one contains check cover every line for id 8.
        assertFalse(String.join("\n", engineLog()).contains("onReceivedNotification 8"));
    }

    @Test
    public void usersAreAuthorisedRemovedAndMarkedAsCheaters() throws Exception {
        start();
        // No user is authorised after start. authUser sets the current user that the cheater
        // reports carry.
        assertFalse(MRGServiceCpp.isAuthorized());
        MRGServiceCpp.authUser("player-42");
        assertTrue(MRGServiceCpp.isAuthorized());
        assertEquals("player-42", MRGServiceCpp.getCurrentUser());

        // An empty comment is left out of the body; a non-empty one adds a comment field after
        // isCheater.
        MRGServiceCpp.markUserAsCheater(3, 1, "");
        MRGServiceCpp.markUserAsCheater(4, 1, "speed hack");
        await(() -> received("/mrgs/cheaters").size() == 2);
        assertTrue(received("/mrgs/cheaters").contains("{\"appId\":\"1001\",\"userId\":\"player-42\",\"id\":3,\"isCheater\":1}"));
        assertTrue(received("/mrgs/cheaters").contains("{\"appId\":\"1001\",\"userId\":\"player-42\",\"id\":4,\"isCheater\":1,\"comment\":\"speed hack\"}"));

        MRGServiceCpp.removeCurrentUser();
        assertFalse(MRGServiceCpp.isAuthorized());
    }

    @Test
    public void deviceGivesReachabilityIdsLanguageCountryAndCountryByGeoIp() throws Exception {
        start();
        // The default locale is changed only for the language and country reads and is put back in
        // finally.
        Locale saved = Locale.getDefault();
        Locale.setDefault(new Locale("ru", "RU"));
        try {
            assertEquals("ru", MRGServiceCpp.getLanguage());
            assertEquals("RU", MRGServiceCpp.getCountry());
        } finally {
            Locale.setDefault(saved);
        }
        assertEquals(2, MRGServiceCpp.getReachability());
        // The advertising id is filled in later, so the test waits until it is non-empty.
        await(() -> !MRGServiceCpp.getAdvertisingIdentifier().isEmpty());

        MRGServiceCpp.getCountryByGeoIp();
        awaitEngine("MRGServiceCpp.onCountryByGeoIpReceived RU");
        // Renaming the geo-IP data file away makes the lookup fail, and the engine then gets an
        // empty country. The file is renamed back in finally.
        File geoIp = StubServer.data("core/geoIp.json");
        File hidden = new File(geoIp.getPath() + ".away");
        assertTrue(geoIp.renameTo(hidden));
        try {
            MRGServiceCpp.getCountryByGeoIp();
            awaitEngine("MRGServiceCpp.onCountryByGeoIpReceived ");
        } finally {
            hidden.renameTo(geoIp);
        }
    }

    @Test
    public void eventsMetricsAndHandledExceptionsAreSent() throws Exception {
        start();
        MRGServiceCpp.sendAFEvent("level_up", "{\"level\":5}");
        // The parameters string is passed as one param1 value, so its JSON is escaped inside the
        // logged JSON.
        assertTrue(analyticsLog().contains("AppsFlyer level_up {\"param1\":\"{\\\"level\\\":5}\"}"));
        MRGServiceCpp.trackCustomFirebaseEvent("tutorial_done");
        assertTrue(analyticsLog().contains("Firebase tutorial_done {}"));
        // 0xff00ff00 does not fit a positive int, so the body carries -16711936. The custom
        // Firebase event also posts a metric with its name, which makes two bodies.
        MRGServiceCpp.addMetric(1, 0xff00ff00, 10, 3);
        await(() -> received("/mrgs/metrics").size() == 2);
        assertTrue(received("/mrgs/metrics").contains("{\"appId\":\"1001\",\"userId\":null,\"name\":\"tutorial_done\"}"));
        assertTrue(received("/mrgs/metrics").contains("{\"appId\":\"1001\",\"userId\":null,\"type\":1,\"color\":-16711936,\"value\":10,\"param\":3}"));

        // Empty details are omitted from the report body; non-empty ones go in a details field.
        MRGServiceCpp.sendHandleException("OutOfMemory", "");
        MRGServiceCpp.sendHandleException("NullPointer", "at Hero.update");
        await(() -> received("/mrgs/crashReports").size() == 2);
        assertTrue(received("/mrgs/crashReports").contains("{\"appId\":\"1001\",\"userId\":null,\"name\":\"OutOfMemory\"}"));
        assertTrue(received("/mrgs/crashReports").contains("{\"appId\":\"1001\",\"userId\":null,\"name\":\"NullPointer\",\"details\":\"at Hero.update\"}"));
    }

    @Test
    public void adsLoadAndShowAndTheirCallbacksAndTheGeoIpCountryGoThroughTheThreadHelper() throws Exception {
        start();
        // Waits for the startup data lines so that no startup callback ends up in the queue or in
        // the cleared log below.
        await(() -> String.join("\n", engineLog()).contains("onLoadServerDataDidFinished")
                && String.join("\n", engineLog()).contains("onLoadPromoBannersDidFinished"));
        ShadowLog.clear();
        List<Runnable> gameThread = new ArrayList<>();
        ThreadHelper saved = MRGServiceCpp.threadHelper;
        // With threadHelper set to the list's add, each engine callback is captured instead of
        // delivered.
        MRGServiceCpp.threadHelper = gameThread::add;
        try {
            MRGServiceCpp.initAd();
            await(() -> gameThread.size() == 1);
            MRGServiceCpp.showMrgsAd();
            MRGServiceCpp.showMrgsAdVideoOnly();
            MRGServiceCpp.getCountryByGeoIp();
            // Four captured callbacks and an empty log show that nothing reached the engine.
            // Running the list then delivers them in queue order.
            await(() -> gameThread.size() == 4);
            assertEquals(List.of(), engineLog());
            gameThread.forEach(Runnable::run);
        } finally {
            MRGServiceCpp.threadHelper = saved;
        }
        assertEquals(List.of("MRGServiceCpp.onMrgsAdvertisingLoaded", "MRGServiceCpp.onMrgsAdvertisingFinished true",
                "MRGServiceCpp.onMrgsAdvertisingFinished true", "MRGServiceCpp.onCountryByGeoIpReceived RU"), engineLog());
    }

    @Test
    public void supportShowsItsPageClosesAndChecksTickets() throws Exception {
        start();
        MRGServiceCpp.authUser("player-42");
        // Support is initialised after authUser. The dialog's WebView loads the support URL with
        // appId, category, text and userId in the query, with the text percent-encoded.
        MRGServiceCpp.initMyComSupport("push-token");
        MRGServiceCpp.openMyComSupportWithCategoryAndText("payments", "Lost gems");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView page = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1:18765/support?appId=1001&category=payments&text=Lost%20gems&userId=player-42",
                shadowOf(page).getLastLoadedUrl());
        // Dismissing the dialog and idling sends the close callback to the engine.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(engineLog().contains("MRGServiceCpp.onMyComSupportClose"));

        MRGServiceCpp.checkMyComSupportTickets(0.01);
        awaitEngine("MRGServiceCpp.onMyComSupportTicketResponse true");
    }

    @Test
    public void ccpaPreferenceRoundTripsAndTheButtonShowsInTheUnitedStates() throws Exception {
        start();
        // The CCPA flag reads back whatever was set, in both directions.
        MRGServiceCpp.setUserChangedCCPAPrefrences(false);
        assertFalse(MRGServiceCpp.getCurrentCCPAUserPrefrences());
        MRGServiceCpp.setUserChangedCCPAPrefrences(true);
        assertTrue(MRGServiceCpp.getCurrentCCPAUserPrefrences());
        Locale saved = Locale.getDefault();
        try {
            // The button is shown for the US locale but not for Germany; the locale is restored in
            // finally.
            Locale.setDefault(Locale.US);
            assertTrue(MRGServiceCpp.shouldShowCCPAButton());
            Locale.setDefault(Locale.GERMANY);
            assertFalse(MRGServiceCpp.shouldShowCCPAButton());
        } finally {
            Locale.setDefault(saved);
        }
    }
}
