/*
 * Renders a hot-category section: a titled GridViewLayout of category icons plus an optional more
 * icon. bind fills the grid adapter and shows the more icon only when the section's more flag
 * equals 1. Tapping a cell opens that category's detail, with its id and title in a Bundle.
 * Tapping more opens the category list. Both taps log an event.
 */
package com.zallemex.story.home.holder;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.common.widget.GridViewLayout;
import com.zallemex.story.home.adapter.RecSortAdapter;
import com.zallemex.story.home.model.SectionItemModel;
import com.zallemex.story.home.model.SectionModel;
import com.zallemex.story.manager.router.StoryNavigator;

public class ClassificationHolder extends RecyclerQuickViewHolder {
    private ImageView moreIcon;
    private TextView titleView;
    private GridViewLayout gridView;
    private RecSortAdapter classAdapter;

    public ClassificationHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    protected void initView() {
        moreIcon = (ImageView) findViewById(R.id.iv_more);
        titleView = (TextView) findViewById(R.id.tv_title);
        gridView = (GridViewLayout) findViewById(R.id.grid_view);
        classAdapter = new RecSortAdapter(getContext());
        gridView.setAdapter(classAdapter);
        gridView.setOnItemClickListener((parent, view, position) -> {
            onClassItemClick(parent, view, position);
        });
        moreIcon.setOnClickListener(v -> {
            onMoreClick(v);
        });
    }

    /**
     * The cell position indexes classAdapter's data directly. getValue must be a decimal integer
     * string, for example "12" gives id 12, since Integer.parseInt throws NumberFormatException
     * otherwise.
     */
    private void onClassItemClick(ViewGroup parent, View view, int position) {
        SectionItemModel entry = (SectionItemModel) classAdapter.getData().get(position);
        Bundle bundle = new Bundle();
        bundle.putInt("intent.extra.category.id", Integer.parseInt(entry.getValue()));
        bundle.putString("intent.extra.category.title", entry.getTitle());
        StoryNavigator.getInstance().openCategoryDetail(getContext(), bundle);
        UMengEventUtils.onEvent("home_hot_classification_overall_click", entry.getTitle());
    }

    private void onMoreClick(View view) {
        // Passes no Bundle and logs the section's fixed label under the shared more-click key.
        StoryNavigator.getInstance().openCategoryList(getContext(), (Bundle) null);
        UMengEventUtils.onEvent("home_module_more_click", "热门分类");
    }

    public void bind(SectionModel section) {
        titleView.setText(section.getTitle());
        classAdapter.setItems(section.getItems());
        moreIcon.setVisibility(section.getMore() == 1 ? View.VISIBLE : View.GONE);
    }
}
