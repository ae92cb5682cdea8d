/*
 * Turns the form into one JSON login request. login() validates, builds the body and hands the
 * call and its callbacks to rxManager, which onDestroy clears. The agreement check goes through
 * LoginReadPop, whose agree answer re-enters login() so the request goes out without a second tap.
 */
package com.raldeto.maiysdk.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.raldeto.maiysdk.Manager.MaiySDKManager;
import com.raldeto.maiysdk.interfaces.OnCallBackListener;
import com.raldeto.maiysdk.net.Api;
import com.raldeto.maiysdk.net.BaseResponse;
import com.raldeto.maiysdk.net.DataUtil;
import com.raldeto.maiysdk.net.RxManager;
import com.raldeto.maiysdk.net.RxSubscriber;
import com.raldeto.maiysdk.ui.dialog.LoginReadPop;
import com.raldeto.maiysdk.util.ResourceUtil;
import com.raldeto.maiysdk.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * The SDK's login screen. A login needs both fields and the ticked agreement box; a successful one
 * is saved, closes the screen and brings up the float ball. Pages such as the agreements are put
 * over the form in fl_container.
 */
public class MLLoginActivity extends Activity implements View.OnClickListener {
    private EditText et_account, et_password;
    private CheckBox cb_agree;
    private TextView tv_login;
    private RxManager rxManager = new RxManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "ml_activity_login"));
        et_account = findViewById(ResourceUtil.getId(this, "et_account"));
        et_password = findViewById(ResourceUtil.getId(this, "et_password"));
        cb_agree = findViewById(ResourceUtil.getId(this, "cb_agree"));
        tv_login = findViewById(ResourceUtil.getId(this, "tv_login"));
        tv_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only tv_login has this listener, so no other view reaches login().
        if (tv_login.getId() == v.getId()) {
            login();
        }
    }

    private void login() {
        // Both values are trimmed, so input of only spaces counts as empty and surrounding spaces
        // are never sent.
        String account = et_account.getText().toString().trim();
        String password = et_password.getText().toString().trim();
        if (StringUtil.isEmpty(account) || StringUtil.isEmpty(password)) {
            Toast.makeText(this, "请输入账号和密码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!cb_agree.isChecked()) {
            // 1 = agreed: tick the box and go on with the login; 2 = closed: nothing more.
            new LoginReadPop(this, "登录提示", new OnCallBackListener() {
                @Override
                public void callBack(Object object) {
                    // The cast assumes LoginReadPop passes an Integer. After setChecked(true), the
                    // nested login() call passes the agreement check and reads both fields again.
                    if ((int) object == 1) {
                        cb_agree.setChecked(true);
                        login();
                    }
                }
            }).show();
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", account);
            jsonObject.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        rxManager.addSubscription(Api.getDefault().login(body), new RxSubscriber<BaseResponse<Map<String, String>>>(this, true) {
            @Override
            protected void _onNext(BaseResponse<Map<String, String>> baseResponse) {
                // Saving comes before finish() and showFloatballs(), so the stored login is in
                // place before the screen closes.
                DataUtil.saveLogin(MLLoginActivity.this, baseResponse.data);
                finish();
                MaiySDKManager.getInstance().showFloatballs();
            }

            @Override
            protected void _onError(String message) {
                // The message is shown as RxSubscriber hands it over; the form stays open, so the
                // player can try again.
                Toast.makeText(MLLoginActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Puts a page over the form; the page removes itself when closed.
     */
    public void addFragment(Fragment fragment) {
        // There is no addToBackStack call, so the Back key closes the activity instead of popping
        // the page.
        getFragmentManager().beginTransaction().add(ResourceUtil.getId(this, "fl_container"), fragment).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing rxManager here ties the login request's subscription to this screen's lifetime.
        rxManager.clear();
    }
}
