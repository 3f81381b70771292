/*
 * An empty-state view that lays out a centered vertical column on a white background from a fixed
 * layout, and hands the caller's click listener to its contact-service text.
 */
package com.zallemex.story.mycenter.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.m4399.support.widget.EmptyView;
import com.zallemex.story.R;

public class EmptyStateView extends EmptyView {

    public EmptyStateView(Context context, View.OnClickListener listener) {
        super(context);
        // The lookup relies on initView having inflated the layout before this point.
        getContactTextView().setOnClickListener(listener);
    }

    @Override
    public void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);

        setGravity(Gravity.CENTER);
        setBackgroundColor(getResources().getColor(R.color.bai_ffffff));

        inflate(context, R.layout.mtd_layout_tubi_detail_empty, this);
    }

    private TextView getContactTextView() {
        return (TextView) findViewById(R.id.tv_contact_service);
    }
}
