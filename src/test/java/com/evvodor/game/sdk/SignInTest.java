/*
 * Exercises e-mail sign-in, sign-up, password reset, guest login and the name history on the
 * screens GameSDK.login opens, by typing into fields and clicking views of the live
 * PassportActivity. Accounts are made beforehand through register, and each test waits with
 * idleUntil for the listener's login line, an error text or a toast. Two cases close the screen
 * while a request is in flight: a sign-in is still reported with no error shown, while a sign-up
 * reports nothing.
 */
package com.evvodor.game.sdk;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvodor.game.sdk.fragment.passport.ResetPasswordFragment;
import com.evvodor.game.sdk.fragment.passport.SignInFragment;
import com.evvodor.game.sdk.fragment.passport.SignInFragment2;
import com.evvodor.game.sdk.fragment.passport.SignUpFragment;

import org.junit.Test;
import sdkserver.SdkServer;
import static org.robolectric.Shadows.shadowOf;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The sign-in screen (SignInFragment2) and the screens it opens, driven as a player would.
 */
public class SignInTest extends SdkTestBase {
    /**
     * Set by openSignIn; type, click, errorText and removeScreen all act on it.
     */
    private PassportActivity passport;

    private PassportActivity openSignIn() throws Exception {
        Activity game = game();
        GameSDK.login(game);
        passport = launchNext(game, PassportActivity.class);
        return passport;
    }

    private void type(int id, String text) {
        ((EditText) passport.findViewById(id)).setText(text);
    }

    private void click(int id) {
        passport.findViewById(id).performClick();
    }

    private String errorText() {
        return ((TextView) passport.findViewById(R.id.tv_error)).getText().toString();
    }

    /**
     * Local validation sets tv_error at once, while server replies arrive only through idleUntil.
     */
    private void signIn(String email, String password) {
        type(R.id.username, email);
        type(R.id.pwd, password);
        click(R.id.gump_login);
    }

    @Test
    public void loginWithNoSavedTypeShowsTheSignInScreens() throws Exception {
        Activity game = game();
        GameSDK.login(game);
        PassportActivity passport = launchNext(game, PassportActivity.class);
        assertTrue(passport.getSupportFragmentManager().findFragmentByTag("SignInFragment") instanceof SignInFragment2);
        // A key other than back must neither close the screen nor report a cancel.
        passport.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(heard.isEmpty());

        // login2 opens the other sign-in screen, SignInFragment, under the same tag.
        GameSDK.login2(game);
        passport = launchNext(game, PassportActivity.class);
        assertTrue(passport.getSupportFragmentManager().findFragmentByTag("SignInFragment") instanceof SignInFragment);
    }

    @Test
    public void emailSignInReportsTheAccountAndClosesTheScreen() throws Exception {
        String email = newEmail();
        register(email, "secret1");
        openSignIn();
        signIn(email, "secret1");
        idleUntilHeard("login ");
        assertTrue(lastHeard().startsWith("login " + GameSDK.userId + " 1 "));
        assertTrue(passport.isFinishing());
        // An e-mail login reports account type 1 and stores login type 1.
        assertEquals(1, GumpPreference.getInstance(app).getLoginType());

        // The screen is closed while the request runs: the login is reported, and no error shown.
        heard.clear();
        // Clearing the saved type to -1 brings back the sign-in screen for the second attempt;
        // ProviderLoginTest shows that a saved type changes what login opens.
        GumpPreference.getInstance(app).setLoginType(-1);
        openSignIn();
        TextView error = passport.findViewById(R.id.tv_error);
        signIn(email, "secret1");
        // The fragment at login_root is removed right after the submit, before the reply is
        // handled.
        removeScreen();
        idleUntilHeard("login ");
        assertEquals("", error.getText().toString());
    }

    private void removeScreen() {
        passport.getSupportFragmentManager().beginTransaction()
                .remove(passport.getSupportFragmentManager().findFragmentById(R.id.login_root)).commitNow();
    }

    @Test
    public void signInChecksTheFieldsInOrderBeforeAskingTheServer() throws Exception {
        openSignIn();
        // Checks run in order: a@b fails the name tip and abcd the e-mail check, then passwords of
        // 5 and 21 characters both fail the length tip, while secret1, 7 characters, passes
        // elsewhere.
        signIn("a@b", "1");
        assertEquals(passport.getString(R.string.illegal_uname_tip), errorText());
        signIn("abcd", "1");
        assertEquals(passport.getString(R.string.invalid_email), errorText());
        signIn("ab@example.com", "12345");
        assertEquals(passport.getString(R.string.illegal_pwd_tip), errorText());
        signIn("ab@example.com", "123456789012345678901");
        assertEquals(passport.getString(R.string.illegal_pwd_tip), errorText());
        // None of these reached the listener.
        assertTrue(heard.isEmpty());
    }

    @Test
    public void signInShowsTheServersAndTheNetworksErrors() throws Exception {
        String email = newEmail();
        register(email, "secret1");
        openSignIn();
        // A wrong password and an unknown e-mail each get their own server error text.
        signIn(email, "secret2");
        idleUntil(() -> errorText().equals(passport.getString(R.string.illegal_pwd_invalid)));
        signIn(newEmail(), "secret1");
        idleUntil(() -> errorText().equals(passport.getString(R.string.illegal_user_not_exist)));
        // resetApiClient is needed because the client built earlier keeps its base URL; afterwards
        // the request fails at the network, shows net_error, and the screen stays open.
        GameSDK.getSettings().setDebug(true);
        resetApiClient();
        signIn(email, "secret1");
        idleUntil(() -> errorText().equals(passport.getString(R.string.net_error)));
        assertTrue(heard.isEmpty());
        assertTrue(!passport.isFinishing());
    }

    /**
     * Opens the sign-up screen from the sign-in screen and submits a new e-mail name with secret1.
     */
    private String signUp() throws Exception {
        openSignIn();
        click(R.id.gump_reg);
        // The switch to SignUpFragment may come through a posted transaction, so the test idles
        // until it is in place.
        idleUntil(() -> passport.getSupportFragmentManager().findFragmentById(R.id.login_root) instanceof SignUpFragment);
        String email = newEmail();
        type(R.id.username, email);
        type(R.id.pwd, "secret1");
        type(R.id.confirm_pwd, "secret1");
        click(R.id.signup);
        return email;
    }

    @Test
    public void signUpCreatesTheAccountThenLogsIn() throws Exception {
        String email = signUp();
        idleUntilHeard("login ");
        // created is heard first, before the login line, and the server then accepts the new
        // account's password.
        assertEquals("created", heard.get(0));
        assertTrue(passport.isFinishing());
        assertEquals(SdkServer.OK, post("/v5/gump/login.do", "email", email, "encrypt", util.PasswordEncryptor.encrypt("secret1")).getInt("code"));

        // Back while the sign-up's reply is on its way: the account is made, but the closed screen
        // reports nothing.
        heard.clear();
        GumpPreference.getInstance(app).setLoginType(-1);
        String other = signUp();
        // Back once the server has made the account, while its reply waits for the main thread.
        long end = System.currentTimeMillis() + 10000;
        // Polls the server for up to ten seconds until the account exists; the main looper is not
        // idled here, so the SDK's reply cannot yet be handled when back is pressed.
        while (post("/v5/gump/login.do", "email", other, "encrypt", util.PasswordEncryptor.encrypt("secret1")).getInt("code") != SdkServer.OK
                && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        click(R.id.btn_back);
        // Applies the back navigation now, so the screen is gone before the looper runs the
        // waiting reply.
        passport.getSupportFragmentManager().executePendingTransactions();
        // Idles for half a second so the pending reply is delivered to the closed screen, which
        // must report nothing.
        long settled = System.currentTimeMillis() + 500;
        idleUntil(() -> System.currentTimeMillis() > settled);
        assertEquals(SdkServer.OK, post("/v5/gump/login.do", "email", other, "encrypt", util.PasswordEncryptor.encrypt("secret1")).getInt("code"));
        assertTrue(heard.toString(), heard.isEmpty());
    }

    @Test
    public void signUpChecksTheConfirmationAndAnExistingAccount() throws Exception {
        String email = newEmail();
        register(email, "secret1");
        openSignIn();
        click(R.id.gump_reg);
        shadowIdle();
        type(R.id.username, email);
        type(R.id.pwd, "secret1");
        // A 5-character confirmation fails the length tip, a different one fails the match, and a
        // matching one for an existing e-mail gets illegal_user_exist from the server.
        type(R.id.confirm_pwd, "12345");
        click(R.id.signup);
        assertEquals(passport.getString(R.string.illegal_pwd_tip), errorText());
        type(R.id.confirm_pwd, "secret2");
        click(R.id.signup);
        assertEquals(passport.getString(R.string.illegal_confirm_pwd), errorText());
        type(R.id.confirm_pwd, "secret1");
        click(R.id.signup);
        idleUntil(() -> errorText().equals(passport.getString(R.string.illegal_user_exist)));
        assertTrue(heard.isEmpty());
    }

    @Test
    public void thePlayIconLogsInAsAGuest() throws Exception {
        openSignIn();
        click(R.id.ic_play);
        idleUntilHeard("login ");
        // The play icon's guest login reports account type 4 and stores login type 4.
        assertTrue(lastHeard().startsWith("login " + GameSDK.userId + " 4 "));
        assertEquals(4, GumpPreference.getInstance(app).getLoginType());
        assertTrue(passport.isFinishing());
    }

    @Test
    public void forgotPasswordResetsItOnTheServer() throws Exception {
        String email = newEmail();
        register(email, "secret1");
        openSignIn();
        click(R.id.mod_pwd);
        shadowIdle();
        assertTrue(passport.getSupportFragmentManager().findFragmentById(R.id.login_root) instanceof ResetPasswordFragment);
        type(R.id.username, email);
        type(R.id.new_pwd, "secret2");
        click(R.id.submit);
        // Success shows as a toast, after which the screen returns to SignInFragment2, where the
        // new password secret2 must sign in.
        idleUntil(() -> passport.getString(R.string.mail_sent_success).equals(ShadowToast.getTextOfLatestToast()));
        idleUntil(() -> passport.getSupportFragmentManager().findFragmentById(R.id.login_root) instanceof SignInFragment2);
        signIn(email, "secret2");
        idleUntilHeard("login ");
    }

    @Test
    public void resetPasswordNamesAnUnknownAccount() throws Exception {
        openSignIn();
        click(R.id.mod_pwd);
        shadowIdle();
        type(R.id.username, newEmail());
        // An empty new password is refused with a toast before any request; the unknown e-mail is
        // refused later by the server.
        type(R.id.new_pwd, "");
        click(R.id.submit);
        assertEquals(passport.getString(R.string.illegal_reset_pwd_tip), ShadowToast.getTextOfLatestToast());
        type(R.id.new_pwd, "secret2");
        click(R.id.submit);
        idleUntil(() -> passport.getString(R.string.illegal_user_not_exist).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theDropDownListsEarlierNamesAndFillsThePickedOne() throws Exception {
        String first = newEmail();
        String second = newEmail();
        // Signs in as first, second, then first again; the history keeps each name once, the
        // latest on top, so it lists first then second.
        for (String email : new String[]{first, second, first}) {
            register(email, "secret1");
            GumpPreference.getInstance(app).setLoginType(-1);
            openSignIn();
            signIn(email, "secret1");
            idleUntilHeard("login ");
            heard.clear();
        }
        GumpPreference.getInstance(app).setLoginType(-1);
        openSignIn();
        // The field starts with the most recent name.
        assertEquals(first, ((EditText) passport.findViewById(R.id.username)).getText().toString());
        click(R.id.drop_down);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.history_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(first, list.getAdapter().getItem(0));
        View row = list.getAdapter().getView(1, null, list);
        // Picking row 1 fills the field with second and dismisses the popup.
        list.performItemClick(row, 1, 1);
        assertEquals(second, ((EditText) passport.findViewById(R.id.username)).getText().toString());
        assertTrue(!popup.isShowing());
    }
}
