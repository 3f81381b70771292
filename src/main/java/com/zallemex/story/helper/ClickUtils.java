/*
 * Static click helpers that fake a tap on a view, place an EditText cursor, and debounce repeated
 * clicks through one shared lastClickTime. That timestamp is shared by isFastDoubleClick and
 * isRapidClick, so a call to either one shifts the baseline for the other.
 */
package com.zallemex.story.helper;

import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import app.log.Debug;

public class ClickUtils {

    /**
     * Wall-clock millis of the last accepted click; it starts at 0, so the first check is never a
     * rapid click.
     */
    private static long lastClickTime;

    public static void simulateClick(View v) {
        if (v == null || !v.isShown()) return;
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // Sends a DOWN then an UP event at the view's on-screen top-left corner, so the view sees
        // a complete tap.
        v.dispatchTouchEvent(
                MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
                        location[0], location[1], 0)
        );
        v.dispatchTouchEvent(
                MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                        location[0], location[1], 0)
        );
    }

    public static void setEditTextSelection(EditText editText, boolean isEnd) {
        // The fake tap comes first, so the field can take focus before the cursor is moved;
        // simulateClick ignores a null or hidden view.
        simulateClick(editText);
        if (editText != null) {
            Editable etable = editText.getText();
            int length = TextUtils.isEmpty(etable) ? 0 : etable.length();
            editText.setSelection(isEnd ? length : 0);
        }
    }

    /**
     * 是否快速连续点击
     *
     * @return false，否；true，是
     */
    public static boolean isFastDoubleClick() {
        long curClickTime = System.currentTimeMillis();
        Debug.e("curClickTime = %s, lastClickTime = %s, cur-last= %s", curClickTime, lastClickTime, curClickTime - lastClickTime);
        long timeD = curClickTime - lastClickTime;
        // Anything under one second counts as a double click, and the timestamp is updated in
        // either case.
        boolean isDoubleClick = timeD < 1000;
        lastClickTime = curClickTime;
        return isDoubleClick;
    }

    /**
     * 是否快速连续点击
     *
     * @param interval 间隔时间
     * @return false，否；true，是
     */
    public static boolean isRapidClick(long interval) {
        long curClickTime = System.currentTimeMillis();
        // A negative gap, seen when the clock moves backwards, is not counted as rapid. Example:
        // last 1000 and interval 800; a click at 1500 returns true and keeps last at 1000, and a
        // click at 1900 returns false and sets last to 1900.
        if (curClickTime - lastClickTime < interval &&
                curClickTime - lastClickTime >= 0) {
            return true;
        }
        // The timestamp moves only on an accepted click, so rapid clicks are measured from the
        // last accepted click.
        lastClickTime = curClickTime;
        return false;
    }
}
