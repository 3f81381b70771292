/*
 * Holds one auth outcome code, fixed at construction but changeable by subclasses through setType.
 */
package com.zallemex.story.thirdparty.auth;

public class AuthResultBase {

    /**
     * -1: 认证失败
     * 0: 认证取消
     * 1: 认证成功
     */
    private int type;

    public AuthResultBase(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    protected void setType(int type) {
        this.type = type;
    }
}
