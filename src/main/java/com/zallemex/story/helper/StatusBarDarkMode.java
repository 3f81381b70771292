/*
 * Switches status-bar icons and text between dark and light on KitKat and later, picking one route
 * per device. Builds with the ro.miui properties that are not legacy use a reflective extra-flag
 * call. Builds with hasSmartBar use a reflective window-attribute bit. All others use the standard
 * light-status-bar flag, which has effect only on API 23 and above.
 */
package com.zallemex.story.helper;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarDarkMode {

    public static void setStatusBarDarkMode(Activity mActivity, boolean isDark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The checks run in order, so a device matching the first test never reaches the
            // hasSmartBar test.
            if (RomUtils.isMiui() && !RomUtils.isLegacyMiui()) {
                setMiuiDarkMode(mActivity, isDark);
            } else if (RomUtils.isSmartBarDevice()) {
                setMeizuDarkMode(mActivity, isDark);
            } else {
                setMarshmallowDarkMode(mActivity, isDark);
            }
        }
    }

    public static boolean setMiuiDarkMode(Activity activity, boolean darkmode) {
        boolean result = false;
        Window window = activity.getWindow();
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                // The flag is a static field read from a class loaded by name; if the class or
                // field is missing, the exception is caught and false is returned.
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (darkmode) {
                    // setExtraFlags takes a value and a mask: passing the flag in both sets it,
                    // and passing 0 with the flag as mask clears it.
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//状态栏黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                result = true;
                // On API 23 and later the standard flag is applied as well, so both routes agree.
                if (Build.VERSION.SDK_INT >= 23) {
                    setMarshmallowDarkMode(activity, darkmode);
                }
            } catch (Exception e) {

            }
        }
        return result;
    }

    private static boolean setMeizuDarkMode(Activity activity, boolean darkColor) {
        boolean success = false;
        if (activity != null) {
            try {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The bit constant is static, hence the null receiver; the flags field is read
                // from this window's attributes, and only that bit is changed.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (darkColor) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // The edited attributes take effect only after they are written back to the
                // window.
                activity.getWindow().setAttributes(lp);
                success = true;
            } catch (Exception e) {

            }
        }
        return success;
    }

    private static void setMarshmallowDarkMode(Activity activity, boolean darkmode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        // setSystemUiVisibility replaces the whole value, so flags set elsewhere are cleared. Both
        // branches keep LAYOUT_FULLSCREEN, and only the dark branch adds LIGHT_STATUS_BAR for dark
        // icons.
        if (darkmode) {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }
}
