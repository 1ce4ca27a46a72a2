/*
 * Hosts a web authorization dialog for Facebook login in a dialog fragment and turns redirects
 * back to the API base URL into outcomes. onCreate builds an AuthWebDialog once, unless setDialog
 * already supplied one, with a URL interceptor and a completion callback. The interceptor merges
 * query and fragment parameters through parseUrl and parseParams and maps the error fields to a
 * PassportException. An access-denied type or code 4201 means user cancellation, and any other
 * error becomes an unknown error carrying the message. On failure the callback removes this
 * fragment and, if no fragment tagged "SignInFragment" exists, puts a SignInFragment2 into
 * R.id.login_root.
 */
package com.evvodor.game.sdk.fragment.passport;

import android.app.Dialog;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.evvodor.game.sdk.ApiEndpoints;
import com.evvodor.game.sdk.R;
import com.evvodor.game.sdk.passport.AuthWebDialog;
import com.evvodor.game.sdk.passport.PassportException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import util.Logger;

/**
 * Dialog fragment hosting the Facebook login web dialog.
 */
public class FacebookDialogFragment extends DialogFragment {

    /**
     * Error code treated as the user canceling the Facebook authorization,
     * like "error_type = OAuthAccessDeniedException".
     */
    // @formatter:off
    private static final int ACCESS_DENIED_CODE = 4201;
    // @formatter:on

    private static final String FB_TAG = "FacebookDialogFragment";

    /**
     * Built in onCreate unless injected through setDialog; because the instance is retained, it
     * survives configuration changes along with the fragment.
     */
    private Dialog dialog;

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Splits an ampersand-separated string into UTF-8 decoded pairs; for example, "a=1&b" gives
     * a="1" and b="". Pieces holding two or more '=' split into three or more parts and match
     * neither branch. A later duplicate key overwrites an earlier one. Empty or null input returns
     * an empty bundle.
     */
    public Bundle parseParams(String fragment) {
        Bundle b = new Bundle();
        if (!TextUtils.isEmpty(fragment)) {
            String[] templateParams = fragment.split("&");
            for (String templateParam : templateParams) {
                String[] varValue = templateParam.split("=");
                try {
                    if (varValue.length == 2)
                        b.putString(URLDecoder.decode(
                                varValue[0], "UTF-8"), URLDecoder.decode(varValue[1], "UTF-8"));
                    else if (varValue.length == 1) {
                        b.putString(URLDecoder.decode(
                                varValue[0], "UTF-8"), "");
                    }
                } catch (UnsupportedEncodingException e) {
                    Logger.log(FB_TAG, e.getMessage());
                }
            }
        }
        return b;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resizes the web dialog after rotation or another configuration change; an injected
        // dialog of another type is left as it is.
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
            dialog = builder.setInterceptor(new AuthWebDialog.UrlInterceptor() {
                @Override
                public Exception intercept(String url) {

                    // Only redirects to the API base URL are examined; every other URL returns
                    // null, reporting no error.
                    if (url.startsWith(ApiEndpoints.getBaseUrl())) {

                        Bundle bun = parseUrl(url);
                        // Each field is read under alternative key names and the first present one
                        // wins: "error" before "error_type", then three names for the message.
                        String error = bun.getString("error");
                        if (error == null) {
                            error = bun.getString("error_type");
                        }

                        String errorMsg = bun.getString("error_msg");

                        if (errorMsg == null) {
                            errorMsg = bun.getString("error_message");
                        }

                        if (errorMsg == null) {
                            errorMsg = bun.getString("error_description");
                        }

                        String codeValue = bun.getString("error_code");
                        // -1 means no code; a missing, empty or non-numeric error_code keeps it,
                        // so "abc" stays -1 while "4201" gives 4201.
                        int code = -1;
                        if (!TextUtils.isEmpty(codeValue)) {
                            try {
                                code = Integer.parseInt(codeValue);
                            } catch (NumberFormatException e) {
                                code = -1;
                            }
                        }

                        // A base-URL redirect with none of the three error signals counts as no
                        // error and falls through to return null.
                        if (!TextUtils.isEmpty(error) || !TextUtils.isEmpty(errorMsg) || code != -1 ) {
                            // The type check runs before the numeric code, so "access_denied"
                            // cancels whatever error_code is present.
                            if (error != null && (error.equals("access_denied") || error.equals("OAuthAccessDeniedException"))) {
                                return new PassportException(PassportException.CANCELED_BY_USER);
                            }
                            // "error_code":4201
                            else if (code == ACCESS_DENIED_CODE) {
                                return new PassportException(PassportException.CANCELED_BY_USER);
                            } else {
                                // errorMsg can be null here when only an error type or code was
                                // present.
                                PassportException ex = new PassportException(errorMsg);
                                ex.setCode(PassportException.ERROR_UNKNOWN);
                                return ex;
                            }
                        }
                    }
                    return null;
                }
            }).setListener(new AuthWebDialog.CompletionCallback() {
                @Override
                public void onResult(Bundle data, PassportException error) {

                    // Only failures are handled here; a result with data and no error does
                    // nothing.
                    if (error != null) {
                        error.printStackTrace();
                        FragmentManager fm = getFragmentManager();
                        // An existing sign-in screen is reused by only removing this fragment;
                        // otherwise a new SignInFragment2 goes into the login container under that
                        // tag, so a later failure takes the first branch.
                        Fragment fragment = fm.findFragmentByTag("SignInFragment");
                        if (fragment != null) {
                            fm.beginTransaction().remove(FacebookDialogFragment.this).commit();
                        } else {
                            fragment = new SignInFragment2();
                            fm.beginTransaction().remove(FacebookDialogFragment.this)
                                    .replace(R.id.login_root, fragment, "SignInFragment").commit();
                        }
                    }
                }
            }).build(5);
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without a dialog the fragment stops acting as a dialog instead of returning a null
        // dialog to show.
        if (dialog == null) {
            setShowsDialog(false);
        }
        return dialog;
    }

    @Override
    public void onDestroyView() {
        // With a retained instance, clearing the dismiss message stops the dialog's teardown on
        // view destruction from dismissing this fragment.
        if ((getDialog() != null) && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * Parse a URL's query and fragment parameters.
     *
     * @param url The URL whose parameters are to be parsed.
     * @return A Bundle containing any parameters found in the query or fragment.
     */
    protected Bundle parseUrl(String url) {
        Uri uri = Uri.parse(url);
        // The fragment's parameters are merged last, so a key present in both wins from the
        // fragment; for example, "?error=x#error=y" yields error "y".
        Bundle b = parseParams(uri.getEncodedQuery());
        Bundle b2 = parseParams(uri.getEncodedFragment());
        b.putAll(b2);
        return b;
    }
}
