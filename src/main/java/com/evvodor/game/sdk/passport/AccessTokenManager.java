/*
 * Keeps one in-memory token per login source in a process-wide singleton and mirrors changes into
 * AccessTokenCache. The slots start empty. restoreToken and clearAll fill them from the cache
 * without writing back, while setToken updates a slot and persists it. A WeChatAccessToken works
 * as a clearing marker: it empties the slot for its origin and deletes that origin's cached entry.
 */
package com.evvodor.game.sdk.passport;

import com.evvodor.game.sdk.passport.fb.FBAccessToken;
import com.evvodor.game.sdk.passport.google.GoogleAccessToken;
import com.evvodor.game.sdk.passport.line.LineAccessToken;

public final class AccessTokenManager {
    static final String TAG = "AccessTokenManager";
    private final AccessTokenCache accessTokenCache;
    private FBAccessToken fbToken;
    private GoogleAccessToken googleToken;
    private LineAccessToken lineToken;
    private GumpSessionKey gumpSessionKey;

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built manager
     * to other threads.
     */
    private static volatile AccessTokenManager instance;

    AccessTokenManager(AccessTokenCache accessTokenCache) {
        Validate.notNull(accessTokenCache, "accessTokenCache");
        this.accessTokenCache = accessTokenCache;
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from creating two
     * managers.
     */
    public static AccessTokenManager getInstance() {
        if (instance == null) {
            synchronized (AccessTokenManager.class) {
                if (instance == null) {
                    AccessTokenCache accessTokenCache = new AccessTokenCache();
                    instance = new AccessTokenManager(accessTokenCache);
                }
            }
        }
        return instance;
    }


    public FBAccessToken getFbToken() {
        return fbToken;
    }

    public GoogleAccessToken getGoogleToken() {
        return googleToken;
    }


    public GumpSessionKey getGumpSessionKey() {
        return gumpSessionKey;
    }

    public LineAccessToken getLineToken() {
        return lineToken;
    }

    /**
     * Reloads all four sources from the cache; a source with no cached entry keeps its current
     * in-memory value. It returns true in every case.
     */
    public boolean clearAll() {
        restoreToken(AccessToken.AccessTokenSource.FB_TOKEN);
        restoreToken(AccessToken.AccessTokenSource.GOOGLE_TOKEN);
        restoreToken(AccessToken.AccessTokenSource.LINE_TOKEN);
        restoreToken(AccessToken.AccessTokenSource.GUMP_SESSION);
        return true;
    }

    /**
     * Returns false and leaves the slot unchanged when nothing is cached. It passes false to
     * updateToken, so the token just read is not written back.
     */
    public boolean restoreToken(AccessToken.AccessTokenSource source) {
        AccessToken cachedToken = accessTokenCache.loadToken(source);
        if (cachedToken != null) {
            updateToken(cachedToken,false);
            return true;
        } else {
            return false;
        }
    }

    public void setToken(AccessToken token) {
        updateToken(token, true);
    }

    /**
     * For a normal token, the class must match its origin, because the cast picks the subclass
     * from origin; a mismatch throws ClassCastException. For example, a WeChatAccessToken with
     * origin FB_TOKEN sets fbToken to null and, when saving, removes the FB cache key.
     */
    private void updateToken(AccessToken accessToken,boolean saveToken) {
        boolean isWeChatToken = accessToken instanceof WeChatAccessToken;
        switch (accessToken.origin){
            case GUMP_SESSION:gumpSessionKey = isWeChatToken?null:(GumpSessionKey)accessToken;
                break;
            case LINE_TOKEN:lineToken = isWeChatToken?null:(LineAccessToken) accessToken;
                break;
            case FB_TOKEN:fbToken = isWeChatToken?null:(FBAccessToken)accessToken;
                break;
            case GOOGLE_TOKEN:googleToken = isWeChatToken?null:(GoogleAccessToken)accessToken;
                break;
        }
        if (saveToken) {
            // WeChatAccessToken.toJSONObject returns null, so it is never passed to saveToken.
            if (!isWeChatToken ) {
                accessTokenCache.saveToken(accessToken);
            } else {
                accessTokenCache.removeToken(accessToken.origin);
            }
        }
    }
}
