/*
 * Fills a ranked special-topic row from a HomeStoryModel: a rank badge, a charge badge, a cover, a
 * title, an instruction and one spare line. The rank uses medal images for zero-based positions 0
 * to 2 and a one-based number after that, toggling which of the two views is visible. The spare
 * line shows either the creation time with a new icon or the formatted play count with a hot icon.
 * Which one depends on whether a creation time is present.
 */
package com.zallemex.story.home.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.helper.ImageLoadHelper;
import com.zallemex.story.home.model.HomeStoryModel;

public class RankSpecialHolder extends RecyclerQuickViewHolder {

    private ImageView rankIcon;
    private ImageView specialIcon;
    private ImageView boutiqueIcon;
    private ImageView spareIcon;
    private TextView rankText;
    private TextView specialTitleView;
    private TextView specialInstructionView;
    private TextView spareText;

    public RankSpecialHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    protected void initView() {
        rankIcon = (ImageView) findViewById(R.id.iv_rank);
        specialIcon = (ImageView) findViewById(R.id.iv_special_icon);
        boutiqueIcon = (ImageView) findViewById(R.id.iv_boutique_icon);
        spareIcon = (ImageView) findViewById(R.id.iv_special_spare);
        rankText = (TextView) findViewById(R.id.tv_rank);
        specialTitleView = (TextView) findViewById(R.id.tv_special_title);
        specialInstructionView = (TextView) findViewById(R.id.tv_special_instruction);
        spareText = (TextView) findViewById(R.id.tv_special_spare);
    }

    public void bindSpecial(int position, HomeStoryModel storyModel){
        // For example, position 1 shows the second medal image, and position 7 shows the text "8"
        // with the image hidden.
        if(position <= 2){
            rankIcon.setVisibility(View.VISIBLE);
            rankText.setVisibility(View.GONE);
            int resId = 0;
            if(position == 0){
                resId = R.mipmap.mtd_png_rank_1;
            }else if(position == 1){
                resId = R.mipmap.mtd_png_rank_2;
            }else{
                resId = R.mipmap.mtd_png_rank_3;
            }
            setImageResource(rankIcon, resId);
        }else {
            rankText.setVisibility(View.VISIBLE);
            rankIcon.setVisibility(View.GONE);
            setText(rankText, position + 1 + "");
        }

        // Every view is set on each bind, because a recycled holder may still show a previous row.
        ImageLoadHelper.loadBannerImage(boutiqueIcon, storyModel.getCharge());

        setImageUrl(specialIcon, storyModel.getPic(), R.drawable.mtd_patch_imageview_placeholder);
        setText(specialTitleView, storyModel.getName());
        setText(specialInstructionView, storyModel.getInstruction());
        // TextUtils.isEmpty treats a null and a zero-length time alike, so either falls back to
        // the play count.
        if(TextUtils.isEmpty(storyModel.getCreateTime())){
            setText(spareText, storyModel.getFormattedPlayNum());
            setImageResource(spareIcon, R.mipmap.mtd_png_rank_hot);
        }else{
            setText(spareText, storyModel.getCreateTime());
            setImageResource(spareIcon, R.mipmap.mtd_png_rank_new);
        }
    }
}
