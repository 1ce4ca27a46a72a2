/*
 * Base type for login credentials from four sources, holding a token string and an expiry date. A
 * subclass sets origin, and that value decides which in-memory slot and which cache key the token
 * uses. getCurrentAccessToken and setCurrentAccessToken read and write AccessTokenManager's slots.
 * toJSONObject and AccessTokenBuilder form the JSON round trip that AccessTokenCache stores in
 * preferences.
 */
package com.evvodor.game.sdk.passport;

import android.text.TextUtils;

import com.evvodor.game.sdk.passport.fb.FBAccessToken;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AccessToken {
    protected static final int CURRENT_JSON_FORMAT = 1;
    /**
     * Long.MAX_VALUE milliseconds, a date that isExpired never passes.
     */
    private static final Date MAX_DATE = new Date(Long.MAX_VALUE);
    private static final Date DEFAULT_EXPIRATION_TIME = AccessToken.MAX_DATE;
    protected static final String TOKEN_KEY = "token";
    protected static final String EXPIRES_AT_KEY = "expires_at";
    protected static final String VERSION_KEY = "version";
    /**
     * Never null once constructed; hashCode and the subclass equals rely on this.
     */
    protected final String token;
    protected final Date expires;
    /**
     * Left unset by this constructor; each subclass assigns it, and AccessTokenCache.saveToken and
     * AccessTokenManager.updateToken read it.
     */
    public AccessTokenSource origin;

    public AccessToken(String accessToken,Date expirationTime) {
        Validate.notNull(accessToken, "accessToken");
        // A null expiry means the token never expires.
        this.expires = expirationTime == null ? DEFAULT_EXPIRATION_TIME : expirationTime;
        this.token = accessToken;
    }

    private String tokenOrNull() {
        return this.token == null ? "null" : this.token;
    }



    public enum AccessTokenSource {
        GUMP_SESSION,GOOGLE_TOKEN,FB_TOKEN,LINE_TOKEN;

        /**
         * Each of the four sources maps to its own preferences key. The empty default stays only
         * if a source is added without a case.
         */
        public String getCacheKey() {
            String cacheKey = "";
            switch (this){
                case FB_TOKEN:cacheKey = AccessTokenCache.FB_KEY;break;
                case GOOGLE_TOKEN:cacheKey = AccessTokenCache.GOOGLE_KEY;break;
                case LINE_TOKEN:cacheKey = AccessTokenCache.LINE_KEY;break;
                case GUMP_SESSION:cacheKey = AccessTokenCache.GUMP_KEY;break;
            }
            return cacheKey;
        }
    }


    /**
     * Reads only AccessTokenManager's in-memory slot and does not load from the cache, so it
     * returns null until a token is set or restored. The cast is unchecked: asking for the wrong
     * subclass type fails with ClassCastException at the caller's assignment.
     */
    public static <AT extends AccessToken> AT getCurrentAccessToken(AccessTokenSource accessTokenSource) {
        AT accessToken = null;
        AccessTokenManager atm = AccessTokenManager.getInstance();
        switch (accessTokenSource) {
            case FB_TOKEN:
                accessToken = (AT) atm.getFbToken();
                break;
            case GOOGLE_TOKEN:
                accessToken = (AT) atm.getGoogleToken();
                break;
            case LINE_TOKEN:
                accessToken = (AT) atm.getLineToken();
                break;
            case GUMP_SESSION:
                accessToken = (AT) atm.getGumpSessionKey();
                break;
        }
        return accessToken;
    }



    public Date getExpires() {
        return this.expires;
    }

    public String getToken() {
        return this.token;
    }

    /**
     * Mixes expiry and token with 31 as the multiplier; these are the two fields
     * GumpSessionKey.equals compares.
     */
    public int hashCode() {
        int result = 17;
        result = result * 31 + this.expires.hashCode();
        result = result * 31 + this.token.hashCode();
        return result;
    }

    public boolean isExpired() {
        // Compares wall-clock time, so changing the device clock changes the result.
        return (new Date()).after(this.expires);
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // Readers reject versions above CURRENT_JSON_FORMAT.
        jsonObject.put(VERSION_KEY, CURRENT_JSON_FORMAT);
        jsonObject.put(TOKEN_KEY, this.token);
        // Stored as epoch milliseconds, which createFromJSONObject turns back into a Date.
        jsonObject.put(EXPIRES_AT_KEY, this.expires.getTime());
        return jsonObject;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessTokenManager.getInstance().setToken(accessToken);
    }

    public String toString() {
        return toStringHelper();
    }

    private String toStringHelper() {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("AccessToken");
        builder.append(" token:").append(this.tokenOrNull());
        builder.append("}");
        return builder.toString();
    }

    /**
     * Converts a relative lifetime in seconds into an absolute date. Empty or non-numeric input
     * gives null, which the constructor turns into no expiry. "0" gives the maximum date. For
     * other values the result is endEpoch plus seconds×1000: "3600" with endEpoch at T gives
     * T+3,600,000 ms, and a negative count gives a date before endEpoch.
     */
    public static Date getStringAsDate(String dateString, Date endEpoch) {
        if (TextUtils.isEmpty(dateString)) {
            return null;
        } else {
            long secondsFromNow;

            try {
                secondsFromNow = Long.parseLong(dateString);
            } catch (NumberFormatException ex) {
                return null;
            }

            if (secondsFromNow == 0L) {
                return new Date(Long.MAX_VALUE);
            } else {
                return new Date(endEpoch.getTime() + secondsFromNow * 1000L);
            }
        }
    }

    /**
     * setJsonObject must come before build, or the subclass factory receives null.
     */
    public static class AccessTokenBuilder {
        private JSONObject jsonObject;

        public AccessTokenBuilder setJsonObject(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
            return this;
        }

        /**
         * Dispatches on the source to the matching subclass factory, so the caller must pass the
         * source the JSON was saved under.
         */
        public AccessToken build(AccessToken.AccessTokenSource from) throws JSONException {
            AccessToken ret = null;
            switch (from){
                case FB_TOKEN:ret = FBAccessToken.createFromJSONObject(jsonObject);break;
                case GOOGLE_TOKEN:ret = com.evvodor.game.sdk.passport.google.GoogleAccessToken.fromJson(this.jsonObject);break;
                case LINE_TOKEN:ret = com.evvodor.game.sdk.passport.line.LineAccessToken.fromJson(jsonObject);break;
                case GUMP_SESSION:ret = GumpSessionKey.createFromJSONObject(jsonObject);break;
            }
            return ret;
        }
    }
}
