/*
 * Shows a tappable prompt with the name of the current listen item. Tapping the prompt body starts
 * playback through the listen service and logs an analytics event carrying the shown name. Tapping
 * the close icon logs a close event instead. Either tap hides the prompt. showPrompt fills in the
 * name, but only when a service instance exists, and then makes the view visible.
 */
package com.zallemex.story.listen.views;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.framework.utils.UMengEventUtils;
import com.zallemex.story.R;
import com.zallemex.story.listen.service.ListenManager;
import com.zallemex.story.listen.service.ListenService;

public class LastAudioPromptLayout extends ConstraintLayout implements View.OnClickListener {

    private ImageView closeButton;
    private TextView lastNameText;

    public LastAudioPromptLayout(Context context) {
        this(context, null);
    }

    public LastAudioPromptLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LastAudioPromptLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // All three constructors end here, because the shorter ones delegate down, so the layout
        // is inflated and the listeners are attached whichever constructor is used.
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.mtd_view_last_audio_prompt, this);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        lastNameText = (TextView) findViewById(R.id.tv_last_name);
        setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no service instance, a tap on the body matches neither branch, but the view is
        // still hidden below.
        if (v == this && ListenService.getInstance() != null) {
            ListenService.getInstance().play();
            UMengEventUtils.onEvent("Audio_player_tips_click", lastNameText.getText().toString());
        } else if (v == closeButton) {
            UMengEventUtils.onEvent("Audio_player_tips_click", "关闭");
        }

        // Any click hides the prompt, whether or not playback started or an event was logged.
        setVisibility(GONE);
    }

    public void showPrompt() {
        if (ListenService.getInstance() != null) {
            // If no service instance exists, the text keeps whatever it showed before, yet the
            // prompt is still made visible.
            lastNameText.setText(ListenManager.getInstance().getCurrentItem().getName());
        }
        setVisibility(VISIBLE);
    }

    public void hidePrompt() {
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
        }
    }
}
