/*
 * Shows the Facebook and Google sign-in entries, each only when the GameSDK settings enable it,
 * and routes a tap to the matching provider. When PassportManager reports that provider's stored
 * token as valid, it tries a direct login behind a loading dialog. Success notifies
 * GameSDK.loginStateListener and finishes the host activity, while failure falls back to the
 * provider's web dialog fragment. Without a valid token it opens that web dialog fragment straight
 * away. These dialog fragments are retained across configuration changes and shown under the tags
 * "fb" and "google".
 */
package com.evvodor.game.sdk.fragment.passport;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.evvodor.game.sdk.GameSDK;
import com.evvodor.game.sdk.R;
import com.evvodor.game.sdk.SDKSettings;
import com.evvodor.game.sdk.bean.GumpUser;
import com.evvodor.game.sdk.callback.LoginStateListener;
import com.evvodor.game.sdk.passport.PassportCallback;
import com.evvodor.game.sdk.passport.PassportManager;
import com.evvodor.game.sdk.view.LoadingDialog;

import util.Logger;

public class SignInFragment extends Fragment {

    private static final String TAG = "SignInFragment";

    /**
     * Regions keep the visibility the layout gives them unless onCreateView turns them on; nothing
     * here hides them.
     */
    private View fbRegion;
    private View ggRegion;
    private PassportManager loginManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched once and used by the click handler for token checks and logins.
        loginManager = PassportManager.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_signin2, container, false);
        fbRegion = root.findViewById(R.id.fb_region);
        ggRegion = root.findViewById(R.id.gg_region);
        // These tags pick the branch in clickListener and must match its case labels.
        fbRegion.setTag(SDKSettings.THIRD_SUPPORT_FB);
        ggRegion.setTag(SDKSettings.THIRD_SUPPORT_GOOGLE);
        fbRegion.setOnClickListener(clickListener);
        ggRegion.setOnClickListener(clickListener);

        // This step only makes regions visible; a disabled provider keeps the layout's visibility.
        if (GameSDK.getSettings().isFbEnable()) {
            fbRegion.setVisibility(View.VISIBLE);
        }

        if (GameSDK.getSettings().isGoogleEnable()) {
            ggRegion.setVisibility(View.VISIBLE);
        }

        return root;
    }

    /**
     * Shared by both regions; the Integer tag on the clicked view picks the provider.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked view must carry an Integer tag, which both regions receive in
            // onCreateView.
            int idx = (int)v.getTag();

            // A tag that matches neither case does nothing.
            switch (idx) {
                case SDKSettings.THIRD_SUPPORT_FB:
                    if (loginManager.isFbTokenValid()) {
                        // Dismissed first in both callback branches, before any further step.
                        final LoadingDialog loadingDialog = LoadingDialog.createAndShow(getActivity());
                        loginManager.loginWithFacebook(new PassportCallback() {
                            @Override
                            public void onActionSucced(int action, Object result) {
                                loadingDialog.dismiss();

                                final LoginStateListener listener = GameSDK.loginStateListener;
                                if (listener != null) {
                                    listener.onLoginSuccess((GumpUser) result);
                                }

                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            }

                            @Override
                            public void onError(int code, String error) {
                                loadingDialog.dismiss();
                                Logger.log(TAG, error);
                                // A failed token login falls back to the same web dialog used when
                                // no valid token exists, so the user can sign in interactively.
                                DialogFragment fragment = new FacebookDialogFragment();
                                // Retained so that the fragment and its prebuilt web dialog
                                // survive a configuration change; its onDestroyView clears the
                                // dismiss message in that case.
                                fragment.setRetainInstance(true);
                                fragment.show(getFragmentManager(), "fb");
                            }
                        });
                    } else {
                        // show the Facebook login web dialog
                        DialogFragment fbDialogFragment = new FacebookDialogFragment();
                        fbDialogFragment.setRetainInstance(true);
                        fbDialogFragment.show(getFragmentManager(), "fb");
                    }
                    break;
                case SDKSettings.THIRD_SUPPORT_GOOGLE:
                    // Same flow as Facebook, using the Google token check, the Google login call
                    // and GoogleDialogFragment.
                    if (loginManager.isGoogleTokenValid()) {
                        final LoadingDialog loadingDialog = LoadingDialog.createAndShow(getActivity());
                        loginManager.loginWithGoogle(new PassportCallback() {
                            @Override
                            public void onActionSucced(int action, Object result) {
                                loadingDialog.dismiss();

                                final LoginStateListener listener = GameSDK.loginStateListener;
                                if (listener != null) {
                                    listener.onLoginSuccess((GumpUser) result);
                                }

                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            }

                            @Override
                            public void onError(int code, String error) {
                                loadingDialog.dismiss();
                                Logger.log(TAG, error);
                                DialogFragment fragment = new GoogleDialogFragment();
                                fragment.setRetainInstance(true);
                                fragment.show(getFragmentManager(), "google");
                            }
                        });
                    } else {
                        // show the Google login web dialog
                        DialogFragment fragment = new GoogleDialogFragment();
                        // Retention keeps the built web dialog across configuration changes,
                        // matching the failure path above.
                        fragment.setRetainInstance(true);
                        fragment.show(getFragmentManager(), "google");
                    }
                    break;
            }
        }
    };
}
