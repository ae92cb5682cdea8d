package com.raldeto.maiysdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.raldeto.maiysdk.Manager.MaiySDKManager;

/**
 * The example game: it does the host's part only, starting the SDK and asking for its login.
 */
public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView game = new TextView(this);
        game.setText("示例游戏");
        game.setGravity(Gravity.CENTER);
        setContentView(game);
        MaiySDKManager.getInstance(this).init(this);
        MaiySDKManager.getInstance(this).login();
    }
}
