/*
 * Header of the school page, made of a carousel, a navigation grid, and a wiki section with a
 * looping Lottie animation and a grid of wiki stories. setItems feeds the navigation grid and also
 * keeps the list that its click handler indexes into, while bind shows or hides the wiki section
 * and fills its grid. The animation and the wiki adapter's animating flag follow attach and
 * detach. onDestroy cancels the animation and drops the view so later attach and detach calls skip
 * it. Taps go through StoryNavigator or ListenPlayUtils and log analytics events.
 */
package com.zallemex.story.forums.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.common.adapter.HomeGridAdapter;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.common.widget.CarouseView;
import com.zallemex.story.common.widget.GridViewLayout;
import com.zallemex.story.forums.adapter.WikiGridAdapter;
import com.zallemex.story.forums.model.ForumTopicList;
import com.zallemex.story.home.model.CategoryItem;
import com.zallemex.story.home.widget.SimpleGridView;
import com.zallemex.story.listen.helper.ListenPlayUtils;
import com.zallemex.story.manager.router.StoryNavigator;

import java.util.List;

/**
 * 故事学校首页头部
 */

public class SchoolHeaderHolder extends RecyclerQuickViewHolder implements View.OnClickListener, GridViewLayout.OnItemClickListener, SimpleGridView.OnItemClickListener {
    public CarouseView carousel;
    private SimpleGridView gridView;
    private WikiGridAdapter wikiAdapter;
    private GridViewLayout wikiGrid;
    private View wikiHeader;
    private ImageView wikiMore;
    private LinearLayout wikiContainer;
    private LottieAnimationView lottieView;
    private HomeGridAdapter gridAdapter;
    private List<CategoryItem> items;

    public SchoolHeaderHolder(Context carnival, View itemView) {
        super(carnival, itemView);
    }

    @Override
    protected void initView() {
        carousel = (CarouseView) itemView.findViewById(R.id.view_carouse_view);
        gridView = (SimpleGridView) itemView.findViewById(R.id.grid_view);
        gridAdapter = new HomeGridAdapter(getContext());
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(this);

        wikiContainer = (LinearLayout) findViewById(R.id.ll_wiki_container);

        wikiHeader = findViewById(R.id.ll_wiki_header);
        wikiMore = (ImageView) findViewById(R.id.iv_wiki_more);
        wikiHeader.setOnClickListener(this);
        findViewById(R.id.iv_header_more).setOnClickListener(this);

        lottieView = (LottieAnimationView) findViewById(R.id.v_wiki_lottie);
        // Images for the animation come from this assets folder and its data from the JSON path;
        // loop(true) makes it repeat until paused or cancelled.
        lottieView.setImageAssetsFolder("animation/wiki/images");
        lottieView.setAnimation("animation/wiki/wiki.json");
        lottieView.loop(true);

        wikiGrid = (GridViewLayout) findViewById(R.id.gv_wiki);
        wikiAdapter = new WikiGridAdapter(getContext());
        wikiGrid.setAdapter(wikiAdapter);
        wikiGrid.setOnItemClickListener(this);
    }

    /**
     * Animation and the adapter's animating flag run only while the wiki section is shown. A GONE
     * section is left untouched on attach.
     */
    @Override
    public void onViewAttachedToWindow() {
        super.onViewAttachedToWindow();
        if (wikiContainer.getVisibility() == View.VISIBLE && lottieView != null) {
            lottieView.playAnimation();
            wikiAdapter.setAnimating(true);
        }
    }

    @Override
    public void onViewDetachedFromWindow() {
        super.onViewDetachedFromWindow();
        // Stops regardless of visibility, so an animation started on attach is stopped on detach
        // even if the section was hidden in between.
        if (lottieView != null) {
            lottieView.pauseAnimation();
            wikiAdapter.setAnimating(false);
        }
    }

    /**
     * The same list goes to the adapter and to items, so a grid position maps straight to
     * items.get(position) in onItemClick.
     */
    public void setItems(List<CategoryItem> items) {
        this.items = items;
        gridAdapter.setItems(items);
    }

    /**
     * A null model hides the whole wiki section. Hiding it also disables the attach animation
     * handling.
     */
    public void bind(ForumTopicList model) {
        if (model == null) {
            wikiContainer.setVisibility(View.GONE);
            return;
        }
        wikiContainer.setVisibility(View.VISIBLE);
        // This arrow's visibility also gates the wiki header tap in onClick: with the arrow gone,
        // the tap is ignored.
        wikiMore.setVisibility(model.isMore() ? View.VISIBLE : View.GONE);
        wikiAdapter.setItems(model.getTopics());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The more icon in the top header always opens the forum list, with no visibility
            // check.
            case R.id.iv_header_more:
                StoryNavigator.getInstance().openForumsList(getContext(), null);
                UMengEventUtils.onEvent("school_classify_more_click", "更多资讯");
                break;
            case R.id.ll_wiki_header:
                if (wikiMore.getVisibility() == View.GONE) {
                    return;
                }
                StoryNavigator.getInstance().openWikiList(getContext(), null);
                UMengEventUtils.onEvent("school_wiki_more_button_click");
                break;
        }
    }

    /**
     * Routes by the item's type, passing its value both as the id and as the fifth argument, along
     * with its picture and screen flag.
     */
    void openNavItem(CategoryItem blockItem) {
        StoryNavigator.getInstance().openByType(getContext(), blockItem.getValue(), blockItem.getType(), blockItem.getName(), blockItem.getValue(),
                false, "", blockItem.getPic(), blockItem.isScreen());
        UMengEventUtils.onEvent("school_nav_click", blockItem.getName());
    }

    @Override
    public void onItemClick(SimpleGridView view, View girdView, int position) {
        // Indexes the list from setItems, so setItems must have been called first.
        openNavItem(items.get(position));
    }

    @Override
    public void onItemClick(ViewGroup view, View girdView, int position) {
        // The tapped wiki entry plays with the whole wiki list as its queue and the tapped
        // position as the start; entries are cast to StoryListItemModel, so the adapter data must
        // hold that type.
        ListenPlayUtils.playStory((StoryListItemModel) wikiAdapter.getData().get(position), wikiAdapter.getData(), position, null);
        UMengEventUtils.onEvent("school_wiki_source_list_click",((StoryListItemModel) wikiAdapter.getData().get(position)).getName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling and clearing lottieView makes the null checks in attach and detach skip the
        // animation after destroy.
        if (lottieView != null) {
            lottieView.cancelAnimation();
            lottieView = null;
        }
    }
}
