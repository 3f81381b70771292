/*
 * Builds and fills the header of the mom-recommend list: a background image, an icon, a title and
 * a subtitle, all taken from a MomRecommendModel. The ViewGroup constructor inflates its own
 * layout through createHeaderView. getItemView hands that view back so the caller can place it.
 */
package com.zallemex.story.home.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.home.model.MomRecommendModel;

public class MomRecommendHeaderHolder extends RecyclerQuickViewHolder {

    private ImageView backgroundView;
    private ImageView iconView;
    private TextView titleView;
    private TextView subtitleView;

    public MomRecommendHeaderHolder(Context context, ViewGroup parent) {
        this(context, createHeaderView(context, parent));
    }

    public MomRecommendHeaderHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    protected void initView() {
        backgroundView = (ImageView) findViewById(R.id.iv_background);
        iconView = (ImageView) findViewById(R.id.iv_icon);
        titleView = (TextView) findViewById(R.id.tv_title);
        subtitleView = (TextView) findViewById(R.id.tv_subtitle);
    }

    public static View createHeaderView(Context context, ViewGroup parent) {
        // Inflates against the parent to get layout params, but with attachToRoot false, leaving
        // the caller to add the view.
        return LayoutInflater.from(context).inflate(R.layout.mtd_recyclerview_mom_recommend_header, parent, false);
    }

    public void bindHeader(MomRecommendModel model){
        // The background falls back to a bundled mipmap header image rather than the generic
        // placeholder used for the icon.
        setImageUrl(backgroundView, model.getBackgroundUrl(), R.mipmap.mtd_png_mom_recommend_header_bg);
        setImageUrl(iconView, model.getIconUrl(), R.drawable.mtd_patch_imageview_placeholder);
        setText(titleView, model.getTitle());
        setText(subtitleView, model.getSubtitle());
    }

    public View getItemView(){
        return itemView;
    }
}
