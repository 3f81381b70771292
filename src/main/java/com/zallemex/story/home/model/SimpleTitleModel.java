/*
 * Carries a single name string for a text-only row. clear does nothing, and isEmpty is always
 * false.
 */
package com.zallemex.story.home.model;

import com.m4399.framework.models.BaseModel;

/**
 * 简单的Title-Model 表示一个只有描述文字的表项
 */
 
public class SimpleTitleModel extends BaseModel {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void clear() {

    }

    @Override
    public boolean isEmpty() {
        return false;
    }
}
