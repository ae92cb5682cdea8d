/*
 * The getClusterInfo response: a team id, a pack serial code and the team's announcements, each
 * field filled by Gson from the JSON key of the same name.
 */
package com.raldeto.maiysdk.bean;

import java.io.Serializable;
import java.util.List;

public class TeamBulletinInfo implements Serializable {
    private String tid;
    private String pack_serialcode;
    private AnnouncementBean announcement;

    public String getTid() {
        return tid;
    }

    public String getPack_serialcode() {
        return pack_serialcode;
    }

    public AnnouncementBean getAnnouncement() {
        return announcement;
    }

    /**
     * Wraps the announcement list one level deeper, matching the JSON's announcement.list nesting.
     */
    public static class AnnouncementBean implements Serializable {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        /**
         * One announcement; is_read is false when the server omits it.
         */
        public static class ListBean implements Serializable {
            private String id;
            private String title;
            private String content;
            private boolean is_read;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getContent() {
                return content;
            }

            public boolean isIs_read() {
                return is_read;
            }
        }
    }
}
