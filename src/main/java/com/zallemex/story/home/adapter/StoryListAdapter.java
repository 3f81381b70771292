/*
 * Adapter for the listen-story page, with three kinds of row. A CategoryList is shown as a grid of
 * scene categories (type 11), and an IconTitledListModel as a story section with a play button
 * (type 12). Every other item is shown as a SeriesGroup collection section (type 13). Binding
 * attaches click handlers that forward to three optional listener interfaces set from outside, and
 * each forward is skipped while its listener is null. The row type comes from the model's class
 * but binding branches on the holder's class, so the two mappings must agree.
 */
package com.zallemex.story.home.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.m4399.support.quick.RecyclerQuickAdapter;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.home.holder.AlbumSectionHolder;
import com.zallemex.story.home.holder.EssentialCategoryViewHolder;
import com.zallemex.story.home.holder.SectionHolder;
import com.zallemex.story.home.model.CategoryItem;
import com.zallemex.story.home.model.CategoryList;
import com.zallemex.story.home.model.IconTitledListModel;
import com.zallemex.story.home.model.SeriesGroup;
import com.zallemex.story.home.model.SeriesItem;
import com.zallemex.story.home.widget.SimpleGridView;

/**
 * 聆听故事页适配器
 */

public class StoryListAdapter extends RecyclerQuickAdapter<Object, RecyclerQuickViewHolder> {

    //场景按钮点击事件监听
    private SceneClickListener sceneListener;
    //合集点击事件监听
    private CollectionClickListener collectionListener;
    //故事点击事件监听
    private StoryClickListener storyListener;

    public StoryListAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    protected RecyclerQuickViewHolder createItemViewHolder(View itemView, int viewType) {
        // Codes 11 and 12 get their own holders, while 13 and any other code get an
        // AlbumSectionHolder. The essential-category holder is also given a second layout resource
        // id.
        switch (viewType) {
            case 11:
                return new EssentialCategoryViewHolder(getContext(), itemView, R.layout.mtd_grid_item_listen_story_essential_cateogry);
            case 12:
                return new SectionHolder(getContext(), itemView);
            case 13:
                return new AlbumSectionHolder(getContext(), itemView);
        }
        return new AlbumSectionHolder(getContext(), itemView);
    }

    @Override
    protected int getViewType(int position) {
        // Anything that is neither a CategoryList nor an IconTitledListModel becomes 13, and
        // binding later casts it to SeriesGroup.
        Object object = getData().get(position);
        if (object instanceof CategoryList) {
            return 11;
        }
        if (object instanceof IconTitledListModel) {
            return 12;
        }
        return 13;
    }

    @Override
    protected void onBindItemViewHolder(RecyclerQuickViewHolder holder, int position,
                                        int index, boolean isLastCell) {
        Object item = getData().get(index);
        // Branching here is on the holder's class, which createItemViewHolder fixed from the same
        // type codes, so each cast of item matches the holder it reaches.
        if (holder instanceof EssentialCategoryViewHolder) {
            EssentialCategoryViewHolder categoryViewHolder = (EssentialCategoryViewHolder) holder;
            CategoryList categoryList = (CategoryList) item;
            categoryViewHolder.bindData(categoryList);
            // A new listener is set on every bind, replacing the one left from the row this holder
            // showed before. The tapped grid position indexes categoryList.getCategories() to find
            // the CategoryItem reported to sceneListener.
            categoryViewHolder.setItemClickListener(new SimpleGridView.OnItemClickListener() {
                @Override
                public void onItemClick(SimpleGridView parent, View view, int position) {
                    if (sceneListener != null) {
                        sceneListener.onSceneClick(categoryList.getCategories().get(position), position);
                    }
                }
            });

        } else if (holder instanceof SectionHolder) {
            SectionHolder sectionHolder = (SectionHolder) holder;
            final IconTitledListModel section = (IconTitledListModel) item;
            sectionHolder.bindData(section);
            // Item taps pass the tapped story and its position within the section straight to
            // storyListener.onStoryItemClick.
            sectionHolder.setItemClickListener(new OnItemClickListener<StoryListItemModel>() {
                @Override
                public void onItemClick(View view, StoryListItemModel data, int position) {
                    onStoryClick(view, data, position);
                }

                public void onStoryClick(View view, StoryListItemModel data, int position) {
                    if (storyListener != null) {
                        storyListener.onStoryItemClick(data, position);
                    }
                }

            });
            // The play button reaches StoryClickListener.onQuickPlayClick() through
            // onTodayRecommendClick.
            sectionHolder.setPlayClickListener(view -> onTodayRecommendClick(view));

        } else if (holder instanceof AlbumSectionHolder) {
            AlbumSectionHolder sectionHolder = (AlbumSectionHolder) holder;
            final SeriesGroup section = (SeriesGroup) item;
            sectionHolder.bindSection(section);
            // Here position is the adapter position from onBindItemViewHolder, so
            // onCollectionItemClick reports where the section sits on the page. The grid listener
            // below reports a position inside the section's own list instead.
            sectionHolder.setHeaderClickListener(view -> onCollectionClick(section, position, view));
            sectionHolder.setGridItemClickListener(new SimpleGridView.OnItemClickListener() {
                @Override
                public void onItemClick(SimpleGridView parent, View view, int position) {
                    if (collectionListener != null) {
                        // The grid position picks the SeriesItem from section.getList(); for
                        // example, tapping the third cell sends item 2 with position 2.
                        collectionListener.onCollectionStoryClick(section, section.getList().get(position), position);
                    }
                }
            });
        }
    }

    /**
     * The forwarders check their listener at click time, not at bind time, so a listener set after
     * binding still receives later clicks.
     */
    private void onTodayRecommendClick(View view) {
        if (storyListener != null) {
            storyListener.onQuickPlayClick();
        }
    }

    private void onCollectionClick(SeriesGroup tag, int position, View view) {
        if (collectionListener != null) {
            collectionListener.onCollectionItemClick(tag, position);
        }
    }

    /**
     * The setters only store the reference and refresh no rows, since the click handlers read
     * these fields when a click happens.
     */
    public void setSceneListener(SceneClickListener sceneListener) {
        this.sceneListener = sceneListener;
    }


    public void setCollectionListener(CollectionClickListener collectionListener) {
        this.collectionListener = collectionListener;
    }

    public void setStoryListener(StoryClickListener storyListener) {
        this.storyListener = storyListener;
    }

    @Override
    protected int getItemLayoutID(int viewType) {
        if (viewType == 11) {
            return R.layout.mtd_recycleview_essential_categories_item;
        }
        if (viewType == 12) {
            return R.layout.mtd_recyclerview_listen_story_today_recommend_item;
        }
        return R.layout.mtd_recyclerview_collection_union_item;
    }

    /**
     * Receives the CategoryItem tapped in the type 11 grid together with its index in that
     * category list.
     */
    public interface SceneClickListener {
        void onSceneClick(CategoryItem item, int position);

    }

    /**
     * Both callbacks carry the SeriesGroup of a type 13 section. The first fires on the section
     * header with the row's adapter position, the second on a grid cell with its index in the
     * group's list.
     */
    public interface CollectionClickListener {
        //合集点击事件监听
        void onCollectionItemClick(SeriesGroup group, int position);

        //合集页故事点击事件监听
        void onCollectionStoryClick(SeriesGroup group, SeriesItem item, int position);

    }

    /**
     * Handles the type 12 sections: taps on individual stories and the section's play button.
     */
    public interface StoryClickListener {
        //故事点击事件监听
        void onStoryItemClick(StoryListItemModel item, int position);

        //今日推荐播放按钮点击事件监听
        void onQuickPlayClick();
    }
}
