/*
 * A dialog for sending the user to the system settings page of this app: its style, layout and
 * both text views are looked up by resource name through ResourceUtil. Each tap dismisses the
 * dialog, and a tap on the settings view then starts the app-details settings screen for the
 * package of the context that was passed in.
 */
package com.raldeto.maiysdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.raldeto.maiysdk.util.ResourceUtil;

/**
 * Shown when the storage permission was refused for good: "去设置" opens the app's settings page,
 * "取消" closes.
 */
public class PermissionsDialog extends Dialog implements View.OnClickListener {
    Context mContext;
    TextView tv_cancel, tv_setting;

    public PermissionsDialog(Context context) {
        // The style is looked up by the name "Dialog" in the host's resources, so that style must
        // exist in whatever app bundles this code.
        super(context, ResourceUtil.getStyleId(context, "Dialog"));
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(mContext, "ml_dialog_permissions"));
        tv_cancel = findViewById(ResourceUtil.getId(mContext, "tv_cancel"));
        tv_setting = findViewById(ResourceUtil.getId(mContext, "tv_setting"));
        tv_cancel.setOnClickListener(this);
        tv_setting.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed before the id check, so the cancel view needs no branch of its
        // own.
        dismiss();
        if (tv_setting.getId() == view.getId()) {
            // The "package:" URI scheme selects which app's details page the settings screen
            // shows.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + mContext.getPackageName()));
            // Starting an activity from a context that is not an Activity, such as the application
            // context, requires FLAG_ACTIVITY_NEW_TASK, or Android refuses the launch.
            if (!(mContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(intent);
        }
    }
}
