/*
 * Forwards every activity lifecycle callback except onActivitySaveInstanceState to
 * AnalyticsAutoTrackHelper. On creation it also checks whether the activity was opened by a URI
 * with the debug scheme. When it was, a confirmation dialog is shown, and confirming reports the
 * URI's sessionId through Analytics.trackPage. SessionTracker extends this class and calls these
 * methods through super before its own handling.
 */
package app.session;

import analytics.util.Logger;
import analytics.util.ThrowableUtils;
import app.analytics.Analytics;
import cn.m4399.analy.model.autotrack.AnalyticsAutoTrackHelper;
import cn.m4399.analy.ui.DebugModeDialog;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class TrackingLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Auto-tracking runs first and outside the try, so its failures are not caught here.
        AnalyticsAutoTrackHelper.trackActivityCreated(activity, savedInstanceState);
        try {
            Uri triggerUri = null;
            if (activity != null) {
                Intent intent = activity.getIntent();
                if (intent != null) {
                    triggerUri = intent.getData();
                }
            }
            if (triggerUri != null && ("debug").equals(triggerUri.getScheme())) {

                showDebugDialog(activity, triggerUri.getQueryParameter("sessionId"));
            }
        } catch (Exception e) {
            // Errors from reading the intent or showing the dialog are logged at debug level and
            // swallowed, so lifecycle dispatch continues.
            Logger.debugObject(ThrowableUtils.getStackTraceString(e));
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        AnalyticsAutoTrackHelper.trackActivityDestroyed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        AnalyticsAutoTrackHelper.trackActivityPaused(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        AnalyticsAutoTrackHelper.trackActivityResumed(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        AnalyticsAutoTrackHelper.trackActivityStart(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        AnalyticsAutoTrackHelper.trackActivityStopped(activity);
    }

    /**
     * 展示调试对话框
     */
    public final void showDebugDialog(Activity activity, final String sessionId) {
        try {
            DebugModeDialog dialog = new DebugModeDialog(activity);
            // Touching outside does not dismiss the dialog; the user must pick cancel or confirm.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setListener(new DebugModeDialog.DebugModeListener() {
                @Override
                public void onCancel(Dialog dialog) {
                    dialog.cancel();
                }

                @Override
                public void onConfirm(Dialog dialog) {
                    // trackPage throws ModelException when Analytics has not been initialized;
                    // this runs later, on confirm, so the try around the dialog setup does not
                    // cover it.
                    Analytics.getInstance().trackPage(sessionId);
                    dialog.cancel();
                }
            });
            dialog.show();

        } catch (Exception e) {
            Logger.debugObject(ThrowableUtils.getStackTraceString(e));
        }
    }
}
