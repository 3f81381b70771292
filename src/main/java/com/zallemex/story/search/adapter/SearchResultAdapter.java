/*
 * Renders a mixed search result list in one RecyclerView. getViewType inspects each data item's
 * class and maps keyword titles, topic sections, count rows and story items to view types. The
 * layout and holder factories then branch on that type. Story items go to ResourceViewHolder,
 * which supplies both layout and holder for their types. Binding casts each holder to the class
 * its type produced, so the three switches must stay in agreement. A primary tap on a story goes
 * to the registered ItemClickListener, and the alternate click opens the resource through
 * StoryNavigator.
 */
package com.zallemex.story.search.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.m4399.support.quick.RecyclerQuickAdapter;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.common.holder.ProxyViewHolder;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.helper.ResourceViewHolder;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.search.holder.SearchCountViewHolder;
import com.zallemex.story.search.holder.SpecialItemViewHolder;
import com.zallemex.story.search.holder.SearchTitleViewHolder;
import com.zallemex.story.search.model.SearchCount;
import com.zallemex.story.search.model.SearchKeyword;
import com.zallemex.story.search.model.SearchSection;

public class SearchResultAdapter extends RecyclerQuickAdapter<Object, RecyclerQuickViewHolder> {
    /**
     * These fixed types for non-story rows must not overlap the types
     * ResourceViewHolder.resolvePlayType returns. An overlapping story type would be routed to a
     * section, title or count branch.
     */
    private static final int VIEW_TYPE_SECTION = 11;
    private static final int VIEW_TYPE_TITLE = 10;
    private static final int VIEW_TYPE_COUNT = 12;
    /**
     * When null, a primary click on a story row does nothing.
     */
    private ItemClickListener itemClickListener;
    private SearchHost host;

    public SearchResultAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    protected int getItemLayoutID(int viewType) {
        switch (viewType) {
            case VIEW_TYPE_SECTION:
                return R.layout.mtd_cell_search_result_special;
            case VIEW_TYPE_TITLE:
                return R.layout.mtd_recyclerview_search_all_section_title;
            case VIEW_TYPE_COUNT:
                return R.layout.mtd_recyclerview_search_all_section_more_item;
            default:
                // Every other type, including the 0 that getViewType gives unknown items, is
                // handled by ResourceViewHolder.
                return ResourceViewHolder.getLayoutRes(viewType);
        }
    }

    @Override
    protected RecyclerQuickViewHolder createItemViewHolder(View convertView, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_SECTION:
                return new SpecialItemViewHolder(getContext(), convertView);
            case VIEW_TYPE_TITLE:
                return new SearchTitleViewHolder(getContext(), convertView);
            case VIEW_TYPE_COUNT:
                return new SearchCountViewHolder(getContext(), convertView);
            default:
                return ResourceViewHolder.createItemView(getContext(), convertView, viewType);
        }
    }

    @Override
    protected int getViewType(int position) {
        Object item = getData().get(position);
        if (item instanceof SearchKeyword) {
            return VIEW_TYPE_TITLE;
        } else if (item instanceof SearchSection) {
            return VIEW_TYPE_SECTION;
        } else if (item instanceof StoryListItemModel) {
            // Story rows take the type ResourceViewHolder derives for the item; that type drives
            // the default branches of both factories and of binding.
            return ResourceViewHolder.resolvePlayType((StoryListItemModel) item, 1021, 101);
        } else if (item instanceof SearchCount) {
            return VIEW_TYPE_COUNT;
        }
        // Any other class gets 0, which binding's default branch treats as a story item, so the
        // list must hold only the four handled classes.
        return 0;
    }

    @Override
    protected void onBindItemViewHolder(RecyclerQuickViewHolder holder, int position, int positionInAdapter, boolean immersive) {
        Object item = getData().get(positionInAdapter);
        // The type is recomputed from the item rather than read from the holder, and it decides
        // which holder cast is made below.
        int viewType = getViewType(position);
        switch (viewType) {
            case VIEW_TYPE_SECTION: {
                ((SpecialItemViewHolder) holder).bindItem((SearchSection) item);
                break;
            } case VIEW_TYPE_TITLE: {
                ((SearchTitleViewHolder) holder).bindTitle((SearchKeyword) item);
                break;
            } case VIEW_TYPE_COUNT: {
                ((SearchCountViewHolder) holder).bindCount((SearchCount) item);
                break;
            } default: {
                ProxyViewHolder proxyViewHolder = (ProxyViewHolder) holder;
                StoryListItemModel itemModel = (StoryListItemModel) item;
                proxyViewHolder.bindItem(itemModel);
                // The lambda reads itemClickListener at tap time, not at bind time, so a listener
                // set after binding still receives clicks.
                proxyViewHolder.setClickListener(v -> {
                    if (itemClickListener != null) {
                        itemClickListener.onStoryClick((StoryListItemModel) item);
                    }
                });
                // The alternate click skips the listener and opens the resource directly.
                proxyViewHolder.setAltClickListener(view -> openItem(itemModel, view));
            }
        }
    }

    private void openItem(StoryListItemModel itemModel, View view) {
        // The view argument is unused, and the third argument to openResource is passed as null.
        StoryNavigator.getInstance().openResource(getContext(), itemModel, null);
    }

    public void setHost(SearchHost host) {
        this.host = host;
    }

    public interface SearchHost {
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Receives the bound story item when its row gets a primary click.
     */
    public interface ItemClickListener {
        void onStoryClick(StoryListItemModel storyListItemModel);
    }
}
