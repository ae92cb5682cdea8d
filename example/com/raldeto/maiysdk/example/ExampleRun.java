/*
 * Drives the example game under Robolectric. It starts the stub server and lets GameActivity ask
 * the SDK to log in. It then opens the recorded login intent as MLLoginActivity, prints the
 * screen's visible texts and saves its drawn decor view as a PNG.
 */
package com.raldeto.maiysdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldeto.maiysdk.stubserver.PlatformServer;
import com.raldeto.maiysdk.ui.activity.MLLoginActivity;
import com.raldeto.maiysdk.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;

/**
 * Starts the example game under Robolectric with the server stand-in, prints the texts that the
 * SDK's login screen shows over it and writes a screenshot of that screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        // Listens on the port of the SDK's API URL, so that the game's requests reach the stub.
        PlatformServer.start(URI.create(Util.getApi(null)).getPort());
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Robolectric records started activities instead of launching them, so the login screen
        // has to be built from this intent.
        Intent login = shadowOf(game).getNextStartedActivity();
        // visible() attaches the window, so the decor view gets laid out with a nonzero size.
        MLLoginActivity screen = Robolectric.buildActivity(MLLoginActivity.class, login).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " over " + game.getClass().getSimpleName());
        printTexts(root);
        // createBitmap throws for a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist.
        File png = new File("target/example-login.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Prints depth first. A view that is not VISIBLE hides its whole subtree, and an empty
     * TextView contributes its hint instead.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
