package com.zallemex.story.mycenter.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.zallemex.story.R;
import com.zallemex.story.common.widget.dialog.RatioDialog;

/**
 * Shown over the current activity when the use time set by the parent has run out. It cannot be
 * cancelled by touching outside; its button closes it, and the caller's dismiss listener restarts
 * the timer.
 */
public class UseTimeLimitDialog extends RatioDialog implements View.OnClickListener {

    public UseTimeLimitDialog(Context context) {
        super(context);
        setCancelable(false);
        setContentBackground((Drawable) null);
        View root = getLayoutInflater().inflate(R.layout.mtd_view_dialog_use_time_limit, null);
        setContentView(root);
        root.findViewById(R.id.btn_use_time_limit_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
