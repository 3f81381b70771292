/*
 * Header holder for the essential-categories block: a SimpleGridView of category cells driven by
 * an EssentialCategoryAdapter, plus an optional activity banner image. bindCategories stores the
 * CategoryList and passes its items to the adapter, and onItemClick reads that stored list to open
 * the tapped category through StoryNavigator. bindActivities shows only the first activity model
 * and wires its click to openActivity, which builds the navigation request according to the
 * model's type. updateCategoryIcon walks the grid's child views to refresh the cell of the type-25
 * category.
 */
package com.zallemex.story.book.header;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.m4399.framework.utils.UMengEventUtils;
import com.zallemex.story.R;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.common.model.StoryMediaModel;
import com.zallemex.story.common.util.CommonUtils;
import com.zallemex.story.home.adapter.EssentialCategoryAdapter;
import com.zallemex.story.home.holder.BaseImageHolder;
import com.zallemex.story.home.model.CategoryItem;
import com.zallemex.story.home.model.CategoryList;
import com.zallemex.story.home.widget.SimpleGridView;
import com.zallemex.story.manager.router.StoryNavigator;

import java.util.ArrayList;
import java.util.List;

public class EssentialCategoryViewHolder extends BaseImageHolder implements SimpleGridView.OnItemClickListener {

	private EssentialCategoryAdapter adapter;
	private SimpleGridView gridView;
	private ImageView activityImage;
	/**
	 * Last non-empty list given to bindCategories. It stays null until then, so onItemClick
	 * depends on an earlier successful bind.
	 */
	private CategoryList categoryData;

	public EssentialCategoryViewHolder(Context context, View itemView) {
		super(context, itemView);
	}

	@Override
	protected void initView() {
		activityImage = (ImageView) findViewById(R.id.iv_book_activity);
		gridView = (SimpleGridView) findViewById(R.id.gv_essential_category);
		adapter = new EssentialCategoryAdapter(R.layout.mtd_grid_item_essential_category, getContext());
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	public void bindCategories(CategoryList categoryList) {
		// An empty list is ignored, which leaves both the stored list and the adapter's items
		// unchanged, so the grid keeps showing the previous categories.
		if (categoryList.isEmpty()) {
			return;
		}
		this.categoryData = categoryList;
		adapter.setCategories(categoryList.getCategories());
	}

	public void bindActivities(List<StoryMediaModel> activityModelList) {
		// With no activities the banner's visibility is left as it was, because this method only
		// ever makes it visible.
		if (activityModelList == null || activityModelList.isEmpty()) {
			return;
		}
		activityImage.setVisibility(View.VISIBLE);
		final StoryMediaModel activityModel = activityModelList.get(0);
		// URLs ending in "gif" go through the inherited loadImage and all others through
		// setImageUrl, so a URL ending in banner.gif takes the first branch.
		if (activityModel.getImageUrl().endsWith("gif")) {
			loadImage(activityImage, activityModel.getImageUrl(), R.drawable.mtd_patch_imageview_placeholder);
		} else {
			setImageUrl(activityImage, activityModel.getImageUrl(), R.drawable.mtd_patch_imageview_placeholder);
		}
		activityImage.setOnClickListener(v -> onActivityClick(activityModel, v));
	}

	private void onActivityClick(StoryMediaModel activityModel, View view) {
		openActivity(activityModel);
		UMengEventUtils.onEvent("book_activity_card_click", "name", activityModel.getName(), "position", "1");
	}

	/**
	 * Types 1, 0 and 10 are each turned into a StoryListItemModel here. Every other type goes to
	 * openByType with the raw model fields.
	 */
	public void openActivity(StoryMediaModel activityModel) {
		if (activityModel.getType() == 1) {
			//音频
			StoryListItemModel storyListItemModel = new StoryListItemModel();
			storyListItemModel.setResourceId(activityModel.getResourceId());
			storyListItemModel.setName(activityModel.getSourceName());
			storyListItemModel.setType(1);
			storyListItemModel.setSoundUrl(activityModel.getUrl());
			storyListItemModel.setImageUrl(activityModel.getVoicePic());
			storyListItemModel.setTime(activityModel.getTime());
			storyListItemModel.setWatchNum(activityModel.getPlayNum());
			storyListItemModel.setMd5(activityModel.getMd5());
			storyListItemModel.setUploader(activityModel.getUploader());
			storyListItemModel.setSort(activityModel.getSort());
            // For type 1, the audio player receives a one-item JSON array of stories and starts at
            // position 0.
            ArrayList<StoryListItemModel> itemModels = new ArrayList<>();
            itemModels.add(storyListItemModel);
            Bundle extras = new Bundle();
            extras.putInt("intent.extra.story.position", 0);
			extras.putString("intent.extra.stories", CommonUtils.toJsonArray(itemModels));
            StoryNavigator.getInstance().openAudioPlayer(getContext(), extras);
		} else if (activityModel.getType() == 0) {
			//书籍
			StoryListItemModel storyListItemModel = new StoryListItemModel();
			storyListItemModel.setResourceId(activityModel.getResourceId());
			storyListItemModel.setName(activityModel.getSourceName());
			storyListItemModel.setType(0);
			storyListItemModel.setImageUrl(activityModel.getVoicePic());
			storyListItemModel.setMd5(activityModel.getMd5());
			storyListItemModel.setWatchNum(activityModel.getPlayNum());
			// For type 0, the item model is passed to the reader as a serializable extra rather
			// than as JSON.
			Bundle b = new Bundle();
			b.putSerializable("intent.extra.book", storyListItemModel);
			StoryNavigator.getInstance().openStoryBookReader(getContext(), b);
		} else if (activityModel.getType() == 10) {
			StoryListItemModel itemModel = new StoryListItemModel();
			itemModel.setResourceId(activityModel.getResourceId());
			itemModel.setName(activityModel.getSourceName());
			// Type 10 is mapped to item type 2 and opened through openResource, using the banner
			// image URL instead of voicePic.
			itemModel.setType(2);
			itemModel.setSoundUrl(activityModel.getUrl());
			itemModel.setImageUrl(activityModel.getImageUrl());
			itemModel.setTime(activityModel.getTime());
			itemModel.setMd5(activityModel.getMd5());
			itemModel.setWatchNum(activityModel.getPlayNum());
			StoryNavigator.getInstance().openResource(getContext(), itemModel, null);
        } else {
            StoryNavigator.getInstance().openByType(getContext(), activityModel.getResourceId(), activityModel.getType(), activityModel.getName(), activityModel.getUrl(), true, activityModel.getSummary(), activityModel.getImageUrl(), activityModel.isScreen());
        }
	}

	@Override
	public void onItemClick(SimpleGridView parent, View view, int position) {
		// Position indexes categoryData. This matches the adapter because both come from the same
		// bindCategories call.
		CategoryItem item = categoryData.getCategories().get(position);
		UMengEventUtils.onEvent("book_top_list_click", item.getName());
		StoryNavigator.getInstance().openByType(getContext(), item.getValue(), item.getType(), item.getName(), item.getValue(), false, null, null, item.isScreen());
	}

	public void updateCategoryIcon() {
		// The loop runs over adapter positions and reads the grid child at the same index, which
		// assumes one child per adapter item, in the same order.
		for (int i = 0; i < adapter.getCount(); i++) {
			View childView = gridView.getChildAt(i);
			final CategoryItem cateItem = (CategoryItem) childView.getTag(R.id.essential_category_model);
			// Only the first type-25 cell is updated. Its red dot becomes INVISIBLE, so it still
			// keeps its space, and its icon is reloaded from the model's pic with Glide,
			// center-cropped over a gray placeholder.
			if (cateItem.getType() == 25) {
				childView.findViewById(R.id.v_unread_red_dot).setVisibility(View.INVISIBLE);
				ImageView ivIcon = (ImageView) childView.findViewById(R.id.iv_essential_category_icon);
				Glide.with(getContext())
						.load(cateItem.getPic())
						.placeholder(R.drawable.mtd_drawable_small_imageview_placeholder_gray)
						.centerCrop()
						.into(ivIcon);
				break;
			}
		}
	}

}
