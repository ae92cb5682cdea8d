/*
 * Declares the community-list pair: view callbacks for success with a GameCommunityBean or for
 * failure, and a presenter's getCommunity taking type, game id, Pagination and isDialog.
 */
package com.raldeto.maiysdk.ui.contract;

import com.raldeto.maiysdk.bean.GameCommunityBean;
import com.raldeto.maiysdk.net.BasePresenter;
import com.raldeto.maiysdk.net.Pagination;

public interface GameCommunityChildContract {
    interface View {
        void getCommunitySuccess(GameCommunityBean baseBean);

        void getCommunityFail();
    }

    abstract class Presenter extends BasePresenter<View> {
        public abstract void getCommunity(int type, String gameId, Pagination pagination, boolean isDialog);
    }
}
