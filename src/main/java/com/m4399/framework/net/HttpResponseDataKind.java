package com.m4399.framework.net;

/**
 * 网络数据的来源
 */
public enum HttpResponseDataKind {
    NoData, Cache, HttpRequest;

    /**
     * For HttpRequest: 1 when no cache was shown before the network data, 2 when it replaced cached data.
     */
    private int kindCode;

    public int getKindCode() {
        return kindCode;
    }

    public void setKindCode(int kindCode) {
        this.kindCode = kindCode;
    }
}
