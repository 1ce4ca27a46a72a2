/*
 * Hosts a web authorization dialog for Line login in a dialog fragment. onCreate builds the
 * AuthWebDialog once unless setDialog already supplied one, and onCreateDialog hands it to the
 * framework. onConfigurationChanged resizes it. No URL interceptor is set, and the completion
 * callback acts only on failure: it removes this fragment and, if no fragment tagged
 * "SignInFragment" exists, replaces R.id.login_root with a new SignInFragment2.
 */
package com.evvodor.game.sdk.fragment.passport;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.evvodor.game.sdk.R;
import com.evvodor.game.sdk.passport.AuthWebDialog;
import com.evvodor.game.sdk.passport.PassportException;

public class LineDialogFragment extends DialogFragment {

    private static final String LINE_TAG = "LineDialogFragment";

    /**
     * Built in onCreate unless injected through setDialog; it is kept across configuration changes
     * when the instance is retained.
     */
    private Dialog dialog;

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (dialog instanceof AuthWebDialog) {
            ((AuthWebDialog)dialog).updateLayoutSize();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (dialog == null) {

            AuthWebDialog.Builder builder = new AuthWebDialog.Builder(activity);
            dialog = builder.setListener(new AuthWebDialog.CompletionCallback() {
                @Override
                public void onResult(Bundle data, PassportException error) {
                    if (error != null) {
                        error.printStackTrace();
                        FragmentManager fm = getFragmentManager();
                        // An existing sign-in screen means only this fragment is removed;
                        // otherwise the new SignInFragment2 is added under that same tag, so a
                        // repeat failure takes the first branch.
                        Fragment fragment = fm.findFragmentByTag("SignInFragment");
                        if (fragment != null) {
                            fm.beginTransaction().remove(LineDialogFragment.this).commit();
                        } else {
                            fragment = new SignInFragment2();
                            fm.beginTransaction().remove(LineDialogFragment.this)
                                    .replace(R.id.login_root, fragment, "SignInFragment").commit();
                        }
                    }
                }
            }).build(10);
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without a dialog the fragment stops acting as a dialog rather than returning null to
        // show.
        if (dialog == null) {
            setShowsDialog(false);
        }
        return dialog;
    }

    @Override
    public void onDestroyView() {
        // With a retained instance, clearing the dismiss message keeps view teardown from
        // dismissing this fragment.
        if ((getDialog() != null) && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

}
