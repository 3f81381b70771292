/*
 * Adapts a list of items to a RecyclerView, with an optional header at the first position and an
 * optional footer at the last, each supplied as a ready-made holder rather than inflated. A
 * position becomes a data index by subtracting one when a header is set; subclasses supply the
 * item layout, holder, view type and binding, and get the data index plus whether the list is
 * scrolling. Every holder created is kept so onDestroy can release them, and click listeners are
 * reattached on each bind.
 */
package com.m4399.support.quick;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器：一个可选的头部、数据项和一个可选的底部
 */
public abstract class RecyclerQuickAdapter<T, VH extends RecyclerQuickViewHolder>
        extends RecyclerView.Adapter<RecyclerQuickViewHolder> {

    /**
     * 头部类型
     */
    public final static int VIEW_TYPE_HEADER = -1001;
    /**
     * 底部类型
     */
    public final static int VIEW_TYPE_FOOTER = -1002;

    private Context context;
    /**
     * The adapter's own copy of the items; the constructor and replaceAll copy into it, so later
     * changes to the caller's list are not seen, while getData returns this list itself.
     */
    private List<T> data = new ArrayList<>();
    private RecyclerQuickViewHolder headerView;
    private RecyclerQuickViewHolder footerView;
    /**
     * Each holder returned by onCreateViewHolder is appended here, header and footer included, so
     * onDestroy reaches every holder created.
     */
    private ArrayList<RecyclerQuickViewHolder> recyclerViewHolders = new ArrayList<>();

    private OnItemClickListener itemClickListener;
    private OnLongClickListener<VH, T> longClickListener;

    /**
     * 列表是否在滚动中
     */
    protected boolean isScrolling;

    public RecyclerQuickAdapter(RecyclerView recyclerView) {
        this(recyclerView, null);
    }

    public RecyclerQuickAdapter(RecyclerView recyclerView, List<T> data) {
        this.context = recyclerView.getContext();
        if (data != null) {
            this.data.addAll(data);
        }
        // The scroll listener, added once per adapter, keeps isScrolling current for
        // onBindItemViewHolder; the RecyclerView is otherwise used only for its context.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 1: 拖动中, 2: 惯性滑动中
                isScrolling = newState == 1 || newState == 2;
            }
        });
    }

    protected Context getContext() {
        return context;
    }

    /**
     * 创建Item视图
     */
    protected abstract VH createItemViewHolder(View view, int viewType);

    /**
     * Item布局ID
     */
    protected abstract int getItemLayoutID(int viewType);

    /**
     * 返回数据的ViewType类型，不能是头部和底部的类型
     *
     * @param dataPosition 数据对应的下标
     */
    protected abstract int getViewType(int dataPosition);

    /**
     * 绑定Item视图
     *
     * @param holder      ItemViewHolder
     * @param position    界面视图下标
     * @param index       数据下标
     * @param isScrolling 列表是否在滚动中
     */
    protected abstract void onBindItemViewHolder(VH holder, int position, int index, boolean isScrolling);

    @Override
    public RecyclerQuickViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerQuickViewHolder holder;
        // Header and footer are not inflated: the holder given to setHeaderView or setFooterView
        // is returned as is, so it must still be set when its type is requested.
        if (viewType == VIEW_TYPE_HEADER) {
            holder = headerView;
        } else if (viewType == VIEW_TYPE_FOOTER) {
            holder = footerView;
        } else {
            holder = createItemViewHolder(LayoutInflater.from(context).inflate(getItemLayoutID(viewType), parent, false), viewType);
        }
        recyclerViewHolders.add(holder);
        return holder;
    }

    @Override
    public int getItemCount() {
        // For example 10 items with both header and footer give 12 positions: header at 0, data at
        // 1 to 10, footer at 11.
        return data.size() + (hasHeader() ? 1 : 0) + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (hasHeader() && position == 0) {
            return VIEW_TYPE_HEADER;
        }
        if (hasFooter() && position == getItemCount() - 1) {
            return VIEW_TYPE_FOOTER;
        }
        return getViewType(toDataIndex(position));
    }

    @Override
    public void onBindViewHolder(RecyclerQuickViewHolder viewHolder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_HEADER || viewType == VIEW_TYPE_FOOTER) {
            return;
        }
        final int index = toDataIndex(position);
        // A subclass may show more cells than data (e.g. a fixed-size grid); those get no data.
        viewHolder.setData(index < data.size() ? data.get(index) : null);
        onBindItemViewHolder((VH) viewHolder, position, index, isScrolling);
        // Listeners are replaced on every bind so they capture the index of the current binding,
        // not one a recycled holder showed earlier.
        viewHolder.itemView.setOnClickListener(createClickListener(viewHolder, index));
        viewHolder.itemView.setOnLongClickListener(createLongClickListener((VH) viewHolder, index));
    }

    private int toDataIndex(int position) {
        // With a header, position 3 maps to data index 2; without one, positions and indices
        // match.
        return hasHeader() ? position - 1 : position;
    }

    //==============================================data=============================================

    public List<T> getData() {
        return data;
    }

    /**
     * 全部替换数据
     */
    public void replaceAll(List<T> list) {
        // Passing the adapter's own list would otherwise clear it before copying it back, leaving
        // it empty; in that case only the notify runs, and null empties the data.
        if (list != data) {
            data.clear();
            if (list != null) {
                data.addAll(list);
            }
        }
        notifyDataSetChanged();
    }

    public void add(T item) {
        data.add(item);
        notifyDataSetChanged();
    }

    public void addAll(List<T> list) {
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Indexes here are data indices, not positions; an index out of range throws from the list
     * before any notify, and each change redraws the whole list.
     */
    public void set(int index, T item) {
        data.set(index, item);
        notifyDataSetChanged();
    }

    public void remove(int index) {
        data.remove(index);
        notifyDataSetChanged();
    }

    //==============================================header and footer================================

    public void setHeaderView(RecyclerQuickViewHolder holder) {
        // Setting or clearing the header does not notify; the changed count and positions take
        // effect at the next notify call.
        headerView = holder;
    }

    public <HEADER extends RecyclerQuickViewHolder> HEADER getHeaderViewHolder() {
        return (HEADER) headerView;
    }

    protected boolean hasHeader() {
        return headerView != null;
    }

    public void setFooterView(RecyclerQuickViewHolder holder) {
        footerView = holder;
    }

    public RecyclerQuickViewHolder getFooterViewHolder() {
        return footerView;
    }

    protected final boolean hasFooter() {
        return footerView != null;
    }

    //==============================================click listener ==================================

    public interface OnItemClickListener<T> {
        /**
         * @param position 数据下标
         */
        void onItemClick(View view, T t, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnLongClickListener<VH, T> {
        boolean onLongClick(VH holder, T t, int position);
    }

    public void setOnLongClickListener(OnLongClickListener<VH, T> listener) {
        longClickListener = listener;
    }

    private View.OnClickListener createClickListener(final RecyclerQuickViewHolder holder, final int index) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null && v != null) {
                    // The item is read from the holder when clicked, so it is the one last bound,
                    // or null for a cell past the data's end.
                    itemClickListener.onItemClick(v, holder.getData(), index);
                }
            }
        };
    }

    private View.OnLongClickListener createLongClickListener(final VH holder, final int index) {
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null && holder != null) {
                    return longClickListener.onLongClick(holder, (T) holder.getData(), index);
                }
                return false;
            }
        };
    }

    //==============================================lifecycle========================================

    /**
     * 已创建的ViewHolder
     */
    @SuppressWarnings("unchecked")
    protected List<VH> getRecyclerViewHolders() {
        return (List<VH>) (List<?>) recyclerViewHolders;
    }

    public void onDestroy() {
        // Calls onDestroy on each tracked holder, then forgets them all.
        for (RecyclerQuickViewHolder viewHolder : recyclerViewHolders) {
            viewHolder.onDestroy();
        }
        recyclerViewHolders.clear();
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerQuickViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.onViewDetachedFromWindow();
    }

    @Override
    public void onViewAttachedToWindow(RecyclerQuickViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        holder.onViewAttachedToWindow();
    }

    @Override
    public void onViewRecycled(RecyclerQuickViewHolder holder) {
        holder.onViewRecycled();
    }
}
