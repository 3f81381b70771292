/*
 * Modal prompt that asks the user to accept the privacy policy. The description gets a clickable
 * span over its bracketed policy title, which opens the policy page. Agreeing stores a preference
 * flag and closes the dialog, while declining only shows a toast. Because the dialog is not
 * cancelable, agreeing is the only way to close it.
 */
package com.zallemex.story.home.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.m4399.framework.config.Config;
import com.zallemex.story.R;
import com.zallemex.story.common.config.PreferenceKey;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.common.widget.dialog.RatioDialog;
import com.zallemex.story.manager.router.StoryNavigator;

/**
 * Description:  隐私协议
 */
public class PrivacyPolicyDialog extends RatioDialog implements View.OnClickListener {
    public PrivacyPolicyDialog(Context context) {
        super(context);
        initLayout();
    }

    private void initLayout() {
        setContentBackground(null);
        View view = getLayoutInflater().inflate(R.layout.mtd_view_dialog_privacy_policy, null);
        setContentView(view);
        TextView policyTextView = view.findViewById(R.id.tv_desc_privacy);
        policyTextView.setText(buildPolicySpan());
        // LinkMovementMethod routes touches on the text to the ClickableSpan; without it the link
        // would not respond.
        policyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // A highlight color of 0 is fully transparent, so tapping the link draws no background.
        policyTextView.setHighlightColor(0);
        ((Button) view.findViewById(R.id.btn_agree)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.btn_disagree)).setOnClickListener(this);
        // Back presses and outside taps cannot close the dialog.
        setCancelable(false);
    }

    private SpannableString buildPolicySpan() {
        String desc = getContext().getString(R.string.dialog_privacy_des);
        SpannableString spannable = new SpannableString(desc);
        // The span runs from the first 《 through the first 》, and the +1 includes the closing
        // bracket. The string must contain both brackets, or setSpan receives -1 and throws.
        int start = desc.indexOf("《");
        int end = desc.indexOf("》") + 1;
        spannable.setSpan(new PolicyLinkSpan(getContext()), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannable;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_agree:
                Config.setValue(PreferenceKey.IS_PRIVACY_POLICY_AGREED, true);
                dismiss();
                break;
            case R.id.btn_disagree:
                Toaster.showToast(getContext(), "同意后才能继续使用哦~");
                break;
        }
    }

    @Override
    protected float getWidthRatio() {
        return 0.8f;
    }

    private static class PolicyLinkSpan extends ClickableSpan {

        private Context context;

        public PolicyLinkSpan(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View widget) {
            StoryNavigator.getInstance().openPrivacyPolicy(context);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Only the color is set and super is not called, so the link text is not underlined.
            ds.setColor(ContextCompat.getColor(context, R.color.lan_2ca6e5));
        }
    }

}
