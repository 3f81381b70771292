/*
 * Builds a GET address from a base URL and a parameter map.
 */
package com.m4399.framework.helpers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 请求地址工具
 */
public class HttpHelper {

    /**
     * 把参数以 URL 编码的 key=value 形式拼到地址后（已有 ? 时用 &amp;）。
     * shouldEncodeUrl 时地址中的空格换成 %20。
     */
    public static String getUrlWithQueryString(boolean shouldEncodeUrl, String url, Map<String, Object> params) {
        if (url == null) {
            return null;
        }
        if (shouldEncodeUrl) {
            // Only spaces are replaced. Other characters in the URL stay as given.
            url = url.replace(" ", "%20");
        }
        if (params == null || params.isEmpty()) {
            // With no params, the URL comes back changed only by the space step.
            return url;
        }
        StringBuilder query = new StringBuilder();
        // Pairs follow the map's iteration order, so a HashMap gives no fixed order.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            // Null values become empty, for example {a=1, b=null} gives "a=1&b=".
            query.append(encode(entry.getKey())).append('=')
                    .append(encode(entry.getValue() == null ? "" : String.valueOf(entry.getValue())));
        }
        // For example, "x?p=1" with {q=a b} gives "x?p=1&q=a+b", since URLEncoder turns spaces
        // into +.
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8 support, so this fallback does not run in practice.
            return text;
        }
    }
}
