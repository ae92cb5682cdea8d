/*
 * Keeps at most one loading dialog in a static field. Showing a new one cancels the previous one
 * first, and cancelling clears the field.
 */
package com.raldeto.maiysdk.net;

import android.app.Activity;
import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldeto.maiysdk.util.ResourceUtil;

/**
 * One loading dialog at a time, shown while a request runs.
 */
public class LoadingDialog {
    private static Dialog mLoadingDialog;

    public static void showDialogForLoading(Activity context, String msg, boolean cancelable) {
        cancelDialogForLoading();
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.addView(new ProgressBar(context));
        TextView tv_message = new TextView(context);
        tv_message.setText(msg);
        view.addView(tv_message);
        // Themed by the style resource named Dialog, looked up at run time.
        mLoadingDialog = new Dialog(context, ResourceUtil.getStyleId(context, "Dialog"));
        // cancelable lets the back key close the dialog, but touches outside never do.
        mLoadingDialog.setCancelable(cancelable);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setContentView(view);
        mLoadingDialog.show();
    }

    public static void cancelDialogForLoading() {
        if (mLoadingDialog != null) {
            try {
                mLoadingDialog.cancel();
            } catch (Exception ignored) {
                // The host window may be gone already.
            }
            // Cleared even when cancel threw, so the static field stops holding the dialog and its
            // activity.
            mLoadingDialog = null;
        }
    }
}
