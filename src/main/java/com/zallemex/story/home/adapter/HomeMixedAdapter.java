/*
 * Renders the home recommendation feed as a RecyclerView whose rows are mixed BaseModel objects.
 * getViewType maps each model's runtime class to a code from 0 to 8, and getItemLayoutID turns
 * that code into a layout. createItemViewHolder builds the holder for the code, and
 * onBindItemViewHolder casts both the holder and the model by the same code before binding. The
 * instanceof chain and the three switches must stay in step: a new model type needs a matching
 * code in all four places, or the casts made while binding will not match the holder that was
 * created.
 */
package com.zallemex.story.home.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.m4399.framework.models.BaseModel;
import com.m4399.support.quick.RecyclerQuickAdapter;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.home.holder.BookSectionHolder;
import com.zallemex.story.home.holder.CartoonSectionHolder;
import com.zallemex.story.home.holder.ClassificationHolder;
import com.zallemex.story.home.holder.CustomSectionHolder;
import com.zallemex.story.home.holder.RecentHeardHolder;
import com.zallemex.story.home.holder.RecommendGridHolder;
import com.zallemex.story.home.holder.ThematicHolder;
import com.zallemex.story.home.holder.TitleHolder;
import com.zallemex.story.home.model.EntryGroup;
import com.zallemex.story.home.model.ItemGroupModel;
import com.zallemex.story.home.model.SectionModel;
import com.zallemex.story.home.model.SimpleTitleModel;
import com.zallemex.story.home.model.SpecialBlock;
import com.zallemex.story.home.model.StoryCard;
import com.zallemex.story.home.model.StoryListGroup;
import com.zallemex.story.home.model.StoryListModel;
import com.zallemex.story.home.model.TagGroup;

/**
 * Home 推荐的列表Adapter
 */

public class HomeMixedAdapter extends RecyclerQuickAdapter<BaseModel, RecyclerQuickViewHolder> {

    public HomeMixedAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    /**
     * Codes 2 and 6 both build a CustomSectionHolder, because SpecialBlock and ItemGroupModel rows
     * are both bound through the same bindList call. Any code outside 0 to 8 gets a
     * ThematicHolder, matching the fallback layout.
     */
    @Override
    protected RecyclerQuickViewHolder createItemViewHolder(View itemView, int viewType) {
        switch (viewType) {
            case 0:
                return new RecommendGridHolder(getContext(), itemView);
            case 1:
                return new RecentHeardHolder(getContext(), itemView);
            case 2:
                return new CustomSectionHolder(getContext(), itemView);
            case 3:
                return new CartoonSectionHolder(getContext(), itemView);
            case 4:
                return new BookSectionHolder(getContext(), itemView);
            case 5:
                return new ClassificationHolder(getContext(), itemView);
            case 6:
                return new CustomSectionHolder(getContext(), itemView);
            case 7:
                return new TitleHolder(getContext(), itemView);
            case 8:
                return new ThematicHolder(getContext(), itemView);

            default:
                return new ThematicHolder(getContext(), itemView);
        }
    }

    @Override
    protected void onBindItemViewHolder(RecyclerQuickViewHolder holder, int position, int index, boolean isLastItem) {
        // The code is recomputed from the model at index rather than read from the holder, so each
        // cast relies on getViewType returning the same code it returned when this holder was
        // created. For codes 2 and 6 the title and item list are unpacked here, so
        // CustomSectionHolder never sees either model class.
        switch (getViewType(index)) {
            case 0:
                ((RecommendGridHolder) holder).bindData((EntryGroup) getData().get(index));
                break;
            case 1:
                ((RecentHeardHolder) holder).bindData((StoryListModel) getData().get(index));
                break;
            case 2:
                SpecialBlock customSection = (SpecialBlock) getData().get(index);
                ((CustomSectionHolder) holder).bindList(customSection.getTitle(), customSection.getItems());
                break;
            case 3:
                ((CartoonSectionHolder) holder).bindSection((TagGroup) getData().get(index));
                break;
            case 4:
                ((BookSectionHolder) holder).bindSection((StoryListGroup) getData().get(index));
                break;
            case 5:
                ((ClassificationHolder) holder).bind((SectionModel) getData().get(index));
                break;
            case 6:
                ItemGroupModel models = (ItemGroupModel) getData().get(index);
                ((CustomSectionHolder) holder).bindList(models.getTitle(), models.getItems());
                break;
            case 7:
                ((TitleHolder) holder).bindData((SimpleTitleModel) getData().get(index));
                break;
            case 8:
                ((ThematicHolder) holder).bindData((StoryCard) getData().get(index));
                break;
            default:
                break;
        }
    }

    @Override
    protected int getViewType(int position) {
        // Checks run in a fixed order and the first match wins, so the returned codes do not
        // follow check order: SpecialBlock yields 2 before StoryListModel can yield 1. A model
        // matching none of the classes gets code 8, the same as StoryCard.
        BaseModel model = getData().get(position);
        if (model instanceof EntryGroup) {
            return 0;
        }

        if (model instanceof SpecialBlock) {
            return 2;
        }

        if (model instanceof StoryListModel) {
            return 1;
        }

        if (model instanceof TagGroup) {
            return 3;
        }

        if (model instanceof StoryListGroup) {
            return 4;
        }

        if (model instanceof SectionModel) {
            return 5;
        }

        if (model instanceof ItemGroupModel) {
            return 6;
        }

        if (model instanceof SimpleTitleModel) {
            return 7;
        }

        if (model instanceof StoryCard) {
            return 8;
        }
        return 8;
    }

    @Override
    protected int getItemLayoutID(int viewType) {
        // Codes 0, 1, 2 and 6 share one generic row layout, so only their holders tell them apart.
        // Codes 3, 4, 5, 7 and 8 each have a layout of their own, and unknown codes reuse the
        // layout of code 8.
        switch (viewType) {
            case 0:
                return R.layout.mtd_layout_common_item_recyclerview;
            case 1:
                return R.layout.mtd_layout_common_item_recyclerview;
            case 2:
                return R.layout.mtd_layout_common_item_recyclerview;
            case 3:
                return R.layout.mtd_layout_cartoon_item_recyclerview;
            case 4:
                return R.layout.mtd_layout_book_item_gridview;
            case 5:
                return R.layout.mtd_recyclerview_header_home_recsort_item_gridview;
            case 6:
                return R.layout.mtd_layout_common_item_recyclerview;
            case 7:
                return R.layout.mtd_cell_special_title;
            case 8:
                return R.layout.mtd_cell_home_special;
            default:
                return R.layout.mtd_cell_home_special;
        }
    }

}
