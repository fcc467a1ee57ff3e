/*
 * Static wrapper over Facebook's AppEventsLogger for game analytics. onCreate must run before any
 * event method, because they all use the static logger, which stays null until then. onResume and
 * onPause activate and deactivate app tracking with the Facebook app id taken from the MRGS host
 * settings. Event methods either build a Bundle of parameters under a custom or standard event
 * name or log a bare event name; purchase uses the logger's purchase call instead.
 */
package com.my.mcsocial;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import games.my.mrgs.internal.MRGSHost;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEvents
{
    final static String LOG_TAG = "MCSocialCpp.log";
    static AppEventsLogger logger;

    public static void onCreate(Context context)
    {
        logger = AppEventsLogger.newLogger(context);
    }

    public static void onResume(Context context)
    {
        AppEventsLogger.activateApp(context, facebookAppId(context));
    }

    public static void onPause(Context context)
    {
        AppEventsLogger.deactivateApp(context, facebookAppId(context));
    }

    /** The Facebook app id of the settings, the one the SDK's Facebook login uses. */
    private static String facebookAppId(Context context)
    {
        JSONObject facebook = MRGSHost.from(context).getSettings().optJSONObject("Facebook");
        // Gives "" when the settings have no "Facebook" object; optString also gives "" when
        // "appId" is absent.
        return facebook != null ? facebook.optString("appId") : "";
    }

    public static void completedPVELevel(int level)
    {
        Bundle params = new Bundle();
        params.putString("level", Integer.toString(level));
        logger.logEvent("completedPVELevel", params);
    }

    public static void playerLevel(int level)
    {
        Bundle params = new Bundle();
        params.putString("LEVEL", Integer.toString(level));
        // Uses the SDK's standard achieved-level event, with the level as the string under
        // "LEVEL".
        logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, params);
    }

    public static void vipLevel(int level)
    {
        Bundle params = new Bundle();
        params.putString("LEVEL", Integer.toString(level));
        logger.logEvent("vipLevel", params);
    }

    public static void heroCount(int count)
    {
        Bundle params = new Bundle();
        params.putString("heroCount", Integer.toString(count));
        logger.logEvent("heroCount", params);
    }

    public static void defeatFirstBoss(int level)
    {
        logger.logEvent("defeatedFirstBoss");
    }

    public static void fbConnect(int level)
    {
        logger.logEvent("fbConnect");
    }

    public static void completeTutorial()
    {
        Bundle params = new Bundle();
        params.putString("SUCCESS", "True");
        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL, params);
    }

    public static void subscription()
    {
        logger.logEvent("subscription");
    }

    public static void purchase(float sum, String currencyCode)
    {
        try
        {
            // Float.toString keeps the short decimal text: 0.99f becomes "0.99" and a BigDecimal
            // of 0.99, not the long binary expansion that new BigDecimal(0.99f) would give.
            logger.logPurchase(new BigDecimal(Float.toString(sum)), Currency.getInstance(currencyCode));
        }
        catch (IllegalArgumentException e)
        {
            // Currency.getInstance throws IllegalArgumentException for an unknown code.
            // NumberFormatException, which BigDecimal throws for text such as "NaN", is a
            // subclass, so it lands here too; the purchase is then only logged locally.
            Log.i(LOG_TAG, "Debug bank purchase or wrong currency string");
        }
    }

    public static void purchaseCustom(String productCode, int paymentNumber, int moneyValue, float convertedValue, String currencyCode)
    {
        Bundle params = new Bundle();
        params.putInt("PaymentNumber", paymentNumber);
        // The money value is stored under the key "Level".
        params.putInt("Level", moneyValue);
        params.putFloat("valueToSum", convertedValue);
        params.putString("Currency", currencyCode);
        // The product code itself is the event name, so each product logs as its own event.
        logger.logEvent(productCode, params);
    }
}
