/*
 * Binds a picture-and-text grid cell: initView looks up the image and text views once, and
 * bindData fills them from a PicTextModel, setting the text directly and passing the picture to
 * setImageUrl with a gray placeholder drawable.
 */
package com.zallemex.story.mycenter.vip;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.support.widget.GridViewLayout;
import com.zallemex.story.R;
import com.zallemex.story.mycenter.pay.PicTextModel;

public class PicItemViewHolder extends GridViewLayout.GridViewLayoutViewHolder {

    private ImageView picture;
    private TextView text;

    public PicItemViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    protected void initView() {
        picture = (ImageView) findViewById(R.id.iv_pic);
        text = (TextView) findViewById(R.id.tv_text);
    }

    /**
     * Expects initView to have run already, so that both views are set.
     */
    public void bindData(PicTextModel model) {
        text.setText(model.getText());
        setImageUrl(picture, model.getPic(), R.drawable.mtd_drawable_small_imageview_placeholder_gray);
    }
}
