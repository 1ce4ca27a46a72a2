/*
 * Events land in the shared list in call order, keys sorted.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.TreeSet;

/**
 * Stand-in for Facebook's app events logger: it sends nothing anywhere, it prints and records each
 * event as "name {key=value, ...}", a purchase as "fb_mobile_purchase amount currency {...}".
 */
public class AppEventsLogger {
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        record(eventName + " " + format(parameters));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        record("fb_mobile_purchase " + purchaseAmount + " " + currency.getCurrencyCode() + " " + format(parameters));
    }

    private static void record(String event) {
        System.out.println("[Facebook app event] " + event);
        events.add(event);
    }

    /**
     * A null Bundle throws here; Facebook's logEvent accepts null parameters.
     */
    private static String format(Bundle parameters) {
        StringBuilder text = new StringBuilder("{");
        for (String key : new TreeSet<>(parameters.keySet())) {
            text.append(text.length() > 1 ? ", " : "").append(key).append('=').append(parameters.get(key));
        }
        return text.append('}').toString();
    }
}
