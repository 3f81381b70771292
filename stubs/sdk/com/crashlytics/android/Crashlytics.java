// Stand-in for Crashlytics (com.crashlytics.android), which no registry serves. Crash reports go to no
// server here: the user the app names is kept and logged, so that it is known when a crash is looked at.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static volatile String userIdentifier;
    private static volatile String userName;

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
        Log.i("Crashlytics", "user identifier: " + identifier);
    }

    public static void setUserName(String name) {
        userName = name;
        Log.i("Crashlytics", "user name: " + name);
    }
}
