/*
 * Wraps an item view in an edit-mode row whose container can slide sideways to show a selection
 * check box. The constructor inflates the shared wrapper around the given view and looks up its
 * parts; setEditMode jumps the container to its offset, while the two animator factories return
 * update listeners that move it gradually. Callers keep the adapter index via setPosition and
 * route row clicks through setItemClickListener.
 */
package com.zallemex.story.common.holder;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.m4399.framework.utils.DensityUtils;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.common.widget.CheckableView;

/**
 * 在item的左侧添加一个选择按钮
 * 通过item的偏移，达到一种push左边边栏的目的
 */
public abstract class EditItemViewHolder extends RecyclerQuickViewHolder {


    protected final LinearLayout container;
    protected final FrameLayout selectWrapper;
    protected final CheckableView selectBox;
    protected final ViewGroup contentWrapper;

    private final int hiddenOffset;
    /**
     * item在adapter的index
     */
    private int position;

    public EditItemViewHolder(Context context, View itemView) {
        // wrapInEditItem runs inside the super() argument, before any field exists, which is why
        // it is static and takes the context as a parameter.
        super(context, wrapInEditItem(context, itemView));
        container = (LinearLayout) findViewById(R.id.ll_edit_item_container);
        selectWrapper = (FrameLayout) findViewById(R.id.v_select_wrapper);
        selectBox = (CheckableView) findViewById(R.id.v_select);

        contentWrapper = (ViewGroup) findViewById(R.id.edit_item_content_wrapper);
        // Negative pixel distance: the integer resource is read as a dp count and converted for
        // the screen density, so at density 2.0 a value of N gives about -2N px.
        hiddenOffset = -DensityUtils.dip2px(context, context.getResources().getInteger(R.integer.integer_36));

    }

    private static View wrapInEditItem(Context context, View inner) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.mtd_recyclerview_base_edit_item, null);
        ViewGroup wrapper = (ViewGroup) itemView.findViewById(R.id.edit_item_content_wrapper);
        // The inner view's own background is removed so only the wrapper layout draws one.
        ViewCompat.setBackground(inner, (Drawable) null);// cancel background
        wrapper.addView(inner);


        return itemView;
    }

    /**
     * 滑动container至一个向左的偏移
     */
    public void setEditMode(boolean isEditMode) {
        int offset = hiddenOffset;
        scrollToOffset(isEditMode ? offset : 0);
    }

    public ValueAnimator.AnimatorUpdateListener createShowAnimator() {
        // Both factories uncheck the box first, so a row enters or leaves edit mode unselected;
        // the returned listener only reads the animator's fraction, so whichever ValueAnimator
        // drives it sets just the timing.
        selectBox.updateChecked(false, false);
        int offset = hiddenOffset;
        OffsetAnimatorListener l = new OffsetAnimatorListener(0, offset);
        return l;
    }

    public ValueAnimator.AnimatorUpdateListener createHideAnimator() {
        selectBox.updateChecked(false, false);

        int offset = hiddenOffset;
        OffsetAnimatorListener l = new OffsetAnimatorListener(offset, 0);
        return l;
    }

    public int getItemPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setItemClickListener(View.OnClickListener l) {
        container.setOnClickListener(l);
        container.setClickable(l != null);


    }

    public void setChecked(boolean checked) {
        selectBox.setChecked(checked);
    }


    private void scrollToOffset(int offset) {
        if (container == null) {
            return;
        }

        container.scrollTo(offset, 0);

    }

    private int interpolate(int startValue, int endValue, float fraction) {
        if (startValue == endValue) {
            return startValue;
        } else if (startValue > endValue) {
            // Example with hiddenOffset -72: showing at fraction 0.5 gives 0 - (int)(0.5 * 72) =
            // -36, hiding gives -72 + 36 = -36; the cast truncates, so the end value is reached
            // exactly at fraction 1.
            return startValue - (int) (fraction * (startValue - endValue));
        } else {
            return startValue + (int) (fraction * (endValue - startValue));
        }

    }

    private class OffsetAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
        final int startValue;
        final int endValue;

        public OffsetAnimatorListener(int startValue, int endValue) {
            super();
            this.startValue = startValue;
            this.endValue = endValue;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            Float fraction = valueAnimator.getAnimatedFraction();
            int offset = interpolate(startValue, endValue, fraction);
            scrollToOffset(offset);

        }

    }
}
