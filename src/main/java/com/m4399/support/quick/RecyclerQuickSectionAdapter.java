/*
 * Flattens a map of section keys to item lists into one RecyclerView list: an optional header,
 * then per key a title row followed by its items, then an optional footer. setupIndices turns the
 * map into sectionKeys and sectionIndices, the adapter positions of the title rows. Each position
 * lookup (view type, item, data index, section key) is answered from those two lists, so they must
 * be rebuilt whenever the data changes. Subclasses supply layouts, holders and binding, and every
 * holder the adapter creates is tracked so destroy, visibility and window events can be forwarded
 * to it.
 */
package com.m4399.support.quick;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * RecyclerQuickAdapter带Section标题的适配器
 */
public abstract class RecyclerQuickSectionAdapter<SM, T, SH extends RecyclerQuickViewHolder, VH extends RecyclerQuickViewHolder>
        extends RecyclerView.Adapter<RecyclerQuickViewHolder> {

    /**
     * 头部类型
     */
    public final static int VIEW_TYPE_HEADER = -1;
    /**
     * 分组标题类型
     */
    public final static int VIEW_TYPE_SECTION = -2;
    /**
     * 底部类型
     */
    public final static int VIEW_TYPE_FOOTER = -3;
    /**
     * 数据Key
     */
    private List<SM> sectionKeys;
    /**
     * 分组标题下标集合
     */
    private List<Integer> sectionIndices;
    /**
     * ViewHolder集合
     */
    private ArrayList<RecyclerQuickViewHolder> recyclerViewHolders = new ArrayList<>();
    private Context context;
    /**
     * Adapter-owned, insertion-ordered copy of the sections; the iteration order of its keys is
     * the display order of the sections.
     */
    private Map<SM, List<T>> data;
    private RecyclerQuickViewHolder headerView;
    private RecyclerQuickViewHolder footerView;

    private OnItemClickListener itemClickListener;
    private OnLongClickListener<VH, T> longClickListener;

    /**
     * 列表是否在滚动中
     */
    protected boolean isScrolling;

    protected Context getContext() {
        return context;
    }

    public RecyclerQuickSectionAdapter(RecyclerView recyclerView) {
        this(recyclerView, null);
    }

    public RecyclerQuickSectionAdapter(RecyclerView recyclerView, Map<SM, List<T>> data) {
        this.context = recyclerView.getContext();
        this.sectionIndices = new ArrayList<>();
        this.sectionKeys = new ArrayList<>();
        this.data = new LinkedHashMap<>();
        if (data != null && data.size() > 0) {
            this.data.putAll(data);
        }
        // Keeps isScrolling current; its value is passed to both bind methods.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 1: 拖动中, 2: 惯性滑动中
                isScrolling = newState == 1 || newState == 2;
            }
        });
        setupIndices();
    }

    /**
     * 设置行数据标识
     */
    protected void setupIndices() {
        sectionIndices.clear();
        sectionKeys.clear();
        // Each title index is the previous one plus one for that title and the previous section's
        // item count. Example with a header and {A:[a1,a2], B:[b1]}: the list becomes 1, then
        // 1+1+2=4, then 4+1+1=6. The last value is the row after the final section, so it is
        // removed, leaving titles at 1 and 4, a1 and a2 at 2 and 3, and b1 at 5. With empty data
        // the seed is removed and both lists stay empty.
        sectionIndices.add(hasHeader() ? 1 : 0);
        for (SM key : data.keySet()) {
            sectionIndices.add(sectionIndices.get(sectionIndices.size() - 1) + 1 + data.get(key).size());
        }
        sectionIndices.remove(sectionIndices.size() - 1);
        sectionKeys.addAll(data.keySet());
    }


    //==============================================adapter override =====================================

    @Override
    public final RecyclerQuickViewHolder onCreateViewHolder(ViewGroup parentGroup, int viewType) {
        RecyclerQuickViewHolder holder;
        // Header and footer reuse the single holders set from outside rather than inflating;
        // sections and items inflate the subclass layouts.
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                holder = getHeaderViewHolder();
                break;
            case VIEW_TYPE_FOOTER:
                holder = footerView;
                break;
            case VIEW_TYPE_SECTION:
                holder = createSectionView(LayoutInflater.from(context).inflate(getSectionLayoutID(), parentGroup, false));
                break;
            default:
                holder = createItemViewHolder(LayoutInflater.from(context).inflate(getItemLayoutID(viewType), parentGroup, false), viewType);
                break;
        }
        // Every returned holder is remembered for onDestroy and onUserVisible; the list only grows
        // until onDestroy.
        recyclerViewHolders.add(holder);
        return holder;
    }


    @Override
    public int getItemCount() {
        // One row each for header and footer, one per item and one per title, counted by the size
        // of sectionIndices. The example gives 1 + 0 + 3 + 2 = 6 rows.
        int count = (hasHeader() ? 1 : 0) + (hasFooter() ? 1 : 0);
        for (SM key : data.keySet()) {
            count += data.get(key).size();
        }
        return count + sectionIndices.size();
    }

    /**
     * 创建Item视图
     *
     * @param view     ItemView
     * @param viewType 数据的ViewType
     * @return
     */
    protected abstract VH createItemViewHolder(View view, int viewType);

    /**
     * 创建分组标题视图
     *
     * @param view SectionView
     * @return
     */
    protected abstract SH createSectionView(View view);

    /**
     * 返回数据的ViewType类型
     *
     * @param dataPosition 数据对应的下标
     * @return
     */
    protected abstract int getViewType(int dataPosition);


    /**
     * Item布局ID
     *
     * @param viewType 数据对应的ViewType类型
     * @return
     */
    protected abstract int getItemLayoutID(int viewType);

    /**
     * Section标题的布局ID
     *
     * @return
     */
    protected abstract int getSectionLayoutID();

    /**
     * 绑定Item视图
     *
     * @param holder     ItemViewHolder
     * @param t          数据
     * @param position   界面视图下标
     * @param isScrollIng 列表是否在滚动中
     */
    protected abstract void onBindItemViewHolder(VH holder, final T t, int position, boolean isScrollIng);

    /**
     * 绑定SectionView
     *
     * @param sectionView SectionViewHolder
     * @param key         Section索引
     * @param isScrolling 列表是否在滚动中
     */
    protected abstract void onBindSectionView(SH sectionView, SM key, boolean isScrolling);

    /**
     * 将界面视图下标转换为数据视图下标
     *
     * @param position 界面视图下标
     * @return
     */
    private int toDataIndex(int position) {
        // Yields the item's index across all sections combined: drop the header, then subtract one
        // per title row before the position. Position 5 in the example gives 5-1=4, minus titles 1
        // and 4, so 2, which is b1 as the third item overall.
        int dataIndex = hasHeader() ? position - 1 : position;
        Iterator<Integer> iterator = sectionIndices.iterator();
        while (iterator.hasNext()) {
            // Stops at the first title at or after the position, which relies on sectionIndices
            // being ascending.
            if (iterator.next() < position) {
                dataIndex--;
            } else {
                break;
            }
        }
        return dataIndex;
    }

    /**
     * 全部替换数据
     *
     * @param data 数据
     */
    public void replaceAll(Map<SM, List<T>> data) {
        if (null == data) return;
        // Like the constructor, the entries are copied into the adapter's own map, so a map the
        // caller passed earlier is never cleared here.
        if (this.data != data) {
            this.data.clear();
            this.data.putAll(data);
        }
        setupIndices();
        try {
            // A failure here is only logged, so replaceAll does not throw after the new data is in
            // place.
            notifyDataSetChanged();
        } catch (Exception e) {
            Timber.e(e.getMessage());
        }
    }

    /**
     * 获取Section的下标
     *
     * @param sectionKey Section的标识
     * @return
     */
    public int getSectionPostion(SM sectionKey) {
        // Gives the adapter position of the key's title row, e.g. 4 for B in the example, or -1
        // for a key that is not a current section.
        if (sectionKeys.contains(sectionKey)) {
            int index = sectionKeys.indexOf(sectionKey);
            return sectionIndices.get(index);
        }
        return -1;
    }

    @Override
    public final int getItemViewType(int position) {
        // Header and footer are tested before sections, and only the remaining positions reach the
        // subclass, which receives the data index rather than the adapter position.
        if (isHeaderPosition(position)) {
            return VIEW_TYPE_HEADER;
        } else if (isFooterPosition(position)) {
            return VIEW_TYPE_FOOTER;
        } else if (isSectionPosition(position)) {
            return VIEW_TYPE_SECTION;
        }
        return getViewType(toDataIndex(position));
    }

    @Override
    public final void onBindViewHolder(RecyclerQuickViewHolder viewHolder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case VIEW_TYPE_FOOTER:
                break;
            case VIEW_TYPE_HEADER:
                break;
            case VIEW_TYPE_SECTION:
                // A title's index in sectionIndices is also its key's index in sectionKeys, since
                // both lists are filled in the same key order.
                onBindSectionView((SH) viewHolder, sectionKeys.get(sectionIndices.indexOf(position)), isScrolling);
                break;
            default:
                // Storing the item on the holder first lets the click listener read it back
                // through getData.
                viewHolder.setData(getItem(position));
                onBindItemViewHolder((VH) viewHolder, getItem(position), position, isScrolling);

                // Listeners are recreated on every bind and capture this adapter position.
                viewHolder.itemView.setOnClickListener(createClickListener(viewHolder, position));
                viewHolder.itemView.setOnLongClickListener(createLongClickListener((VH) viewHolder, position));
                break;
        }
    }

    /**
     * 获取对应位置的数据
     *
     * @param position 界面视图下标
     * @return
     */
    private T getItem(int position) {
        // The first title beyond the position marks the next section, so the one before it owns
        // the item at offset position minus its title minus one. Position 3 in the example stops
        // at title 4, uses A, and 3-1-1=1 gives a2.
        for (int i = 0; i < sectionIndices.size(); i++) {
            if (sectionIndices.get(i) > position) {
                SM key = sectionKeys.get(i - 1);
                return data.get(key).get(position - sectionIndices.get(i - 1) - 1);
            }
        }
        // No title lies beyond the position, so it belongs to the last section; an offset outside
        // that section's list returns null.
        SM key = sectionKeys.get(sectionKeys.size() - 1);
        position = position - sectionIndices.get(sectionKeys.size() - 1) - 1;
        return position >= 0 && position < data.get(key).size() ? data.get(key).get(position) : null;
    }

    /**
     * 是否是section的下标
     *
     * @param position
     * @return
     */
    private boolean isSectionPosition(int position) {
        return sectionIndices.contains(position);
    }

    /**
     * 获取对应数据列表
     *
     * @return
     */
    public Map<SM, List<T>> getData() {
        return data;
    }

    /**
     * 是否是头部下标
     *
     * @param position
     * @return
     */
    private boolean isHeaderPosition(int position) {
        return hasHeader() ? position == 0 : false;
    }

    /**
     * 是否是底部下标
     *
     * @param position
     * @return
     */
    private boolean isFooterPosition(int position) {
        // The footer is always the last row, so this depends on getItemCount and thus on the
        // current indices.
        return hasFooter() ? position == getItemCount() - 1 : false;
    }

    //==============================================header view======================================
    public void setHeaderView(RecyclerQuickViewHolder holder) {
        headerView = holder;
    }

    protected boolean hasHeader() {
        // Read live by getItemCount and toDataIndex, but folded into sectionIndices only when
        // setupIndices runs, so title positions include a newly set header only after setupIndices
        // runs again.
        return getHeaderViewHolder() != null;
    }

    public <HEADER extends RecyclerQuickViewHolder> HEADER getHeaderViewHolder() {
        return (HEADER) headerView;
    }

    //==============================================click listener ==================================
    public interface OnItemClickListener<T> {
        /**
         * 点击事件
         *
         * @param view     视图
         * @param t        数据
         * @param position 界面视图下标
         */
        void onItemClick(View view, T t, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnLongClickListener<VH, T> {
        /**
         * 长按事件
         *
         * @param holder
         * @param t
         * @param position
         * @return
         */
        boolean onLongClick(VH holder, T t, int position);
    }

    public void setOnLongClickListener(OnLongClickListener<VH, T> listener) {
        longClickListener = listener;
    }

    private View.OnClickListener createClickListener(final RecyclerQuickViewHolder holder, final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null && v != null) {
                    // Passes the item stored on the holder at bind time and the position captured
                    // then.
                    itemClickListener.onItemClick(v, holder.getData(), position);
                }
            }
        };
    }


    private View.OnLongClickListener createLongClickListener(final VH holder, final int position) {
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null && holder != null) {
                    // Unlike the click listener, this looks the item up again in the current data
                    // at the captured position.
                    return longClickListener.onLongClick(holder, getItem(position), position);
                }
                return false;
            }
        };
    }

    /**
     * 已创建的ViewHolder集合
     *
     * @return
     */
    protected List<RecyclerQuickViewHolder> getRecyclerViewHolders() {
        return recyclerViewHolders;
    }

    protected final boolean hasFooter() {
        return footerView != null;
    }

    //==========================================public methods======================================
    public void setFooterView(RecyclerQuickViewHolder holder) {
        footerView = holder;
    }

    /**
     * Clears the adapter's own map and index lists, then calls onDestroy on every tracked holder,
     * header and footer included if they were created, and forgets them.
     */
    public void onDestroy() {
        if (data != null) {
            data.clear();
        }
        if (sectionKeys != null) {
            sectionKeys.clear();
        }
        if (sectionIndices != null) {
            sectionIndices.clear();
        }
        if (recyclerViewHolders != null) {
            for (RecyclerQuickViewHolder viewHolder : recyclerViewHolders) {
                viewHolder.onDestroy();
            }
            recyclerViewHolders.clear();
        }
    }

    /**
     * Reaches every holder created so far, including ones currently detached or waiting in the
     * recycle pool.
     */
    public void onUserVisible(boolean isVisibleToUser) {
        if (recyclerViewHolders != null) {
            for (RecyclerQuickViewHolder viewHolder : recyclerViewHolders) {
                viewHolder.onUserVisible(isVisibleToUser);
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerQuickViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder != null) {
            holder.onViewDetachedFromWindow();
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerQuickViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder != null) {
            holder.onViewAttachedToWindow();
        }
    }

    @Override
    public void onViewRecycled(RecyclerQuickViewHolder holder) {
        // Only the holder's own recycle hook runs.
        holder.onViewRecycled();
    }

}
