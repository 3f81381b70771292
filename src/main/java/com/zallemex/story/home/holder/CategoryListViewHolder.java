/*
 * Renders one filter group as a titled section with a grid of category labels that can be folded
 * to nine items or unfolded to show all of them. bindSection fills the header, pads the item list
 * to a multiple of three, and picks the folded or full list from the group's selected flag. The
 * group is stored as the tag of the expand button, so onClick can flip that flag and swap the
 * adapter's items. Because the fold state lives on the FilterGroup, it survives view recycling and
 * rebinding.
 */
package com.zallemex.story.home.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.common.widget.CommonListSectionHeaderView;
import com.zallemex.story.common.widget.GridViewLayout;
import com.zallemex.story.home.adapter.CategoryListAdapter;
import com.zallemex.story.home.model.Category;
import com.zallemex.story.home.model.FilterGroup;
import com.zallemex.story.home.model.FilterOption;

import java.util.List;

public class CategoryListViewHolder extends RecyclerQuickViewHolder implements View.OnClickListener {
    private CommonListSectionHeaderView sectionHeader;

    private GridViewLayout gridLayout;
    private CategoryListAdapter.CategoryLabelAdapter gridAdapter;
    private View expandView;
    private ImageView expandIcon;

    public CategoryListViewHolder(Context context, View view) {
        super(context, view);
    }

    @Override
    protected void initView() {
        sectionHeader = (CommonListSectionHeaderView) findViewById(R.id.list_section_header);
        gridLayout = (GridViewLayout) findViewById(R.id.category_list_item_grid_view_layout);

        // The label adapter is created once per holder and reused; each bind only replaces its
        // items.
        gridAdapter = new CategoryListAdapter.CategoryLabelAdapter(getContext());
        gridLayout.setAdapter(gridAdapter);

        sectionHeader.setMoreVisible(false);

        expandView = findViewById(R.id.ll_expandable);
        expandIcon = ((ImageView) findViewById(R.id.iv_expandable));

        expandView.setOnClickListener(this);
    }

    public void bindSection(FilterGroup filterGroup) {
        FilterOption category = filterGroup.getCategory();

        sectionHeader.loadSectionIcon(category.getPic(), R.drawable.mtd_drawable_small_imageview_placeholder_gray);
        sectionHeader.setSectionTitle(category.getName());
        gridLayout.setNumRows(0);
        // Padding runs before the size check, so blank items count toward the limit of 9. For
        // example, 8 items become 9 and stay unfolded with no expand button, while 10 become 12
        // and fold to the first 9.
        padWithEmptyItems(filterGroup.getItems());

        if (filterGroup.getItems().size() > 9) {
            if (filterGroup.isSelected()) {
                gridAdapter.setItems(filterGroup.getItems());
                expandIcon.setImageResource(R.mipmap.mtd_png_categroy_list_pack);
            } else {
                // The folded list is a subList view of the first nine items. It is saved on the
                // group so onClick can restore it when collapsing.
                filterGroup.setSubItems(filterGroup.getItems().subList(0, 9));
                gridAdapter.setItems(filterGroup.getSubItems());
                expandIcon.setImageResource(R.mipmap.mtd_png_categroy_list_more);
            }
            expandView.setVisibility(View.VISIBLE);
        } else {
            gridAdapter.setItems(filterGroup.getItems());
            expandView.setVisibility(View.GONE);
        }
        // Tagging the button with the group lets the single click listener find the group this row
        // currently shows, even after recycling.
        expandView.setTag(filterGroup);
    }


    public GridViewLayout getGridLayout() {
        return gridLayout;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_expandable) {
            FilterGroup filterGroup = (FilterGroup) view.getTag();
            if (filterGroup != null) {
                // Unfolding shows the full list and marks the group selected; collapsing returns
                // to the saved nine-item sublist. Both paths also log an event with the group's
                // category name.
                if (!filterGroup.isSelected()) {
                    gridAdapter.setItems(filterGroup.getItems());
                    expandIcon.setImageResource(R.mipmap.mtd_png_categroy_list_pack);
                    filterGroup.setSelected(true);
                    UMengEventUtils.onEvent("classification_more_buttons_click", "更多");
                } else {
                    gridAdapter.setItems(filterGroup.getSubItems());
                    expandIcon.setImageResource(R.mipmap.mtd_png_categroy_list_more);
                    filterGroup.setSelected(false);
                    UMengEventUtils.onEvent("classification_more_buttons_click", "收起");
                }
                UMengEventUtils.onEvent("category_two_detail_unfold_click",filterGroup.getCategory().getName());
            }
        }
    }

    /**
     * Appends blank Category objects to the given list itself until its size is a multiple of
     * three, so 7 items gain 2 and 9 gain none. Because the list is changed in place, binding the
     * same group again adds nothing more.
     */
    private void padWithEmptyItems(List<Category> categories) {
        int remainder = categories.size() % 3;
        timber.log.Timber.e("remainder %s", remainder);
        if (remainder != 0) {
            for (int i = 0; i < 3 - remainder; i++) {
                categories.add(new Category());
            }
        }
    }

    /**
     * Grid cell holder that shows one category label's name.
     */
    public static class CategoryGridItemViewHolder extends GridViewLayout.GridItemHolder {
        private TextView labelView;

        public CategoryGridItemViewHolder(Context context, View itemView) {
            super(context, itemView);
        }

        @Override
        protected void initView() {
            labelView = (TextView) findViewById(R.id.grid_item_label_tv);
        }

        public void bindLabel(Category label) {
            labelView.setText(label.getName());
        }
    }

}
