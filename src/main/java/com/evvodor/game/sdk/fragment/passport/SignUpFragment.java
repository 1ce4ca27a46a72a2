/*
 * Runs the registration screen. Input is validated locally, then the account is created through
 * ApiClient.gumpRegister with the password passed through PasswordEncryptor. A successful result
 * notifies GameSDK.loginStateListener of the new user and then signs in with the same credentials
 * through PassportManager. The pending Subscription is kept so onDestroy can drop it. The back
 * button and a failed auto-login both return to the previous back-stack entry when there is one.
 */
package com.evvodor.game.sdk.fragment.passport;

import android.accounts.Account;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.passport.PassportResponse;
import app.ui.ClearTextWatcher;

import com.evvodor.game.sdk.ApiEndpoints;
import com.evvodor.game.sdk.GameSDK;
import com.evvodor.game.sdk.R;
import com.evvodor.game.sdk.bean.GumpUser;
import com.evvodor.game.sdk.callback.LoginStateListener;
import com.evvodor.game.sdk.http.ApiClient;
import com.evvodor.game.sdk.passport.PassportCallback;
import com.evvodor.game.sdk.passport.PassportManager;
import com.evvodor.game.sdk.view.LoadingDialog;

import util.DeviceInfo;
import util.Logger;
import util.PasswordEncryptor;

import rx.Subscriber;
import rx.Subscription;

public class SignUpFragment extends Fragment {

    public static final String TAG = "SignUpFragment";
    private EditText usernameField;
    private EditText passwordField;
    private EditText confirmPwdField;
    private Button signupButton;
    private TextView errorText;
    private Button backButton;

    /**
     * This is set in onActivityCreated, before the sign-up button can be used, and autoLogin reads
     * it.
     */
    private PassportManager passportManager;
    /**
     * The pending registration, dropped when this screen is destroyed.
     */
    private Subscription signUpSubscription;

    private void setUsernameFromAccount(Account account) {
        usernameField.setText(account.name);
        passwordField.requestFocus();
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        usernameField.addTextChangedListener(new ClearTextWatcher(errorText));
        passwordField.addTextChangedListener(new ClearTextWatcher(errorText));
        confirmPwdField.addTextChangedListener(new ClearTextWatcher(errorText));
        passportManager = PassportManager.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_signup, container, false);
        usernameField = v.findViewById(R.id.username);
        passwordField = v.findViewById(R.id.pwd);
        confirmPwdField = v.findViewById(R.id.confirm_pwd);
        errorText = v.findViewById(R.id.tv_error);
        signupButton = v.findViewById(R.id.signup);
        backButton = v.findViewById(R.id.btn_back);

        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSignUp();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops back to the sign-in screen when this screen was pushed from there. With an
                // empty back stack, the activity is closed instead.
                if(getFragmentManager().getBackStackEntryCount()>0){
                    getFragmentManager().popBackStack();
                }else{
                    getActivity().finish();
                }

            }
        });



        return v;
    }

    @Override
    public void onDestroy() {
        // Unsubscribing stops the callbacks below from touching views and dialogs after the screen
        // is gone. A null subscription means no sign-up was submitted.
        if (signUpSubscription != null) {
            signUpSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    private void submitSignUp() {
        final String username = usernameField.getText().toString();
        final String password = passwordField.getText().toString();
        String confirmPwd = confirmPwdField.getText().toString();
        // The username and password rules match sign-in. The confirmation must also be 6 to 20
        // characters and equal to the password. The first failed check sets its message and stops.
        // For example, "secret1" and "secret2" pass the range checks but fail on equality.
        if (TextUtils.isEmpty(username) || username.length() < 4) {
            errorText.setText(R.string.illegal_uname_tip);
            return;
        }
        if(!DeviceInfo.isValidEmail(username)){
            errorText.setText(R.string.invalid_email);
            return;
        }
        if (TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 20) {
            errorText.setText(R.string.illegal_pwd_tip);
            return;
        }

        if (TextUtils.isEmpty(confirmPwd) || confirmPwd.length() < 6 || confirmPwd.length() > 20) {
            errorText.setText(R.string.illegal_pwd_tip);
            return;
        }

        if (!confirmPwd.equals(password)) {
            errorText.setText(R.string.illegal_confirm_pwd);
            return;
        }
        // The dialog is shown only after every check passes, and it is cancelled in onCompleted or
        // onError.
        final LoadingDialog loadingDialog = LoadingDialog.createAndShow(getActivity());

        // Registration sends PasswordEncryptor.encrypt(password). autoLogin later passes the plain
        // text to passportManager.loginWithPassword, which sends the same digest.
        signUpSubscription = ApiClient.getInstance().gumpRegister(username, PasswordEncryptor.encrypt(password))
                .subscribe(new Subscriber<PassportResponse>() {
                    @Override
                    public void onCompleted() {
                        loadingDialog.cancel();
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingDialog.cancel();
                        errorText.setText(R.string.signup_fail);
                    }

                    @Override
                    public void onNext(PassportResponse response) {
                        // Apart from RESULT_OK, only code 100011 has its own message. Any other
                        // code shows the generic sign-up failure.
                        int code = response.getCode();
                        if(code == ApiEndpoints.ResultCode.RESULT_OK){
                            LoginStateListener callback = GameSDK.loginStateListener;
                            if (callback != null) {
                                // onCreateUser fires before the auto-login starts, so listeners
                                // hear about the new account even if the login then fails.
                                callback.onCreateUser();
                            }
                            autoLogin(username, password);
                        }else{
                            if (code == 100011) {
                                errorText.setText(R.string.illegal_user_exist);
                            } else {
                                errorText.setText(R.string.signup_fail);
                            }
                        }
                    }
                });
    }

    private void autoLogin(String username, String password) {
        // This login runs without a loading dialog of its own. On success it finishes the
        // activity, just as the sign-in screen does.
        passportManager.loginWithPassword(getActivity(), username, password, new PassportCallback() {
            @Override
            public void onActionSucced(int action, Object user) {
                LoginStateListener callback = GameSDK.loginStateListener;
                if (callback != null) {
                    callback.onLoginSuccess((GumpUser) user);
                }
                // A fragment detached while the request ran has no activity left to close.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }

            @Override
            public void onError(int code, String message) {
                String msg = "";
                Logger.debug(TAG, message);
                // Only three codes map to a message. With any other code, msg keeps its initial
                // value when the toast is shown.
                switch (code) {
                    case ERROR_GENERAL:
                        msg = getString(R.string.login_fail);
                        break;
                    case ERROR_PASSWORD_INVALID:
                        msg = getString(R.string.illegal_pwd_invalid);
                        break;
                    case ERROR_USER_NOT_EXISTS:
                        msg = getString(R.string.illegal_user_not_exist);
                        break;
                    default:
                        break;
                }
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                // After a failed auto-login, the new account stays registered. The screen returns
                // to the previous back-stack entry, or stays here when the stack is empty.
                if(getFragmentManager().getBackStackEntryCount()>0){
                    getFragmentManager().popBackStack();
                }
            }
        });

    }
}
