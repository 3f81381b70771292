/*
 * Base view holder for home list rows that adds null-tolerant helpers: loadImage fetches a URL as
 * a GIF, with isOnlyCacheSource(true) and a placeholder, into an ImageView, and the click helpers
 * attach a listener to a view found by id or passed directly. Each helper returns this, so calls
 * can be chained.
 */
package com.zallemex.story.home.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.m4399.support.utils.ImageProvide;

/**
 * 首页item基类
 */
public abstract class BaseImageHolder extends RecyclerQuickViewHolder {

    public BaseImageHolder(Context context, View convertView) {
        super(context, convertView);
    }

    /**
     * A null ImageView is skipped rather than handed to the image loader.
     */
    public RecyclerQuickViewHolder loadImage(ImageView iv, String url, int placeHolder) {
        if (iv == null) {
            return this;
        }

        ImageProvide.with(getContext()).load(url).asGif().isOnlyCacheSource(true).placeholder(placeHolder).into(iv);
        return this;
    }

    public RecyclerQuickViewHolder setClickListenerById(int id, View.OnClickListener listener) {
        return setClickListener(findViewById(id), listener);
    }

    public RecyclerQuickViewHolder setClickListener(View view, View.OnClickListener listener) {
        if (view == null) {
            return this;
        }
        view.setOnClickListener(listener);
        return this;
    }

}
