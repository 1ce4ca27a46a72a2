/*
 * Runs a login with no user input behind a loading dialog, then reports the outcome to the SDK's
 * global login listener and closes the host activity. onCreate gets the PassportManager and builds
 * the loading dialog, and onCreateDialog hands that dialog to the fragment framework.
 * onActivityCreated then reads the "actionType" argument and starts the login with this fragment
 * as callback. Success and error both dismiss the fragment, notify GameSDK.loginStateListener when
 * one is set, and finish the activity.
 */
package com.evvodor.game.sdk.fragment.passport;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.evvodor.game.sdk.GameSDK;
import com.evvodor.game.sdk.R;
import com.evvodor.game.sdk.bean.GumpUser;
import com.evvodor.game.sdk.callback.LoginStateListener;
import com.evvodor.game.sdk.passport.PassportCallback;
import com.evvodor.game.sdk.passport.PassportManager;
import com.evvodor.game.sdk.view.LoadingDialog;

import util.Logger;

public class AutoLoginFragment extends DialogFragment implements PassportCallback {

    private static final String TAG = "AutoLoginFragment";

    private LoadingDialog loadingDialog;
    private PassportManager loginManager;

    @Override
    public void onActionSucced(int action, Object result) {
        dismiss();

        final LoginStateListener listener = GameSDK.loginStateListener;
        if (listener != null) {
            // The cast requires the manager to deliver a GumpUser as the success result.
            listener.onLoginSuccess((GumpUser) result);
        }

        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // Callers must supply an arguments bundle; the int under "actionType" selects the login
        // the manager dispatches, and a missing key reads as 0.
        int type = bundle.getInt("actionType");
        loginManager.dispatchLogin(this, type, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginManager = PassportManager.getInstance(getActivity());
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity(), R.style.Theme_Translucent);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (loadingDialog == null) {
            // Without a dialog the fragment stops acting as a dialog, so the framework never tries
            // to show a null dialog.
            setShowsDialog(false);
        }
        return loadingDialog;
    }

    @Override
    public void onDestroyView() {
        // With a retained instance, clearing the dismiss message stops the dialog's teardown
        // during view destruction from dismissing this fragment.
        if ((getDialog() != null) && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onError(int code, String error) {
        dismiss();
        Logger.log(TAG, error);

        // Codes with no case keep -1; for example, passport code -7 reaches the listener as -2,
        // while -4 passes through unchanged.
        int mappedErr = -1;
        String errMsg = getString(R.string.login_fail);

        // map the passport error code to the code reported to the login listener
        switch (code) {
            case -7:
                mappedErr = -2;
                break;
            case -6:
                mappedErr = -3;
                break;
            case -4:
                mappedErr = -4;
                break;
        }

        Toast.makeText(getContext(), errMsg, Toast.LENGTH_SHORT).show();

        final LoginStateListener listener = GameSDK.loginStateListener;
        if (listener != null) {
            listener.onLoginFailed(mappedErr, "can't process auto-login");
        }

        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
