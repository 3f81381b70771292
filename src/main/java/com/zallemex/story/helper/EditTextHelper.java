package com.zallemex.story.helper;

import android.view.View;
import android.widget.EditText;

import com.m4399.framework.utils.KeyboardUtils;

public class EditTextHelper {

    /**
     *
     * 取消EditText的焦点，并且隐藏键盘
     * @param target 目标EditText
     */
    public static void clearFocusAndHideKeyboard(EditText target) {
        if (target.getContext() != null && target.getParent() != null && target.isFocused()) {
            KeyboardUtils.hideKeyboard(target.getContext(), target);
            View parentView = ((View) target.getParent());
            parentView.setFocusable(true);
            parentView.setFocusableInTouchMode(true);
            parentView.requestFocus();
        }
    }

    /**
     * Puts the cursor after the last character, e.g. after filling the field from saved text.
     */
    public static void moveCursorToEnd(EditText target) {
        target.setSelection(target.getText().length());
    }
}
