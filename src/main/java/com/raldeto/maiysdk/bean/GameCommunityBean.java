/*
 * The getCommunity response: one page of community posts plus the server's paging counts, both
 * filled by Gson by field name.
 */
package com.raldeto.maiysdk.bean;

import java.io.Serializable;
import java.util.List;

public class GameCommunityBean implements Serializable {
    /**
     * Null, not empty, when the response has no community_list key.
     */
    private List<CommunityListBean> community_list;
    private PaginationBean pagination;

    public List<CommunityListBean> getCommunity_list() {
        return community_list;
    }

    public PaginationBean getPagination() {
        return pagination;
    }

    /**
     * One post; its ids arrive as strings, not numbers.
     */
    public static class CommunityListBean implements Serializable {
        private String id;
        private String tagid;
        private String title;
        private String content;

        public String getId() {
            return id;
        }

        public String getTagid() {
            return tagid;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }

    /**
     * The paging state returned with the list; each int stays 0 when the JSON lacks it.
     */
    public static class PaginationBean implements Serializable {
        private int currentPage;
        private int perPage;
        private int totalCount;

        public int getCurrentPage() {
            return currentPage;
        }

        public int getPerPage() {
            return perPage;
        }

        public int getTotalCount() {
            return totalCount;
        }
    }
}
