package com.evvodor.game.sdk;

import android.app.Activity;

import com.evvodor.game.sdk.fragment.passport.SignInFragment;
import com.evvodor.game.sdk.fragment.passport.SignInFragment2;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class SignInTest extends SdkTestBase {

    @Test
    public void loginWithNoSavedTypeShowsTheSignInScreens() throws Exception {
        Activity game = game();
        GameSDK.login(game);
        PassportActivity passport = launchNext(game, PassportActivity.class);
        assertTrue(passport.getSupportFragmentManager().findFragmentByTag("SignInFragment") instanceof SignInFragment2);

        GameSDK.login2(game);
        passport = launchNext(game, PassportActivity.class);
        assertTrue(passport.getSupportFragmentManager().findFragmentByTag("SignInFragment") instanceof SignInFragment);
    }
}
