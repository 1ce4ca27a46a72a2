/*
 * Shows a form for an e-mail address and a new password, checks both locally, and asks
 * PassportManager to reset the password with this fragment as callback. onCreateView binds the
 * fields and buttons, and onActivityCreated prefills the e-mail and wires the click handlers. The
 * callback methods first dismiss the progress dialog that the submit handler opened. On success a
 * toast depends on the action, and then returnToPrevious decides between popping the back stack
 * and swapping in SignInFragment2. On error, known codes show a toast.
 */
package com.evvodor.game.sdk.fragment.passport;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evvodor.game.sdk.GumpPreference;
import com.evvodor.game.sdk.R;
import com.evvodor.game.sdk.passport.PassportCallback;
import com.evvodor.game.sdk.passport.PassportManager;

import util.DeviceInfo;
import util.Logger;

public class ResetPasswordFragment extends Fragment implements PassportCallback {

    private static final String TAG = "ResetPassword";

    private EditText emailField;
    private EditText passwordField;
    private Button submitButton;
    private Button backButton;
    /**
     * Created on each submit and dismissed by whichever callback runs; it stays null until the
     * first submit, hence the null checks.
     */
    ProgressDialog progressDialog;

    /**
     * When true, a success pops the back stack; when false, the login container is replaced with
     * SignInFragment2.
     */
    public boolean returnToPrevious = false;

    private boolean isValidPassword(String password) {
        // Inclusive length range of 6 to 20; for example, "abc12" (5 characters) fails and
        // "abc123" passes. The argument must be non-null.
        return password.length() >= 6 && password.length() <= 20;
    }

    @Override
    public void onActionSucced(int action, Object result) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // ACTION_ACCOUNT_LOGIN, which changePassword reports, and ACTION_RESET_PASSWORD each show
        // their own toast. Any other action shows nothing but still navigates below.
        switch (action) {

            case ACTION_ACCOUNT_LOGIN:
                Toast.makeText(getContext(), R.string.mod_pwd_success, Toast.LENGTH_SHORT).show();
                break;
            case ACTION_RESET_PASSWORD:
                Toast.makeText(getContext(), R.string.mail_sent_success, Toast.LENGTH_SHORT).show();

                break;
        }

        if (returnToPrevious) {
            getFragmentManager().popBackStack();
        } else {
            getFragmentManager().beginTransaction().replace(R.id.login_root, new SignInFragment2()).commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_mod_password, container, false);
        emailField = root.findViewById(R.id.username);
        passwordField = root.findViewById(R.id.new_pwd);
        submitButton = root.findViewById(R.id.submit);
        backButton = root.findViewById(R.id.btn_back);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The email is prefilled only when the last login type is 1, an e-mail account.
        if (GumpPreference.getInstance(getActivity()).getLastLoginType() == 1) {
            String email = GumpPreference.getInstance(getActivity()).getUsername();
            emailField.setText(email);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailField.getText().toString();
                String newPassword = passwordField.getText().toString();

                // Each check toasts its own message and stops, so a 3-character address reports
                // the username tip before the e-mail format is ever checked.
                if (TextUtils.isEmpty(email) || email.length() < 4) {
                    Toast.makeText(getActivity(), R.string.illegal_uname_tip, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!DeviceInfo.isValidEmail(email)) {
                    Toast.makeText(getActivity(), R.string.invalid_email, Toast.LENGTH_SHORT).show();
                    return;
                }

                // An empty password gets its own tip before the length rule applies.
                if (TextUtils.isEmpty(newPassword)) {
                    Toast.makeText(getActivity(), R.string.illegal_reset_pwd_tip, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!isValidPassword(newPassword)) {
                    Toast.makeText(getActivity(), R.string.illegal_pwd_tip, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Shown before the request so that onActionSucced or onError can dismiss it.
                progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading));

                PassportManager.getInstance(getActivity()).resetPassword(getActivity(), email, newPassword, ResetPasswordFragment.this);
            }
        });
    }

    @Override
    public void onError(int code, String error) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        Logger.log(TAG, error);

        // ERROR_NETWORK and ERROR_GENERAL show this generic message.
        int errRes = R.string.cant_change_unknown;
        // Unlisted codes return early without a toast, even though the error was already logged.
        switch (code) {
            case ERROR_USER_NOT_EXISTS:
                errRes = R.string.illegal_user_not_exist;
                break;
            case ERROR_PASSWORD_INVALID:
                errRes = R.string.illegal_pwd_invalid;
                break;
            case ERROR_NETWORK:
            case ERROR_GENERAL:
                break;
            default:
                // other codes show no message
                return;
        }
        Toast.makeText(getContext(), errRes, Toast.LENGTH_SHORT).show();
    }
}
