/*
 * Covers the SDK login: the launch saving game info and opening MLLoginActivity, the
 * empty-password toast, the LoginReadPop agreement prompt that an unticked box raises, the
 * agreement page opened from that prompt, and a refused password. fill types the account and
 * password without ticking the box, so tapLogin can expect the prompt and return it.
 */
package com.raldeto.maiysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.raldeto.maiysdk.bean.GetGameInfo;
import com.raldeto.maiysdk.net.DataUtil;
import com.raldeto.maiysdk.net.SPUtils;
import com.raldeto.maiysdk.ui.activity.MLLoginActivity;
import com.raldeto.maiysdk.ui.dialog.LoginReadPop;
import com.raldeto.maiysdk.util.ResourceUtil;
import com.raldeto.maiysdk.util.Util;
import com.raldeto.maiysdk.util.window.EasyWindowManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginJobsTest extends HostTestBase {

    @Test
    public void initSavesGameInfoAndLoginOpensLoginScreen() {
        // Saved by the init request that startHost waits for.
        GetGameInfo info = (GetGameInfo) SPUtils.getSharedObjectData(game, "sp_key_getgeneral");
        assertEquals("玩家须知", info.getDiy_menu().getTitle());
        // The first activity the game started is the login screen.
        assertEquals(MLLoginActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyPasswordGivesToastAndNoPrompt() {
        MLLoginActivity screen = loginScreen();
        ((TextView) find(screen, "et_account")).setText("player1");
        find(screen, "tv_login").performClick();
        // With an empty password only a toast appears, not the agreement prompt or any other
        // dialog.
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void untickedBoxPromptsCloseOnlyClosesConfirmTicksAndLogsIn() {
        // The box stays unticked, so the first login tap raises the prompt.
        MLLoginActivity screen = fill("player1", "123456");
        CheckBox box = (CheckBox) find(screen, "cb_agree");
        LoginReadPop pop = tapLogin(screen);
        // Close only hides the prompt: the box stays unticked and no login happens.
        pop.findViewById(ResourceUtil.getId(game, "tv_close")).performClick();
        idle();
        assertFalse(pop.isShowing());
        assertFalse(box.isChecked());
        assertFalse(DataUtil.isLogin(game));

        // Confirm ticks the box and continues the login, which finishes the screen, stores the
        // user name and shows the float ball.
        tapLogin(screen).findViewById(ResourceUtil.getId(game, "tv_confirm")).performClick();
        assertTrue(box.isChecked());
        idleUntil(screen::isFinishing);
        assertEquals("player1", DataUtil.getUserName(game));
        assertTrue(EasyWindowManager.findWindowInstanceByTag("MaiySDKFloatBall").getContentView().isAttachedToWindow());
    }

    @Test
    public void agreementLinkOpensPageInLoginScreenAndItsBackShowsPromptAgain() {
        MLLoginActivity screen = fill("player1", "123456");
        LoginReadPop pop = tapLogin(screen);
        TextView content = pop.findViewById(ResourceUtil.getId(game, "tv_content"));
        ((Spanned) content.getText()).getSpans(6, 12, ClickableSpan.class)[0].onClick(content);
        idle();
        assertFalse(pop.isShowing());
        int container = ResourceUtil.getId(game, "fl_container");
        // The agreement page is a fragment in fl_container of the login screen itself.
        android.view.View page = screen.getFragmentManager().findFragmentById(container).getView();
        assertEquals("用户协议", ((TextView) page.findViewById(ResourceUtil.getId(game, "tv_title"))).getText().toString());
        WebView web = page.findViewById(ResourceUtil.getId(game, "wv_view"));
        assertEquals(Util.getApi(game) + "userAgreement", shadowOf(web).getLastLoadedUrl());

        // Back removes the page from the container and shows the prompt again.
        page.findViewById(ResourceUtil.getId(game, "img_back")).performClick();
        idle();
        assertNull(screen.getFragmentManager().findFragmentById(container));
        assertTrue(pop.isShowing());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() {
        MLLoginActivity screen = login("player1", "000000");
        // Waits for the server's error message as a toast; the screen stays open and no float ball
        // window exists.
        idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertFalse(DataUtil.isLogin(game));
        assertNull(EasyWindowManager.findWindowInstanceByTag("MaiySDKFloatBall"));
    }

    private MLLoginActivity fill(String account, String password) {
        MLLoginActivity screen = loginScreen();
        ((TextView) find(screen, "et_account")).setText(account);
        ((TextView) find(screen, "et_password")).setText(password);
        return screen;
    }

    private LoginReadPop tapLogin(MLLoginActivity screen) {
        find(screen, "tv_login").performClick();
        idle();
        // Casts the latest dialog, so any other dialog type shown last fails with
        // ClassCastException.
        LoginReadPop pop = (LoginReadPop) ShadowDialog.getLatestDialog();
        assertTrue(pop.isShowing());
        return pop;
    }
}
