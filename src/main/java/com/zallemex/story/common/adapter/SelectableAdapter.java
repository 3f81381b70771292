/*
 * Base RecyclerView adapter that adds a select mode. Each item stores its own selected flag, and
 * the adapter keeps a cached selectedCount. Binding hooks the selection checkbox and click
 * toggling into holders that are EditItemViewHolders, then hands every holder to the subclass's
 * bindItem. Entering or leaving select mode clears all flags and either redraws the list or
 * animates the visible holders through AnimatorController. The count listener is notified only
 * while select mode is on, and the empty listener is notified after each replaceAll.
 */
package com.zallemex.story.common.adapter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.m4399.support.quick.RecyclerQuickAdapter;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.common.holder.EditItemViewHolder;
import com.zallemex.story.common.model.Selectable;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectableAdapter<T extends Selectable, VH extends RecyclerQuickViewHolder> extends RecyclerQuickAdapter<T, VH> {
    public interface SelectCountListener {
        void onCountChanged(int i);
    }

    /**
     * Clears the animating flag when a mode-change animation ends or is cancelled.
     */
    private class AnimatorEndListener implements Animator.AnimatorListener {
        private AnimatorEndListener() {
        }

        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            SelectableAdapter.this.animating = false;
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            SelectableAdapter.this.animating = false;
        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    }

    private EmptyStateListener emptyListener;
    private SelectCountListener countListener;
    private boolean selectMode = false;
    /**
     * True from the start of an animated mode change until the animator ends or cancels; a change
     * without animation sets it false.
     */
    private volatile boolean animating = false;
    private AnimatorController animatorHelper = new AnimatorController();
    private int selectedCount = 0;

    protected abstract void bindItem(VH vh, int adapterPosition, int position, boolean isInEditMode);

    public SelectableAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    public void replaceAll(List<T> list) {
        super.replaceAll(list);
        // After new data arrives, the count is rebuilt from the items' own flags and the empty
        // state is reported.
        updateSelectedCount();
        notifyEmptyState();
    }

    @Override
    protected final void onBindItemViewHolder(VH vh, int adapterPosition, int position, boolean isInEditMode) {
        if (vh instanceof EditItemViewHolder) {
            bindSelection((EditItemViewHolder) vh, adapterPosition, position);
        }
        bindItem(vh, adapterPosition, position, isInEditMode);
    }

    private void bindSelection(final EditItemViewHolder holder, int adapterPosition, int position) {
        // A holder with a negative adapter position, or an index outside the data, is left
        // untouched.
        if (adapterPosition < 0 || position >= getData().size() || position < 0) {
            return;
        }
        final Selectable item = (Selectable) getData().get(position);
        holder.setPosition(position);
        holder.setChecked(item.isSelected());
        // A click listener is set only in select mode; outside it the holder gets null. The
        // listener checks selectMode again when clicked, because a holder can keep an old listener
        // after the mode changes. Example: with selectedCount 3, tapping an unselected item
        // selects it and reports 3+1=4.
        holder.setItemClickListener(this.selectMode ? new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SelectableAdapter.this.selectMode) {
                    item.setSelected(!item.isSelected());
                    SelectableAdapter.this.onSelectedCountChanged(selectedCount + (!item.isSelected() ? -1 : 1));
                    holder.setChecked(item.isSelected());
                }
            }
        } : null);
        holder.setEditMode(this.selectMode);
    }

    public void enterSelectMode(boolean withAnimation) {
        // selectMode is set before setAllSelected, so the count listener hears the reset to 0 when
        // entering. Exiting sets it false first, so that reset is not reported.
        this.animating = withAnimation;
        this.selectMode = true;
        setAllSelected(false);
        if (withAnimation) {
            playItemAnimation(true);
        } else {
            notifyDataSetChanged();
        }
    }

    public void exitSelectMode(boolean withAnimation) {
        this.animating = withAnimation;
        this.selectMode = false;
        setAllSelected(false);
        if (withAnimation) {
            playItemAnimation(false);
        } else {
            notifyDataSetChanged();
        }
    }

    public void selectAll() {
        setAllSelected(true);
        notifyDataSetChanged();
    }

    public void unselectAll() {
        setAllSelected(false);
        notifyDataSetChanged();
    }

    public void addAnimatorListener(ValueAnimator.AnimatorUpdateListener animatorUpdateListener) {
        this.animatorHelper.setUpdateListener(animatorUpdateListener);
    }

    private void playItemAnimation(boolean show) {
        List<ValueAnimator.AnimatorUpdateListener> animatorUpdateListenerList = new ArrayList<>();
        // Visible holders are rebound first so their click listeners and edit mode match the new
        // mode before their show or hide animators are collected.
        List<VH> holders = getRecyclerViewHolders();
        if (holders != null) {
            for (VH vh : holders) {
                if (vh instanceof EditItemViewHolder) {
                    EditItemViewHolder holder = (EditItemViewHolder) vh;
                    bindSelection(holder, holder.getAdapterPosition(), holder.getItemPosition());
                    animatorUpdateListenerList.add(show ? holder.createShowAnimator() : holder.createHideAnimator());
                }
            }
        }
        if (show) {
            this.animatorHelper.startAnimation(animatorUpdateListenerList, new AnimatorEndListener());
        } else {
            this.animatorHelper.playAnimation(animatorUpdateListenerList, new AnimatorEndListener());
        }
    }

    private void setAllSelected(boolean selected) {
        List<T> data = getData();
        // Empty or null data returns early without touching the count.
        if (data == null || data.isEmpty()) {
            return;
        }
        for (T t : data) {
            t.setSelected(selected);
        }
        // Reports the full size when all items are selected and 0 otherwise, without counting the
        // flags.
        onSelectedCountChanged(selected ? data.size() : 0);
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    private void updateSelectedCount() {
        int count = 0;
        if (getData() != null && !getData().isEmpty()) {
            for (T t : getData()) {
                if (t.isSelected()) {
                    count++;
                }
            }
        }
        // force is true so the listener hears the recount even when the number did not change.
        setSelectedCount(count, true);
    }

    protected void onSelectedCountChanged(int newCount) {
        setSelectedCount(newCount, false);
    }

    protected void setSelectedCount(int newCount, boolean force) {
        // The cached count always updates on a change or a forced call, but the listener is
        // notified only in select mode.
        if (selectedCount != newCount || force) {
            selectedCount = newCount;
            if (selectMode && countListener != null) {
                countListener.onCountChanged(newCount);
            }
        }
    }

    public void setCountListener(SelectCountListener selectCountListener) {
        this.countListener = selectCountListener;
    }

    public boolean hasData() {
        return getData() != null && !getData().isEmpty();
    }

    public void notifyEmptyState() {
        if (emptyListener != null) {
            emptyListener.onEmptyChanged(hasData());
        }
    }

    public interface EmptyStateListener {
        void onEmptyChanged(boolean hasData);
    }

    public void setEmptyListener(EmptyStateListener emptyStateListener) {
        // A new listener is told the current empty state at once. Passing null while in select
        // mode leaves select mode without animation.
        this.emptyListener = emptyStateListener;
        if (this.emptyListener != null) {
            this.emptyListener.onEmptyChanged(hasData());
        } else if (isSelectMode()) {
            exitSelectMode(false);
        }
    }
}
