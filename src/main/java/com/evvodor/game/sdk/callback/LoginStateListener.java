/*
 * Callbacks a game implements to hear a login's success, failure or cancellation, a logout,
 * refused permissions and the creation of an account.
 */
package com.evvodor.game.sdk.callback;

import com.evvodor.game.sdk.bean.GumpUser;

/**
 * The game's listener for login state changes.
 */
public interface LoginStateListener {
    void onLoginSuccess(GumpUser user);

    void onLoginFailed(int code, String message);

    void onLoginCanceled();

    void onLogout();

    void onPermissionDenied(String[] permissions);

    void onCreateUser();
}
