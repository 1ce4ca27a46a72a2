/*
 * Marker token with fixed text and no expiry. AccessTokenManager uses it to clear the slot and
 * cached entry for its origin. It yields no JSON.
 */
package com.evvodor.game.sdk.passport;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatAccessToken extends AccessToken {
    public WeChatAccessToken(AccessTokenSource origin) {
        super("wechat", null);
        this.origin = origin;
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        return null;
    }
}
