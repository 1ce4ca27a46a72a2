/*
 * Covers Facebook, Google and LINE login on both sign-in screens. A token saved beforehand is
 * exchanged with the server straight away; otherwise clicking the provider adds its dialog
 * fragment, and an AuthWebDialog whose page calls closeWin on the sdk bridge. The helpers run in
 * the order openSignIn, webDialogPage, pageCallsCloseWin, and pageCallsCloseWin checks the login
 * line before each test checks the account type, the saved token and the stored login type. The
 * error tests drive the dialog's WebViewClient and its urlInterceptor directly to show which
 * redirects count as a cancel.
 */
package com.evvodor.game.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;

import com.evvodor.game.sdk.fragment.passport.FacebookDialogFragment;
import com.evvodor.game.sdk.fragment.passport.GoogleDialogFragment;
import com.evvodor.game.sdk.fragment.passport.LineDialogFragment;
import com.evvodor.game.sdk.fragment.passport.SignInFragment2;
import com.evvodor.game.sdk.passport.AccessToken;
import com.evvodor.game.sdk.passport.AuthWebDialog;
import com.evvodor.game.sdk.passport.PassportException;
import com.evvodor.game.sdk.passport.fb.FBAccessToken;
import com.evvodor.game.sdk.passport.google.GoogleAccessToken;
import com.evvodor.game.sdk.passport.line.LineAccessToken;
import com.evvodor.game.sdk.web.JSPassport;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Facebook, Google and LINE login: a saved token is exchanged with the server, otherwise the
 * provider's web dialog opens and its page reports the login through the "sdk" bridge.
 */
public class ProviderLoginTest extends SdkTestBase {
    /**
     * An expiry an hour ahead, so the tokens saved in these tests are not expired.
     */
    private final Date inAnHour = new Date(System.currentTimeMillis() + 3600_000L);
    /**
     * Set by openSignIn and read by the helpers and tests after it.
     */
    private PassportActivity passport;

    /**
     * login2's screen, SignInFragment, with Facebook and Google; login's, SignInFragment2, with LINE.
     */
    private void openSignIn(boolean login2, int providers) throws Exception {
        // Takes a bit mask of SDKSettings.THIRD_SUPPORT_* flags; SdkTestBase removes every flag
        // before each test.
        GameSDK.getSettings().requestThirdSupport(providers);
        Activity game = game();
        if (login2) {
            GameSDK.login2(game);
        } else {
            GameSDK.login(game);
        }
        passport = launchNext(game, PassportActivity.class);
    }

    private WebView webDialogPage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The login page lives in the latest dialog, which must be a showing AuthWebDialog; its
        // WebView is found by type in the dialog's decor view.
        assertTrue(dialog instanceof AuthWebDialog && dialog.isShowing());
        return find(dialog.getWindow().getDecorView(), WebView.class);
    }

    private void pageCallsCloseWin(String uid, String accessToken, String sessionKey) throws Exception {
        WebView page = webDialogPage();
        ((JSPassport) shadowOf(page).getJavascriptInterface("sdk")).closeWin(uid, accessToken, sessionKey);
        idleUntilHeard("login ");
        // The session token in the login line must be the session key's part before @, while the
        // account type, third field, is copied from the line itself and left for the caller to
        // check.
        assertEquals("login " + uid + " " + lastHeard().split(" ")[2] + " " + sessionKey.split("@")[0], lastHeard());
        assertTrue(passport.isFinishing());
    }

    @Test
    public void facebookWithoutATokenOpensItsWebLogin() throws Exception {
        openSignIn(true, SDKSettings.THIRD_SUPPORT_FB);
        // With no Facebook token saved, the click adds FacebookDialogFragment under tag fb, and
        // its dialog loads init_login with isToken=1.
        passport.findViewById(R.id.fb_region).performClick();
        shadowIdle();
        assertTrue(passport.getSupportFragmentManager().findFragmentByTag("fb") instanceof FacebookDialogFragment);
        assertTrue(shadowOf(webDialogPage()).getLastLoadedUrl().startsWith(baseUrl
                + "/v5/facebook/init_login.do?appId=10001&isToken=1&from=android&channelId=1000"));
        // The token passed as fbtoken_3600 must be saved as fbtoken, and the Facebook login must
        // leave account type 5 and stored login type 7.
        pageCallsCloseWin("501", "fbtoken_3600", "fbsession@3600");
        assertTrue(lastHeard().startsWith("login 501 5 "));
        assertEquals("fbtoken", FBAccessToken.getCurrentAccessToken().getToken());
        assertEquals(7, GumpPreference.getInstance(app).getLoginType());
    }

    @Test
    public void facebookWithASavedTokenExchangesIt() throws Exception {
        // With a token saved before the screen opens, the click goes to the server without a web
        // dialog, and the login line carries the userId GameSDK holds afterwards.
        FBAccessToken.setCurrentAccessToken(new FBAccessToken("fb-saved", inAnHour));
        openSignIn(true, SDKSettings.THIRD_SUPPORT_FB);
        passport.findViewById(R.id.fb_region).performClick();
        idleUntilHeard("login ");
        assertTrue(lastHeard().startsWith("login " + GameSDK.userId + " 5 "));
        assertTrue(passport.isFinishing());
    }

    @Test
    public void googleWithoutATokenOpensItsWebLogin() throws Exception {
        openSignIn(true, SDKSettings.THIRD_SUPPORT_GOOGLE);
        passport.findViewById(R.id.gg_region).performClick();
        shadowIdle();
        assertTrue(passport.getSupportFragmentManager().findFragmentByTag("google") instanceof GoogleDialogFragment);
        assertTrue(shadowOf(webDialogPage()).getLastLoadedUrl().startsWith(baseUrl + "/v5/google/init_login.do?appId=10001"));
        // Google's token passed as gtoken@3600 must be saved as gtoken under the GOOGLE_TOKEN
        // source, with account type 8.
        pageCallsCloseWin("502", "gtoken@3600", "gsession@3600");
        assertTrue(lastHeard().startsWith("login 502 8 "));
        assertEquals("gtoken", AccessToken.getCurrentAccessToken(AccessToken.AccessTokenSource.GOOGLE_TOKEN).getToken());
    }

    @Test
    public void googleWithASavedTokenExchangesIt() throws Exception {
        AccessToken.setCurrentAccessToken(new GoogleAccessToken("g-saved", inAnHour));
        openSignIn(true, SDKSettings.THIRD_SUPPORT_GOOGLE);
        passport.findViewById(R.id.gg_region).performClick();
        idleUntilHeard("login ");
        assertTrue(lastHeard().startsWith("login " + GameSDK.userId + " 8 "));
        // A Google login stores login type 8, the same value as its account type.
        assertEquals(8, GumpPreference.getInstance(app).getLoginType());
    }

    @Test
    public void lineWithoutATokenOpensItsWebLogin() throws Exception {
        openSignIn(false, SDKSettings.THIRD_SUPPORT_LINE);
        View icon = passport.findViewById(R.id.ic_login1);
        // With LINE the only provider, the first icon slot on login's screen holds it, tagged 16.
        assertEquals(16, icon.getTag());
        icon.performClick();
        shadowIdle();
        assertTrue(passport.getSupportFragmentManager().findFragmentByTag("line") instanceof LineDialogFragment);
        assertTrue(shadowOf(webDialogPage()).getLastLoadedUrl().startsWith(baseUrl + "/v5/line/init_login.do?appId=10001"));
        // Only the third @-separated part, lrefresh, is checked, as the saved refresh token.
        pageCallsCloseWin("503", "ltoken@U503@lrefresh@3600", "lsession@3600");
        assertTrue(lastHeard().startsWith("login 503 10 "));
        assertEquals("lrefresh", LineAccessToken.loadCurrentToken().getRefreshToken());
    }

    @Test
    public void lineWithASavedTokenExchangesAndRenewsIt() throws Exception {
        LineAccessToken.setCurrentAccessToken(new LineAccessToken("U1", "l-saved", "r-saved", inAnHour));
        openSignIn(false, SDKSettings.THIRD_SUPPORT_LINE);
        passport.findViewById(R.id.ic_login1).performClick();
        idleUntilHeard("login ");
        assertTrue(lastHeard().startsWith("login " + GameSDK.userId + " 10 "));
        // The exchange must replace the saved LINE token, so it can no longer be l-saved.
        assertNotEquals("l-saved", LineAccessToken.loadCurrentToken().getToken());
        assertTrue(passport.isFinishing());
    }

    @Test
    public void theIconsFollowTheSettings() throws Exception {
        // With guest login off and Facebook plus LINE on, the icons fill from the first slot, tags
        // 1 then 16, while the third slot and the play icon are hidden.
        GameSDK.getSettings().setEnableGuest(false);
        openSignIn(false, SDKSettings.THIRD_SUPPORT_FB | SDKSettings.THIRD_SUPPORT_LINE);
        assertEquals(1, passport.findViewById(R.id.ic_login1).getTag());
        assertEquals(16, passport.findViewById(R.id.ic_login2).getTag());
        assertEquals(View.GONE, passport.findViewById(R.id.ic_login3).getVisibility());
        assertEquals(View.GONE, passport.findViewById(R.id.ic_play).getVisibility());

        // On login2's screen Facebook's region shows and Google's stays hidden, as the Google flag
        // was never requested in this test.
        openSignIn(true, 0);
        assertEquals(View.VISIBLE, passport.findViewById(R.id.fb_region).getVisibility());
        assertEquals(View.GONE, passport.findViewById(R.id.gg_region).getVisibility());
    }

    @Test
    public void anErrorRedirectOrACancelFallsBackToTheSignInScreen() throws Exception {
        // A stored login type 7 makes login2 open the Facebook refresh fragment fb_token_refresh
        // at once, without a click.
        GumpPreference.getInstance(app).setLoginType(7);
        openSignIn(true, SDKSettings.THIRD_SUPPORT_FB);
        assertTrue(passport.getSupportFragmentManager().findFragmentByTag("fb_token_refresh") instanceof FacebookDialogFragment);
        WebView page = webDialogPage();
        // An error redirect seen by the WebViewClient removes that fragment and leaves
        // SignInFragment2 under the SignInFragment tag.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, baseUrl + "/v5/facebook/callback?error=access_denied");
        shadowIdle();
        assertNull(passport.getSupportFragmentManager().findFragmentByTag("fb_token_refresh"));
        assertTrue(passport.getSupportFragmentManager().findFragmentByTag("SignInFragment") instanceof SignInFragment2);

        // Login type 8 does the same for Google with fragment google_login; cancelling its dialog
        // also falls back, and neither path reports anything to the listener.
        GumpPreference.getInstance(app).setLoginType(8);
        openSignIn(true, SDKSettings.THIRD_SUPPORT_GOOGLE);
        ShadowDialog.getLatestDialog().cancel();
        shadowIdle();
        assertNull(passport.getSupportFragmentManager().findFragmentByTag("google_login"));
        assertTrue(passport.getSupportFragmentManager().findFragmentByTag("SignInFragment") instanceof SignInFragment2);
        assertTrue(heard.isEmpty());
    }

    @Test
    public void theFacebookRedirectTellsACancelFromAnError() throws Exception {
        openSignIn(true, SDKSettings.THIRD_SUPPORT_FB);
        passport.findViewById(R.id.fb_region).performClick();
        shadowIdle();
        // urlInterceptor is read by reflection from the Facebook dialog and called with callback
        // URLs under baseUrl.
        Field field = AuthWebDialog.class.getDeclaredField("urlInterceptor");
        field.setAccessible(true);
        AuthWebDialog.UrlInterceptor interceptor = (AuthWebDialog.UrlInterceptor) field.get(ShadowDialog.getLatestDialog());
        // Three forms count as the user cancelling: error=access_denied in the query, an
        // OAuthAccessDeniedException error_type in the fragment, and error_code 4201.
        for (String cancel : new String[]{"?error=access_denied", "#error_type=OAuthAccessDeniedException", "?error_code=4201"}) {
            assertEquals(PassportException.CANCELED_BY_USER, ((PassportException) interceptor.intercept(baseUrl + "/cb" + cancel)).getCode());
        }
        // Any other error_code gives ERROR_UNKNOWN with error_message as the message.
        PassportException error = (PassportException) interceptor.intercept(baseUrl + "/cb?error_code=190&error_message=expired");
        assertEquals(PassportException.ERROR_UNKNOWN, error.getCode());
        assertEquals("expired", error.getMessage());
        // The message is URL-decoded: %25, %20 and %26 become %, space and &.
        assertEquals("100% & more", interceptor.intercept(baseUrl + "/cb?error_message=100%25%20%26%20more").getMessage());
        // A callback without an error, and a URL outside baseUrl even with an error, both give
        // null.
        assertNull(interceptor.intercept(baseUrl + "/cb?code=abc"));
        assertNull(interceptor.intercept("https://www.facebook.com/dialog?error=access_denied"));
    }
}
