/*
 * Captures a reflective method call (method, target and arguments) so that invoke can run it
 * later.
 */
package com.m4399.framework.models;

import java.lang.reflect.Method;

/**
 * 延后执行的方法调用：目标对象上的方法和参数
 */
public class Invoker {

    private final Method method;
    private final Object target;
    private final Object[] args;

    public Invoker(Method method, Object target, Object[] args) {
        this.method = method;
        this.target = target;
        this.args = args;
    }

    public Object invoke() throws Exception {
        // setAccessible allows non-public methods to be called; exceptions from the call propagate
        // to the caller.
        method.setAccessible(true);
        return method.invoke(target, args);
    }
}
