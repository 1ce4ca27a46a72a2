/*
 * Stores one JSON-serialized token per source in a private SharedPreferences file, each under the
 * key from AccessTokenSource.getCacheKey. saveToken writes toJSONObject output under the token's
 * origin. loadToken reads it back through AccessTokenBuilder. A missing entry or malformed JSON
 * yields null instead of an error.
 */
package com.evvodor.game.sdk.passport;

import android.content.Context;
import android.content.SharedPreferences;

import com.evvodor.game.sdk.GameSDK;

import org.json.JSONException;
import org.json.JSONObject;

class AccessTokenCache {
    static final String PREFS_NAME = "com.evvodor.AccessTokenManager.SharedPreferences";
    static  final String FB_KEY = "com.evvodor.fb.AccessTokenManager.CachedAccessToken";
    static  final String GOOGLE_KEY = "com.evvodor.google.AccessTokenManager.CachedAccessToken";
    static final String LINE_KEY = "com.evvodor.line.AccessTokenManager.CachedAccessToken";
    static final String GUMP_KEY = "com.evvodor.Session.AccessTokenManager.CachedSessionKey";
    private final SharedPreferences preferences;

    AccessTokenCache(SharedPreferences sharedPreferences) {
        this.preferences = sharedPreferences;
    }

    private AccessToken readToken(AccessToken.AccessTokenSource source) {
        // A missing entry gives null, so nothing is parsed.
        String jsonString = this.preferences.getString(source.getCacheKey(), null);
        if (jsonString != null) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);

                // Parse failures fall through to the null return below.
                return new AccessToken.AccessTokenBuilder()
                        .setJsonObject(jsonObject).build(source);

            } catch (JSONException ex) {
            }
        }
        return null;
    }

    private boolean hasToken(AccessToken.AccessTokenSource source) {
        return this.preferences.contains(source.getCacheKey());
    }

    /**
     * Saving is skipped when JSON building fails. commit() writes synchronously and blocks until
     * the write finishes, while removeToken uses the asynchronous apply().
     */
    public void saveToken(AccessToken accessToken) {
        Validate.notNull(accessToken, "accessToken");
        try {
            JSONObject jsonObject = accessToken.toJSONObject();
            // origin must be set before this line, because it picks the key; each subclass
            // constructor sets it.
            preferences.edit().putString(accessToken.origin.getCacheKey(), jsonObject.toString()).commit();
        } catch (JSONException e) {
        }
    }

    /**
     * The contains check runs first, so a missing key never reaches parsing.
     */
    public AccessToken loadToken(AccessToken.AccessTokenSource accessTokenSource) {
        AccessToken accessToken = null;
        if (this.hasToken(accessTokenSource)) {
            accessToken = this.readToken(accessTokenSource);
        }
        return accessToken;
    }


    /**
     * Needs GameSDK's application context to be available when the cache is created.
     */
    public AccessTokenCache() {
        this(GameSDK.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE));
    }

    public void removeToken(AccessToken.AccessTokenSource source) {
        preferences.edit().remove(source.getCacheKey()).apply();
    }
}
