/*
 * Checks that each AppEvents call made after the game activity is set up against StubServer
 * reaches the events logger as one line under the AppEventsLogger tag, and that pausing the
 * activity closes the session. The log helper turns Robolectric's captured items for one tag into
 * plain message strings, so a whole event sequence can be compared with one list equality. A
 * purchase whose currency cannot be used produces no logger line; it is reported under the
 * MCSocialCpp.log tag instead.
 */
package com.my.mcsocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.my.juggernautwars.JuggernautWars;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppEventsTest {
    /**
     * Keeps only the messages, in capture order; a tag with nothing logged gives an empty list.
     */
    static List<String> log(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void eachEventIsRecordedWithItsParametersAndABadCurrencyIsOnlyLogged() throws Exception {
        StubServer.start();
        ActivityController<JuggernautWars> app = Robolectric.buildActivity(JuggernautWars.class).setup();
        // Setup alone logs the activation line, so it is checked before the log is cleared.
        // Clearing makes the list compared below start at the first event call.
        assertTrue(log("AppEventsLogger").contains("activateApp 100200300"));
        ShadowLog.clear();
        AppEvents.completedPVELevel(12);
        AppEvents.playerLevel(7);
        AppEvents.vipLevel(3);
        AppEvents.heroCount(20);
        AppEvents.defeatFirstBoss(5);
        AppEvents.fbConnect(1);
        AppEvents.completeTutorial();
        AppEvents.subscription();
        AppEvents.purchase(4.99f, "USD");
        // This call leaves no AppEventsLogger line, which is why the expected list goes straight
        // from the 4.99 purchase to the custom one.
        AppEvents.purchase(1f, "not a currency");
        AppEvents.purchaseCustom("gems_100", 2, 100, 1.5f, "EUR");
        // Pausing the activity is what produces the final deactivateApp line.
        app.pause();

        // purchaseCustom's parameters come out ordered by key (Currency, Level, PaymentNumber)
        // with valueToSum last, not in argument order.
        assertEquals(List.of(
                "logEvent completedPVELevel level=12",
                "logEvent fb_mobile_level_achieved LEVEL=7",
                "logEvent vipLevel LEVEL=3",
                "logEvent heroCount heroCount=20",
                "logEvent defeatedFirstBoss",
                "logEvent fbConnect",
                "logEvent fb_mobile_tutorial_completion SUCCESS=True",
                "logEvent subscription",
                "logPurchase 4.99 USD",
                "logEvent gems_100 Currency=EUR Level=100 PaymentNumber=2 valueToSum=1.5",
                "deactivateApp 100200300"), log("AppEventsLogger"));
        assertTrue(log("MCSocialCpp.log").contains("Debug bank purchase or wrong currency string"));
    }
}
