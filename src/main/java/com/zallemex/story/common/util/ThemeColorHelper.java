package com.zallemex.story.common.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Picks notification text colours that stay readable: the system draws notifications dark in
 * night mode, and then light text is needed.
 */
public class ThemeColorHelper {

    public static boolean isNotificationDark(Context context) {
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * True when the notification theme uses light text (on a dark background).
     */
    public static boolean isLightTheme(Context context) {
        return isNotificationDark(context);
    }
}
