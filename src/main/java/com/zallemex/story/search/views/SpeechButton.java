/*
 * A text view that turns a press into listener calls: onDown and a delayed long-press task when
 * pressed online, onMove with each move's y, and onUp with the lift's y. The handler field runs
 * the long-press task, and lastDownTime lets UP decide whether that task must be withdrawn. One
 * listener at a time receives all calls, and every call site checks it for null first.
 */
package com.zallemex.story.search.views;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.m4399.framework.manager.network.NetworkStatusManager;
import com.zallemex.story.R;
import com.zallemex.story.book.helper.SafeHandler;
import com.zallemex.story.common.widget.Toaster;

/**
 * Claims every touch event so MOVE and UP keep coming here after DOWN. Holding for 500 ms calls
 * onLongPress; lifting sooner cancels that call.
 */
public class SpeechButton extends AppCompatTextView {

    /**
     * Runs longPressTask on a delay, and removeCallbacks takes the pending task back off it.
     */
    private SafeHandler handler = new SafeHandler();
    /**
     * Only an online DOWN updates this value, and UP measures the press length from it.
     */
    private long lastDownTime;
    private SpeechTouchListener listener;

    /**
     * The listener is read when the task runs, not when it is posted, so a listener swapped in
     * after DOWN gets the call.
     */
    private Runnable longPressTask = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onLongPress();
            }
        }
    };

    public SpeechButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpeechButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (!NetworkStatusManager.checkIsAvalible()) {
                    Toaster.showToast(getContext(), R.string.network_error);
                    // When offline, DOWN starts no timer and calls no onDown. Returning true
                    // still claims the gesture, so its MOVE and UP still reach the listener.
                    return true;
                }
                lastDownTime = System.currentTimeMillis();
                handler.postDelayed(longPressTask, 500);
                if (listener != null) {
                    listener.onDown();
                }
            }
            break;
            case MotionEvent.ACTION_UP: {
                // For example, DOWN at 1000 ms and UP at 1300 ms gives 300 < 500, so the pending
                // task is removed and onLongPress never fires. An UP at 1600 ms gives 600, so the
                // task is left alone.
                if ((System.currentTimeMillis() - lastDownTime) < 500) {
                    handler.removeCallbacks(longPressTask);
                }
                if (listener != null) {
                    // getY is in this view's coordinates and goes negative once the finger is
                    // above the view.
                    listener.onUp(event.getY());
                }
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                if (listener != null) {
                    listener.onMove(event.getY());
                }
            }
            break;
        }

        return true;
    }

    /**
     * Replaces any earlier listener. Null is accepted, because every callback site checks for it.
     */
    public void setOnSpeechTouchListener(SpeechTouchListener listener) {
        this.listener = listener;
    }

    public interface SpeechTouchListener {

        void onUp(float y);

        void onLongPress();

        void onMove(float y);

        void onDown();
    }
}
