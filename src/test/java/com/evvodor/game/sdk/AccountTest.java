package com.evvodor.game.sdk;

import android.app.Activity;

import com.evvodor.game.sdk.fragment.passport.FacebookDialogFragment;
import com.evvodor.game.sdk.fragment.passport.SignInFragment2;
import com.evvodor.game.sdk.passport.AccessToken;
import com.evvodor.game.sdk.passport.AccessTokenManager;
import com.evvodor.game.sdk.passport.GumpSessionKey;
import com.evvodor.game.sdk.passport.PassportCallback;
import com.evvodor.game.sdk.passport.PassportManager;
import com.evvodor.game.sdk.passport.fb.FBAccessToken;
import com.evvodor.game.sdk.passport.google.GoogleAccessToken;

import org.junit.Test;

import java.util.Date;

import sdkserver.SdkServer;
import util.PasswordEncryptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The account jobs that run without the sign-in screen: init, auto-login, logout and password
 * change.
 */
public class AccountTest extends SdkTestBase {
    /**
     * Tokens meant to still be valid get this expiry, one hour after the test starts. Tokens meant
     * to have expired get new Date(0) instead.
     */
    private final Date inAnHour = new Date(System.currentTimeMillis() + 3600_000L);

    /**
     * Records each passport outcome as a line in heard, "error <code>" or "action <type>", which
     * the tests match by prefix or compare in full.
     */
    private final PassportCallback recorder = new PassportCallback() {
        public void onError(int errorCode, String desc) {
            heard.add("error " + errorCode);
        }

        public void onActionSucced(int actionType, Object result) {
            heard.add("action " + actionType);
        }
    };

    private Activity game;

    /**
     * The game activity is kept in a field so that later PassportManager calls in the same test
     * use it.
     */
    private void signIn(String email, String password) throws Exception {
        game = game();
        PassportManager.getInstance(game).loginWithPassword(game, email, password, recorder);
        idleUntilHeard("action ");
        // heard is cleared so that the test's later size checks count only the lines the test
        // itself causes.
        heard.clear();
    }

    /**
     * GameSDK.login, as the game calls it after an earlier login.
     */
    private PassportActivity login() throws Exception {
        // Returns the PassportActivity that GameSDK.login started from the game, so tests can look
        // at its fragments or see whether it finished.
        Activity game = game();
        GameSDK.login(game);
        return launchNext(game, PassportActivity.class);
    }

    @Test
    public void initStoresTheAppIdAndRestoresTheSavedTokens() throws Exception {
        AccessToken.setCurrentAccessToken(new GumpSessionKey("saved", inAnHour));
        // Dropping the manager's instance makes init build it again. The assertion then shows that
        // the saved session outlives a fresh manager.
        setStatic(AccessTokenManager.class, "instance", null);
        GameSDK.init(app, "42", "7");
        assertEquals("42", GameSDK.appId);
        assertEquals("7", GameSDK.channelId);
        assertEquals(new GumpSessionKey("saved", inAnHour), AccessToken.getCurrentAccessToken(AccessToken.AccessTokenSource.GUMP_SESSION));
    }

    @Test
    public void loginAfterAnEmailLoginResumesTheSession() throws Exception {
        String email = newEmail();
        register(email, "secret1");
        signIn(email, "secret1");
        String userId = GameSDK.userId;
        // userId is cleared so that the id in the login line has to come from the resumed session
        // and not from memory.
        GameSDK.userId = null;
        PassportActivity passport = login();
        idleUntilHeard("login ");
        // The expected line starts with the same user id and the type 1 left by the e-mail
        // sign-in.
        assertTrue(lastHeard().startsWith("login " + userId + " 1 "));
        assertTrue(passport.isFinishing());
    }

    @Test
    public void autoLoginFollowsTheSavedLoginType() throws Exception {
        // Saved type 4 is expected to be reported back as 4.
        GumpPreference.getInstance(app).setLoginType(4);
        login();
        idleUntilHeard("login ");
        assertTrue(lastHeard().contains(" 4 "));

        // With Facebook support on, a new PassportManager, an expired session and saved type 7,
        // login is expected to show the Facebook token refresh dialog.
        GameSDK.getSettings().requestThirdSupport(SDKSettings.THIRD_SUPPORT_FB);
        setStatic(PassportManager.class, "instance", null);
        AccessToken.setCurrentAccessToken(new GumpSessionKey("gone", new Date(0)));
        GumpPreference.getInstance(app).setLoginType(7);
        PassportActivity passport = login();
        assertTrue(passport.getSupportFragmentManager().findFragmentByTag("fb_token_refresh") instanceof FacebookDialogFragment);

        // Once a valid Facebook token is set, the same saved type 7 is expected to report type 5.
        FBAccessToken.setCurrentAccessToken(new FBAccessToken("fb-token", inAnHour));
        login();
        idleUntilHeard("login ");
        assertTrue(lastHeard().startsWith("login " + GameSDK.userId + " 5 "));

        // Type 1 with an expired session is expected to fall back to the e-mail sign-in fragment.
        GumpPreference.getInstance(app).setLoginType(1);
        AccessToken.setCurrentAccessToken(new GumpSessionKey("gone", new Date(0)));
        passport = login();
        assertTrue(passport.getSupportFragmentManager().findFragmentByTag("SignInFragment") instanceof SignInFragment2);
    }

    @Test
    public void autoLoginMapsItsErrorsForTheGame() throws Exception {
        String email = newEmail();
        register(email, "secret1");
        signIn(email, "secret1");
        GumpSessionKey session = AccessToken.getCurrentAccessToken(AccessToken.AccessTokenSource.GUMP_SESSION);
        // Ending the session on the server leaves the saved key stale, and resuming it is expected
        // to fail with -2.
        post("/v5/loginout/session_key.do", "userId", GameSDK.userId, "sessionKey", session.getToken());
        PassportActivity passport = login();
        idleUntilHeard("failed ");
        assertEquals("failed -2", lastHeard());
        assertTrue(passport.isFinishing());

        GameSDK.getSettings().setDebug(true);
        resetApiClient();
        login();
        // The count is waited on rather than a prefix, because heard still holds the first "failed
        // " line. The second line is expected to be -4 with debug on.
        idleUntil(() -> heard.size() == 2);
        assertEquals("failed -4", lastHeard());

        GameSDK.getSettings().setDebug(false);
        resetApiClient();
        GumpPreference.getInstance(app).setLoginType(8);
        GameSDK.getSettings().requestThirdSupport(SDKSettings.THIRD_SUPPORT_GOOGLE);
        setStatic(PassportManager.class, "instance", null);
        AccessToken.setCurrentAccessToken(new GumpSessionKey("gone", new Date(0)));
        // A Google token with empty text under saved type 8 is expected to fail with -1.
        AccessToken.setCurrentAccessToken(new GoogleAccessToken("", inAnHour));
        login();
        idleUntil(() -> heard.size() == 3);
        assertEquals("failed -1", lastHeard());
    }

    @Test
    public void logoutEndsTheSessionAndSignsOutOfFacebook() throws Exception {
        GameSDK.getSettings().requestThirdSupport(SDKSettings.THIRD_SUPPORT_FB);
        FBAccessToken.setCurrentAccessToken(new FBAccessToken("fb-logout", inAnHour));
        GumpPreference.getInstance(app).setLoginType(7);
        login();
        idleUntilHeard("login ");
        GumpSessionKey session = AccessToken.getCurrentAccessToken(AccessToken.AccessTokenSource.GUMP_SESSION);

        // After logout, the saved login type is expected to reset to -1 while the last type keeps
        // 7. Both tokens are cleared, and the server now reports the old key as expired.
        GameSDK.logout(game());
        idleUntilHeard("logout");
        assertEquals(-1, GumpPreference.getInstance(app).getLoginType());
        assertEquals(7, GumpPreference.getInstance(app).getLastLoginType());
        assertNull(FBAccessToken.getCurrentAccessToken());
        assertNull(AccessToken.getCurrentAccessToken(AccessToken.AccessTokenSource.GUMP_SESSION));
        assertEquals(SdkServer.SESSION_EXPIRED, post("/v5/check/session_key.do", "userId", GameSDK.userId,
                "sessionKey", session.getToken()).getInt("code"));
    }

    @Test
    public void changePasswordReplacesItOnTheServer() throws Exception {
        String email = newEmail();
        register(email, "secret1");
        signIn(email, "secret1");
        PassportManager passportManager = PassportManager.getInstance(game);
        // A wrong old password is expected to give -2, an e-mail no account uses -3, and the right
        // one "action 1".
        passportManager.changePassword(game, email, "wrong1", "secret2", recorder);
        idleUntilHeard("error ");
        assertEquals("error -2", lastHeard());
        passportManager.changePassword(game, newEmail(), "secret1", "secret2", recorder);
        idleUntil(() -> heard.size() == 2);
        assertEquals("error -3", lastHeard());
        passportManager.changePassword(game, email, "secret1", "secret2", recorder);
        idleUntilHeard("action ");
        assertEquals("action 1", lastHeard());
        // The server compares digests, so the new password is checked by logging in with its
        // PasswordEncryptor digest.
        assertEquals(SdkServer.OK, post("/v5/gump/login.do", "email", email, "encrypt", PasswordEncryptor.encrypt("secret2")).getInt("code"));
    }
}
