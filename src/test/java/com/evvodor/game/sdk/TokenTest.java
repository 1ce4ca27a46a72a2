/*
 * Checks how each login token type parses from its string form, when it counts as expired or as
 * needing a new login, how current tokens come back after the SDK is started again, and how the
 * Unity data wrapper reads values. Parse cases go through assertRejected and expiry cases through
 * assertExpiresIn. Before GameSDK.init runs, the restart test clears the token manager singleton
 * with SdkTestBase's setStatic.
 */
package com.evvodor.game.sdk;

import com.evvodor.game.sdk.passport.AccessToken;
import com.evvodor.game.sdk.passport.AccessTokenManager;
import com.evvodor.game.sdk.passport.GumpSessionKey;
import com.evvodor.game.sdk.passport.PassportException;
import com.evvodor.game.sdk.passport.WeChatAccessToken;
import com.evvodor.game.sdk.passport.fb.FBAccessToken;
import com.evvodor.game.sdk.passport.google.GoogleAccessToken;
import com.evvodor.game.sdk.passport.line.LineAccessToken;
import com.soldaren.sdk.MoleSDKData;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The token formats the server and the login pages hand over, their expiry, and their cache.
 */
public class TokenTest extends SdkTestBase {
    /**
     * One day, 24 × 3,600,000 = 86,400,000 ms.
     */
    private static final long DAY = 24 * 3600_000L;

    /**
     * Passes only if parse throws PassportException; a normal return hits fail, and any other
     * exception escapes.
     */
    private static void assertRejected(Runnable parse) {
        try {
            parse.run();
            fail("accepted");
        } catch (PassportException expected) {
        }
    }

    /**
     * Allows under 5,000 ms of drift between parsing and checking: for 3600 s the expiry must lie
     * within 5 s of now + 3,600,000 ms.
     */
    private static void assertExpiresIn(long millis, AccessToken token) {
        assertTrue(Math.abs(System.currentTimeMillis() + millis - token.getExpires().getTime()) < 5000);
    }

    @Test
    public void sessionKeysAreTokenAtSeconds() {
        // Session keys are token@seconds: 0 gives Long.MAX_VALUE, a negative count gives an expiry
        // already past, and a missing count is rejected.
        GumpSessionKey key = GumpSessionKey.createFromString("abc@3600");
        assertEquals("abc", key.getToken());
        assertExpiresIn(3600_000L, key);
        assertEquals(Long.MAX_VALUE, GumpSessionKey.createFromString("abc@0").getExpires().getTime());
        assertTrue(GumpSessionKey.createFromString("abc@-1").isExpired());
        assertRejected(() -> GumpSessionKey.createFromString("abc@"));
        assertRejected(() -> GumpSessionKey.createFromString(""));
    }

    @Test
    public void providerTokensHaveTheirOwnForms() {
        // Facebook puts an underscore before the seconds and rejects @; Google uses @ and rejects
        // a string without seconds.
        FBAccessToken fb = FBAccessToken.createAccessTokenFromString("fbtok_60");
        assertEquals("fbtok", fb.getToken());
        assertExpiresIn(60_000L, fb);
        assertRejected(() -> FBAccessToken.createAccessTokenFromString("fbtok@60"));

        assertTrue(GoogleAccessToken.fromString("gtok@-10").isExpired());
        assertRejected(() -> GoogleAccessToken.fromString("gtok"));

        // Line tokens need four @-separated fields: token, user id, refresh token, seconds.
        LineAccessToken line = LineAccessToken.fromString("ltok@U7@lrefresh@3600");
        assertEquals("ltok", line.getToken());
        assertEquals("U7", line.getUserId());
        assertEquals("lrefresh", line.getRefreshToken());
        assertRejected(() -> LineAccessToken.fromString("ltok@U7@lrefresh"));
    }

    @Test
    public void aLineTokenNeedsANewLoginTenDaysAfterItExpires() {
        // Nine days past expiry the token is expired yet still refreshable; eleven days past, it
        // needs a new login.
        Date nineDaysAgo = new Date(System.currentTimeMillis() - 9 * DAY);
        Date elevenDaysAgo = new Date(System.currentTimeMillis() - 11 * DAY);
        LineAccessToken refreshable = new LineAccessToken("U", "t", "r", nineDaysAgo);
        assertTrue(refreshable.isExpired());
        assertFalse(refreshable.isRefreshRequired());
        assertTrue(new LineAccessToken("U", "t", "r", elevenDaysAgo).isRefreshRequired());
    }

    @Test
    public void theLineReplyCarriesTheRenewedTokenOnlyOnSuccess() throws Exception {
        // expires_in comes as the string "60" and still reads as 60 seconds; code 100000 is the
        // success code here.
        JSONObject reply = new JSONObject().put("code", 100000).put("access_token", "new").put("refresh_token", "r2")
                .put("expires_in", "60").put("line_user_id", "U9");
        LineAccessToken token = LineAccessToken.fromLineResponse(reply);
        assertEquals("new", token.getToken());
        assertEquals("U9", token.getUserId());
        assertExpiresIn(60_000L, token);
        // put changes the same reply, so only the code differs, and 100011 gives null.
        assertNull(LineAccessToken.fromLineResponse(reply.put("code", 100011)));
    }

    @Test
    public void everyTokenSurvivesARestartUntilItIsCleared() throws Exception {
        Date expires = new Date(System.currentTimeMillis() + DAY);
        AccessToken[] tokens = {new GumpSessionKey("s", expires), new FBAccessToken("f", expires),
                new GoogleAccessToken("g", expires), new LineAccessToken("U", "l", "r", expires)};
        for (AccessToken token : tokens) {
            AccessToken.setCurrentAccessToken(token);
        }
        // A WeChat token is set last under the GOOGLE_TOKEN source; the Google entry is then
        // expected to read back as null.
        AccessToken.setCurrentAccessToken(new WeChatAccessToken(AccessToken.AccessTokenSource.GOOGLE_TOKEN));
        // With the singleton cleared, GameSDK.init has to build a new manager, so the reads below
        // do not reuse the one the tokens were set through.
        setStatic(AccessTokenManager.class, "instance", null);
        GameSDK.init(app, "10001");
        for (AccessToken token : tokens) {
            AccessToken restored = AccessToken.getCurrentAccessToken(token.origin);
            if (token.origin == AccessToken.AccessTokenSource.GOOGLE_TOKEN) {
                assertNull(restored);
            } else {
                assertEquals(token, restored);
            }
        }
        assertEquals("U", LineAccessToken.loadCurrentToken().getUserId());
    }

    @Test
    public void unityDataReadsMissingKeysAsEmptyAndZero() {
        // The string "2" reads as int 2, the number 3 as the string "3", and an absent key as "",
        // 0 and 0.0.
        MoleSDKData.BaseData data = new MoleSDKData.BaseData();
        data.StringToData("{\"pay_type\":\"2\",\"real_price\":4.99,\"shop_id\":3}");
        assertEquals(2, data.GetInt("pay_type"));
        assertEquals(4.99f, data.GetFloat("real_price"), 0.0001f);
        assertEquals("3", data.GetData("shop_id"));
        assertEquals("", data.GetData("role_id"));
        assertEquals(0, data.GetInt("role_id"));
        assertEquals(0f, data.GetFloat("role_id"), 0f);
        data.SetData("role_id", "r1");
        MoleSDKData.BaseData copy = new MoleSDKData.BaseData();
        copy.StringToData(data.DataToString());
        assertEquals("r1", copy.GetData("role_id"));
    }
}
