/*
 * Builds the group chat's gift-code dialog from resources looked up by name, with its copy button
 * painted in the theme colour.
 */
package com.raldeto.maiysdk.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Dialogs shown by the group chat.
 */
public class DialogUtil {

    /**
     * The group's gift code, with a button that copies it.
     */
    public static void lmGroupGiftPop(final String code, final Context context) {
        // The style "Dialog" and layout ml_dialog_group_gift are looked up by name in the
        // context's package at run time.
        final Dialog dialog = new Dialog(context, ResourceUtil.getStyleId(context, "Dialog"));
        View view = View.inflate(context, ResourceUtil.getLayoutId(context, "ml_dialog_group_gift"), null);
        TextView tv_code = view.findViewById(ResourceUtil.getId(context, "tv_code"));
        TextView tv_copy = view.findViewById(ResourceUtil.getId(context, "tv_copy"));
        tv_code.setText(code);
        // Gives the copy button the theme-coloured rounded background.
        SetThemeColorUtil.setCircle(context, tv_copy);
        tv_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A single tap copies the code, shows the "copied" toast and closes the dialog.
                StringUtil.copyContent(context, code);
                Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }
}
