package com.lormebex.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.evvodor.game.sdk.R;
import com.lormebex.sdk.LormeBexSDKImpl;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import sdkserver.SdkServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays the part of a Unity game on Android, under Robolectric as the host. It starts
 * the server stand-in and points the SDK at it, opens the game's activity, which forwards its
 * lifecycle to LormeBexSDKImpl, and calls the SDK as Unity's scripts would: InitSDK, Login (then
 * signs up on the sign-in screen as a new player would), PayItem (then closes the payment page
 * with its close button, so nothing is paid and Unity hears 502), SubmitGameData,
 * CallDoAnyFunction("DoShowSuperStore") and Logout. The Unity stand-in prints every message that
 * reaches Unity, the Facebook stand-in each app event; this prints what each screen opened. The web pages are not served: their
 * JavaScript bridges are called as the pages would call them.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {

    /**
     * The game's activity: it forwards its lifecycle to the SDK, as the Unity player's does.
     */
    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LormeBexSDKImpl.GetInst().onCreate(this, savedInstanceState);
        }

        @Override
        protected void onResume() {
            super.onResume();
            LormeBexSDKImpl.GetInst().onResume(this);
        }

        @Override
        protected void onPause() {
            LormeBexSDKImpl.GetInst().onPause(this);
            super.onPause();
        }
    }

    private GameActivity game;

    @Test
    public void playTheGame() throws Exception {
        SdkServer server = new SdkServer();
        String baseUrl = server.start();
        System.setProperty("sdk.prod.host", baseUrl);
        System.out.println("SDK server stand-in at " + baseUrl);
        try {
            play(server);
        } finally {
            server.stop();
        }
    }

    private void play(SdkServer server) throws Exception {
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        LormeBexSDKImpl sdk = LormeBexSDKImpl.GetInst();

        sdk.InitSDK();
        waitFor(() -> reached("NotifyCheckReview"));

        sdk.Login();
        Activity signIn = open();
        signIn.findViewById(R.id.gump_reg).performClick();
        idle();
        System.out.println("The player taps Sign up, then types an e-mail and a password");
        String email = "player" + System.currentTimeMillis() + "@example.com";
        ((EditText) signIn.findViewById(R.id.username)).setText(email);
        ((EditText) signIn.findViewById(R.id.pwd)).setText("secret1");
        ((EditText) signIn.findViewById(R.id.confirm_pwd)).setText("secret1");
        signIn.findViewById(R.id.signup).performClick();
        waitFor(() -> reached("NotifyCustomEvent"));

        server.settings.put("isShowPayWin", true);
        sdk.PayItem("{\"pay_type\":1,\"item_id\":\"gem_100\",\"real_price\":0.99,\"bill_number\":\"bill-1\","
                + "\"server_id\":\"s1\",\"role_id\":\"r1\"}");
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Activity payment = open();
        WebView page = payment.findViewById(R.id.payment_web);
        System.out.println("  its page: " + shadowOf(page).getLastLoadedUrl());
        System.out.println("The player closes the payment page with its close button: nothing is paid");
        payment.findViewById(R.id.close).performClick();
        waitFor(() -> reached("NotifyPayResult"));

        sdk.SubmitGameData("{\"data_type\":2,\"user_id\":\"" + com.evvodor.game.sdk.GameSDK.userId
                + "\",\"role_id\":\"r1\",\"role_name\":\"Hero\",\"role_level\":\"1\"}");

        sdk.CallDoAnyFunction("DoShowSuperStore", "{\"shop_id\":\"3\"}");
        Activity store = open();
        WebView storePage = store.findViewById(R.id.webView);
        System.out.println("  its page: " + shadowOf(storePage).getLastLoadedUrl());
        System.out.println("The store page sends backGame");
        Object bridge = shadowOf(storePage).getJavascriptInterface("SJsToClient");
        Method postMessage = bridge.getClass().getDeclaredMethod("postMessage", String.class);
        postMessage.setAccessible(true);
        postMessage.invoke(bridge, "{\"action\":\"backGame\"}");
        idle();
        System.out.println("  the store page closed: " + store.isFinishing());

        sdk.Logout();
        waitFor(() -> reached("NotifyLogout"));
    }

    /**
     * Opens the activity that the game was last asked to start, as Android would.
     */
    private Activity open() throws Exception {
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        System.out.println("Screen opened: " + type.getSimpleName());
        return activity;
    }

    private static boolean reached(String event) {
        synchronized (UnityPlayer.messages) {
            for (String[] message : UnityPlayer.messages) {
                if (message[1].equals(event)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the game waited in vain");
            }
            idle();
            Thread.sleep(5);
        }
    }
}
