/*
 * Declares the chat-team pair: the presenter's joinTeams(), and view callbacks joinTeamsSuccess
 * with a JoinTeamInfo or joinTeamsFail.
 */
package com.raldeto.maiysdk.ui.contract;

import com.raldeto.maiysdk.bean.JoinTeamInfo;
import com.raldeto.maiysdk.net.BasePresenter;

public interface MLChatTeamContract {
    interface View {
        void joinTeamsSuccess(JoinTeamInfo joinTeamInfo);

        void joinTeamsFail();
    }

    abstract class Presenter extends BasePresenter<View> {
        public abstract void joinTeams();
    }
}
