/*
 * Extends the shared resource row with a rank badge and a listen count. bindRank lets the parent
 * bind the story first. It then shows a medal image for the top three positions and a one-based
 * number for the rest, with the play count beside a fixed hot icon.
 */
package com.zallemex.story.home.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallemex.story.R;
import com.zallemex.story.common.holder.ProxyViewHolder;
import com.zallemex.story.home.model.FormattedStory;

public class RankResourceHolder extends ProxyViewHolder {

    private TextView rankTextView;
    private ImageView rankImageView;
    private TextView listenNumView;
    private ImageView listenIconView;

    public RankResourceHolder(Context context, View itemView) {
        super(context, itemView, 0);
    }

    @Override
    protected void initView() {
        // Runs the parent's view setup before finding the rank-specific views.
        super.initView();
        rankTextView = (TextView) findViewById(R.id.tv_rank);
        rankImageView = (ImageView) findViewById(R.id.iv_rank);
        listenNumView = (TextView) findViewById(R.id.tv_resource_listen_num);
        listenIconView = (ImageView) findViewById(R.id.iv_resource_listen_icon);
    }

    public void bindRank(int position, FormattedStory story){
        super.bindItem(story);
        // Positions are zero-based: 0, 1 and 2 get the first, second and third medal images, and
        // the number text is hidden.
        if(position <= 2){
            rankImageView.setVisibility(View.VISIBLE);
            rankTextView.setVisibility(View.GONE);
            int resId = 0;
            if(position == 0){
                resId = R.mipmap.mtd_png_rank_1;
            }else if(position == 1){
                resId = R.mipmap.mtd_png_rank_2;
            }else{
                resId = R.mipmap.mtd_png_rank_3;
            }
            setImageResource(rankImageView, resId);
        }else {
            rankTextView.setVisibility(View.VISIBLE);
            rankImageView.setVisibility(View.GONE);
            // For example, position 3 shows "4"; the image is hidden so only one form of the rank
            // is visible.
            setText(rankTextView, position + 1 + "");
        }
        setText(listenNumView, story.getFormatPlayNum());
        setImageResource(listenIconView, R.mipmap.mtd_png_rank_hot);
    }
}
