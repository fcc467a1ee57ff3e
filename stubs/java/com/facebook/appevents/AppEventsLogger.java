/*
 * Stand-in for the Facebook SDK's app events logger: each activation, event and purchase is
 * recorded in the log under the tag AppEventsLogger, e.g. "logEvent vipLevel LEVEL=3".
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.TreeSet;

/**
 * Writes each call to the log instead of sending events to Facebook; the context and app id are
 * not checked.
 */
public class AppEventsLogger {
    static final String TAG = "AppEventsLogger";

    private AppEventsLogger() {}

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Context context, String appId) {
        Log.i(TAG, "activateApp " + appId);
    }

    public static void deactivateApp(Context context, String appId) {
        Log.i(TAG, "deactivateApp " + appId);
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        StringBuilder line = new StringBuilder("logEvent ").append(eventName);
        if (parameters != null) {
            for (String key : new TreeSet<>(parameters.keySet())) {
                line.append(' ').append(key).append('=').append(parameters.get(key));
            }
        }
        Log.i(TAG, line.toString());
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Log.i(TAG, "logPurchase " + purchaseAmount + " " + currency.getCurrencyCode());
    }
}
