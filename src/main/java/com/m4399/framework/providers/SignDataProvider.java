/*
 * Adds a signature to request parameters. Subclasses fill a separate map with the fields to sign.
 * buildRequestParams copies the non-empty ones into the real request map, then adds a sign value
 * computed from their values joined in ascending key order.
 */
package com.m4399.framework.providers;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.m4399.framework.helpers.AppNativeHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 提供参数签名
 */
public abstract class SignDataProvider extends NetworkDataProvider {

    /**
     * 将所有需要签名的字段构建到map中
     *
     * @param api 地址
     * @param map 签名的字段
     */
    protected abstract void buildSignRequestParams(String api, ArrayMap<String, String> map);

    /**
     * 根据字段值构建签名
     *
     * @param paramValues 参数值
     */
    protected String buildSignValue(String paramValues) {
        // Hands the joined value string to the native helper; a subclass can override this to
        // compute the signature differently.
        return AppNativeHelper.getServerApi(paramValues);
    }

    @Override
    protected void buildRequestParams(String api, ArrayMap map) {
        // 待签名的参数收集
        ArrayMap<String, String> signMap = new ArrayMap<>();
        buildSignRequestParams(api, signMap);

        // 将签名的参数按键值，升序排序 [keyArray]
        List<String> keyArray = new ArrayList<>(signMap.keySet());
        // Sorting makes the signed string independent of insertion order. For example, {b:"2",
        // a:"1", c:""} signs "12"; c is skipped and is not sent either.
        Collections.sort(keyArray);

        // 循环按keyArray的顺序把所有非空的签名参数收集
        StringBuilder whole = new StringBuilder();
        for (int i = 0; i < keyArray.size(); ++i) {
            String key = keyArray.get(i);
            String value = signMap.get(key);

            if (!TextUtils.isEmpty(value)) {
                map.put(key, value);
                whole.append(value);
            }
        }

        // 签名计算
        map.put("sign", buildSignValue(whole.toString()));
    }

}
