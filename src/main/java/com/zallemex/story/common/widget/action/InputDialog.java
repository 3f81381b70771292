/*
 * A titled button dialog whose content area holds an EditText from the inflated layout. Callers
 * set its hint and text and read it back with getInputText, which returns null when the field has
 * no Editable. 150 ms after each show(), the field is passed to ClickUtils.setEditTextSelection.
 */
package com.zallemex.story.common.widget.action;

import android.content.Context;
import android.text.Editable;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.zallemex.story.R;
import com.zallemex.story.helper.ClickUtils;

public class InputDialog extends TitledDialog {
    private EditText inputView;

    public InputDialog(final Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = getLayoutInflater();
        FrameLayout contentContainer = getContentContainer();
        inflater.inflate(R.layout.mtd_view_alert_action_title_edittext_alert, contentContainer);
        // The dialog-level lookup works because the parent constructors have already set the
        // content view and this layout was inflated into it.
        inputView = (EditText) findViewById(R.id.et_dialog_input);
    }

    public void setHint(String hint) {
        inputView.setHint(hint);
    }

    public void setInputText(String text) {
        inputView.setText(text);
    }

    public EditText getInputView() {
        return inputView;
    }

    public String getInputText() {
        Editable editableText = inputView.getText();
        String text = null;
        if (editableText != null) {
            text = editableText.toString();
        }
        return text;
    }

    @Override
    public void show() {
        super.show();
        // Delayed so the call happens after the dialog has been shown, not during show().
        getMainHandler().postDelayed(() -> focusInput(), 150);
    }

    private void focusInput() {
        ClickUtils.setEditTextSelection(inputView, true);
    }
}
