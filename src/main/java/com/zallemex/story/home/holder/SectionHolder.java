/*
 * Binds an icon-titled section made of a cover image, a title, a play button and a horizontal
 * StoryRecyclerAdapter list of the model's items. Click handling is supplied from outside through
 * setItemClickListener and setPlayClickListener. Both of these use the adapter and button created
 * in initView, so they must be called after it. A private decoration pads only the outer ends of
 * the horizontal list.
 */
package com.zallemex.story.home.holder;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.framework.utils.DensityUtils;
import com.m4399.support.quick.RecyclerQuickAdapter;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.common.adapter.StoryRecyclerAdapter;
import com.zallemex.story.common.widget.ListDividerDecoration;
import com.zallemex.story.home.model.IconTitledListModel;

public class SectionHolder extends RecyclerQuickViewHolder {

    private ImageView coverView;
    private TextView titleView;
    private Button playButton;
    private RecyclerView resourcesRecyclerView;
    private StoryRecyclerAdapter adapter;

    public SectionHolder(Context context, View convertView) {
        super(context, convertView);
    }

    @Override
    protected void initView() {
        coverView = (ImageView) findViewById(R.id.iv_section_icon);
        titleView = (TextView) findViewById(R.id.tv_section_title);
        playButton = (Button) findViewById(R.id.btn_play);
        resourcesRecyclerView = (RecyclerView) findViewById(R.id.resources_recycler_view);

        resourcesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        resourcesRecyclerView.addItemDecoration(new SpaceItemDecoration(getContext(), 5));
        adapter = new StoryRecyclerAdapter(resourcesRecyclerView);
        resourcesRecyclerView.setAdapter(adapter);
    }

    public void bindData(IconTitledListModel model) {
        setImageUrl(coverView, model.getIcon(), R.drawable.mtd_drawable_small_imageview_placeholder_gray);
        setText(titleView, model.getTitle());
        adapter.replaceAll(model.getList());
    }

    public void setItemClickListener(RecyclerQuickAdapter.OnItemClickListener listener) {
        adapter.setOnItemClickListener(listener);
    }

    public void setPlayClickListener(View.OnClickListener listener) {
        playButton.setOnClickListener(listener);
    }

    /**
     * Overrides getItemOffsets to put a fixed spacing before the first item and after the last,
     * leaving no gaps between the items in the middle.
     */
    private static class SpaceItemDecoration extends ListDividerDecoration {
        private final int spacing;

        public SpaceItemDecoration(Context context, int spacingDp) {
            super(0, -1);
            // The spacing is held in pixels, converted from the dp argument once when the
            // decoration is created rather than on every layout pass.
            spacing = DensityUtils.dip2px(context, spacingDp);
        }

        @Override
        public void getItemOffsets(Rect outRect, View itemView, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(itemView);
            // With 4 items the last index is 3, and with one item, position 0 gets both left and
            // right spacing.
            int lastIndex = parent.getAdapter().getItemCount() - 1;

            // Every side starts at zero, so any item that is neither first nor last gets no offset
            // at all.
            outRect.top = 0;
            outRect.left = 0;
            outRect.right = 0;
            outRect.bottom = 0;

            // A view with no adapter position yields -1 and gets no left spacing; it would match
            // lastIndex only when the adapter reports zero items.
            if (position == 0) {
                outRect.left = spacing;
            }

            if (position == lastIndex) {
                outRect.right = spacing;
            }
        }
    }
}
