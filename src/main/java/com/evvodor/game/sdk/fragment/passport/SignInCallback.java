/*
 * Handles the result of an email/password login started from SignInFragment2. On success it closes
 * the loading dialog, reports the user to GameSDK.loginStateListener and finishes the host
 * activity. On error it closes the dialog, logs the message and writes a matching string into the
 * fragment's errorText.
 */
package com.evvodor.game.sdk.fragment.passport;

import com.evvodor.game.sdk.GameSDK;
import com.evvodor.game.sdk.R;
import com.evvodor.game.sdk.bean.GumpUser;
import com.evvodor.game.sdk.callback.LoginStateListener;
import com.evvodor.game.sdk.passport.PassportCallback;
import com.evvodor.game.sdk.view.LoadingDialog;

import util.Logger;

class SignInCallback implements PassportCallback {
    /**
     * Both are supplied by the login click handler. The dialog is the one shown for this request,
     * and it is dismissed on either outcome.
     */
    final SignInFragment2 fragment;
    final LoadingDialog loadingDialog;

    SignInCallback(SignInFragment2 fragment, LoadingDialog loadingDialog) {
        this.fragment = fragment;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void onActionSucced(int action, Object user) {
        // The dialog is dismissed first, so it closes even when no listener is registered or the
        // activity is gone.
        loadingDialog.dismiss();
        LoginStateListener callback = GameSDK.loginStateListener;
        if (callback != null) {
            // The result is cast to GumpUser, so the login action has to deliver one.
            callback.onLoginSuccess((GumpUser) user);
        }
        // A fragment detached while the request ran has no activity left to close.
        if (fragment.getActivity() != null) {
            fragment.getActivity().finish();
        }
    }

    @Override
    public void onError(int code, String message) {
        loadingDialog.dismiss();
        Logger.debug(SignInFragment2.TAG, message);

        // Codes -1 to -4 each map to a message. Any other code only logs and leaves errorText
        // unchanged.
        switch (code) {
            case ERROR_GENERAL:
                fragment.errorText.setText(R.string.login_fail);
                break;
            case ERROR_PASSWORD_INVALID:
                fragment.errorText.setText(R.string.illegal_pwd_invalid);
                break;
            case ERROR_USER_NOT_EXISTS:
                fragment.errorText.setText(R.string.illegal_user_not_exist);
                break;
            case ERROR_NETWORK:
                fragment.errorText.setText(R.string.net_error);
                break;
            default:
                break;
        }
    }
}
