/*
 * Sets up each Robolectric test in these files. The first startFresh starts an SdkServer and
 * points the prod host property at it; every startFresh nulls the SDK's static state by
 * reflection, resets settings and recorders, then calls GameSDK.init and registers listener.
 * Subclasses act through the helpers: game gives a host activity, launchNext builds whatever that
 * activity started, and idleUntil pumps the main looper until a condition holds. heard collects
 * what listener and payCallback were told. post and register reach the server directly to prepare
 * accounts outside the SDK.
 */
package com.evvodor.game.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.evvodor.game.sdk.bean.GumpUser;
import com.evvodor.game.sdk.callback.LoginStateListener;
import com.evvodor.game.sdk.callback.RechargeCallback;
import com.evvodor.game.sdk.http.ApiClient;
import com.evvodor.game.sdk.passport.AccessTokenManager;
import com.evvodor.game.sdk.passport.PassportManager;
import com.evvodor.game.sdk.pay.ExternalPayHelper;
import com.facebook.appevents.AppEventsLogger;
import com.lormebex.sdk.LormeBexSDKImpl;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import sdkserver.SdkServer;
import util.PasswordEncryptor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against the server stand-in on this machine, with the SDK's process-wide state
 * as a fresh start of the game leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * Static so one server and base URL serve every test in the JVM; tests change its answers
     * through server.settings.
     */
    protected static SdkServer server;
    protected static String baseUrl;
    /**
     * Counter appended to each new e-mail so two names made within the same nanoTime value still
     * differ.
     */
    private static int emails;

    protected Application app;
    /**
     * What the game's login listener and payment callback heard, in order.
     */
    protected final List<String> heard = new ArrayList<>();

    protected final LoginStateListener listener = new LoginStateListener() {
        public void onLoginSuccess(GumpUser user) {
            // Login line read by the tests: uid, account type and session token separated by
            // single spaces; ProviderLoginTest splits it on spaces.
            heard.add("login " + user.getUid() + " " + user.getAccountType() + " " + user.getSessionKey().getToken());
        }

        public void onLoginFailed(int code, String message) {
            heard.add("failed " + code);
        }

        public void onLoginCanceled() {
            heard.add("canceled");
        }

        public void onLogout() {
            heard.add("logout");
        }

        public void onPermissionDenied(String[] permissions) {
            heard.add("denied");
        }

        public void onCreateUser() {
            heard.add("created");
        }
    };

    protected final RechargeCallback payCallback = new RechargeCallback() {
        public void onPurchaseCompleted() {
            heard.add("paid");
        }

        public void onPurchaseError(int errorCode, String error) {
            heard.add("pay error " + errorCode);
        }

        public void onPurchaseCanceled() {
            heard.add("pay canceled");
        }
    };

    @Before
    public void startFresh() throws Exception {
        // The system properties are set only once, since server and baseUrl stay static across
        // tests.
        if (server == null) {
            server = new SdkServer();
            baseUrl = server.start();
            System.setProperty("sdk.prod.host", baseUrl);
            // Debug mode points the SDK at a port where nothing listens: the network fails.
            System.setProperty("sdk.dev.host", "http://127.0.0.1:1");
        }
        // Each pair is a class and one of its static fields; all are set to null before
        // GameSDK.init below, so init does not see the previous test's instances, user or payment
        // callback.
        for (Object[] field : new Object[][]{{PassportManager.class, "instance"}, {GumpPreference.class, "instance"},
                {AccessTokenManager.class, "instance"}, {ApiClient.class, "instance"}, {LormeBexSDKImpl.class, "_inst"},
                {ExternalPayHelper.class, "targetPackage"}, {GameSDK.class, "userId"}, {GameSDK.class, "rechargeCallback"}}) {
            setStatic((Class<?>) field[0], (String) field[1], null);
        }
        setStatic(LormeBexSDKImpl.class, "hasLogout", false);
        // ~0 has every bit set, so every provider flag is removed.
        GameSDK.getSettings().removeThirdSupport(~0);
        GameSDK.getSettings().setEnableGuest(true);
        GameSDK.getSettings().setDebug(false);
        // These are static lists that would otherwise accumulate across tests.
        UnityPlayer.messages.clear();
        AppEventsLogger.events.clear();
        app = RuntimeEnvironment.getApplication();
        // App id 10001, which the expected URLs in the subclasses contain as appId=10001.
        GameSDK.init(app, "10001");
        GameSDK.setUserStateListener(listener);
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A null target object is how Field.set writes a static field.
        field.set(null, value);
    }

    /**
     * The next request builds a new client, on the base URL that the settings name then.
     */
    protected static void resetApiClient() throws Exception {
        setStatic(ApiClient.class, "instance", null);
    }

    protected static void shadowIdle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, while the requests run on their threads.
     */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Ten-second limit; each round idles first, so a condition already true returns without
        // sleeping, and the 5 ms sleep lets request threads post their replies.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(5);
        }
    }

    protected void idleUntilHeard(String prefix) throws Exception {
        idleUntil(() -> lastHeard().startsWith(prefix));
    }

    protected String lastHeard() {
        // Empty string when nothing was heard, so the startsWith checks in idleUntilHeard fail
        // until something arrives.
        return heard.isEmpty() ? "" : heard.get(heard.size() - 1);
    }

    /**
     * A new e-mail name, unknown to the server.
     */
    protected static String newEmail() {
        return "player" + System.nanoTime() + "." + (++emails) + "@example.com";
    }

    /**
     * Posts a form to the server stand-in as the SDK would, and returns its JSON reply.
     */
    protected static JSONObject post(String path, String... keysAndValues) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        // keysAndValues alternate key and value; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.add(keysAndValues[i], keysAndValues[i + 1]);
        }
        Request request = new Request.Builder().url(baseUrl + path).post(form.build()).build();
        // Runs synchronously on the test thread with a new OkHttp client, apart from the SDK's
        // ApiClient.
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string());
    }

    protected static void register(String email, String password) throws Exception {
        post("/v5/gump/reg.do", "email", email, "encrypt", PasswordEncryptor.encrypt(password));
    }

    protected static Activity game() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Starts the activity that the game's last startActivity asked for, as Android would.
     */
    protected <T extends Activity> T launchNext(Activity from, Class<T> type) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity consumes the intent, so each started intent can be launched once;
        // anything other than exactly that class fails.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("did not start " + type.getSimpleName() + ": " + intent);
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idles once more so work the new activity posted during setup has run before the test
        // uses it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View root, Class<T> type) {
        // Depth-first: the root itself, then each child in order; returns the first match, or
        // null.
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The messages that reached Unity, as "event data".
     */
    protected static List<String> unity() {
        List<String> sent = new ArrayList<>();
        for (String[] message : UnityPlayer.messages) {
            // Joins the entries at index 1 and 2 with a space; index 0 is left out.
            sent.add(message[1] + " " + message[2]);
        }
        return sent;
    }
}
