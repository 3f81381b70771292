/*
 * Contract for routes that need a signed-in user; confirmAuth receives the context to start from.
 */
package com.m4399.framework.router;

import android.content.Context;

/**
 * 需要登录的路由：未登录时由 confirmAuth 引导登录
 */
public interface ILoginedRouter {

    void confirmAuth(Context context);
}
