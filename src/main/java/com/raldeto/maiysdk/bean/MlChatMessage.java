/*
 * The getClusterMsg response: a list of chat messages, each with a sender nickname, a body and an
 * icon.
 */
package com.raldeto.maiysdk.bean;

import java.io.Serializable;
import java.util.List;

public class MlChatMessage implements Serializable {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * Unlike the other beans, this entry has setters, so code can build or edit messages after
     * Gson has filled them.
     */
    public static class ListBean implements Serializable {
        private String from_nick;
        private String body;
        private String icon;

        public String getFrom_nick() {
            return from_nick;
        }

        public void setFrom_nick(String from_nick) {
            this.from_nick = from_nick;
        }

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }
    }
}
