/*
 * Shows one square image cell of a three-column grid with a remove button. Taps on either view go
 * to a Listener along with the path last passed to setEmojiUrl.
 */
package com.zallemex.story.comment.emoji.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.m4399.framework.utils.DensityUtils;
import com.m4399.framework.utils.DeviceUtils;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;

public class EmojiViewHolder extends RecyclerQuickViewHolder implements View.OnClickListener {

    private ImageView picView;
    private ImageView removeView;
    private Listener listener;
    private int itemWidth;
    private int imageSize;

    private String emojiUrl;

    public EmojiViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    /**
     * The cell is a third of the screen width less 12dp, and the image is 20dp smaller than the
     * cell. At 1080px and density 3: 1080 − 36 = 1044, so the cell is 348px and the image 348 − 60
     * = 288px.
     */
    @Override
    protected void initView() {
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        itemWidth = DeviceUtils.getDeviceWidthPixelsAbs(getContext());
        itemWidth -= DensityUtils.dip2px(getContext(), 12);
        layoutParams.width = itemWidth / 3;
        layoutParams.height = itemWidth / 3;
        itemView.setLayoutParams(layoutParams);
        imageSize = (itemWidth / 3) - DensityUtils.dip2px(getContext(), 20);
        picView = (ImageView) findViewById(R.id.iv_pic);
        removeView = (ImageView) findViewById(R.id.remove_btn);
        picView.setOnClickListener(this);
        removeView.setOnClickListener(this);
    }

    /**
     * The path is stored first so later clicks report it. An empty path loads with the error
     * drawable so the cell still shows an image, and the remove button appears only for a
     * non-empty path.
     */
    public void setEmojiUrl(String imagePath) {
        this.emojiUrl = imagePath;
        if (TextUtils.isEmpty(imagePath)) {
            Glide.with(getContext())
                    .load(imagePath)
                    .centerCrop()
                    .error(R.drawable.mtd_drawable_btn_add_photo_more)
                    .override(imageSize, imageSize)
                    .into(picView);
        } else {
            Glide.with(getContext())
                    .load(imagePath)
                    .centerCrop()
                    .override(imageSize, imageSize)
                    .into(picView);
        }
        setVisible(removeView, !TextUtils.isEmpty(imagePath));
    }

    @Override
    public void onClick(View view) {
        // Taps are ignored when no listener is set; both callbacks receive the stored path, which
        // may be empty.
        int i = view.getId();
        if (i == R.id.iv_pic) {
            if (listener != null) {
                listener.onSelect(emojiUrl);
            }
        } else if (i == R.id.remove_btn) {
            if (listener != null) {
                listener.onRemove(emojiUrl);
            }
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for the cell's image and remove button.
     */
    public interface Listener {

        void onSelect(String mediaPath);

        void onRemove(String mediaPath);
    }
}
