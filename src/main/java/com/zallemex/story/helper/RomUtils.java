/*
 * Detects vendor-specific Android builds for status-bar styling. It checks for a reflective
 * hasSmartBar method on Build and reads keys from the system build.prop file through BuildProp.
 * Every failure is turned into false instead of an exception.
 */
package com.zallemex.story.helper;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Properties;

public class RomUtils {

    public static boolean isSmartBarDevice() {
        boolean hasSmartBar = false;
        try {
            // getMethod either returns a method or throws, so reaching the next line means Build
            // declares a public hasSmartBar.
            Method method = Build.class.getMethod("hasSmartBar");
            if (method != null) {
                hasSmartBar = true;
            }
        } catch (Exception e) {
            // ignored
        }
        return hasSmartBar;
    }

    public static boolean isMiui() {
        return hasAnyProperty(
                "ro.miui.ui.version.code",
                "ro.miui.ui.version.name",
                "ro.miui.internal.storage"
        );
    }

    public static boolean isLegacyMiui() {
        try {
            // A missing key passes null to parseInt, which throws NumberFormatException and makes
            // the result false, as a non-numeric code does.
            return Integer.parseInt(BuildProp.getInstance().getProperty("ro.miui.ui.version.code")) <= 5;
        } catch (IOException e) {
            return false;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    /**
     * Returns true as soon as one key has a value. No keys, or an unreadable file, gives false.
     */
    private static boolean hasAnyProperty(String... properties) {
        if (properties == null || properties.length == 0) {
            return false;
        }

        try {
            BuildProp prop = BuildProp.getInstance();
            for (String property : properties) {
                if (prop.getProperty(property) != null) {
                    return true;
                }
            }

            return false;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Loads build.prop under the system root directory into Properties; getInstance reads the file
     * again on every call.
     */
    private static final class BuildProp {

        private final Properties properties;

        private BuildProp() throws IOException {
            properties = new Properties();
            FileInputStream fis = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            properties.load(fis);
        }

        public String getProperty(String name) {
            return properties.getProperty(name);
        }

        public static BuildProp getInstance() throws IOException {
            return new BuildProp();
        }
    }
}
