/*
 * Builds one header map holding an Auth-Token taken from the config's unique-id value, creates it
 * on first call, and hands back that same mutable map on every later call.
 */
package com.zallemex.story.helper;

import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;

import java.util.HashMap;
import java.util.Map;

public class AuthHeaders {
    private static Map<String, String> headers;

    public static Map<String, String> getHeaders() {
        if (headers == null) {
            headers = new HashMap<>();
            headers.put("Auth-Token", (String) Config.getValue(SysConfigKey.UNIQUEID));
        }
        return headers;
    }
}
