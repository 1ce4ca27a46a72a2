/*
 * Drives the Unity entry points of LormeBexSDKImpl under Robolectric and checks what reached
 * Unity. Each message is read from unity() as an event name, a space and JSON. Each test calls
 * startGame first, which creates the game activity and hands it to onCreate. Calls after it either
 * open SDK activities, fetched with launchNext, or answer later, which idleUntil waits for. Server
 * settings are put into server.settings before the calls that read them, and Facebook events are
 * checked through AppEventsLogger.events.
 */
package com.evvodor.game.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.evvodor.game.sdk.passport.AccessToken;
import com.evvodor.game.sdk.passport.GumpSessionKey;
import com.evvodor.game.sdk.web.JSPay;
import com.facebook.appevents.AppEventsLogger;
import com.lormebex.sdk.LormeBexSDKImpl;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * LormeBexSDKImpl driven as a Unity game drives it; what the game hears is what reached Unity.
 */
public class UnityBridgeTest extends SdkTestBase {
    private Activity game;
    private LormeBexSDKImpl sdk;

    private void startGame() {
        game = game();
        sdk = LormeBexSDKImpl.GetInst();
        sdk.onCreate(game, null);
    }

    /**
     * Returns "" instead of throwing when Unity has heard nothing yet, so idleUntil conditions can
     * call it early.
     */
    private String lastUnity() {
        return unity().isEmpty() ? "" : unity().get(unity().size() - 1);
    }

    private void idleUntilUnity(String event) throws Exception {
        // Matches on the name plus a space, so an event is not taken for another event whose name
        // it begins.
        idleUntil(() -> unity().stream().anyMatch(m -> m.startsWith(event + " ")));
    }

    /**
     * Uses the first message of that event and parses the JSON after the name and the space; for
     * "NotifyLogin {...}" it skips 12 characters.
     */
    private JSONObject unityData(String event) throws Exception {
        for (String message : unity()) {
            if (message.startsWith(event + " ")) {
                return new JSONObject(message.substring(event.length() + 1));
            }
        }
        throw new AssertionError("no " + event + " in " + unity());
    }

    private void loginAsAGuest() throws Exception {
        sdk.Login();
        PassportActivity passport = launchNext(game, PassportActivity.class);
        passport.findViewById(R.id.ic_play).performClick();
        // Waits for NotifyCustomEvent; the login test reads NotifyLogin from the same list after
        // this wait.
        idleUntilUnity("NotifyCustomEvent");
    }

    @Test
    public void initReadsTheGameSettingsAndTellsUnity() throws Exception {
        startGame();
        // onCreate alone has already set the app and channel ids, before InitSDK.
        assertEquals("10001", GameSDK.appId);
        assertEquals("1000", GameSDK.channelId);
        sdk.InitSDK();
        idleUntilUnity("NotifyCheckReview");
        JSONObject init = unityData("NotifyInitFinish");
        assertEquals("100", init.getString("result_code"));
        assertEquals("10001", init.getString("app_id"));
        assertEquals("100", unityData("NotifyCheckReview").getString("result_code"));
        // Init finishing is expected to reach Unity before anything else, the review check
        // included.
        assertTrue(unity().get(0).startsWith("NotifyInitFinish "));
    }

    @Test
    public void loginTellsUnityTheAccountAndTheStoreSwitches() throws Exception {
        server.settings.put("store1", 1);
        server.settings.put("store2", 0);
        startGame();
        loginAsAGuest();
        JSONObject login = unityData("NotifyLogin");
        assertEquals("100", login.getString("result_code"));
        assertEquals(GameSDK.userId, login.getString("user_id"));
        assertFalse(login.getString("session_id").isEmpty());
        assertEquals("QuickRegist", login.getString("account_type"));
        JSONObject stores = unityData("NotifyCustomEvent");
        assertEquals("sdkOpenJudge", stores.getString("data_type"));
        // The server's numeric switches reach Unity as strings.
        assertEquals("1", stores.getString("store1"));
        assertEquals("0", stores.getString("store2"));
        // A guest login logs exactly one Facebook registration event, with QuickRegist as the
        // method.
        assertEquals(Arrays.asList("fb_mobile_complete_registration {fb_registration_method=QuickRegist}"), AppEventsLogger.events);
    }

    @Test
    public void aCancelledLoginAnswers201AndAnExpiredSessionLogsInAgain() throws Exception {
        startGame();
        sdk.Login();
        PassportActivity passport = launchNext(game, PassportActivity.class);
        // Backing out of the login page answers 201 to Unity.
        passport.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("201", unityData("NotifyLogin").getString("result_code"));

        // Cleared so the last assertion sees only what the second Login sends.
        com.unity3d.player.UnityPlayer.messages.clear();
        String email = newEmail();
        register(email, "secret1");
        GumpSessionKey session = GumpSessionKey.createFromString(post("/v5/gump/login.do", "email", email, "encrypt",
                util.PasswordEncryptor.encrypt("secret1")).getString("sessionKey"));
        // With a stored session, a user id and login type 1, the second Login is expected to start
        // another PassportActivity with action_type -1 and tell Unity nothing.
        AccessToken.setCurrentAccessToken(session);
        GumpPreference.getInstance(app).setUserId("someone");
        GumpPreference.getInstance(app).setLoginType(1);
        sdk.Login();
        launchNext(game, PassportActivity.class);
        idleUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent again = shadowOf(game).getNextStartedActivity();
        assertEquals(PassportActivity.class.getName(), again.getComponent().getClassName());
        // getIntExtra defaults to 0 here, so -1 shows the extra was set.
        assertEquals(-1, again.getIntExtra("action_type", 0));
        assertTrue(unity().toString(), unity().isEmpty());
    }

    @Test
    public void logoutTellsUnity() throws Exception {
        startGame();
        loginAsAGuest();
        sdk.Logout();
        idleUntilUnity("NotifyLogout");
        assertEquals("100", unityData("NotifyLogout").getString("result_code"));
    }

    @Test
    public void payItemPicksThePaymentByItsTypeAndTellsUnityTheResult() throws Exception {
        startGame();
        GameSDK.userId = post("/v5/quick/reg_login.do", "deviceId", "unity-device").getString("userId");
        String item = "{\"pay_type\":%d,\"item_id\":\"gem_100\",\"real_price\":0.99,\"bill_number\":\"b1\",\"server_id\":\"s1\",\"role_id\":\"r1\"}";
        sdk.PayItem(String.format(item, 9));
        // Pay type 9 answers 501 straight away, without idling.
        assertEquals("NotifyPayResult {\"result_code\":\"501\"}", lastUnity());

        sdk.PayItem(String.format(item, 3));
        // Type 3 opens the web store page, whose URL carries the role id and extraInfo=3.
        DiscountGiftH5Activity store = launchNext(game, DiscountGiftH5Activity.class);
        String storeUrl = shadowOf((WebView) store.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(storeUrl, storeUrl.contains("/v1/aclcsdk/wide/index.do?") && storeUrl.contains("&roleId=r1&extraInfo=3"));

        // With isShowPayWin on, type 1 shows the web payment page; its URL carries the item id and
        // the bill number as extraInfo.
        server.settings.put("isShowPayWin", true);
        sdk.PayItem(String.format(item, 1));
        idleUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        RechargeActivity pay = launchNext(game, RechargeActivity.class);
        WebView web = pay.findViewById(R.id.payment_web);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("&product=gem_100&extraInfo=b1"));
        ((JSPay) shadowOf(web).getJavascriptInterface("sdk")).closeWin("{\"oid\":\"1\"}", "1", "");
        assertEquals("NotifyPayResult {\"result_code\":\"100\"}", lastUnity());

        server.settings.put("isShowPayWin", false);
        server.settings.put("isOnline", false);
        server.settings.put("payPackage", "");
        // Type 2, with the pay window off, isOnline false and an empty payPackage, ends in 502,
        // which arrives only later.
        sdk.PayItem(String.format(item, 2));
        idleUntil(() -> lastUnity().equals("NotifyPayResult {\"result_code\":\"502\"}"));
    }

    @Test
    public void submitGameDataLogsTheFacebookEventOfEachDataType() throws Exception {
        startGame();
        String data = "{\"data_type\":%d,\"user_id\":\"u1\",\"role_id\":\"r1\",\"role_name\":\"Hero\",\"role_level\":\"7\","
                + "\"real_price\":2.5,\"item_name\":\"gems\",\"bill_number\":\"b1\",\"account_type\":\"Lormebex\"}";
        // Six data types give four Facebook events, so two of them log nothing; the list fixes
        // both the events and their order.
        for (int type : new int[]{1, 2, 3, 5, 101, 7}) {
            sdk.SubmitGameData(String.format(data, type));
        }
        // real_price 2.5 is logged as a 2.5 USD purchase with the bill number as cp_order, and
        // account_type becomes the registration method.
        assertEquals(Arrays.asList(
                "fb_create_role {fb_level=7, role_id=r1, role_name=Hero, user_id=u1}",
                "fb_mobile_level_achieved {fb_level=7, role_id=r1, role_name=Hero, user_id=u1}",
                "fb_mobile_purchase 2.5 USD {cp_order=b1, item_name=gems}",
                "fb_mobile_complete_registration {fb_registration_method=Lormebex}"), AppEventsLogger.events);
    }

    @Test
    public void theSuperStoreOpensForTheSubmittedRole() throws Exception {
        startGame();
        // The role id from a type 2 submission is kept and used by the super store call below.
        sdk.SubmitGameData("{\"data_type\":2,\"role_id\":\"r42\"}");
        sdk.CallDoAnyFunction("DoShowSuperStore", "{\"shop_id\":\"3.0\"}");
        Bundle info = shadowOf(game).getNextStartedActivity().getBundleExtra("acInfo");
        assertEquals("r42", info.getString("roleId"));
        // shop_id "3.0" reaches the store as "3".
        assertEquals("3", info.getString("extraInfo"));
        assertEquals("5.0.0", sdk.GetVersion());
    }
}
