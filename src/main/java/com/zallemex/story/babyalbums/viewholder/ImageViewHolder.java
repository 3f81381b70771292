/*
 * Shows one image in a list and reports taps on its delete control through OnDeleteListener. The
 * click handler is attached once in initView. The listener is read only at click time, so it can
 * be set or changed after the view is built.
 */
package com.zallemex.story.babyalbums.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;

/**
 * 图片列表的ViewHolder
 */
public class ImageViewHolder extends RecyclerQuickViewHolder {

    private ImageView imageView;
    private View deleteView;
    private OnDeleteListener deleteListener;

    public ImageViewHolder(Context context, View root) {
        super(context, root);
    }

    @Override
    protected void initView() {
        imageView = (ImageView) findViewById(R.id.iv_image);
        deleteView = findViewById(R.id.v_delete_image);
        // The holder passes itself to the listener, so the listener can find the row's position
        // and data.
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap on delete does nothing.
                if (deleteListener != null) {
                    deleteListener.onDelete(ImageViewHolder.this);
                }
            }
        });
    }

    public void bindImage(String imageUrl) {
        // While the image loads, or if it fails, the shared placeholder drawable is used.
        setImageUrl(imageView, imageUrl, R.drawable.mtd_patch_imageview_placeholder);
    }

    public void setDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }


    /**
     * 图片列表中删除图片的listener
     */
    public interface OnDeleteListener {
        /**
         * 当图片列表中要删除一张图片时回调该方法
         *
         * @param viewHolder {@link ImageViewHolder}
         */
        void onDelete(ImageViewHolder viewHolder);
    }
}
