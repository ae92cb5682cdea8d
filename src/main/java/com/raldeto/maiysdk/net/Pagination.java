package com.raldeto.maiysdk.net;

import java.io.Serializable;

/**
 * The page asked for, sent with list requests.
 */
public class Pagination implements Serializable {
    public int page;
    public int count;

    public Pagination(int page, int count) {
        this.page = page;
        this.count = count;
    }
}
