/*
 * View holder for the banner row at the top of the album template list; it shows a fixed layout
 * and binds no data.
 */
package com.zallemex.story.babyalbums.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;

/**
 * 相册模板列表顶部的横幅
 */
public class AlbumHeaderViewHolder extends RecyclerQuickViewHolder {

    /**
     * Inflates the banner itself; the parent only supplies the layout params.
     */
    public AlbumHeaderViewHolder(Context context, ViewGroup parent) {
        super(context, LayoutInflater.from(context).inflate(R.layout.mtd_recyclerview_baby_album_template_header, parent, false));
    }

    /**
     * Left empty because the banner's content comes entirely from its layout.
     */
    @Override
    protected void initView() {
    }
}
