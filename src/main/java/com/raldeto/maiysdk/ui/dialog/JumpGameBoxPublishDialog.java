/*
 * A two-button dialog with the SDK's Dialog style. Both buttons dismiss it, and only tv_go then
 * opens the game box's community page for this game through JumpGameBoxUtil.
 */
package com.raldeto.maiysdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.raldeto.maiysdk.util.DeviceUtil;
import com.raldeto.maiysdk.util.JumpGameBoxUtil;
import com.raldeto.maiysdk.util.ResourceUtil;

import java.util.HashMap;

/**
 * Tells the player that posts are published in the game box. "去发布" opens the box's community
 * page of this game.
 */
public class JumpGameBoxPublishDialog extends Dialog implements View.OnClickListener {
    Context mContext;
    TextView tv_cancel, tv_go;

    public JumpGameBoxPublishDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "Dialog"));
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(mContext, "ml_dialog_jump_game_box_publish"));
        tv_cancel = findViewById(ResourceUtil.getId(mContext, "tv_cancel"));
        tv_go = findViewById(ResourceUtil.getId(mContext, "tv_go"));
        tv_cancel.setOnClickListener(this);
        tv_go.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dismissing first means the dialog is closed even if the jump that follows fails or
        // throws.
        dismiss();
        if (tv_go.getId() == view.getId()) {
            // 游戏盒内本游戏的社区
            HashMap<String, Object> map = new HashMap<>();
            // communityId is the current game's id from DeviceUtil, and circles_type sets the
            // circle kind to game. The class name gives the target activity inside the box.
            map.put("communityId", DeviceUtil.getGameId(mContext));
            map.put("circles_type", "game");
            JumpGameBoxUtil.jumpGameBox(mContext, "community", "com.gznb.game.ui.manager.activity.CommunityActivity", map);
        }
    }
}
