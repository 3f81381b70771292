/*
 * A plain View that holds a checked flag, toggles it on click and exposes it as state_checked so
 * state-list drawables can show it. Changes can be reported to one listener.
 */
package com.zallemex.story.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

public class CheckableView extends View{

    private final static int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    private boolean checked;
    private OnCheckedStateChangedListener checkedListener;

    public CheckableView(Context context, AttributeSet attrs){
        this(context,attrs,0);
    }

    public CheckableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        checked = false;
    }

    @Override
    public boolean performClick() {
        // When clickable, a click only toggles and returns true without calling super, so an
        // OnClickListener set on this view is not called.
        if (isClickable()) {
            toggle();
            sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
            return true;
        } else {
            return super.performClick();
        }
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved for state_checked, which is merged in only while checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        updateChecked(checked, true);
    }

    public void toggle() {
        setChecked(!isChecked());
    }

    /**
     * Setting the current value again does nothing. With cb false the state changes without
     * calling the listener, and the drawable state refreshes either way.
     */
    public void updateChecked(boolean b, boolean cb) {
        if(checked == b)
            return;
        checked = b;
        if(cb && checkedListener != null) {
            checkedListener.onCheckedChanged(b);
        }
        refreshDrawableState();
    }

    public interface OnCheckedStateChangedListener {
        void onCheckedChanged(boolean checked);
    }

    public void setOnCheckedStateChangedListener(OnCheckedStateChangedListener listener) {
        checkedListener = listener;
    }
}
