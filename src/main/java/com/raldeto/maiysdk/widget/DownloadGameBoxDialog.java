/*
 * Shows a dialog that cannot be cancelled and that offers a companion app. setData fills the views
 * from DataUtil.getGameBox. The download button either installs an APK that is already downloaded
 * and intact, or fetches it with OkHttp on a worker thread. That thread writes the file to the
 * install directory and reports progress, failure and completion to a main-thread handler as
 * messages 1, 2 and 3, which update the bar and label, or dismiss and install. The apkName field,
 * set on each download click, points the click, the file writer and the handler at the same file.
 */
package com.raldeto.maiysdk.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.raldeto.maiysdk.bean.GameBoxBean;
import com.raldeto.maiysdk.net.DataUtil;
import com.raldeto.maiysdk.util.Configurations;
import com.raldeto.maiysdk.util.Constants;
import com.raldeto.maiysdk.util.FileUtil;
import com.raldeto.maiysdk.util.ImageLoaderUtils;
import com.raldeto.maiysdk.util.ResourceUtil;
import com.raldeto.maiysdk.util.SetThemeColorUtil;
import com.raldeto.maiysdk.util.StringUtil;
import com.raldeto.maiysdk.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadGameBoxDialog extends AlertDialog implements View.OnClickListener {
    TextView tv_content;
    TextView tv_name;
    TextView tv_desc;
    TextView tv_versionName;
    TextView tv_corporation;
    TextView tv_policy;
    TextView tv_limits;
    TextView tv_dismiss;
    TextView tv_download;
    RelativeLayout rl_download;
    ProgressBar update_bar;
    ImageView img_icon;
    /**
     * Set by onClick before any download starts; writeFile and the handler's completion branch
     * read it to find the same file.
     */
    String apkName;
    Context mContext;
    /**
     * Loaded in setData. If it is null or has no genre value, there is no box data, and onClick
     * then ignores every button except close.
     */
    GameBoxBean gameBoxBean;
    /**
     * Group 1 is a single- or double-quoted style attribute and group 2 the inner text. The lazy
     * match stops at the first closing span, so a nested span is cut at its inner closing tag.
     * DOTALL lets the inner text cross line breaks.
     */
    private static final Pattern SPAN_PATTERN = Pattern.compile(
            "<span\\s+style=['\"]([^'\"]*)['\"]>(.*?)</span>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /**
     * Neither back nor a touch outside cancels the dialog; only the dismiss calls in this class
     * close it.
     */
    public DownloadGameBoxDialog(Context context) {
        super(context);
        this.mContext = context;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The calls below must run in this order: initEvent and setData use the views that
        // initView looks up by id name through ResourceUtil.
        setContentView(ResourceUtil.getLayoutId(mContext, "ml_dialog_download_game_box"));
        init();
        initView();
        initEvent();
        setData();
    }

    private void init() {
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Returning true for the back key consumes both its down and up events, on top of
        // setCancelable(false).
        setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {

                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    private void initView() {
        tv_content = findViewById(ResourceUtil.getId(mContext, "tv_content"));
        tv_name = findViewById(ResourceUtil.getId(mContext, "tv_name"));
        tv_desc = findViewById(ResourceUtil.getId(mContext, "tv_desc"));
        tv_versionName = findViewById(ResourceUtil.getId(mContext, "tv_versionName"));
        tv_corporation = findViewById(ResourceUtil.getId(mContext, "tv_corporation"));
        tv_policy = findViewById(ResourceUtil.getId(mContext, "tv_policy"));
        tv_limits = findViewById(ResourceUtil.getId(mContext, "tv_limits"));
        tv_download = findViewById(ResourceUtil.getId(mContext, "tv_download"));
        tv_dismiss = findViewById(ResourceUtil.getId(mContext, "tv_dismiss"));
        rl_download = findViewById(ResourceUtil.getId(mContext, "rl_download"));
        update_bar = findViewById(ResourceUtil.getId(mContext, "update_bar"));
        SetThemeColorUtil.setProgressBarBg(mContext,update_bar);
        img_icon = findViewById(ResourceUtil.getId(mContext, "img_icon"));
    }

    private void initEvent() {
        tv_policy.setOnClickListener(this);
        tv_limits.setOnClickListener(this);
        tv_download.setOnClickListener(this);
        tv_dismiss.setOnClickListener(this);
    }

    /**
     * Returns early when hasBoxData fails, leaving every view as the layout defines it.
     */
    public void setData() {
        gameBoxBean = DataUtil.getGameBox(mContext);
        if (!hasBoxData())
            return;
        try {
            // Loading the image touches img_icon, so off the main thread it is posted to the main
            // looper; the text views below are still set on the calling thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ImageLoaderUtils.displayRound(mContext, img_icon, "" + gameBoxBean.getIcon(), ResourceUtil.getMipapId(mContext, "ml_ic_zhan"));
            } else {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 在主线程操作UI
                        ImageLoaderUtils.displayRound(mContext, img_icon, "" + gameBoxBean.getIcon(), ResourceUtil.getMipapId(mContext, "ml_ic_zhan"));
                    }
                });
            }
        } catch (Exception e) {
            Log.e("-------yun-------", "setData: " + e.getMessage());
            e.printStackTrace();
        }
        // explain_title may carry span markup, which parseExplainTitle turns into coloured or
        // sized text.
        tv_content.setText(parseExplainTitle(gameBoxBean.getExplain_title()));
        tv_name.setText(gameBoxBean.getAppname());
        tv_desc.setText(gameBoxBean.getDesc());
        tv_versionName.setText("版本：" + gameBoxBean.getVersion());
        tv_corporation.setText("厂商：" + gameBoxBean.getCompany());
    }

    /**
     * The genre value is the download URL that onClick uses, so box data without it counts as
     * none.
     */
    private boolean hasBoxData() {
        return gameBoxBean != null && !StringUtil.isEmpty(gameBoxBean.getGenreValue());
    }

    /**
     * 解析 explain_title，将 <span style='...'> 标签转换为带样式的文本
     * 支持样式：color, font-size
     */
    private CharSequence parseExplainTitle(String html) {
        // Null or empty input gives an empty string.
        if (TextUtils.isEmpty(html)) {
            return "";
        }
        // Text without any span tag goes straight to Html.fromHtml.
        if (!html.contains("<span")) {
            return fromHtmlFallback(html);
        }
        try {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            Matcher matcher = SPAN_PATTERN.matcher(html);
            // lastEnd marks where the previous match ended, so text between matches is kept. For
            // "a<span style='color:#f00'>b</span>c" the result is plain a, red b and plain c.
            int lastEnd = 0;
            boolean hasSpan = false;
            while (matcher.find()) {
                hasSpan = true;
                // Text outside spans keeps no HTML styling: its tags are stripped and only a few
                // entities are decoded.
                if (matcher.start() > lastEnd) {
                    builder.append(stripHtmlTags(html.substring(lastEnd, matcher.start())));
                }
                String style = matcher.group(1);
                String spanText = stripHtmlTags(matcher.group(2));
                int start = builder.length();
                builder.append(spanText);
                int end = builder.length();
                applySpanStyle(builder, style, start, end);
                lastEnd = matcher.end();
            }
            // A "<span" without a quoted style attribute never matches, so the whole string goes
            // to Html.fromHtml. The same happens if everything matched strips down to nothing.
            if (!hasSpan || builder.length() == 0) {
                return fromHtmlFallback(html);
            }
            if (lastEnd < html.length()) {
                builder.append(stripHtmlTags(html.substring(lastEnd)));
            }
            return builder;
        } catch (Exception e) {
            // Any parse failure falls back to Html.fromHtml on the raw string.
            Log.e("DownloadGameBoxDialog", "parseExplainTitle failed, fallback Html.fromHtml", e);
            return fromHtmlFallback(html);
        }
    }

    private CharSequence fromHtmlFallback(String html) {
        // The overload that takes flags exists from API 24; older releases use the single-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    /**
     * 应用单个 span 的样式到 Spannable
     */
    private void applySpanStyle(SpannableStringBuilder builder, String style, int start, int end) {
        // No style or an empty range gets no span, since there is nothing to style.
        if (TextUtils.isEmpty(style) || start >= end) {
            return;
        }
        String colorStr = extractStyleValue(style, "color");
        if (!TextUtils.isEmpty(colorStr)) {
            try {
                // An unparsable colour is only logged, and font-size below is still applied.
                int color = Color.parseColor(colorStr.trim());
                builder.setSpan(new ForegroundColorSpan(color), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (IllegalArgumentException e) {
                Log.e("DownloadGameBoxDialog", "invalid color: " + colorStr);
            }
        }
        String fontSizeStr = extractStyleValue(style, "font-size");
        if (!TextUtils.isEmpty(fontSizeStr)) {
            try {
                // Units are removed as text and the rest is read as whole dp, because
                // AbsoluteSizeSpan gets dip=true. "14px" gives 14 dp, while "14.5px" or "1em"
                // fails to parse and is only logged.
                String sizeNum = fontSizeStr.replace("px", "").replace("sp", "").trim();
                int sizePx = Integer.parseInt(sizeNum);
                builder.setSpan(new AbsoluteSizeSpan(sizePx, true), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (NumberFormatException e) {
                Log.e("DownloadGameBoxDialog", "invalid font-size: " + fontSizeStr);
            }
        }
    }

    /**
     * 从 style 字符串中提取指定属性的值
     */
    private String extractStyleValue(String style, String key) {
        // The lookbehind keeps the key from matching inside a longer property. In
        // "background-color:#fff; color: #333", the first hit on color follows a hyphen and is
        // skipped, so the result is "#333". The value runs to the next semicolon or the end of the
        // string. The key goes into the regex unescaped, which works for the two fixed keys used
        // here.
        Pattern p = Pattern.compile("(?<![\\w-])" + key + "\\s*:\\s*([^;]+)", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(style);
        if (m.find()) {
            return m.group(1).trim();
        }
        return null;
    }

    /**
     * 去除 HTML 标签
     */
    private String stripHtmlTags(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        // Tags are removed before entities are decoded, so an encoded &lt;b&gt; survives as
        // visible text. &amp; is decoded after &lt; and &gt;, so "&amp;lt;" ends as "&lt;", not
        // "<".
        return text.replaceAll("<[^>]+>", "")
                .replace("&nbsp;", " ")
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&amp;", "&")
                .replace("&quot;", "\"");
    }

    /**
     * Opens the URL with ACTION_VIEW through the context held since construction.
     */
    private void jump(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        mContext.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Without the box data (setData showed none), only the close button does anything.
        if (tv_dismiss.getId() != view.getId() && !hasBoxData()) {
            return;
        }
        // Buttons are told apart by their view ids.
        if (tv_policy.getId() == view.getId()) {
            jump(gameBoxBean.getPrivacyUrl());
        } else if (tv_limits.getId() == view.getId()) {
            jump(gameBoxBean.getAuthorityUrl());
        } else if (tv_download.getId() == view.getId()) {
            // The name is recomputed on every click, so it follows the current agent flag, channel
            // and version.
            apkName = getApkName();
            String url = gameBoxBean.getGenreValue();
            // From Android R the download skips the storage permission check; earlier releases
            // need Constants.permissions first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                String path = Configurations.getInstallDirectoryPath(mContext) + apkName;
                File file = new File(path);
                // A file that is missing or fails FileUtil.apkIsIntegrity is downloaded again; an
                // intact one is installed at once.
                if (!file.exists() || !FileUtil.apkIsIntegrity(mContext, path)) {
                    update_bar.setVisibility(View.VISIBLE);
                    tv_dismiss.setVisibility(View.INVISIBLE);
                    tv_dismiss.setEnabled(false);
                    // While downloading, close is hidden and both buttons are disabled. Only the
                    // failure message turns them back on, and completion dismisses the dialog.
                    tv_download.setEnabled(false);
                    downLoadAPK(url);
                } else {
                    // 文件已下载，尝试安装
                    dismiss();
                    FileUtil.installApk(mContext, new File(Configurations.getInstallDirectoryPath(mContext), apkName));
                }
            } else {
                if (XXPermissions.isGranted(mContext, Constants.permissions)) {
                    String path = Configurations.getInstallDirectoryPath(mContext) + apkName;
                    File file = new File(path);
                    if (!file.exists() || !FileUtil.apkIsIntegrity(mContext, path)) {
                        update_bar.setVisibility(View.VISIBLE);
                        tv_dismiss.setVisibility(View.INVISIBLE);
                        tv_dismiss.setEnabled(false);
                        tv_download.setEnabled(false);
                        downLoadAPK(url);
                    } else {
                        // 文件已下载，尝试安装
                        dismiss();
                        FileUtil.installApk(mContext, new File(Configurations.getInstallDirectoryPath(mContext), apkName));
                    }
                } else {
                    // Without permission, the download starts only from the grant callback in
                    // applyPermission.
                    applyPermission(url);
                }
            }
        } else if (tv_dismiss.getId() == view.getId()) {
            dismiss();
        }
    }

    /**
     * The prefix comes from the agent flag, and any flag outside 0 to 5 gives "default".
     */
    private String getApkName() {
        String channel = Util.getChannel(mContext);
        String fileName;
        switch (DataUtil.getAgentFlag(mContext)) {
            case 0: {
                fileName = "miluBox";
                break;
            }
            case 1: {
                fileName = "52wanBox";
                break;
            }
            case 2: {
                fileName = "heiguBox";
                break;
            }
            case 3: {
                fileName = "huiZhuaBox";
                break;
            }
            case 4: {
                fileName = "lingLingWuBox";
                break;
            }
            case 5: {
                fileName = "lingLingYiBox";
                break;
            }
            default: {
                fileName = "default";
                break;
            }
        }
        // For example, flag 1, channel c7 and version 2.0 give "52wanBox_c7_2.0.apk".
        return fileName + "_" + channel + "_" + gameBoxBean.getVersion() + ".apk";
    }

    /**
     * 下载应用
     *
     * @param fileUrl url 为下载路径
     */
    private void downLoadAPK(final String fileUrl) {
        // Any earlier file with the same name is deleted below, so writing starts from an empty
        // file.
        String fileToPath = Configurations.getInstallDirectoryPath(mContext) + apkName;
        File file = new File(Configurations.getInstallDirectoryPath(mContext));
        if (!file.exists()) {
            file.mkdirs();
        }

        if (FileUtil.fileIsExists(fileToPath)) {
            FileUtil.deleteFile(fileToPath);
        }
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(fileUrl)
                .build();
        // enqueue runs the callbacks on an OkHttp worker thread, so they reach the UI only through
        // handler messages.
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("myTag", "下载失败");
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A reply that is not 2xx is closed and treated as a failure; a successful one is
                // streamed by writeFile, which closes the body stream.
                if (response.isSuccessful()) {
                    writeFile(response);
                } else {
                    response.close();
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }

    /**
     * Runs on the OkHttp thread and ends with one message: 3 when at least one byte was written
     * without an exception, otherwise 2.
     */
    private void writeFile(Response response) {
        InputStream is = null;
        byte[] buf = new byte[1024];
        int len = 0;
        FileOutputStream fos = null;
        File file = new File(Configurations.getInstallDirectoryPath(mContext), apkName);
        boolean success = false;
        try {
            is = response.body().byteStream();
            fos = new FileOutputStream(file);
            long sum = 0;
            // contentLength is -1 when the server sends no length, which the loop handles below.
            long fileSize = response.body().contentLength();
            int progress = 0;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                if (fileSize > 0) {
                    // Percent of the known length, capped at 99 so that only the completion
                    // message shows 100. For example, 512000 of 1024000 bytes gives 50.
                    progress = (int) (sum * 100.0f / fileSize);
                    if (progress > 99) progress = 99;
                } else {
                    // When the length is unknown, the bar stays at 50 until completion.
                    progress = 50;
                }
                // One progress message is sent per read of up to 1024 bytes.
                Message message = handler.obtainMessage(1);
                message.arg1 = progress;
                handler.sendMessage(message);
            }
            fos.flush();
            // An empty body or any read or write exception counts as failure. A partial file may
            // remain, and the next attempt deletes it first.
            success = (sum > 0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null)
                    is.close();
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        handler.sendEmptyMessage(success ? 3 : 2);
    }

    /**
     * 申请存储权限，获取后开始下载
     */

    private void applyPermission(String url) {

        // Once every permission in Constants.permissions is granted, this starts the same download
        // sequence as onClick.
        XXPermissions.with(mContext).permission(Constants.permissions)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // A partial grant (all false) starts nothing and leaves the buttons as
                        // they were.
                        if (all) {
                            update_bar.setVisibility(View.VISIBLE);
                            tv_dismiss.setVisibility(View.INVISIBLE);
                            tv_dismiss.setEnabled(false);
                            tv_download.setEnabled(false);
                            downLoadAPK(url);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // never means the denial is permanent, which is answered with
                        // PermissionsDialog; any other denial shows a short toast.
                        if (never) {
                            PermissionsDialog permissionsDialog = new PermissionsDialog(mContext);
                            permissionsDialog.show();
                        } else {
                            Toast.makeText(mContext, "权限获取失败！",
                                    Toast.LENGTH_SHORT).show();
                        }
                        rl_download.setEnabled(true);
                    }
                });

    }

    /**
     * 处理下载进度（1）、下载失败（2）、下载完成（3）消息
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so these branches may touch views even though the messages come
        // from the download thread.
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Message 1 carries progress in arg1 and shows it on the bar and as the download
            // button label.
            if (msg.what == 1) {
                update_bar.setProgress(msg.arg1);
                tv_download.setText(msg.arg1 + "%");
            } else if (msg.what == 2) {
                // Message 2 restores both buttons, relabels download for a retry and shows a
                // toast.
                tv_download.setEnabled(true);
                tv_dismiss.setEnabled(true);
                tv_dismiss.setVisibility(View.VISIBLE);
                tv_download.setText("重新下载");
                Toast.makeText(mContext, "下载失败，请重试", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 3) {
                // Message 3 shows 100, dismisses the dialog and installs the file named by
                // apkName.
                update_bar.setProgress(100);
                tv_download.setText("100%");
                dismiss();
                FileUtil.installApk(mContext, new File(Configurations.getInstallDirectoryPath(mContext), apkName));
            }
        }
    };

    /**
     * Back is consumed here, and onBackPressed does nothing, so the dialog stays open.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

}
