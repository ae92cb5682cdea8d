/*
 * Base for every host test here: before each test it clears SDK singletons, starts PlatformServer
 * on the port of the SDK's API URL and resets it, launches GameActivity and waits until the game
 * info is saved. Subclasses then use loginScreen, login and openPanel, which chain: openPanel logs
 * in player1, waits for the login screen to finish, taps the float ball and waits for the panel
 * view. idleUntil is the wait used throughout, pumping the main looper while requests complete on
 * other threads.
 */
package com.raldeto.maiysdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.raldeto.maiysdk.Manager.MLMainActivityPopManager;
import com.raldeto.maiysdk.Manager.MaiySDKManager;
import com.raldeto.maiysdk.example.GameActivity;
import com.raldeto.maiysdk.net.SPUtils;
import com.raldeto.maiysdk.stubserver.PlatformServer;
import com.raldeto.maiysdk.ui.activity.MLLoginActivity;
import com.raldeto.maiysdk.util.ResourceUtil;
import com.raldeto.maiysdk.util.Util;
import com.raldeto.maiysdk.util.window.EasyWindowManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.util.Collection;
import java.util.Map;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;

/**
 * Runs the example game with the server stand-in, as a host runs the SDK: the game starts the SDK
 * and asks for its login. Each test gets fresh SDK singletons.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {
    /**
     * Kept so tests can drive the host's lifecycle, such as pause, stop and destroy.
     */
    protected ActivityController<GameActivity> host;
    protected GameActivity game;

    @Before
    public void startHost() throws Exception {
        // Runs before the server and activity start, so the new activity builds its SDK state from
        // scratch.
        resetStatics(MaiySDKManager.class, EventBus.class, EasyWindowManager.class,
                Class.forName("com.raldeto.maiysdk.util.DataRequestUtil"),
                Class.forName("com.raldeto.maiysdk.util.UploadEventUtil"));
        // The port is read from the API URL the SDK uses, so its requests reach this server.
        PlatformServer.start(URI.create(Util.getApi(null)).getPort());
        PlatformServer.reset();
        host = Robolectric.buildActivity(GameActivity.class).setup();
        game = host.get();
        // The SDK saves the game info after its init request returns; tests read it from
        // sp_key_getgeneral.
        idleUntil(() -> SPUtils.getSharedObjectData(game, "sp_key_getgeneral") != null);
    }

    /** The login screen that the game's login call opened. */
    protected MLLoginActivity loginScreen() {
        // getNextStartedActivity consumes the intent, so a later call returns the next started
        // activity or null.
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(MLLoginActivity.class, intent).setup().get();
    }

    /** Logs in through the login screen with the agreement ticked. */
    protected MLLoginActivity login(String account, String password) {
        MLLoginActivity screen = loginScreen();
        ((TextView) find(screen, "et_account")).setText(account);
        ((TextView) find(screen, "et_password")).setText(password);
        ((CheckBox) find(screen, "cb_agree")).setChecked(true);
        find(screen, "tv_login").performClick();
        return screen;
    }

    /** Logs in as the joined test user and taps the float ball. */
    protected MLMainActivityPopManager openPanel() {
        MLLoginActivity screen = login("player1", "123456");
        // The login screen finishes once login succeeds, so this waits for the server's reply.
        idleUntil(screen::isFinishing);
        tapFloatBall();
        MLMainActivityPopManager panel = MaiySDKManager.getInstance().drawerPopupView;
        idleUntil(() -> panel.getView() != null);
        return panel;
    }

    protected void tapFloatBall() {
        // Returns null and fails here if the float ball window was never shown, so a login must
        // come first.
        EasyWindowManager.findWindowInstanceByTag("MaiySDKFloatBall")
                .findViewById(ResourceUtil.getId(game, "img_floatball")).performClick();
        idle();
    }

    protected View find(android.app.Activity activity, String id) {
        return activity.findViewById(ResourceUtil.getId(activity, id));
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, while requests run on their threads. */
    protected void idleUntil(BooleanSupplier condition) {
        // Gives up after 10 s of wall time; the condition is checked after each idle, and the 20
        // ms sleep lets background threads progress.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in 10 s");
    }

    /** Drops the singletons and window registries that an earlier test left. */
    private static void resetStatics(Class<?>... classes) throws Exception {
        for (Class<?> c : classes) {
            for (Field field : c.getDeclaredFields()) {
                // Only static, non-primitive fields are touched.
                if (!Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(null);
                // A static field of the class's own type is taken as its singleton and cleared;
                // Map and Collection values are emptied in place, and other statics are left as
                // they are.
                if (field.getType() == c) {
                    field.set(null, null);
                } else if (value instanceof Map) {
                    ((Map<?, ?>) value).clear();
                } else if (value instanceof Collection) {
                    ((Collection<?>) value).clear();
                }
            }
        }
    }
}
