package com.zallemex.story;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.rxbus.RxBus;
import com.zallemex.story.application.ApiServerHostManager;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.mycenter.account.LoginProvider;
import com.zallemex.story.mycenter.account.SendCodeRequest;
import com.zallemex.story.mycenter.account.SubmitIdCardRequest;
import com.zallemex.story.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.json.JSONObject;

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
        // The app's crash handler keeps a crashed main thread in Looper.loop() for 3 s before the
        // process dies; under Robolectric's paused looper that loop never returns and the run
        // hangs. The host's own handling (the exception fails the test) takes its place.
        if (Thread.getDefaultUncaughtExceptionHandler() instanceof com.m4399.framework.CrashHandler) {
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
        // Robolectric starts each test's clock afresh but keeps the app's static fields: a click
        // time kept from an earlier test would make the next test's first tap look like a
        // double tap.
        try {
            java.lang.reflect.Field lastClick = com.zallemex.story.helper.ClickUtils.class.getDeclaredField("lastClickTime");
            lastClick.setAccessible(true);
            lastClick.setLong(null, Long.MIN_VALUE / 2);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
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

    /**
     * Signs a phone in through the app's own requests, as its login screen does: the SMS code that
     * the stand-in issued, then the real-name check that a new account asks for.
     */
    public static void signIn(String phone) {
        SendCodeRequest send = new SendCodeRequest();
        send.setPhone(phone);
        require(load(send::loadData));
        LoginProvider login = new LoginProvider(4);
        login.setPhone(phone);
        login.setSmsCode(server.smsCode(phone));
        require(load(login::loadData));
        if (!ConfigManager.getInstance().isLoggedIn()) {
            SubmitIdCardRequest realName = new SubmitIdCardRequest();
            realName.setName("张小明");
            realName.setIdCardNum("110101201001011234");
            require(load(realName::loadData));
            ConfigManager.getInstance().setCurrentUser(ConfigManager.getInstance().getExtraUser());
        }
    }

    private static void require(int code) {
        if (code != 100) {
            throw new AssertionError("request failed with code " + code);
        }
    }

    /** Runs a provider's load and waits for its answer: 100 on success, else the failure code. */
    public static int load(Consumer<ILoadPageEventListener> loader) {
        final int[] code = {0};
        loader.accept(new ILoadPageEventListener() {
            @Override
            public void onBefore() {
            }

            @Override
            public void onSuccess() {
                code[0] = 100;
            }

            @Override
            public void onFailure(Throwable error, int failureCode, String message, int failureType, JSONObject result) {
                code[0] = failureCode == 100 || failureCode == 0 ? -1 : failureCode;
            }
        });
        if (!settleUntil(10000, () -> code[0] != 0)) {
            throw new AssertionError("no answer");
        }
        return code[0];
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The screens a test opened are never destroyed: their bus subscriptions are dropped, and the
     * main looper runs what is queued, so that no subscription waits on a looper the next test
     * resets (rx's observeOn then refuses further events), and no screen of an earlier test
     * answers a later test's events (a sign-in that reloads a paid page).
     */
    public static void dropScreenSubscriptions() {
        settle(500);
        try {
            java.lang.reflect.Field field = RxBus.class.getDeclaredField("subscriptions");
            field.setAccessible(true);
            List<Object> targets;
            synchronized (field.get(RxBus.get())) {
                targets = new ArrayList<>(((java.util.Map<?, ?>) field.get(RxBus.get())).keySet());
            }
            for (Object target : targets) {
                if (target instanceof Activity || target instanceof android.support.v4.app.Fragment || target instanceof View) {
                    RxBus.get().unregister(target);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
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
