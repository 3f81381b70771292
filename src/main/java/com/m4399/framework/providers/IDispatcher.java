package com.m4399.framework.providers;

import com.m4399.framework.models.Invoker;
import com.m4399.framework.net.ILoadPageEventListener;

import org.json.JSONObject;

/**
 * SubmitRequestProvider调用分发接口
 */
public interface IDispatcher {

    /**
     * 根据接口返回码请求调用分发
     *
     * @param httpResponseCode 返回码，比如 -1
     * @param requestProvider  请求provider
     * @param listener         网络请求回调成功监听
     * @param responseData     返回数据
     * @param invoker          分发调用处理易tips
     */
    boolean dispatch(int httpResponseCode, NetworkDataProvider requestProvider, ILoadPageEventListener listener,
                     JSONObject responseData, Invoker invoker);


    /**
     * 判断是否需要分发
     *
     * @param httpResponseCode 返回码，比如 -1
     */
    boolean isDispatch(int httpResponseCode);
}
