/*
 * Shows short toasts through one shared Toast object. Both showToast overloads skip a null or
 * destroyed context and hand the text to showOnMainThread, which moves it onto the Android main
 * thread with RxJava. showText then trims it and shows it as HTML.
 */
package com.zallemex.story.common.widget;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.utils.ActivityStateUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class Toaster {
	/**
	 * Created once from the application context when the class loads; reusing it means a new
	 * message replaces the text of a toast already showing.
	 */
	private static Toast mToast = Toast.makeText(BaseApplication.getApplication(), "", Toast.LENGTH_SHORT);

	public static void showToast(Context context, final String msg) {
		if(context == null) {
			return;
		}

		// The context only gates the call; the toast itself is always shown through the
		// application-wide Toast.
		if(ActivityStateUtils.isDestroy(context)) {
			return;
		}
		showOnMainThread(msg);
	}


	private static void showOnMainThread(String msg) {
		try {
            // Observable.just with observeOn(mainThread) delivers the text on the UI thread
            // whatever thread calls this; errors go to logError.
            Observable.just(msg)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((s -> showText(s)),(e -> logError(e)));
        } catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void logError(Throwable e) {
	}

	private static void showText(String s) {
		if(s != null) {
			s = s.trim();
		}
		// Null, empty or whitespace-only text shows nothing; other text is parsed as HTML, so
		// markup is rendered and not shown literally.
		if(mToast != null && !TextUtils.isEmpty(s)) {
			mToast.setText(Html.fromHtml(s));
			mToast.show();
		}else {
			return;
		}
	}

	public static void showToast(Context context, final int resId) {
		if(context == null) {
			return;
		}

		if(ActivityStateUtils.isDestroy(context)) {
			return;
		}

		showOnMainThread(context.getString(resId));
	}
}
