package com.zallemex.story;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;
import com.zallemex.story.application.ApiServerHostManager;
import com.zallemex.story.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the API stand-in server: the server starts once per JVM, the JVM's HTTP
 * goes through it, and the app's develop build is switched to its "dev" environment over http, as
 * its settings screen does. Also drives the main looper and reads what a screen shows.
 */
public final class StandIn {
    private static StubServer server;

    private StandIn() {
    }

    public static synchronized StubServer server() {
        if (server == null) {
            server = StubServer.start();
        }
        server.useAsProxy();
        Config.setValue(SysConfigKey.HTTP_ENVIRONMENT, "dev");
        Config.setValue(SysConfigKey.SETTING_HTTPS_TOGGLE, true);
        ApiServerHostManager.getInstance().resetApiServerHost();
        return server;
    }

    /** Stops the stand-in the way a server goes down: the app's requests still go to its closed port. */
    public static synchronized void stopServer() {
        String port = String.valueOf(server.port());
        server.stop();
        server = null;
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", port);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the main looper and the app's background threads run for about this long. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Settles until the condition holds or the time is up; returns whether it holds. */
    public static boolean settleUntil(long millis, java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            settle(50);
        }
        return true;
    }

    /** Launches the manifest's LAUNCHER activity. */
    public static Activity launch() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        try {
            Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, launch).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the app to start an activity and starts it, as Android would. */
    public static Activity awaitStartedActivity(long millis) {
        settleUntil(millis, () -> shadowOf(app()).peekNextStartedActivity() != null);
        return followStartedActivity();
    }

    /** Starts the activity that the app asked for last, as Android would. */
    public static Activity followStartedActivity() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the shown text views under a view, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collectTexts(root, out);
        return out;
    }

    private static void collectTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}
