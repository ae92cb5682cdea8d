/*
 * Declares the welfare pair: view callbacks for success with an ActiveWelfareBean or for failure,
 * and the presenter's getActiveWelfare().
 */
package com.raldeto.maiysdk.ui.contract;

import com.raldeto.maiysdk.bean.ActiveWelfareBean;
import com.raldeto.maiysdk.net.BasePresenter;

public interface MLActiveWelfareContract {
    interface View {
        void getActiveWelfareSuccess(ActiveWelfareBean bean);

        void getActiveWelfareFail();
    }

    abstract class Presenter extends BasePresenter<View> {
        public abstract void getActiveWelfare();
    }
}
