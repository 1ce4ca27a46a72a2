/*
 * Hosts the SDK's login screens. On creation it reads the "action_type" extra (the previous login
 * kind) and the "ui_type" extra (which sign-in layout to use). With a previous kind, it checks
 * that kind's stored token. If the token is missing or stale, it shows the matching provider
 * dialog or sign-in fragment; otherwise it shows an auto-login dialog carrying the kind. Without a
 * previous kind, it shows a sign-in fragment chosen by layout. Fragments go into the login_root
 * container, and BACK pops that back stack before a cancel is reported to the SDK listener.
 */
package com.evvodor.game.sdk;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.evvodor.game.sdk.callback.LoginStateListener;
import com.evvodor.game.sdk.fragment.passport.AutoLoginFragment;
import com.evvodor.game.sdk.fragment.passport.FacebookDialogFragment;
import com.evvodor.game.sdk.fragment.passport.GoogleDialogFragment;
import com.evvodor.game.sdk.fragment.passport.LineDialogFragment;
import com.evvodor.game.sdk.fragment.passport.SignInFragment;
import com.evvodor.game.sdk.fragment.passport.SignInFragment2;
import com.evvodor.game.sdk.passport.AccessToken;
import com.evvodor.game.sdk.passport.line.LineAccessToken;

public class PassportActivity extends AppCompatActivity {
    private static final String TAG = "PassportActivity";
    public static final String USER_ID = "userId";
    public static final String ACCOUNT_TYPE = "accountType";
    public static final String SESSION_KEY = "sessionKey";

    private void initLoginView() {
        // Defaults to -1 when the extra is absent, which skips every token check and goes straight
        // to the sign-in fragment.
        int lastLoginType = getIntent().getIntExtra("action_type", -1);
        // Defaults to 0, the SignInFragment2 layout; only 0 and 1 are handled by
        // showSignInFragment.
        int uiType = getIntent().getIntExtra("ui_type", 0);
        // The layout is set before the early return so that restored fragments still find their
        // login_root container.
        setContentView(R.layout.activity_login_container);
        // A recreated activity gets its fragments and dialogs back from the saved state.
        if (!getSupportFragmentManager().getFragments().isEmpty()) {
            return;
        }
        util.Logger.debug(TAG, "Last login Type=" + lastLoginType);
        if (lastLoginType != -1) {
            showLoginForAction(lastLoginType);
        } else {
            showSignInFragment(uiType);
        }
    }

    private void showLoginForAction(int lastLoginType) {
        // Stays false when a case found a usable token or the kind matches no case. Both outcomes
        // fall through to auto-login. For example, kind 7 with an unexpired Facebook token leaves
        // this false, so an AutoLoginFragment is shown with actionType 7.
        boolean fragmentTransitioned = false;
        switch (lastLoginType) {
            // Facebook
            case 7: {
                // The null test short-circuits, so isExpired is only called on an existing token.
                if (AccessToken.getCurrentAccessToken(AccessToken.AccessTokenSource.FB_TOKEN) == null
                        || AccessToken.getCurrentAccessToken(AccessToken.AccessTokenSource.FB_TOKEN).isExpired()) {
                    FacebookDialogFragment dialogFragment = new FacebookDialogFragment();
                    dialogFragment.show(getSupportFragmentManager(), "fb_token_refresh");
                    fragmentTransitioned = true;
                }
                break;
            }
            // Google
            case 8: {
                if (AccessToken.getCurrentAccessToken(AccessToken.AccessTokenSource.GOOGLE_TOKEN) == null
                        || AccessToken.getCurrentAccessToken(AccessToken.AccessTokenSource.GOOGLE_TOKEN).isExpired()) {
                    GoogleDialogFragment googleDialogFragment = new GoogleDialogFragment();
                    googleDialogFragment.show(getSupportFragmentManager(), "google_login");
                    fragmentTransitioned = true;
                }
                break;
            }
            // LINE
            case 10: {
                // A LINE token is judged by isRefreshRequired rather than isExpired.
                if (LineAccessToken.loadCurrentToken() == null ||
                        LineAccessToken.loadCurrentToken().isRefreshRequired()) {
                    LineDialogFragment lineDialogFragment = new LineDialogFragment();
                    lineDialogFragment.show(getSupportFragmentManager(), "line_login");
                    fragmentTransitioned = true;
                }
                break;
            }
            // SDK account session
            case 1: {
                if (AccessToken.getCurrentAccessToken(AccessToken.AccessTokenSource.GUMP_SESSION) == null
                        || AccessToken.getCurrentAccessToken(AccessToken.AccessTokenSource.GUMP_SESSION).isExpired()) {
                    SignInFragment2 signInFragment = new SignInFragment2();
                    // Uses the same "SignInFragment" tag as showSignInFragment, so that method's
                    // lookup would see this fragment and not add a second one.
                    getSupportFragmentManager().beginTransaction().replace(R.id.login_root, signInFragment, "SignInFragment").commit();
                    fragmentTransitioned = true;
                }
                break;
            }
        }
        if (!fragmentTransitioned) {
            // Looking up the "loging" tag reuses a dialog already in the manager instead of
            // stacking a second copy.
            AutoLoginFragment autoLoginFragment = (AutoLoginFragment) getSupportFragmentManager().findFragmentByTag("loging");
            if (autoLoginFragment == null) {
                autoLoginFragment = new AutoLoginFragment();
                // A retained instance survives configuration changes, so the dialog and its
                // arguments are not rebuilt.
                autoLoginFragment.setRetainInstance(true);
                Bundle args = new Bundle();
                args.putInt("actionType", lastLoginType);
                autoLoginFragment.setArguments(args);
                autoLoginFragment.show(getSupportFragmentManager(), "loging");
            } else {
                // A reused dialog keeps the actionType it was first given, even if this call
                // passed a different kind.
                getSupportFragmentManager().beginTransaction().show(autoLoginFragment).commit();
            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLoginView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false leaves DEL unhandled, and it is not passed to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            return false;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only entries added to the back stack are popped here; replace calls in this class do
            // not add any.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                return true;
            }
        }
        // BACK with nothing to pop reports the login as canceled before default handling. Other
        // keys only get the default handling.
        LoginStateListener listener = GameSDK.loginStateListener;
        if (keyCode == KeyEvent.KEYCODE_BACK && listener != null) {
            listener.onLoginCanceled();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showSignInFragment(int uiType) {
        // Skipping when the tag exists avoids replacing a sign-in fragment that is already
        // showing.
        if (getSupportFragmentManager().findFragmentByTag("SignInFragment") == null) {
            util.Logger.info(TAG, "showing signIn fragment");
            // A uiType other than 0 or 1 adds no fragment, leaving login_root empty.
            if (uiType == 0) {
                SignInFragment2 signInFragment = new SignInFragment2();
                getSupportFragmentManager().beginTransaction().replace(R.id.login_root, signInFragment, "SignInFragment").commit();
            } else if (uiType == 1) {
                SignInFragment signInFragment = new SignInFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.login_root, signInFragment, "SignInFragment").commit();
            }
        }
    }

}
