/*
 * Empty-state view with a book cover and two buttons; the constructor loads the cover and gives
 * each button its own click listener.
 */
package com.zallemex.story.book.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.m4399.support.widget.EmptyView;
import com.zallemex.story.R;

public class MyReadingEmptyView extends EmptyView {
    public MyReadingEmptyView(Context context, String bookCover, OnClickListener toListenListener, OnClickListener toReadListener) {
        super(context);
        // Loads the cover as a center-cropped bitmap, showing the placeholder until it arrives.
        Glide.with(context).load(bookCover).asBitmap().centerCrop().placeholder(R.drawable.mtd_patch_imageview_placeholder).into(getCoverImage());
        getToListenView().setOnClickListener(toListenListener);
        getToReadView().setOnClickListener(toReadListener);
    }

    @Override
    public void initView(Context context) {
        // Lays out the inflated mtd_view_my_reading_empty content vertically and centered on a
        // white background.
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(getResources().getColor(R.color.bai_ffffff));
        View.inflate(context, R.layout.mtd_view_my_reading_empty, this);
    }



    /**
     * Each getter looks its view up again on every call, so they return views only once initView
     * has inflated the layout into this view.
     */
    public ImageView getToReadView() {
        return (ImageView) findViewById(R.id.iv_to_read);
    }

    public ImageView getCoverImage() {
        return (ImageView) findViewById(R.id.iv_book_cover);
    }

    public ImageView getToListenView() {
        return findViewById(R.id.iv_to_listen);
    }
}
