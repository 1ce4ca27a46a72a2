/*
 * Drives the SDK's payment entry points (the web pay page through GameSDK.pay, GameSDK.iap with
 * its online and offline branches, and GameSDK.smIap), plus the server-driven switches, and checks
 * what reaches payCallback through the inherited heard list. Each test starts the SDK call from a
 * fresh game activity. It then builds the activity that call asked for with launchNext and acts on
 * it through JavaScript bridges, views or activity results. The bundle from payInfo feeds both the
 * URLs checked and the extras sent to the pay app, so changing its values means changing those
 * expected strings.
 */
package com.evvodor.game.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.evvodor.game.sdk.web.JSPay;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The payments, whose outcome reaches the game's RechargeCallback, and the switches and store page
 * around them.
 */
public class PaymentTest extends SdkTestBase {
    /**
     * Collects the answers of the switch callbacks in theSwitchesAnswerFromTheServer; its size is
     * how that test knows each asynchronous answer has arrived.
     */
    private final List<Object> results = new ArrayList<>();

    /**
     * The order used by every payment here: gem_100, 0.99, bill-1, s1 and r1 reappear as URL query
     * values, and gem_100 as the pay app's skuId, in the assertions below.
     */
    private static Bundle payInfo() {
        Bundle bundle = new Bundle();
        bundle.putString("product", "gem_100");
        bundle.putFloat("amount", 0.99f);
        bundle.putString("extraInfo", "bill-1");
        bundle.putString("serverId", "s1");
        bundle.putString("roleId", "r1");
        bundle.putString("currency", "USD");
        return bundle;
    }

    private void loggedInAsAGuest() throws Exception {
        // Stores the userId that the server's quick login returns for a fixed device id, so the
        // purchase flows below run under a user the server knows; the Samsung test shows that an
        // unknown userId ends in a pay error.
        GameSDK.userId = post("/v5/quick/reg_login.do", "deviceId", "payment-device").getString("userId");
    }

    /**
     * GameSDK.pay only starts RechargeActivity from the game; launchNext then creates it from that
     * intent so the test can reach its page.
     */
    private RechargeActivity webPayment(Activity game) throws Exception {
        GameSDK.pay(game, payInfo(), payCallback);
        return launchNext(game, RechargeActivity.class);
    }

    private static WebView page(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * GameSDK.iap, up to the screen that its online check opens.
     */
    private RechargeActivity iap(Activity game) throws Exception {
        GameSDK.iap(game, payInfo(), payCallback);
        // The online check answers asynchronously, so RechargeActivity is started only after its
        // reply is handled on the main looper; peek leaves the intent in place for launchNext to
        // consume.
        idleUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        return launchNext(game, RechargeActivity.class);
    }

    @Test
    public void webPaymentOpensThePayPageAndReportsItsResult() throws Exception {
        GameSDK.userId = "u1";
        RechargeActivity pay = webPayment(game());
        WebView web = page(pay, R.id.payment_web);
        String url = shadowOf(web).getLastLoadedUrl();
        // The query runs appId, userId, channelId, from, serverId, roleId, product, extraInfo,
        // then amount, currency and locale; appId 10001 is the id SdkTestBase passes to
        // GameSDK.init.
        assertTrue(url, url.startsWith(baseUrl + "/v4/p/index.do?appId=10001&userId=u1&channelId=1000&from=android&serverId=s1&roleId=r1&product=gem_100&extraInfo=bill-1"));
        assertTrue(url, url.contains("&amount=0.99&currency=USD&locale="));
        ((JSPay) shadowOf(web).getJavascriptInterface("sdk")).closeWin("{\"oid\":\"1\"}", "1", "");
        // The page's closeWin with status "1" must reach onPurchaseCompleted and finish the pay
        // screen.
        assertEquals("paid", lastHeard());
        assertTrue(pay.isFinishing());

        // Without an extraInfo key the URL still carries the parameter, empty and followed
        // directly by sdk_ver.
        Bundle noExtraInfo = payInfo();
        noExtraInfo.remove("extraInfo");
        Activity game = game();
        GameSDK.pay(game, noExtraInfo, payCallback);
        url = shadowOf(page(launchNext(game, RechargeActivity.class), R.id.payment_web)).getLastLoadedUrl();
        assertTrue(url, url.contains("&extraInfo=&sdk_ver="));
    }

    @Test
    public void webPaymentIsCancelledByThePageTheCloseButtonOrBack() throws Exception {
        Activity game = game();
        RechargeActivity pay = webPayment(game);
        ((JSPay) shadowOf(page(pay, R.id.payment_web)).getJavascriptInterface("sdk")).closeWin("", "0", "cancel");
        // Each of the three exits must report exactly one cancel: the bridge's closeWin with
        // status "0" above, the close view, and back.
        pay = webPayment(game);
        pay.findViewById(R.id.close).performClick();
        assertTrue(pay.isFinishing());
        pay = webPayment(game);
        pay.onBackPressed();
        assertTrue(pay.isFinishing());
        assertEquals("[pay canceled, pay canceled, pay canceled]", heard.toString());
    }

    @Test
    public void aResultLinkOpensTheResultPage() throws Exception {
        Intent intent = new Intent(app, RechargeActivity.class).putExtra("payInfo", payInfo());
        ActivityController<RechargeActivity> pay = Robolectric.buildActivity(RechargeActivity.class, intent).setup();
        // A VIEW intent delivered to the running screen through onNewIntent; its path O77 becomes
        // the oid of the result page that is loaded.
        pay.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("evvodor://com.evvodor.sdk/O77")));
        assertEquals(baseUrl + "/v4/p/result.do?oid=O77", shadowOf(page(pay.get(), R.id.payment_web)).getLastLoadedUrl());
    }

    @Test
    public void iapOnlineBuysThroughGooglePlay() throws Exception {
        loggedInAsAGuest();
        // With isOnline true, iap goes through Google Play billing.
        server.settings.put("isOnline", true);
        Activity game = game();
        RechargeActivity pay = iap(game);
        // The first billing purchase is not completed and ends in a cancel that also finishes the
        // screen; after BillingClient.completeNextPurchase the second attempt must be reported as
        // paid.
        idleUntilHeard("pay ");
        assertEquals("pay canceled", lastHeard());
        assertTrue(pay.isFinishing());

        BillingClient.completeNextPurchase();
        pay = iap(game);
        idleUntil(() -> lastHeard().equals("paid"));
        idleUntil(pay::isFinishing);
    }

    @Test
    public void iapOfflineBuysThroughThePayApp() throws Exception {
        loggedInAsAGuest();
        // Offline, iap hands the order to the package named by payPackage; the ResolveInfo
        // registered below lets the package manager find an activity for the BILLING action in
        // that package.
        server.settings.put("isOnline", false);
        server.settings.put("payPackage", "com.example.payapp");
        ResolveInfo payApp = new ResolveInfo();
        payApp.activityInfo = new ActivityInfo();
        payApp.activityInfo.packageName = "com.example.payapp";
        payApp.activityInfo.name = "com.example.payapp.PayActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("gpt.game.tool.BILLING").setPackage("com.example.payapp"), payApp);
        RechargeActivity pay = iap(game());
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // The billing request is started from RechargeActivity only after further replies, so the
        // loop polls for a started-for-result intent with that action while idling.
        idleUntil(() -> {
            started[0] = shadowOf(pay).getNextStartedActivityForResult();
            return started[0] != null && "gpt.game.tool.BILLING".equals(started[0].intent.getAction());
        });
        ShadowActivity.IntentForResult request = started[0];
        assertEquals("gem_100", request.intent.getStringExtra("skuId"));
        // Only the leading O of the order id is checked.
        assertTrue(request.intent.getStringExtra("orderId").startsWith("O"));
        // Returning RESULT_OK for that exact request is what completes the purchase and closes the
        // screen.
        shadowOf(pay).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        assertEquals("paid", lastHeard());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void iapOfflineWithoutThePayAppOffersItsInstall() throws Exception {
        // No ResolveInfo is registered here, so the pay app cannot be resolved: the call is
        // reported as cancelled and a dialog holding a launch view is shown instead.
        server.settings.put("isOnline", false);
        server.settings.put("payPackage", "com.example.payapp");
        GameSDK.iap(game(), payInfo(), payCallback);
        idleUntilHeard("pay ");
        assertEquals("pay canceled", lastHeard());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.launch));
    }

    @Test
    public void samsungPurchaseIsReportedToTheServer() throws Exception {
        loggedInAsAGuest();
        Activity game = game();
        // The first Samsung purchase is left uncompleted and is reported as a cancel; after
        // IapHelper.completeNextPurchase the next one must be reported as paid.
        GameSDK.smIap(game, payInfo(), payCallback);
        idleUntilHeard("pay ");
        assertEquals("pay canceled", lastHeard());
        IapHelper.completeNextPurchase();
        GameSDK.smIap(game, payInfo(), payCallback);
        idleUntilHeard("paid");

        // With a userId the server does not know, the purchase ends in a pay error.
        GameSDK.userId = "nobody";
        GameSDK.smIap(game, payInfo(), payCallback);
        idleUntilHeard("pay error");
    }

    @Test
    public void theSwitchesAnswerFromTheServer() throws Exception {
        GameSDK.userId = "u1";
        // With isShowPayWin false, neither iapUsable nor inspectRiskLevel may answer false, and
        // store1 and store2 come back as the pair 1/2.
        server.settings.put("isShowPayWin", false);
        server.settings.put("riskLevel", true);
        server.settings.put("store1", 1);
        server.settings.put("store2", 2);
        GameSDK.iapUsable(app, "s1", "r1", results::add);
        GameSDK.inspectRiskLevel(app, results::add);
        GameSDK.sdkOpenJudge(app, (store1, store2) -> results.add(store1 + "/" + store2));
        // The three callbacks may answer in any order, so the test waits on the count and checks
        // contents rather than positions.
        idleUntil(() -> results.size() == 3);
        assertTrue(results.contains("1/2"));
        assertFalse(results.contains(false));

        // Flipping isShowPayWin to true must make iapUsable answer false, the fourth entry.
        server.settings.put("isShowPayWin", true);
        GameSDK.iapUsable(app, "s1", "r1", results::add);
        idleUntil(() -> results.size() == 4);
        assertEquals(false, results.get(3));
    }

    @Test
    public void theSuperStoreOpensItsPageUntilThePageSendsBackGame() throws Exception {
        GameSDK.userId = "u1";
        Activity game = game();
        // The store page URL carries serverId=null because doshowsuperstore is given no server id,
        // roleId role-9, and the number 3 as extraInfo.
        GameSDK.doshowsuperstore(game, 3, "role-9");
        DiscountGiftH5Activity store = launchNext(game, DiscountGiftH5Activity.class);
        WebView web = page(store, R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(baseUrl + "/v1/aclcsdk/wide/index.do?appId=10001&userId=u1&channelId=1000&from=android&serverId=null&roleId=role-9&extraInfo=3"));
        Object bridge = shadowOf(web).getJavascriptInterface("SJsToClient");
        // The bridge's type is not imported here, so postMessage is looked up by reflection and
        // opened with setAccessible.
        Method postMessage = bridge.getClass().getDeclaredMethod("postMessage", String.class);
        postMessage.setAccessible(true);
        // Only the backGame action closes the store; another action and text that is not JSON
        // leave it open, and the bad JSON must not throw out of postMessage, or invoke would fail
        // the test.
        postMessage.invoke(bridge, "{\"action\":\"other\"}");
        postMessage.invoke(bridge, "not json");
        shadowIdle();
        assertFalse(store.isFinishing());
        postMessage.invoke(bridge, "{\"action\":\"backGame\"}");
        shadowIdle();
        assertTrue(store.isFinishing());

        // An acInfo bundle with no keys still yields an empty extraInfo parameter followed by
        // sdk_ver.
        Intent noExtraInfo = new Intent(app, DiscountGiftH5Activity.class).putExtra("acInfo", new Bundle());
        store = Robolectric.buildActivity(DiscountGiftH5Activity.class, noExtraInfo).setup().get();
        url = shadowOf(page(store, R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.contains("&extraInfo=&sdk_ver="));
    }
}
