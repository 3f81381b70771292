/*
 * Binds one album row: cover image, name and relative update time. Separate setActionListeners
 * calls wire the edit, delete and share controls, which are looked up once in initView.
 */
package com.zallemex.story.babyalbums.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.babyalbums.model.BabyAlbum;
import com.zallemex.story.helper.DateFormatHelper;

/**
 * 相册列表中相册的ViewHolder
 */
public class AlbumViewHolder extends RecyclerQuickViewHolder {

    private ImageView coverImage;
    private TextView nameText;
    private TextView updateTimeText;
    private View editView;
    private View deleteView;
    private View shareView;

    public AlbumViewHolder(Context context, View root) {
        super(context, root);
    }

    @Override
    protected void initView() {
        // The views are looked up once here and reused on every bind.
        coverImage = (ImageView) findViewById(R.id.iv_baby_album_cover);
        nameText = (TextView) findViewById(R.id.tv_album_name);
        updateTimeText = (TextView) findViewById(R.id.tv_album_update_time);
        editView = findViewById(R.id.v_album_edit);
        deleteView = findViewById(R.id.v_album_delete);
        shareView = findViewById(R.id.v_album_share);
    }

    public void bind(BabyAlbum album) {
        setImageUrl(coverImage, album.getPic(), R.drawable.mtd_patch_imageview_placeholder);
        nameText.setText(album.getName());
        // The stored time is multiplied by 1000 before relative formatting, and the long literal
        // keeps the product in long arithmetic.
        updateTimeText.setText(DateFormatHelper.formatRelativeDate(album.getUpdateTime() * 1000L));
    }

    /**
     * Each listener is attached as given, and passing null clears that control's handler.
     */
    public void setActionListeners(View.OnClickListener editListener, View.OnClickListener deleteListener, View.OnClickListener shareListener) {
        editView.setOnClickListener(editListener);
        deleteView.setOnClickListener(deleteListener);
        shareView.setOnClickListener(shareListener);
    }
}
