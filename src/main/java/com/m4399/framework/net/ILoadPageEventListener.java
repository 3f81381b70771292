package com.m4399.framework.net;

import org.json.JSONObject;

/**
 * 数据加载的回调
 */
public interface ILoadPageEventListener {

    /**
     * 开始加载
     */
    void onBefore();

    /**
     * 加载失败
     *
     * @param error       异常，可为null
     * @param code        http状态码或接口返回的code
     * @param content     失败信息
     * @param failureType 失败类型：0 已有缓存数据，1 没有数据
     * @param result      接口返回的result，可为null
     */
    void onFailure(Throwable error, int code, String content, int failureType, JSONObject result);

    /**
     * 加载成功
     */
    void onSuccess();
}
