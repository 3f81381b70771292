/*
 * Base router type holding the RouterCallback action contract, which BaseRouter maps to route
 * strings.
 */
package com.m4399.framework.router;

import java.util.Map;

/**
 * 路由
 */
public class Router {

    /**
     * 映射到路由地址上的动作：打开该地址时以 Bundle 中的参数运行
     */
    public abstract static class RouterCallback {
        public abstract void run(Map<String, Object> params);
    }
}
