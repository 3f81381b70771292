package com.zallemex.story.common.util;

import android.content.Intent;
import android.net.Uri;

/**
 * Tells whether an intent carries one of the app's own deep links (tuer123://host/...).
 */
public class MtdSchemeChecker {
    public static final String SCHEME = "tuer123";

    public static boolean isMtdScheme(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        return data != null && SCHEME.equalsIgnoreCase(data.getScheme());
    }
}
