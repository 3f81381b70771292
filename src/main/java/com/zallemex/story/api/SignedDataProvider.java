package com.zallemex.story.api;

import android.support.v4.util.ArrayMap;

import com.m4399.framework.providers.SignDataProvider;

import java.io.File;

/**
 * The app's base network provider. Subclasses put their request parameters first and then call
 * super; every parameter that is not a file is then signed.
 */
public abstract class SignedDataProvider extends SignDataProvider {

    private ArrayMap requestParams;

    @Override
    protected void buildRequestParams(String api, ArrayMap map) {
        requestParams = map;
        super.buildRequestParams(api, map);
    }

    @Override
    protected void buildSignRequestParams(String api, ArrayMap<String, String> map) {
        for (int i = 0; i < requestParams.size(); i++) {
            Object value = requestParams.valueAt(i);
            if (value != null && !(value instanceof File)) {
                map.put(String.valueOf(requestParams.keyAt(i)), String.valueOf(value));
            }
        }
    }
}
