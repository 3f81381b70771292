/*
 * Catches the Back key before the input method handles it and, when an input method is active and
 * the context is an Activity, turns a full uncanceled press into the Activity's onBackPressed. The
 * first DOWN with no repeats starts tracking and is consumed; the tracked, uncanceled UP calls
 * onBackPressed. Every other case falls through to default dispatch.
 */
package com.zallemex.story.common.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class EditTextPreIme extends EditText {

    public EditTextPreIme(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public EditTextPreIme(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && getContext() instanceof Activity) {
            KeyEvent.DispatcherState key_event_state = getKeyDispatcherState();
            Activity atv = (Activity) getContext();
            if (key_event_state != null) {
                InputMethodManager iMM = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // With no active input method, Back goes through normal pre-IME dispatch.
                if (!iMM.isActive()){
                    return super.dispatchKeyEventPreIme(event);
                }
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    key_event_state.startTracking(event, this);
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled() && key_event_state.isTracking(event)) {
                    atv.onBackPressed();
                    return true;
                }
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }
}
