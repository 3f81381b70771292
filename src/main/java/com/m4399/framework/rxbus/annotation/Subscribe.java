/*
 * Runtime retention keeps this annotation visible to the reflective scan in RxBus. It applies to
 * methods only, and tags has no default, so it must always be given.
 */
package com.m4399.framework.rxbus.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记接收事件的方法（一个参数），由 RxBus.register 的对象在主线程收到 tags 中任一标签的事件
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
    Tag[] tags();
}
