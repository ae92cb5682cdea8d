/*
 * A dialog shown over MLLoginActivity asks the user to accept terms. Confirm and close report 1 or
 * 2 to the caller's OnCallBackListener and dismiss the dialog. Two clickable ranges in the content
 * text open a user agreement page and a privacy policy page as MLWebviewFragment instances inside
 * the activity. While a page is open the dialog is only hidden, and the fragment's callback shows
 * it again, so the same instance keeps waiting for the user's choice.
 */
package com.raldeto.maiysdk.ui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.raldeto.maiysdk.interfaces.OnCallBackListener;
import com.raldeto.maiysdk.ui.activity.MLLoginActivity;
import com.raldeto.maiysdk.ui.fragment.MLWebviewFragment;
import com.raldeto.maiysdk.util.ResourceUtil;
import com.raldeto.maiysdk.util.SetThemeColorUtil;
import com.raldeto.maiysdk.util.Util;

public class LoginReadPop extends Dialog implements View.OnClickListener {
    MLLoginActivity mlLoginActivity;
    TextView tv_title,tv_content,tv_confirm,tv_close;
    String title;
    OnCallBackListener onCallBackListener;
    public LoginReadPop(MLLoginActivity context, String title, OnCallBackListener onCallBackListener) {
        // The theme is the style resource named "Dialog", resolved by name at runtime, as are the
        // layout and view IDs in onCreate and initView.
        super(context, ResourceUtil.getStyleId(context,"Dialog"));
        mlLoginActivity = context;
        this.title=title;
        this.onCallBackListener=onCallBackListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(mlLoginActivity,"ml_pop_login_read"));
        initView();
        initEvent();
    }


    private void initView() {
        tv_title=findViewById(ResourceUtil.getId(mlLoginActivity,"tv_title"));
        tv_content=findViewById(ResourceUtil.getId(mlLoginActivity,"tv_content"));
        tv_confirm=findViewById(ResourceUtil.getId(mlLoginActivity,"tv_confirm"));
        tv_close=findViewById(ResourceUtil.getId(mlLoginActivity,"tv_close"));
        SetThemeColorUtil.setCircle(mlLoginActivity,tv_confirm);
        tv_title.setText(title);
        if(title.contains("登录")){
            tv_confirm.setText("同意");
        }else{
            tv_confirm.setText("同意");
        }
    }
    private void initEvent(){
        tv_confirm.setOnClickListener(this);
        tv_close.setOnClickListener(this);
        // The spans are laid over the text the layout already holds, so the fixed character ranges
        // below depend on that string's exact wording.
        SpannableString ss = new SpannableString(tv_content.getText().toString());
        //设置需要监听的字符
        ClickableSpan cs = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens the page whose URL is the API base from Util.getApi followed by
                // "userAgreement". hide() is used instead of dismiss() so the fragment's callback
                // can call show() on the same dialog.
                mlLoginActivity.addFragment(new MLWebviewFragment(Util.getApi(mlLoginActivity)+"userAgreement","用户协议", new OnCallBackListener() {
                    @Override
                    public void callBack(Object object) {
                        show();
                    }
                }));
                hide();
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Drops the default link underline and colours the link with the theme colour from
                // SetThemeColorUtil.
                ds.setUnderlineText(false);
                SetThemeColorUtil.setTextThemeColor(mlLoginActivity,ds);
            }
        };
        // Links characters 6 through 11, since the end index 12 is exclusive. If the content text
        // is shorter than 12 characters, setSpan throws.
        ss.setSpan(cs, 6, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan cs2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                mlLoginActivity.addFragment(new MLWebviewFragment(Util.getApi(mlLoginActivity)+"privacyPolicy","隐私政策", new OnCallBackListener() {
                    @Override
                    public void callBack(Object object) {
                        show();
                    }
                }));
                hide();
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                SetThemeColorUtil.setTextThemeColor(mlLoginActivity,ds);
            }
        };
        // The second link covers characters 13 through 18, which leaves index 12 between the two
        // links as plain text.
        ss.setSpan(cs2, 13, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_content.setText(ss);
        //重要，点击有背景，或与文字交互
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight keeps a tapped link from flashing a background colour.
        tv_content.setHighlightColor(Color.TRANSPARENT);
    }
    @Override
    public void onClick(View view) {
        // Buttons are matched by ID. The caller always hears the result (1 for confirm, 2 for
        // close) before the dialog dismisses.
        if (tv_confirm.getId()==view.getId()){
            onCallBackListener.callBack(1);
            dismiss();
        }
        else if (tv_close.getId()==view.getId()){
            onCallBackListener.callBack(2);
            dismiss();
        }
    }

}
