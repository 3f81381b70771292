/*
 * Builds a chat-style input panel from a layout: a text field, a send button and an image-pick
 * button, with both button clicks forwarded to one InputClickListener set from outside. At
 * construction the field gets the session id from FeedbackManager as its hint and a length cap. A
 * TextWatcher then turns the send button on or off as the text changes. Callers read, clear or
 * replace the text, hide the pick button, or force the send state.
 */
package com.m4399.feedback.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.m4399.feedback.R;
import com.m4399.feedback.controllers.FeedbackManager;

/**
 * 输入面板
 */

public final class InputLayout extends LinearLayout implements View.OnClickListener {

    private ImageButton pickImageButton;
    private Button sendButton;
    private EditText contentEditText;
    private InputClickListener clickListener;
    /**
     * Used only by the LengthFilter installed in initListeners, so it is the largest number of
     * characters the field can ever hold.
     */
    private final int maxInputLength = 500;

    public InputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // Attaching to this layout is what lets the findViewById calls below find the children;
        // initListeners needs those fields, so it must run after them.
        LayoutInflater.from(context).inflate(R.layout.m4399_view_input_panel, this);
        pickImageButton = (ImageButton) findViewById(R.id.imgbtn_pick_image);
        sendButton = (Button) findViewById(R.id.btn_send);
        contentEditText = (EditText) findViewById(R.id.edit_content);

        initListeners();

        // Only the pick button is wired here; the send button gets the same listener inside
        // initListeners.
        pickImageButton.setOnClickListener(this);
    }

    private void initListeners() {
        // A non-empty session id is shown as a hint, not as real text.
        String hint = FeedbackManager.getInstance().getSessionId();
        if (!TextUtils.isEmpty(hint)) {
            contentEditText.setHint(hint);
        }
        // Later setText calls, typing and pastes are cut to 500 chars.
        contentEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxInputLength)});
        contentEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Whitespace-only text keeps send disabled. This fires only for changes after the
                // watcher is added.
                sendButton.setEnabled(!TextUtils.isEmpty(editable.toString().trim()));
            }
        });
        sendButton.setOnClickListener(this);
    }

    /**
     * Named like View.setOnClickListener but takes an InputClickListener, so it does not change
     * clicks on the panel itself; it only sets the target that onClick forwards to. A later call
     * replaces the earlier listener, and null stops forwarding.
     */
    public void setOnClickListener(InputClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onClick(View view) {
        // Chooses by view identity; while no listener is set, clicks on either button are dropped.
        if (view == sendButton && clickListener != null) {
            clickListener.onSendClick(view);
        } else if (view == pickImageButton && clickListener != null) {
            clickListener.onPickImageClick(view);
        }
    }

    /**
     * 设置是否显示选择图片按钮
     */
    public void setShowPickPicture(boolean isShow) {
        // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
        pickImageButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * 获取输入框中内容
     */
    public String getEditContent() {
        // Returns the raw text, surrounding whitespace included; the send button checks a trimmed
        // copy, so callers wanting the same view must trim themselves.
        return contentEditText.getText().toString();
    }

    /**
     * 清楚编辑框中内容
     */
    public void clearEditContent() {
        // Goes through the TextWatcher, so clearing also disables the send button.
        contentEditText.setText("");

    }

    /**
     * 设置编辑框默认提示内容
     */
    public void setEditHintContent(String content) {
        // Writes real text, not a hint, so it passes the length filter and the watcher: a
        // 600-character string keeps its first 500 characters, and any non-whitespace enables
        // send.
        contentEditText.setText(content);
    }

    /**
     * 设置发送是否可用
     */
    public void setSendEnabled(boolean enable) {
        if (sendButton != null) {
            sendButton.setEnabled(enable);
        }
    }

    public interface InputClickListener {
        /**
         * 点击发送
         */
        void onSendClick(View v);

        /**
         * 点击选择图片
         */
        void onPickImageClick(View v);
    }

}
