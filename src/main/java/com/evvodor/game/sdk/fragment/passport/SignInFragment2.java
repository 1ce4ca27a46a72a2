/*
 * Builds and wires the sign-in screen. onCreateView inflates the layout, caches its views and
 * fills up to three third-party login icons from GameSDK settings; onActivityCreated then attaches
 * the click handlers, since the views must exist first. Email/password login validates input
 * locally and hands the request to PassportManager with a SignInCallback. Guest, Facebook, Google
 * and Line logins use inline callbacks with the same pattern: dismiss a LoadingDialog, notify
 * GameSDK.loginStateListener and finish the activity. Register and forgot-password replace the
 * login_root container and add to the back stack, and a popup built after layout offers saved
 * usernames.
 */
package com.evvodor.game.sdk.fragment.passport;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.ui.ClearTextWatcher;
import app.ui.StripedArrayAdapter;

import com.evvodor.game.sdk.GameSDK;
import com.evvodor.game.sdk.GumpPreference;
import com.evvodor.game.sdk.R;
import com.evvodor.game.sdk.SDKSettings;
import com.evvodor.game.sdk.bean.GumpUser;
import com.evvodor.game.sdk.callback.LoginStateListener;
import com.evvodor.game.sdk.passport.PassportCallback;
import com.evvodor.game.sdk.passport.PassportManager;
import com.evvodor.game.sdk.view.LoadingDialog;

import util.DeviceInfo;
import util.Logger;

import java.util.ArrayList;
import java.util.List;

public class SignInFragment2 extends Fragment{
    /**
     * TAG is public so SignInCallback logs under the same tag.
     */
    public static final String TAG = "SignInFragment";

    private EditText usernameField;
    private EditText passwordField;
    private Button loginButton;
    private Button registerButton;
    private TextView forgotPwdText;
    private ImageView playIcon;
    /**
     * loginIcons is sized from loginIconIds, so the screen holds at most three third-party icons.
     * onCreateView fills them slot by slot, in the fixed order in which enabled providers are
     * added to thirdPartyIcons.
     */
    private int[] loginIconIds = {R.id.ic_login1, R.id.ic_login2, R.id.ic_login3};
    private ImageView[] loginIcons = new ImageView[loginIconIds.length];
    // Pairs of (login type tag, icon drawable)
    private List<Pair<Integer, Integer>> thirdPartyIcons = new ArrayList<>();
    private ImageView dropDownButton;
    /**
     * This field is package-private so SignInCallback can write login errors into it.
     */
    TextView errorText;
    private ImageView userIcon;
    private View widthRuleView;

    /**
     * The popup is created once, inside the runnable posted by setupHistoryPopup. It stays null
     * until layout has run.
     */
    private PopupWindow popupWindow;
    private PassportManager passportManager;
    private static final String LOG_TAG = "SignInFragment";
    /**
     * The popup is anchored at the anchor's lower-left with no offset. A click made before the
     * popup exists is ignored.
     */
    private void showPopup(View anchorView) {
        if (popupWindow != null) {
        	Logger.debug("popwindow","show");
            popupWindow.showAsDropDown(anchorView, 0, 0);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The saved username is prefilled only when the stored last login type is 1. Any other
        // type leaves the field as laid out.
        if (GumpPreference.getInstance(getActivity()).getLastLoginType() == 1) {
            String username = GumpPreference.getInstance(getActivity()).getUsername();
            usernameField.setText(username + "");
        }
        // Both fields hand errorText to a ClearTextWatcher, which ties edits in either field to
        // the error label.
        usernameField.addTextChangedListener(new ClearTextWatcher(errorText));
        passwordField.addTextChangedListener(new ClearTextWatcher(errorText));
        loginButton.setOnClickListener((v) -> {

            String username = usernameField.getText().toString();

            String password = passwordField.getText().toString();

            // The checks run in order and stop at the first failure: a username of at least 4
            // characters, then email format, then a password of 6 to 20 characters inclusive. For
            // example, "abc" fails the first check and never reaches the email test, and a
            // 21-character password fails the last check.
            if (TextUtils.isEmpty(username) || username.length() < 4) {
                errorText.setText(R.string.illegal_uname_tip);
                return;
            }
            if (!DeviceInfo.isValidEmail(username)) {
                errorText.setText(R.string.invalid_email);
                return;
            }

            if (TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 20) {
                errorText.setText(R.string.illegal_pwd_tip);
                return;
            }

            // The dialog is shown before the request and passed into SignInCallback, which
            // dismisses it on success or error.
            final LoadingDialog loadingDialog = LoadingDialog.createAndShow(getActivity());

            passportManager.loginWithPassword(getActivity(), username, password, new SignInCallback(this, loadingDialog));
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This replaces login_root and adds the transaction to the back stack as "login",
                // so popping the stack returns to this screen. SignUpFragment does this from its
                // back button and after a failed auto-login.
                getFragmentManager().beginTransaction().addToBackStack("login")
                        .replace(R.id.login_root, new SignUpFragment())
                        .commit();
            }
        });
        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guest login needs no input. Its icon is hidden in onCreateView when guests are
                // disabled.
                final LoadingDialog loadingDialog = LoadingDialog.createAndShow(getActivity());
                passportManager.quickLogin(getActivity(), new PassportCallback() {
                    @Override
                    public void onActionSucced(int action, Object user) {
                        loadingDialog.dismiss();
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
                        loadingDialog.dismiss();
                        Logger.debug(LOG_TAG, message);

                        // Only ERROR_GENERAL shows a toast. Any other code is just logged, and the
                        // screen stays as it was.
                        switch (code) {
                            case ERROR_GENERAL:
                                Toast.makeText(getActivity(), R.string.quick_login_err, Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        });

        forgotPwdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // returnToPrevious is set before the transaction commits, and like registration
                // this screen goes on the back stack as "login".
                ResetPasswordFragment fragment = new ResetPasswordFragment();
                fragment.returnToPrevious = true;
                getFragmentManager().beginTransaction().addToBackStack("login")
                        .replace(R.id.login_root, fragment)
                        .commit();
            }
        });
        dropDownButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Logger.debug(LOG_TAG, "click dropdown");

                // The soft keyboard is hidden first so it does not cover the drop-down shown under
                // userIcon.
                InputMethodManager inputMethodManager =
                        (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                if (inputMethodManager != null && inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

                showPopup(userIcon);

            }
        });

        // This is called after all listeners are attached. The popup itself only exists once the
        // rule view has been laid out.
        setupHistoryPopup();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager is obtained here, before onActivityCreated wires the handlers that call it.
        passportManager = PassportManager.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_signin, container, false);
        usernameField = v.findViewById(R.id.username);
        passwordField = v.findViewById(R.id.pwd);
        loginButton = v.findViewById(R.id.gump_login);
        registerButton = v.findViewById(R.id.gump_reg);
        playIcon = v.findViewById(R.id.ic_play);

        // Every icon gets the shared iconClickListener now. The tag that the listener reads is set
        // in the loop below, and only for filled slots.
        for (int i = 0; i < loginIconIds.length; i++) {
            loginIcons[i] = v.findViewById(loginIconIds[i]);
            loginIcons[i].setOnClickListener(iconClickListener);
        }
        forgotPwdText = v.findViewById(R.id.mod_pwd);
        dropDownButton = v.findViewById(R.id.drop_down);
        errorText = v.findViewById(R.id.tv_error);
        userIcon = v.findViewById(R.id.ic_user);
        widthRuleView = v.findViewById(R.id.width_rule);

        // Providers are added in a fixed order, so an icon's slot depends on which providers are
        // enabled. With Facebook disabled, Google takes slot 0 and Line takes slot 1.
        if (GameSDK.getSettings().isFbEnable()) {
            thirdPartyIcons.add(Pair.create(SDKSettings.THIRD_SUPPORT_FB, R.drawable.ic_fb));
        }
        if (GameSDK.getSettings().isGoogleEnable()) {
            thirdPartyIcons.add(Pair.create(SDKSettings.THIRD_SUPPORT_GOOGLE, R.drawable.ic_google));
        }
         if (GameSDK.getSettings().isLineEnable()) {
            thirdPartyIcons.add(Pair.create(SDKSettings.THIRD_SUPPORT_LINE, R.drawable.ic_line));
        }

        // The loop bound comes from getThirdSupportSum(). That count has to stay within both the
        // pairs added above and the three icon slots, because i indexes both directly. Each filled
        // icon shows its drawable, carries its provider flag as its tag and is made visible.
        for (int i = 0; i < GameSDK.getSettings().getThirdSupportSum(); i++) {
            Logger.info(LOG_TAG, i + " login icon:" + thirdPartyIcons.get(i));
            loginIcons[i].setImageResource(thirdPartyIcons.get(i).second);
            loginIcons[i].setTag(thirdPartyIcons.get(i).first);
            loginIcons[i].setVisibility(View.VISIBLE);
        }

        // GONE removes the guest icon from the layout entirely rather than just hiding it.
        if(!GameSDK.getSettings().isEnableGuest()){
            playIcon.setVisibility(View.GONE);
        }
        return v;
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    // Icon tags: the SDKSettings.THIRD_SUPPORT_ flag of each provider
    private View.OnClickListener iconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is unboxed to int. Icons are tagged in onCreateView only for enabled
            // providers.
            int platform = (int) v.getTag();
            // Each provider follows one pattern. Without a valid stored token, it opens that
            // provider's login dialog and stops. Otherwise it shows a loading dialog and logs in
            // with the token, falling back to the same login dialog on error.
            switch (platform) {
                case SDKSettings.THIRD_SUPPORT_FB:
                    // Without a valid saved token, the web login dialog is shown and no
                    // loading dialog is opened.
                    if (!passportManager.isFbTokenValid()) {
                        DialogFragment facebookLoginDialog = new FacebookDialogFragment();
                        // setRetainInstance(true) keeps the dialog fragment instance across
                        // configuration changes such as rotation.
                        facebookLoginDialog.setRetainInstance(true);
                        facebookLoginDialog.show(getFragmentManager(), "fb");
                        return;
                    }
                    // This line is only reached with a valid token. Whichever callback runs
                    // dismisses the dialog.
                    final LoadingDialog loadingDialog = LoadingDialog.createAndShow(getActivity());
                    passportManager.loginWithFacebook(new PassportCallback() {
                        @Override
                        public void onActionSucced(int action, Object user) {
                            loadingDialog.dismiss();
                            LoginStateListener callback = GameSDK.loginStateListener;
                            if (callback != null) {
                                callback.onLoginSuccess((GumpUser) user);
                            }
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }

                        @Override
                        public void onError(int code, String message) {
                            loadingDialog.dismiss();
                            Logger.debug(LOG_TAG, message);

                            // A failed Facebook login shows the same web login dialog.
                            DialogFragment facebookLoginDialog = new FacebookDialogFragment();
                            facebookLoginDialog.setRetainInstance(true);
                            facebookLoginDialog.show(getFragmentManager(), "fb");
                        }
                    });


                    break;
                case SDKSettings.THIRD_SUPPORT_GOOGLE:
                    // Google follows the same flow as Facebook, using the Google token and
                    // GoogleDialogFragment.
                    if (!passportManager.isGoogleTokenValid()) {
                        DialogFragment googleLoginDialog = new GoogleDialogFragment();
                        googleLoginDialog.setRetainInstance(true);
                        googleLoginDialog.show(getFragmentManager(), "google");

                        return;
                    }
                    final LoadingDialog accountDialog = LoadingDialog.createAndShow(getActivity());
                    passportManager.loginWithGoogle(new PassportCallback() {
                        @Override
                        public void onActionSucced(int action, Object user) {
                            accountDialog.dismiss();
                            LoginStateListener callback = GameSDK.loginStateListener;
                            if (callback != null) {
                                callback.onLoginSuccess((GumpUser) user);
                            }
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }

                        @Override
                        public void onError(int code, String message) {
                            accountDialog.dismiss();
                            Logger.debug(LOG_TAG, message);

                            DialogFragment googleLoginDialog = new GoogleDialogFragment();
                            googleLoginDialog.setRetainInstance(true);
                            googleLoginDialog.show(getFragmentManager(), "google");
                        }
                    });
                    break;
                case SDKSettings.THIRD_SUPPORT_LINE:
                    if (!passportManager.isLineTokenValid()) {
                        DialogFragment lineLoginDialog = new LineDialogFragment();
                        lineLoginDialog.setRetainInstance(true);
                        lineLoginDialog.show(getFragmentManager(), "line");
                        // break ends the switch just as return does in the other two branches, so
                        // no loading dialog is opened.
                        break;
                    }
                    final LoadingDialog lineDialog = LoadingDialog.createAndShow(getActivity());
                    passportManager.loginWithLine(new PassportCallback() {
                        @Override
                        public void onActionSucced(int action, Object user) {
                            lineDialog.dismiss();
                            LoginStateListener callback = GameSDK.loginStateListener;
                            if (callback != null) {
                                callback.onLoginSuccess((GumpUser) user);
                            }
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }

                        @Override
                        public void onError(int code, String message) {
                            lineDialog.dismiss();
                            // Line login errors are logged at info level, whereas the other
                            // providers log at debug level.
                            Logger.info(LOG_TAG, message);

                            DialogFragment lineLoginDialog = new LineDialogFragment();
                            lineLoginDialog.setRetainInstance(true);
                            lineLoginDialog.show(getFragmentManager(), "line");
                        }
                    });
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Builds the username-history popup once, and a non-null popupWindow skips the whole setup.
     * The list and its item handler are made immediately, but the PopupWindow itself is created in
     * a runnable posted to widthRuleView.
     */
    private void setupHistoryPopup() {
        if (popupWindow == null) {
            List<String> history = GumpPreference.getInstance(getActivity().getApplicationContext()).getUsernameHistory();
            View historyView = LayoutInflater.from(getActivity()).inflate(R.layout.user_history_window, null);
            ListView historyList = historyView.findViewById(R.id.history_list);
            historyList.setAdapter(new StripedArrayAdapter(getActivity(),
                    R.layout.item_drop_down,
                    R.id.tv_item,
                    history));
            historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Picking a row fills the username field and closes the popup. The password
                    // field is left untouched.
                    String item = (String) parent.getAdapter().getItem(position);
                    Log.i(LOG_TAG, "item=" + item);
                    usernameField.setText(item);
                    popupWindow.dismiss();
                }
            });
            // The popup width follows the measured width of the rule view, so build it after layout
            widthRuleView.post(new Runnable() {
                @Override
                public void run() {
                    // Read before measurement, this width would be 0.
                    int width = widthRuleView.getMeasuredWidth();
                    // 102dp is converted to pixels for the current screen, so at a density of 2.0
                    // the popup is 204 px tall.
                    int height = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 102f, getResources().getDisplayMetrics());
                    // The popup is focusable, and touches outside it are delivered to the
                    // interceptor below as ACTION_OUTSIDE.
                    popupWindow = new PopupWindow(historyView, width, height, true);
                    popupWindow.setTouchable(true);
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.setFocusable(true);
                    popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Returning true consumes the outside touch. Every other event returns
                            // false and reaches the list as usual.
                            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                                // Dismiss on touches outside the popup
                                popupWindow.dismiss();
                                return true;
                            }
                            return false;
                        }
                    });
                }
            });
        }
    }
}
