/*
 * Shows a centred vertical layout with an icon, a tip and a button when there is no data. The
 * constructor calls initView to inflate the layout into this view; the setters look their views up
 * by id, change them only when the found view has the expected type, and return this for chaining.
 */
package com.m4399.support.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.m4399.support.R;

/**
 * 数据为空时的视图：图标、提示和一个按钮。子类可重写initView换成自己的布局。
 */
public class EmptyView extends LinearLayout {

    protected View emptyView;

    public EmptyView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * @param listener 按钮的点击监听
     */
    public EmptyView(Context context, OnClickListener listener) {
        // initView has already run here, so the button exists; a subclass layout without a Button
        // under btn_empty simply gets no listener.
        this(context);
        Button button = getEmptyBtn();
        if (button != null) {
            button.setOnClickListener(listener);
        }
    }

    public void initView(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Because the layout is attached to this view, inflate returns this EmptyView itself,
        // which is what emptyView holds, not the layout's root.
        emptyView = inflate(context, R.layout.m4399_view_empty, this);
    }

    public EmptyView setEmptyIcon(int drawableResId, LinearLayout.LayoutParams params) {
        View iconView = findViewById(R.id.iv_empty_icon);
        if (iconView instanceof ImageView) {
            ((ImageView) iconView).setImageResource(drawableResId);
            iconView.setLayoutParams(params);
        }
        return this;
    }

    public EmptyView setEmptyTip(int stringResId) {
        View tipView = findViewById(R.id.tv_empty_tip);
        if (tipView instanceof TextView) {
            ((TextView) tipView).setText(stringResId);
        }
        return this;
    }

    public Button getEmptyBtn() {
        View view = findViewById(R.id.btn_empty);
        return view instanceof Button ? (Button) view : null;
    }

    public EmptyView setEmptyBtnVisiable(int visibility) {
        View view = findViewById(R.id.btn_empty);
        if (view != null) {
            view.setVisibility(visibility);
        }
        return this;
    }
}
