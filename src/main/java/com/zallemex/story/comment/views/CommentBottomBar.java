/*
 * A comment bar for one resource, with a comment hint, a praise button and its count, and a voice
 * button that can carry a guide bubble. bind() loads the resource id, count and praised state. A
 * praise click updates the view at once to count + 1 and then calls the listener. Praise success
 * or failure events on the event bus, matched by resource id, then confirm that state or roll it
 * back. The bar listens on the bus only between attach and detach, so results posted while it is
 * detached are missed. Dismissing the guide bubble in any of its three ways sets the same Config
 * flag, and showVoiceGuide reads that flag.
 */
package com.zallemex.story.comment.views;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.m4399.framework.config.Config;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.framework.utils.UMengEventUtils;
import com.zallemex.story.R;
import com.zallemex.story.application.BunnyEarsStoryApplication;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.common.config.PreferenceKey;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.helper.StringUtils2;
import com.zallemex.story.manager.router.StoryNavigator;

public class CommentBottomBar extends LinearLayout implements View.OnClickListener {

    /**
     * Kept so a praise click from a logged-out user can open the login screen.
     */
    private Context context;

    private OnCommentBarClickListener commentListener;

    private TextView commentHint;
    private LinearLayout praiseLayout;
    private TextView praiseCount;

    private ImageView praiseIcon;
    private ImageView addVoiceIcon;
    private ImageView voiceGuideIcon;

    /**
     * Count from the last bind. A click shows praiseNum + 1 but does not change this field, so a
     * failure event can restore the bound count.
     */
    private long praiseNum;
    /**
     * Blocks repeat praise clicks. It is set to true by a click or a success event, and is cleared
     * only by a failure event or by bind.
     */
    private boolean praised;
    /**
     * Events whose resource id extra differs from this are ignored. A missing extra reads as 0,
     * the same as this field before bind.
     */
    private long resourceId;
    /**
     * When false, a logged-in user's praise click does nothing at all: no toast, no animation and
     * no listener call.
     */
    private boolean canPraise = true;

    private FloatTextPopup praiseAnimator;

    public CommentBottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context);
    }

    public CommentBottomBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout into this view and caches its children. The guide icon gets no listener
     * here; showVoiceGuide attaches it.
     */
    private void initView(Context context) {
        inflate(context, R.layout.mtd_view_comment_bottom_bar, this);
        // Being clickable, the bar consumes touches that miss its buttons instead of letting them
        // reach views behind it.
        setClickable(true);
        commentHint = (TextView) findViewById(R.id.comment_hint);
        praiseLayout = (LinearLayout) findViewById(R.id.praise_layout);
        praiseCount = (TextView) findViewById(R.id.praise_count);
        praiseIcon = (ImageView) findViewById(R.id.praise_icon);
        addVoiceIcon = (ImageView) findViewById(R.id.iv_add_voice);
        voiceGuideIcon = (ImageView) findViewById(R.id.iv_voice_guide);
        praiseAnimator = new FloatTextPopup(context);

        commentHint.setOnClickListener(this);
        praiseLayout.setOnClickListener(this);
        addVoiceIcon.setOnClickListener(this);
    }

    /**
     * bind comment bottom bar
     *
     * @param resourceId the resource id
     * @param praiseNum  the praise number
     * @param isPraised  is praised
     */
    public void bind(long resourceId, long praiseNum, boolean isPraised) {

        this.resourceId = resourceId;
        this.praiseNum = praiseNum;
        this.praised = isPraised;
        // The count is hidden at zero. For example, bind(id, 0, false) hides it, while bind(id,
        // 12, true) shows the formatted 12 with the praised background.
        if (praiseNum == 0) {
            praiseCount.setVisibility(View.GONE);
        } else {
            praiseCount.setVisibility(View.VISIBLE);
        }

        praiseCount.setText(StringUtils2.formatCount(praiseNum));

        if (isPraised) {
            praiseLayout.setBackgroundResource(R.drawable.mtd_drawable_praise_bg_hl);
        } else {
            praiseLayout.setBackgroundResource(R.drawable.mtd_drawable_praise_bg_nl);
        }
        // Disabling the count and icon marks the praised look only; clicks still arrive because
        // the listener sits on praiseLayout.
        praiseCount.setEnabled(!isPraised);
        praiseIcon.setEnabled(!isPraised);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add_voice:
                // While the bubble is visible, the first tap on the voice button only dismisses
                // it, saves the flag and logs the event. The listener's onVoiceClick runs only on
                // a later tap.
                if (null != voiceGuideIcon && voiceGuideIcon.getVisibility() == VISIBLE) {
                    voiceGuideIcon.setVisibility(GONE);
                    Config.setValue(PreferenceKey.IS_VIDEO_VOICE_GUIDE_SHOW, true);
                    UMengEventUtils.onEvent("voice_bubble_click");
                } else {
                    if (null != commentListener) {
                        commentListener.onVoiceClick();
                        UMengEventUtils.onEvent("voice_button_click");
                    }
                }
                break;

            case R.id.praise_layout:
                // An already praised resource only gets a toast. If no listener is set, an
                // unpraised click does nothing either.
                if (praised) {
                    Toaster.showToast(BunnyEarsStoryApplication.getInstance(), R.string.praised);
                } else if (null != commentListener) {
                    // Login is checked before the view changes. A logged-out user gets
                    // onLoginRequired and the login screen, with the praise state left unchanged.
                    if (ConfigManager.getInstance().isLoggedIn()) {
                        if (!canPraise) return;
                        // The view updates before any result arrives. For example, with praiseNum
                        // 9 the count shows the formatted 10 while praiseNum stays 9.
                        praised = true;
                        praiseAnimator.showAt(v);
                        praiseCount.setVisibility(View.VISIBLE);
                        praiseCount.setText(StringUtils2.formatCount(praiseNum + 1));
                        praiseCount.setEnabled(false);
                        praiseIcon.setEnabled(false);
                        praiseLayout.setBackgroundResource(R.drawable.mtd_drawable_praise_bg_hl);
                        // The listener is called after the view already shows the praise; the
                        // outcome comes back through the bus handlers below.
                        commentListener.onPraiseClick();
                    } else {
                        commentListener.onLoginRequired();
                        StoryNavigator.getInstance().openLogin(context, null);
                    }
                }

                break;
            case R.id.comment_hint:
                // Unlike the voice button, a hint tap that dismisses the bubble still goes on to
                // call onHintClick.
                if (null != voiceGuideIcon && voiceGuideIcon.getVisibility() == VISIBLE) {
                    voiceGuideIcon.setVisibility(GONE);
                    Config.setValue(PreferenceKey.IS_VIDEO_VOICE_GUIDE_SHOW, true);
                    UMengEventUtils.onEvent("voice_bubble_click");
                }
                if (null != commentListener) commentListener.onHintClick();
                break;
        }
    }

    public void setOnCommentBarClickListener(OnCommentBarClickListener listener) {
        this.commentListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The check keeps a reattached view from being registered twice.
        if (!RxBus.get().isRegistered(this)) RxBus.get().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (RxBus.get().isRegistered(this)) RxBus.get().unregister(this);
    }

    @Keep
    @Subscribe(tags = {@Tag("tag.praise.failure")})
    public void onPraiseFailure(Intent intent) {
        long resourceId = intent.getLongExtra("intent.extra.resource.id", 0);
        int statusCode = intent.getIntExtra("intent.extra.response.code", 0);
        if (resourceId == this.resourceId) {
            // Status 97 is handled like a success and keeps the praised state. Any other code
            // restores the bound state; for example, with praiseNum 0 the count is hidden again.
            if (statusCode == 97) {//97: 按已点赞处理
                praised = true;
                praiseCount.setEnabled(false);
                praiseIcon.setEnabled(false);
                praiseLayout.setBackgroundResource(R.drawable.mtd_drawable_praise_bg_hl);
            } else {
                praised = false;
                praiseCount.setVisibility(praiseNum == 0 ? View.GONE : View.VISIBLE);
                praiseCount.setText(StringUtils2.formatCount(praiseNum));
                praiseCount.setEnabled(true);
                praiseIcon.setEnabled(true);
                praiseLayout.setBackgroundResource(R.drawable.mtd_drawable_praise_bg_nl);
            }
        }
    }

    @Keep
    @Subscribe(tags = {@Tag("tag.praise.success")})
    public void onPraiseSuccess(Intent intent) {
        long resourceid = intent.getLongExtra("intent.extra.resource.id", 0);
        if (resourceid == this.resourceId) {
            praised = true;
            praiseCount.setEnabled(false);
            praiseIcon.setEnabled(false);
            praiseLayout.setBackgroundResource(R.drawable.mtd_drawable_praise_bg_hl);
        }
    }

    /**
     * Callbacks for the bar's buttons; onLoginRequired is called just before the bar itself opens
     * the login screen.
     */
    public interface OnCommentBarClickListener {

        /**
         * praise btn click
         */
        void onPraiseClick();

        /**
         * voice btn click
         */
        void onVoiceClick();

        /**
         * comment hint click
         */
        void onHintClick();

        /**
         * check login
         */
        void onLoginRequired();
    }

    public void setHint(String hint) {
        commentHint.setHint(hint);
    }

    /**
     * Affects only logged-in clicks on an unpraised resource.
     */
    public void setCanPraise(boolean canPraise) {
        this.canPraise = canPraise;
    }

    /**
     * 展示语音评论引导帮助
     */
    public void showVoiceGuide() {

        if (null != addVoiceIcon) {
            addVoiceIcon.setVisibility(VISIBLE);
        }

        if (null == voiceGuideIcon) return;
        boolean showVoiceGuide = (boolean) Config.getValue(PreferenceKey.IS_VIDEO_VOICE_GUIDE_SHOW);
        if (!showVoiceGuide) {
            voiceGuideIcon.setVisibility(VISIBLE);
            // The bubble's own click listener is attached only here, so the bubble handles taps
            // only after this method has shown it.
            voiceGuideIcon.setOnClickListener(view -> onVoiceGuideClicked(view));
        }
    }

    /**
     * Has the same effect as dismissing the bubble through the voice button or the hint.
     */
    private void onVoiceGuideClicked(View view) {
        UMengEventUtils.onEvent("voice_bubble_click");
        Config.setValue(PreferenceKey.IS_VIDEO_VOICE_GUIDE_SHOW, true);
        voiceGuideIcon.setVisibility(GONE);
    }
}
