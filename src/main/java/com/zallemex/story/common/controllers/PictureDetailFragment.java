/*
 * Shows a swipeable gallery of pictures. initData reads the URLs, start position, display mode and
 * flags from the given bundle, and replaces the URLs with the user photos' values when those are
 * present. initView depends on those fields: it builds the pager through setupPager and
 * setupAdapter, and PageChangeListener keeps the "n / total" counter current. The adapter and its
 * page views call back into this fragment for closing, hiding the close button and GIF load
 * results. Those results fill failedPositions, so a toast appears when a failed page is selected.
 */
package com.zallemex.story.common.controllers;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.utils.DensityUtils;
import com.m4399.framework.utils.DeviceUtils;
import com.m4399.support.controllers.BaseFragment;
import com.m4399.support.widget.dialog.CommonLoadingDialog;
import com.zallemex.story.R;
import com.zallemex.story.common.model.StringHolder;
import com.zallemex.story.common.views.PicturePreviewView;
import com.zallemex.story.common.widget.Toaster;

import java.util.ArrayList;

/**
 * setupAdapter passes this fragment to the adapter as its tap listener, its GIF-load listener and
 * its detail listener.
 */
public class PictureDetailFragment extends BaseFragment
        implements
        View.OnClickListener,
        PictureDetailListener,
        PicturePreviewView.GameHubGifLoadListener,
        PicturePreviewView.ViewTapListener {

    /**
     * Display modes are compared against detailType. The default 0 from an absent bundle entry
     * matches none of them, so the adapter takes its general branch.
     */
    public final static int DISPLAY_MODE_USER_IMGE_MANAGER_DELETE = 3;
    public final static int DISPLAY_MODE_AVATAR_VIEW = 4;
    public final static int DISPLAY_MODE_GAMEHUB = 5;

    /**
     * Bundle keys read in initData; the public ones are for callers building the launch extras.
     */
    public final static String BUNDLE_PICTURE_DETAIL_TYPE = "intent.extra.picture.detail.type";
    private final static String BUNDLE_USER_PHOTO_MODLES = "intent.extra.user_photo_models";
    private final static String BUNDLE_PICTURE_URLS = "intent.extra.picture.url.list";
    private final static String BUNDLE_CURRENT_POSITION = "intent.extra.picture.detail.position";
    public final static String BUNDLE_FULL_SCREEN = "intent.extra.full.screen";
    public final static String BUNDLE_IS_SHOW_PREVIEW = "intent.extra.picture.is.show.preview";
    private final static String BUNDLE_URL_GIF_LIST = "intent.extra.gif.picture.position.list";

    private ViewPager viewPager;
    /**
     * Created once in setupPager and reused on later calls.
     */
    PageChangeListener pageChangeListener;
    private PicturePagerAdapter adapter;
    /**
     * Either the URL list from the bundle or, outside avatar mode, the values taken from
     * userPhotos; the adapter works on its own copy.
     */
    private ArrayList<String> urls;
    private ImageButton closeButton;
    private TextView pageNumberView;
    private CommonLoadingDialog loadingDialog;

    /**
     * Index of the page shown first, passed both to the adapter and to the posted setCurrentItem.
     */
    private int initialPosition;
    private int detailType;
    private boolean showPreview = false;

    private ArrayList<StringHolder> userPhotos;
    private ArrayList<Integer> failedPositions = new ArrayList<>();// 加载失败的位置
    private ArrayList<Integer> gifPositions;// 动画位置
    /**
     * True whenever the bundle held a photo list, even an empty one.
     */
    private boolean hasUserPhotos = false;
    /**
     * Also the default when the key is absent; it hides the toolbar and lets the page counter
     * show.
     */
    private boolean fullScreen = true;

    @Override
    protected void initToolBar() {
        setupNavigationToolBar();
        getToolBar().setTitle("title");
        getToolBar().setVisibility(fullScreen ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Every read falls back to a default when its key is absent: no preview, full screen,
        // position 0, type 0 and null lists.
        showPreview = savedInstanceState.getBoolean(BUNDLE_IS_SHOW_PREVIEW, false);
        fullScreen = savedInstanceState.getBoolean(BUNDLE_FULL_SCREEN, true);

        initialPosition = savedInstanceState.getInt(BUNDLE_CURRENT_POSITION, 0);
        detailType = savedInstanceState.getInt(BUNDLE_PICTURE_DETAIL_TYPE, 0);
        urls = savedInstanceState.getStringArrayList(BUNDLE_PICTURE_URLS);
        gifPositions = savedInstanceState.getIntegerArrayList(BUNDLE_URL_GIF_LIST);

        // The cast checks only that the value is an ArrayList; its element types are first checked
        // when extractUrls reads them.
        userPhotos = (ArrayList<StringHolder>) savedInstanceState.getSerializable(BUNDLE_USER_PHOTO_MODLES);
        hasUserPhotos = (userPhotos != null);

        // In avatar mode the URL list is kept even when photos are present. Otherwise each photo's
        // value replaces it, in list order, and an empty photo list gives empty urls, which
        // finishes the activity below.
        if (hasUserPhotos && detailType != DISPLAY_MODE_AVATAR_VIEW) {
            urls = extractUrls(userPhotos);
        }
        // finish() only schedules the activity's end and this method returns normally, so initView
        // has to guard against empty urls again.
        if (urls == null || urls.size() <= 0) {
            getContext().finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so the bus keeps no reference to this fragment
        // once it is destroyed.
        RxBus.get().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    /**
     * Maps each StringHolder to its value in order; an empty input gives an empty list, never
     * null.
     */
    private ArrayList<String> extractUrls(ArrayList<StringHolder> list) {
        ArrayList<String> result = new ArrayList<>();
        for (StringHolder photo : list) {
            result.add(photo.getValue());
        }
        return result;
    }

    @Override
    protected void initView(ViewGroup container, Bundle savedInstanceState) {
        loadingDialog = new CommonLoadingDialog(getContext());
        viewPager = (ViewPager) mainView.findViewById(R.id.picture_viewpager);
        pageNumberView = (TextView) mainView.findViewById(R.id.tv_show_picture_number);

        if (Build.VERSION.SDK_INT >= 19) {
            int flags = getContext().getWindow().getAttributes().flags;
        }

        // With no pictures the activity is finishing, so no pager is set up.
        if (urls == null || urls.size() <= 0) {
            return;
        }

        setupPager(initialPosition);

        //查看时不需要显示多余的信息，如何相关页码等
        if (pageNumberView == null) {
            return;
        }

        // The counter is hidden outside full-screen and in avatar mode, and nothing else is
        // checked after that.
        if (!fullScreen || detailType == DISPLAY_MODE_AVATAR_VIEW) {
            pageNumberView.setVisibility(View.GONE);
            return;
        }

        // With one picture the counter is hidden; with three it stays visible and starts as "1 /
        // 3" through onPageSelected.
        if (urls == null || urls.size() == 1) {
            pageNumberView.setVisibility(View.GONE);
        } else {
            pageNumberView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wires up the listener and the adapter, then selects the start page once the pager has run.
     */
    private void setupPager(final int position) {
        if (pageChangeListener == null) {
            pageChangeListener = new PageChangeListener();
        }
        setupAdapter(position);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setAdapter(adapter);
        viewPager.setPageMargin(DensityUtils.dip2px(getActivity(), 15.0F));
        // Posted so the selection runs after the pager has taken its adapter and laid out.
        // onPageSelected is called by hand because setCurrentItem reports nothing when the item is
        // already current, as with position 0, and the counter would otherwise stay empty.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(position, false);
                pageChangeListener.onPageSelected(position);
            }
        });
    }

    /**
     * Measures the screen, then either builds the adapter with every setting or, if one already
     * exists, only refreshes its URLs. An existing adapter keeps the size, mode and listeners it
     * was first given.
     */
    private void setupAdapter(int position) {
        int screenW = DeviceUtils.getDeviceWidthPixels(getContext());
        int screenH = DeviceUtils.getDeviceHeightPixels(getContext());

        if (detailType == DISPLAY_MODE_USER_IMGE_MANAGER_DELETE) {
            // In delete mode the toolbar and a 52dp strip are taken off the height. For example,
            // 1920 - (144 + 156 at density 3) = 1620. The toolbar's declared height is used,
            // because it has not been laid out yet.
            screenH -= getToolBar().getLayoutParams().height + DensityUtils.dip2px(getContext(), 52.0F);
        }

        // All of these setters run before setupPager hands the adapter to the pager, because
        // instantiateItem reads them when it builds the first pages.
        if (adapter == null) {
            adapter = new PicturePagerAdapter(getContext());
            adapter.setUrls(urls);
            adapter.setTapListener(this);
            adapter.setGifLoadListener(this);
            adapter.setDetailListener(this);
            adapter.setScreenSize(screenW, screenH);
            adapter.setStartPosition(position);
            adapter.setEmptyAllowed(showPreview);
            adapter.setDisplayMode(detailType);
            // GIF positions reach the adapter only in game-hub mode. Elsewhere its list stays null
            // and no page loads as such a GIF.
            if (detailType == DISPLAY_MODE_GAMEHUB) {
                adapter.setGifPositions(gifPositions);
            }
        } else {
            adapter.updateUrls(urls);
        }
        // Keeps one page on each side of the current one. Pages further away are destroyed, and
        // destroying a page recycles its images.
        viewPager.setOffscreenPageLimit(1);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void closePictureScreen() {
        getContext().finish();
    }

    /**
     * The adapter calls this for each avatar page it builds. Nothing happens while closeButton is
     * null.
     */
    @Override
    public void hideCloseButton() {
        if (closeButton != null) {
            closeButton.setVisibility(View.GONE);
        }
    }

    /**
     * A later successful load clears an earlier failure at that position. The Integer cast selects
     * remove(Object); remove(int) would treat the value as an index, so removing 5 from [5] would
     * throw IndexOutOfBoundsException.
     */
    @Override
    public void onGifLoaded(int position) {
        if (failedPositions.contains(position)) {
            failedPositions.remove((Integer) position);
        }
    }

    /**
     * Records each failing position once, so two failures at position 2 still leave a single 2 in
     * the list.
     */
    @Override
    public void onGifLoadFailed(int position) {
        if (!failedPositions.contains(position)) {
            failedPositions.add(position);
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_picture_detail;
    }

    /**
     * Of the three callbacks, only page selection does any work: it updates the counter and
     * reports failed loads.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        private int currentPage;

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            // The counter is one-based: position 0 of 5 pictures shows "1 / 5".
            pageNumberView.setText(currentPage + 1 + " / " + urls.size());

            // Only failures recorded before the page is selected raise the toast. One that arrives
            // later shows nothing until the page is selected again.
            if (failedPositions.contains(currentPage)) {
                Toaster.showToast(getContext(), "加载图片失败!");
            }

        }
    }
}
