/*
 * Drives the home page header: an auto-playing ad carousel, a menu grid of up to five featured
 * categories, and a lazily inflated scene grid. bindHome stores the HomePage, sets the carousel
 * page count, then calls refreshMenu and bindScene. It must come before any click or page binding,
 * since those read homeData. The carousel pulls each page through bindItem as its ItemProxy, and a
 * tap goes to openBanner, which chooses the audio player, the book reader or type-based
 * navigation. applyAgeRecommend rewrites a type 24 category from the current child's profile.
 */
package com.zallemex.story.home.holder;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.utils.ImageProvide;
import com.zallemex.story.R;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.common.model.StoryMediaModel;
import com.zallemex.story.common.util.CommonUtils;
import com.zallemex.story.common.widget.CarouseView;
import com.zallemex.story.common.widget.GridViewLayout;
import com.zallemex.story.entity.ChildModel;
import com.zallemex.story.helper.ImageLoadHelper;
import com.zallemex.story.home.adapter.ListGridAdapter;
import com.zallemex.story.home.adapter.SceneSortAdapter;
import com.zallemex.story.home.model.CategoryItem;
import com.zallemex.story.home.model.HomePage;
import com.zallemex.story.home.widget.ScalePageTransformer;
import com.zallemex.story.home.widget.SimpleGridView;
import com.zallemex.story.manager.router.StoryNavigator;

import java.util.ArrayList;
import java.util.List;

public class HomeHeaderHolder extends BaseImageHolder implements CarouseView.ItemProxy, GridViewLayout.OnItemClickListener {

    private GridViewLayout menuGrid;
    private CarouseView bannerView;
    /**
     * Set only by bindHome. The click handlers and bindItem read it without a null check, while
     * refreshMenu and applyAgeRecommend return early when it is null.
     */
    private HomePage homeData;
    /**
     * Inflated at most once, by bindScene. sceneGrid and sceneAdapter stay null until then.
     */
    private ViewStub sceneStub;
    private SimpleGridView sceneGrid;
    private SceneSortAdapter sceneAdapter;

    public HomeHeaderHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.mtd_view_home_carouse_view_pager;
    }

    @Override
    protected void initView() {
        menuGrid = (GridViewLayout) findViewById(R.id.grid_view);
        menuGrid.setAdapter(new ListGridAdapter(getContext()));
        menuGrid.setOnItemClickListener(this);
        sceneStub = (ViewStub) findViewById(R.id.stub_scene_sort);
        bannerView = (CarouseView) findViewById(R.id.cv_header_home_ad);
        // The ViewPager keeps two pages alive on each side of the current one, and the scale
        // transformer is installed with reverse drawing order.
        bannerView.getViewPager().setOffscreenPageLimit(2);
        bannerView.getViewPager().setPageTransformer(true, new ScalePageTransformer(bannerView.getViewPager()));
        // The indicator can be absent, so its style is set only when it exists.
        if (bannerView.getIndicator() != null) {
            bannerView.getIndicator().setIndicatorStyle(R.drawable.mtd_xml_selector_widget_home_indicatorview);
        }
        bannerView.setItemProxy(this);
        bannerView.setCarouseItemClickListener((int position) -> {
            onBannerClick(position);
        });
        bannerView.setCarouseSlideListener((int position, boolean fromUser, boolean left) -> {
            onBannerSlide(position, fromUser, left);
        });
    }

    /**
     * The position indexes the full ad list. The carousel has at most five pages, so it stays
     * within the first five ads.
     */
    private void onBannerClick(int position) {
        StoryMediaModel media = homeData.getTopAds().get(position);
        openBanner(media);
        UMengEventUtils.onEvent("home_top_rotate_ad_click", media.getName());
    }

    /**
     * Only user-driven slides are logged, under the same key as clicks, with a left or right
     * label. Automatic slides log nothing.
     */
    private static void onBannerSlide(int position, boolean fromUser, boolean left) {
        if (fromUser) {
            UMengEventUtils.onEvent("home_top_rotate_ad_click", left ? "向左滑动" : "向右滑动");
        }
    }

    /**
     * Stores homeData for later clicks and page binding. The carousel shows at most five ads: 8
     * ads give 5 pages, and 3 give 3. A null or empty ad list empties the carousel and stops
     * auto play.
     */
    public void bindHome(HomePage homeData) {
        this.homeData = homeData;
        if (homeData.getTopAds() != null && homeData.getTopAds().size() != 0) {
            List<StoryMediaModel> data;
            if (homeData.getTopAds().size() > 5) {
                data = homeData.getTopAds().subList(0, 5);
            } else {
                data = homeData.getTopAds();
            }
            // Only the count reaches the carousel. Each page is later filled by bindItem from
            // homeData, so data only limits how many pages exist.
            bannerView.setItemCount(data.size());
            bannerView.setAutoPlay(true);
        } else {
            bannerView.setAutoPlay(false);
            bannerView.setItemCount(0);
        }
        refreshMenu();
        bindScene();
    }

    @Override
    public void onItemClick(ViewGroup parent, View view, int position) {
        CategoryItem entry = homeData.getJpCategories().get(position);
        UMengEventUtils.onEvent("home_boutique_classification_click", entry.getName());
        StoryNavigator.getInstance().openByType(getContext(), entry.getValue(),
                entry.getType(), homeData.getJpCategories().get(position).getName(), entry.getValue(), false, "",entry.getPic()
                , entry.isScreen());
        switch (entry.getType()) {
            case 6:
                UMengEventUtils.onEvent("home_boutique_book_click");
                break;
            case 4:
                if (entry.getValue().contains("cartoon/index")) {
                    UMengEventUtils.onEvent("home_boutique_cartoon_click");
                }
                break;
            case 7:
                UMengEventUtils.onEvent("home_boutique_story_click");
                break;
            case 26:
                UMengEventUtils.onEvent("home_boutique_chart_click");
                break;
            case 5:
                UMengEventUtils.onEvent("home_boutique_classification_alone_click");
                break;
        }
    }

    /**
     * Type 1 builds a one-story playlist at position 0, serialized to JSON, for the audio player.
     * Type 0 passes a serializable book to the reader. Any other type goes to openByType with the
     * ad's URL, summary and image and a true flag.
     */
    public void openBanner(StoryMediaModel entity) {
        if (entity.getType() == 1) {
            StoryListItemModel story = new StoryListItemModel();
            story.setResourceId(entity.getResourceId());
            story.setName(entity.getSourceName());
            story.setType(1);
            story.setSoundUrl(entity.getUrl());
            story.setImageUrl(entity.getVoicePic());
            story.setTime(entity.getTime());
            story.setWatchNum(entity.getPlayNum());
            story.setMd5(entity.getMd5());
            story.setUploader(entity.getUploader());
            story.setSort(entity.getSort());
            ArrayList<StoryListItemModel> stories = new ArrayList<>();
            stories.add(story);
            Bundle bundle = new Bundle();
            bundle.putInt("intent.extra.story.position", 0);
            bundle.putString("intent.extra.stories", CommonUtils.toJsonArray(stories));
            StoryNavigator.getInstance().openAudioPlayer(getContext(), bundle);
        } else if (entity.getType() == 0) {
            StoryListItemModel book = new StoryListItemModel();
            book.setResourceId(entity.getResourceId());
            book.setName(entity.getSourceName());
            book.setType(0);
            book.setImageUrl(entity.getVoicePic());
            book.setMd5(entity.getMd5());
            book.setWatchNum(entity.getPlayNum());
            Bundle bundle = new Bundle();
            bundle.putSerializable("intent.extra.book", book);
            StoryNavigator.getInstance().openStoryBookReader(getContext(), bundle);
        } else {
            StoryNavigator.getInstance().openByType(getContext(), entity.getResourceId(),
                    entity.getType(), entity.getName(), entity.getUrl(), true, entity.getSummary(),entity.getImageUrl(), entity.isScreen());
        }
    }

    @Override
    public void onViewAttachedToWindow() {
        super.onViewAttachedToWindow();
        // Posts true on the age-animation tag each time the header is attached to the window, not
        // only on the first bind.
        RxBus.get().post("tag.home.page.age.animation", true);
    }

    @Override
    public void onViewDetachedFromWindow() {
        super.onViewDetachedFromWindow();
    }

    public GridViewLayout getMenuGrid() {
        return menuGrid;
    }

    /**
     * Copies the current child's age-recommendation picture, title and id into the first type 24
     * category, then stops. Returns early when the child, the recommendation, homeData or the
     * category list is null. It changes only the model objects, and nothing here rebinds the menu
     * grid.
     */
    public void applyAgeRecommend() {
        ChildModel child = ConfigManager.getInstance().getCurrentUser().getChild();
        if (child == null || child.getAgeRecomModel() == null || homeData == null
                || homeData.getJpCategories() == null) {
            return;
        }
        for (int i = 0; i < homeData.getJpCategories().size(); i++) {
            CategoryItem item = homeData.getJpCategories().get(i);
            if (item.getType() == 24) {
                item.setPic(child.getAgeRecomModel().getPic());
                item.setName(child.getAgeRecomModel().getTitle());
                item.setValue(child.getAgeRecomModel().getId());
                return;
            }
        }
    }

    public void refreshMenu() {
        if (homeData == null || menuGrid == null) {
            return;
        }
        // A null or empty category list leaves the grid's current items as they are.
        if (homeData.getJpCategories() != null && homeData.getJpCategories().size() != 0) {
            List<CategoryItem> displayList;
            if (homeData.getJpCategories().size() > 5) {
                displayList = homeData.getJpCategories().subList(0, 5);
            } else {
                displayList = homeData.getJpCategories();
            }
            menuGrid.setNumRows(0);
            menuGrid.getAdapter().setItems(displayList);
            // Sets the config flag when a shown category has type 24, stopping at the first match.
            // With 7 categories and type 24 only at index 6, that item is not shown and the flag
            // stays unset. Nothing here clears the flag.
            for (int i = 0; i < displayList.size(); i++) {
                if (displayList.get(i).getType() == 24) {
                    ConfigManager.getInstance().setExtraFlag(true);
                    return;
                }
            }
        }
    }

    /**
     * With no scene sorts this returns early. It leaves the stub uninflated, or leaves a grid
     * inflated earlier showing its old items.
     */
    private void bindScene() {
        if (homeData.getSceneSorts() == null || homeData.getSceneSorts().isEmpty()) {
            return;
        }
        // A ViewStub inflates only once, so the grid, adapter and click listener are created on
        // the first non-empty bind and reused afterwards.
        if (sceneGrid == null) {
            sceneGrid = (SimpleGridView) sceneStub.inflate().findViewById(R.id.gv_scene_sort);
            sceneAdapter = new SceneSortAdapter(getContext());
            sceneGrid.setAdapter(sceneAdapter);
            sceneGrid.setOnItemClickListener(new SimpleGridView.OnItemClickListener() {
                @Override
                public void onItemClick(SimpleGridView parent, View view, int position) {
                    CategoryItem entry = sceneAdapter.getEntry(position);
                    StoryNavigator.getInstance().openByType(getContext(), entry.getValue(),
                            entry.getType(), entry.getName(), entry.getValue(), false, "", entry.getPic(), entry.isScreen());
                    // Type 3 logs one of two labels depending on whether the name contains "睡".
                    // Types 20 and 27 log fixed labels, and other types log nothing extra.
                    switch (entry.getType()) {
                        case 3:
                            if (entry.getName().contains("睡")) {
                                UMengEventUtils.onEvent("scene_classification_click", "哄睡");
                            } else {
                                UMengEventUtils.onEvent("scene_classification_click", "叫早");
                            }
                            break;
                        case 20:
                            UMengEventUtils.onEvent("scene_classification_click", "儿歌");
                            break;
                        case 27:
                            UMengEventUtils.onEvent("scene_classification_click", "小百科");
                            break;
                    }
                }
            });
        }
        sceneAdapter.setItems(homeData.getSceneSorts());
    }

    @Override
    public void bindItem(Context context, View convertView, int position) {
        StoryMediaModel ads = homeData.getTopAds().get(position);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_picture);
        if (ads.getImageUrl().endsWith("gif")) {
            ImageProvide.with(context)
                    .load(ads.getImageUrl())
                    .placeholder(R.drawable.mtd_patch_imageview_placeholder)
                    .asGif()
                    .isOnlyCacheSource(true)
                    .wifiLoad(true)
                    .into(imageView);
        } else {
            ImageProvide.with(context)
                    .load(ads.getImageUrl())
                    .placeholder(R.drawable.mtd_patch_imageview_placeholder)
                    .wifiLoad(true)
                    .into(imageView);
        }
        ImageLoadHelper.loadBannerImage((ImageView) convertView.findViewById(R.id.iv_boutique_icon), ads.getCharge());
    }

    public CarouseView getBannerView() {
        return bannerView;
    }

}
