/*
 * Empty-state view that inflates its own layout into itself and finds the icon, tip text and
 * button by id on every call. Each setter returns this for chaining. When the id is missing or the
 * view has the wrong type, a setter quietly changes nothing.
 */
package com.zallemex.story.common.widget.empty;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.m4399.support.widget.EmptyView;
import com.zallemex.story.R;

public class RequestEmptyView extends EmptyView {
    public RequestEmptyView(Context context) {
        super(context);
    }

    public RequestEmptyView(Context context, OnClickListener listener) {
        super(context, listener);
    }

    protected int getLayoutId() {
        return R.layout.mtd_view_request_empty;
    }

    /**
     * Lays the children out vertically and centred on a light grey background. Because this view
     * is passed as the inflate root, the layout's views become its children and the returned view
     * is this view itself.
     */
    public void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.hui_f1f1f1));
        this.emptyView = View.inflate(context, getLayoutId(), this);
    }

    public EmptyView setEmptyIcon(int drawableResId) {
        View iconView = findViewById(R.id.iv_empty_icon);
        // The double negation reads as "iconView is an ImageView", and instanceof is already false
        // for null.
        if (!(iconView == null || !(iconView instanceof ImageView))) {
            ((ImageView) iconView).setImageResource(drawableResId);
        }
        return this;
    }

    /**
     * The button is looked up afresh each time. Without a button, the listener is dropped.
     */
    public EmptyView onEmptyBtnClick(OnClickListener listener) {
        if (getEmptyBtn() != null) {
            getEmptyBtn().setOnClickListener(listener);
        }
        return this;
    }

    /**
     * The supplied params replace the icon's layout params only when the icon view is found.
     */
    public EmptyView setEmptyIcon(int drawableResId, LinearLayout.LayoutParams params) {
        View iconView = findViewById(R.id.iv_empty_icon);
        if (!(iconView == null || !(iconView instanceof ImageView))) {
            ((ImageView) iconView).setImageResource(drawableResId);
            iconView.setLayoutParams(params);
        }
        return this;
    }

    /**
     * Resolves the string resource and delegates to the CharSequence overload. An unknown id
     * throws Resources.NotFoundException.
     */
    public EmptyView setEmptyTip(int stringResId) {
        setEmptyTip(getResources().getString(stringResId));
        return this;
    }

    /**
     * Returns null when the layout has no btn_empty. A view with that id that is not a Button
     * throws ClassCastException.
     */
    public Button getEmptyBtn() {
        return (Button) findViewById(R.id.btn_empty);
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE.
     */
    public EmptyView setEmptyBtnVisiable(int visibility) {
        View view = findViewById(R.id.btn_empty);
        if (view != null) {
            view.setVisibility(visibility);
        }
        return this;
    }

    public EmptyView setEmptyTip(CharSequence text) {
        View tipView = findViewById(R.id.tv_empty_tip);
        if (!(tipView == null || !(tipView instanceof TextView))) {
            ((TextView) tipView).setText(text);
        }
        return this;
    }
}
