/*
 * Shows the account settings page inside the SDK's drawer. It labels the phone row as bind or
 * unbind, first from the mobile value passed in and then from the server's value. The page
 * inflates in instantiateView, wires views in initView, and asks MLMinePresenter for account data
 * on every resume; the answer arrives in requestDataSuccess, which relabels the row. Row taps push
 * new pages onto MaiySDKManager's drawerPopupView, and five quick taps on tv_other reveal an SDK
 * parameter dump.
 */
package com.raldeto.maiysdk.ui.fragment;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldeto.maiysdk.Manager.MaiySDKManager;
import com.raldeto.maiysdk.bean.MineBean;
import com.raldeto.maiysdk.net.BasesFragment;
import com.raldeto.maiysdk.net.DataUtil;
import com.raldeto.maiysdk.ui.contract.MLMineContract;
import com.raldeto.maiysdk.ui.presenter.MLMinePresenter;
import com.raldeto.maiysdk.util.Constants;
import com.raldeto.maiysdk.util.DeviceUtil;
import com.raldeto.maiysdk.util.ResourceUtil;
import com.raldeto.maiysdk.util.StringUtil;
import com.raldeto.maiysdk.util.Util;

public class MLSetUpFragment extends BasesFragment<MLMinePresenter> implements MLMineContract.View, View.OnClickListener {
    private View rootView;

    private TextView tv_bindPhone,tv_versionName,tv_other;//绑定手机号
    private RelativeLayout rl_xgmm, rl_smrz, rl_bdsjh, rl_czjl, rl_yhxy,rl_ysze;
    private ImageView img_back;


    MaiySDKManager miluSDKManager;
    MineBean baseBean;
    String mobile;


    /**
     * Used when the system recreates the page; mobile then comes back from the arguments.
     */
    public MLSetUpFragment() {
        this(null);
    }

    /**
     * This mobile value only sets the first label; each successful request replaces it with the
     * server's value. It is also kept in the arguments, which the system saves with the page.
     */
    public MLSetUpFragment(String mobile) {
        this.mobile = mobile;
        Bundle arguments = new Bundle();
        arguments.putString("mobile", mobile);
        setArguments(arguments);
    }

    @Override
    protected View instantiateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads mobile back from the arguments, so a page the system rebuilt through the
        // no-argument constructor still gets the value that was saved.
        mobile = getArguments().getString("mobile");
        rootView = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "ml_fragment_setup"), container, false);
        isPrepared = true;
        isVisible = true;
        isFirstLoad = true;
        return rootView;
    }

    @Override
    protected void initView() {
        initViews();
        initEvent();
    }

    /**
     * Re-requests on each resume, so the phone label follows the server's current value rather
     * than the one passed at construction.
     */
    @Override
    public void onResume() {
        super.onResume();
        requestData();
    }

    /**
     * The result comes back asynchronously through requestDataSuccess or requestDataFail from the
     * MLMineContract.View side.
     */
    public void requestData() {
        mPresenter.requestData();
    }

    static final int COUNTS = 5;//点击次数
    static final long DURATION = 3000;//规定有效时间
    /**
     * Ring of the last COUNTS tap times on tv_other; index 0 holds the oldest one.
     */
    long[] mHits = new long[COUNTS];


    /**
     * Must run after instantiateView, because every view is looked up in rootView by resource name
     * through ResourceUtil. It ends with setData, so the label first reflects the mobile from the
     * arguments.
     */
    private void initViews() {
        miluSDKManager = MaiySDKManager.getInstance(getActivity());

        tv_bindPhone = rootView.findViewById(ResourceUtil.getId(getActivity(), "tv_bindPhone"));
        tv_versionName = rootView.findViewById(ResourceUtil.getId(getActivity(), "tv_versionName"));
        img_back =rootView.findViewById(ResourceUtil.getId(getActivity(), "img_back"));
        rl_xgmm = rootView.findViewById(ResourceUtil.getId(getActivity(), "rl_xgmm"));
        rl_smrz = rootView.findViewById(ResourceUtil.getId(getActivity(), "rl_smrz"));
        rl_bdsjh = rootView.findViewById(ResourceUtil.getId(getActivity(), "rl_bdsjh"));
        rl_czjl = rootView.findViewById(ResourceUtil.getId(getActivity(), "rl_czjl"));

        rl_yhxy = rootView.findViewById(ResourceUtil.getId(getActivity(), "rl_yhxy"));
        rl_ysze = rootView.findViewById(ResourceUtil.getId(getActivity(), "rl_ysze"));
        tv_other =rootView.findViewById(ResourceUtil.getId(getActivity(), "tv_other"));
        tv_versionName.setText("版本号 " + DeviceUtil.getVersion(mContext));
        setData();
    }

    private void initEvent() {
        rl_xgmm.setOnClickListener(this);
        rl_smrz.setOnClickListener(this);
        rl_bdsjh.setOnClickListener(this);
        rl_czjl.setOnClickListener(this);
        rl_yhxy.setOnClickListener(this);
        rl_ysze.setOnClickListener(this);
        img_back.setOnClickListener(this);
        tv_other.setOnClickListener(this);
    }

    /**
     * TextUtils.isEmpty treats both null and "" as no phone, which shows the bind label. When the
     * user is not logged in, only a toast appears and the label keeps its previous text.
     */
    public void setData(){
        if(DataUtil.isLogin(getActivity())){
            if (TextUtils.isEmpty(mobile)) {
                tv_bindPhone.setText("绑定手机号");
            } else {
                tv_bindPhone.setText("解绑手机号");
            }
            } else{
                Toast.makeText(getActivity(), "请先登录！", Toast.LENGTH_SHORT).show();
            }
    }
    /**
     * Keeps the whole bean and overwrites mobile even when the server returns none, so a null
     * result switches the label back to bind.
     */
    @Override
    public void requestDataSuccess(MineBean mineBean) {

        this.baseBean = mineBean;
        mobile = mineBean.getMobile();

          setData();

    }

    @Override
    public void requestDataFail() {

    }

    /**
     * Dispatches by comparing view ids. Every row pushes a fresh page onto the drawer, and the
     * back image pops the top page. The two web pages use URLs built by appending a path to
     * Util.getApi.
     */
    @Override
    public void onClick(View v) {
        if (rl_xgmm.getId() == v.getId()) {
            MaiySDKManager.getInstance(getActivity()).drawerPopupView.addFragment(new MLChangePasswordFragment());
        } else if (rl_smrz.getId() == v.getId()) {
            MaiySDKManager.getInstance(getActivity()).drawerPopupView.addFragment(new MLRealNameAuthContentFragment());
        } else if (rl_bdsjh.getId() == v.getId()) {
            MaiySDKManager.getInstance(getActivity()).drawerPopupView.addFragment(new MLBindPhoneFragment());
        } else if (rl_czjl.getId() == v.getId()) {
            MaiySDKManager.getInstance(getActivity()).drawerPopupView.addFragment(new MLRechargeRecordFagment());
        }else  if(rl_yhxy.getId() == v.getId()){
            MaiySDKManager.getInstance(getActivity()).drawerPopupView.addFragment(new MLWebviewFragment(Util.getApi(getActivity()) + "userAgreement","用户协议"));
        }else  if(rl_ysze.getId() == v.getId()){
            MaiySDKManager.getInstance(getActivity()).drawerPopupView.addFragment(new MLWebviewFragment(Util.getApi(getActivity()) + "privacyPolicy","隐私政策"));
        }else if(v.getId() == img_back.getId()){
            MaiySDKManager.getInstance(getActivity()).drawerPopupView.removeLastFragment();
        }else if(v.getId() == tv_other.getId()){
             //规定时间内连续点击5次后，展开sdk详细参数并复制到剪贴板
            System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
            mHits[mHits.length - 1] = SystemClock.uptimeMillis();
            // mHits[0] is the fifth-most-recent tap. With taps at 0, 500, 1000, 1500 and 2000 ms,
            // mHits[0]=0 is at least 2000-3000, so the dump shows. mHits is not cleared, so each
            // further tap inside the window rebuilds the dump.
            if (mHits[0] >= (SystemClock.uptimeMillis() - DURATION)) {

                    tv_other.setVisibility(View.VISIBLE);
                    StringBuffer info = new StringBuffer();
                    info.append("渠道号：" + Util.getChannel(mContext) + " \n");
                    info.append("sdk-code：" + 18 + " \n");
                    info.append("oaid：" + DeviceUtil.getOaid(mContext) + " \n");
                    info.append("game-id：" + DeviceUtil.getGameId(mContext) + " \n");
                    info.append("app-id：" + Util.getAppId(mContext) + " \n");
                    info.append("cloud_type：" + Util.getAndroid(mContext) + " \n");
                    // The null checks on the Constants values print an empty field instead of the
                    // text "null".
                    info.append("头条appid：" + (Constants.tt_appid == null ? "" : Constants.tt_appid) + "\n");
                    info.append("快手appid：" + (Constants.ksValueBean == null ? "" : Constants.ksValueBean.getKs_appid()) + "\n");
                    info.append("快手appName：" + (Constants.ksValueBean == null ? "" : Constants.ksValueBean.getKs_appname()) + "\n");
                    info.append("百度appid：" + (Constants.bdValueBean == null ? "" : String.valueOf(Constants.bdValueBean.getBd_appid())) + "\n");
                    info.append("百度key：" + (Constants.bdValueBean == null ? "" : Constants.bdValueBean.getBd_key()) + "\n");
                    info.append("腾讯UserActionSetID：" + (Constants.UserActionSetID == null ? "" : Constants.UserActionSetID) + "\n");
                    info.append("腾讯AppSecretKey：" + (Constants.AppSecretKey == null ? "" : Constants.AppSecretKey) + "\n");
                    info.append("gamechannel：" + Util.getChannel(mContext) + " \n");
                    info.append("apihost：" + Util.getApi(mContext) + " \n");
                    info.append("bdvid：" + Util.getChannelInfo(mContext, "bdvid") + " \n");
                    info.append("update_version：" + Util.getUpdateVersion(mContext) + " \n");
                    info.append("apipayhost：" + Util.getPayUrl(mContext) + " \n");
                    info.append("当前targetSdk：" + Util.getTargetSdkVersion(mContext) + " \n");
                    info.append("oaid：" + Constants.oaid + " \n");
                    info.append("istt：" + Util.getChannelInfo(mContext,"dy_sdk_agent") + " \n");
                    tv_other.setText(info.toString() + "");
                    StringUtil.copyContent(mContext, info.toString());

            }
        }
    }

    /**
     * Only the "refreshMine" key triggers a new request; every other key is ignored.
     */
    public void onEventMainThread(String key){
        switch (key){
            case "refreshMine":
                requestData();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        recycling();
    }

    /**
     * Drops view and value references when the fragment is destroyed.
     */
    private void recycling(){
        rootView = null;
        tv_bindPhone = null;
        tv_versionName = null;
        rl_xgmm = null;
        rl_smrz = null;
        rl_bdsjh = null;
        rl_czjl = null;
        rl_yhxy = null;
        mobile = null;
    }

}
