/*
 * Declares the mine-page pair: the presenter's requestData(), and view callbacks
 * requestDataSuccess carrying a MineBean or requestDataFail.
 */
package com.raldeto.maiysdk.ui.contract;

import com.raldeto.maiysdk.bean.MineBean;
import com.raldeto.maiysdk.net.BasePresenter;

public interface MLMineContract {
    interface View {
        void requestDataSuccess(MineBean mineBean);

        void requestDataFail();
    }

    abstract class Presenter extends BasePresenter<View> {
        public abstract void requestData();
    }
}
