/*
 * Carries the request code, result code and Intent of one activity result as final fields, so they
 * travel together as a single event.
 */
package com.m4399.framework;

import android.content.Intent;

/**
 * Activity 返回的结果，由 BaseActivity 以 RxBus 标签 "onActivityResult" 发出
 */
public class ActivityResult {

    public final int requestCode;
    public final int resultCode;
    public final Intent data;

    public ActivityResult(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }
}
