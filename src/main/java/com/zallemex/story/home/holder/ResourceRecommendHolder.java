/*
 * Shows a recommended story with a cover, a title, a recommendation time, a reason line, and an
 * optional star tag. The reason line starts with the referrer's name in a highlight colour. Only
 * the play button has a click handler; it forwards to the listener set through setClickListener,
 * so taps do nothing until one is set.
 */
package com.zallemex.story.home.holder;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.home.model.RecommendedStory;
import com.zallemex.story.listen.views.ScalableImageView;

public class ResourceRecommendHolder extends RecyclerQuickViewHolder implements View.OnClickListener {

    private ImageView iconView;
    private TextView titleView;
    private TextView reasonView;
    private ImageView starTagView;
    private TextView timeView;
    private ScalableImageView playButton;
    private View.OnClickListener clickListener;

    public ResourceRecommendHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    protected void initView() {
        iconView = (ImageView) findViewById(R.id.iv_resource_icon);
        titleView = (TextView) findViewById(R.id.tv_resource_title);
        timeView = (TextView) findViewById(R.id.tv_resource_recommend_time);
        reasonView = (TextView) findViewById(R.id.tv_recommend_reason);
        starTagView = (ImageView) findViewById(R.id.iv_star_tag);
        playButton = (ScalableImageView) findViewById(R.id.iv_book_play);
        playButton.setOnClickListener(this);
    }

    public void bindResource(RecommendedStory story, boolean showTag){
        setImageUrl(iconView, story.getImageUrl(), R.drawable.mtd_patch_imageview_placeholder);
        titleView.setText(story.getName());
        // The recommended-time text is inserted into a format string resource, so the surrounding
        // wording lives in resources.
        timeView.setText(getContext().getString(R.string.mom_recommend_time_format, story.getRecommendedTimeText()));

        // The referrer and a full-width colon form the coloured prefix, and the prefix's length
        // bounds the span.
        String recommender = story.getReferrer() + "：";
        String recommendReason = story.getReason();
        int recommenderColor = 0xFFFFA401;
        SpannableString spannableString = new SpannableString(recommender + recommendReason);
        // For the referrer "Mum", the prefix "Mum：" has length 4, so characters 0 to 3 are
        // coloured and the reason keeps the default colour. SPAN_EXCLUSIVE_EXCLUSIVE stops the
        // span from growing when text is inserted at its edges.
        spannableString.setSpan(new ForegroundColorSpan(recommenderColor), 0, recommender.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        reasonView.setText(spannableString, TextView.BufferType.SPANNABLE);
        starTagView.setVisibility(showTag ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Matches by id, so only the play button triggers the forwarded listener.
        if(v.getId() == R.id.iv_book_play){
            if(clickListener != null){
                clickListener.onClick(v);
            }
        }
    }

    public void setClickListener(View.OnClickListener listener){
        clickListener = listener;
    }
}
