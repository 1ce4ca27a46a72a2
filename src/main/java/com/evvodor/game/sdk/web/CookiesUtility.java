/*
 * Expires one provider's cookies by writing, for each cookie name, an empty value whose expiry
 * lies in the past. This is done for each of the provider's hosts, and the changes are then
 * flushed.
 */
package com.evvodor.game.sdk.web;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

/**
 * Removes a sign-in provider's cookies from the WebView cookie store, so that its next web login
 * starts signed out.
 */
public class CookiesUtility {
    private static final String EXPIRED = "=; Expires=Thu, 01 Jan 1970 00:00:00 GMT";

    public static void clearFacebookCookies(Context context) {
        clearCookies(context, "https://facebook.com", "https://www.facebook.com", "https://m.facebook.com");
    }

    public static void clearGoogleCookies(Context context) {
        clearCookies(context, "https://google.com", "https://www.google.com", "https://accounts.google.com");
    }

    private static void clearCookies(Context context, String... urls) {
        // This prepares the older sync manager before CookieManager is used.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        for (String url : urls) {
            String cookies = cookieManager.getCookie(url);
            if (cookies == null) {
                continue;
            }
            // Given "a=1; b=2", splitting on ";" and then on "=" yields the names "a" and "b".
            // Each is rewritten as its name followed by EXPIRED, so the store drops it.
            for (String cookie : cookies.split(";")) {
                cookieManager.setCookie(url, cookie.split("=")[0].trim() + EXPIRED);
            }
        }
        // Flushing writes the expired cookies to storage rather than leaving them only in memory.
        cookieManager.flush();
    }
}
