// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves: a fresh unique id.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}
