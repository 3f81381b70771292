/*
 * Runtime-retained string label, matched by exact equality against the tags of posted events.
 */
package com.m4399.framework.rxbus.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 事件标签
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Tag {
    String value();
}
