/*
 * Dialog whose only content is the dots animation on a padded background; touching outside it does
 * not dismiss it.
 */
package com.evvodor.game.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evvodor.game.sdk.R;

public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content is built in code: a horizontal wrap-content row with 10 px padding and the
        // common background drawable, holding a single DotsLoadingView.
        LinearLayout layout = new LinearLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setPadding(10, 10, 10, 10);
        layout.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.common_bg));

        layout.addView(new DotsLoadingView(getContext()), params);

        setContentView(layout);
        setCanceledOnTouchOutside(false);
    }

    /**
     * The translucent theme is applied at construction, show runs onCreate to build the content,
     * and the returned dialog is the one the caller dismisses later.
     */
    public static LoadingDialog createAndShow(Context context) {
        LoadingDialog dialog = new LoadingDialog(context, R.style.Theme_Translucent);
        dialog.show();
        return dialog;
    }
}
