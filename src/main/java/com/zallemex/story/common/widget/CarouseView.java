/*
 * Shows a pager that loops without end and can advance on a timer. With more than one item the
 * adapter reports 86400 pages and maps each to an item by position modulo itemCount. It starts
 * near the middle so both directions have room. Pages are either images from urls given by the
 * data delegate or views built by an ItemProxy. setItemCount drives setup: it attaches the
 * adapter, sizes the pager, resets the position, updates the indicator and starts or stops
 * auto-play. Auto-play runs only while attached, stops on touch down and restarts on release,
 * through a weakly held task that reposts itself.
 */
package com.zallemex.story.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.m4399.framework.utils.DensityUtils;
import com.m4399.framework.utils.DeviceUtils;
import com.m4399.support.utils.ImageProvide;
import com.zallemex.story.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class CarouseView extends RelativeLayout {

    private CarouseAdapter adapter;
    private ViewPager viewPager;
    private IndicatorView indicator;
    private OnCarouseItemClickListener itemClickListener;
    private CarouseGetDataDelegate getDataDelegate;
    protected OnCarouseSlideListener slideListener;
    /**
     * Milliseconds between auto-play steps. Each repost reads it again, so a change applies from
     * the next step.
     */
    private int intervalTime = 5000;
    AutoPlayTask autoPlayTask;
    /**
     * Read only by updateHeight in ItemProxy mode, to choose between a height scaled by
     * itemPageWidth and fixedHeight.
     */
    private boolean heightByScale = true;

    private boolean autoPlay = false;
    private boolean attached = false;
    /**
     * True when no finger is on the pager. It becomes false on DOWN or MOVE and true again on UP
     * or CANCEL, and auto-play only scrolls while it is true.
     */
    private volatile boolean userTouching = true;
    /**
     * False while the user drags, and true again only once scrolling is idle. The replacement
     * scroller stretches durations only while it is true, so a drag settles at normal speed.
     */
    private boolean pageIdle = true;
    /**
     * Number of real items. It starts at 1 and setItemCount never stores zero or less, so the
     * modulo operations never divide by zero.
     */
    private int itemCount = 1;
    /**
     * Factor on scroll durations, used only by the scroller that setItemProxy installs.
     */
    private int scrollTimeMultiple = 7;
    /**
     * Set by scrollToNext and cleared in onPageSelected, so the slide listener can tell automatic
     * changes from user ones.
     */
    private boolean scrollingProgrammatically;
    /**
     * Fraction of the pager width each page takes in ItemProxy mode. setItemProxy copies it into
     * the adapter, so set it before that call; updateHeight also scales the height by it.
     */
    private float itemPageWidth = 1f;
    private int layoutResId = R.layout.mtd_view_carouse_view;

    private boolean showIndicator = true;
    /**
     * Last selected absolute pager position, not the item index. It is compared with each new
     * position to decide whether a slide is reported and in which direction.
     */
    private int currentPosition = 0;
    private int fixedHeight;

    /**
     * One flag per instance. startAutoPlay returns early while this view has a task scheduled.
     */
    private volatile boolean autoPlayScheduled;

    // 1: image pages from the data delegate, 2: pages built by an ItemProxy
    private int carouseMode = 1;

    public CarouseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarouseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.CarouseView);
        layoutResId = attr.getResourceId(0, R.layout.mtd_view_carouse_view);
        attr.recycle();
        initViews();
    }

    public void setScrollTimeMultiple(int times) {
        this.scrollTimeMultiple = times;
    }

    public void setItemPageWidth(float width) {
        this.itemPageWidth = width;
    }

    public interface OnCarouseItemClickListener {
        void onCarouseItemClick(int index);
    }

    public interface ItemProxy {
        void bindItem(Context context, View itemView, int position);

        int getLayoutResId();
    }

    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    /**
     * Switches to ItemProxy mode. Each call installs a new scroller and adds another page-change
     * listener. The adapter takes the page width current at this moment.
     */
    public void setItemProxy(ItemProxy p) {
        this.carouseMode = 2;
        replaceScroller();
        if (adapter != null) {
            adapter.setItemProxy(p);
            adapter.setPageWidth(itemPageWidth);
        }
    }

    public interface OnCarouseSlideListener {
        void onCarouseSlide(int index, boolean fromUser,boolean forward);
    }

    public interface CarouseGetDataDelegate {
        String getImageUrl(int index);
    }

    public void setCarouseItemClickListener(OnCarouseItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public OnCarouseItemClickListener getOnCarouseItemClickListener() {
        return itemClickListener;
    }

    public CarouseGetDataDelegate getCarouseGetDataDelegate() {
        return getDataDelegate;
    }

    public void setCarouseGetDataDelegate(CarouseGetDataDelegate carouseGetDataDelegate) {
        this.getDataDelegate = carouseGetDataDelegate;
    }

    public void setCarouseSlideListener(OnCarouseSlideListener carouseSlideListener) {
        this.slideListener = carouseSlideListener;
    }

    public CarouseAdapter getAdapter() {
        return adapter;
    }

    public IndicatorView getIndicator() {
        return indicator;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * A count of zero or less hides the view and keeps the previous itemCount.
     */
    public void setItemCount(int itemCount) {
        if (itemCount <= 0) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        this.itemCount = itemCount;
        // Setting the adapter again and notifying rebuilds every page, because getItemPosition
        // marks each page as changed.
        this.viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Height, position, indicator and auto-play are refreshed after the adapter, so
        // setCurrentItem works against the new page count.
        updateHeight();
        resetPosition();
        updateIndicator();
        updateAutoPlay();
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        updateAutoPlay();
    }

    private void resetPosition() {
        int currentPosition = 0;
        // With one item the adapter has a single page, so position 0 is the only choice.
        if (itemCount > 1) {
            currentPosition = getFirstPagePosNearMiddle();
        }
        // Stored before setCurrentItem so onPageSelected sees no change and the slide listener is
        // not called for this jump.
        this.currentPosition = currentPosition;
        this.viewPager.setCurrentItem(currentPosition);
    }

    private void updateHeight() {
        int width = DeviceUtils.getDeviceWidthPixelsAbs(getContext());
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        // Example: a 1080px wide device with itemPageWidth 0.9 gives 1080 × 0.428 × 0.9 ≈ 416px in
        // ItemProxy mode. Image mode ignores itemPageWidth and gives 462px.
        if (carouseMode == 2) {
            if (heightByScale) {
                layoutParams.height = (int) (width * 0.428 * itemPageWidth);
            } else {
                layoutParams.height = fixedHeight;
            }
        } else {
            layoutParams.height = (int) (width * 0.428);
        }
    }

    private void replaceScroller() {
        try {
            // swap in a scroller that slows down programmatic page changes
            Field mScroller = ViewPager.class.getDeclaredField("m");
            mScroller.setAccessible(true);
            Field sInterpolator = ViewPager.class.getDeclaredField("f");
            sInterpolator.setAccessible(true);
            // Reuses the interpolator read from the pager class, so only the duration differs from
            // the pager's own scroller.
            Scroller scroller = new Scroller(getContext(), (Interpolator) sInterpolator.get(null)) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    // Example: with the default multiple 7, a 200ms programmatic scroll lasts
                    // 1400ms. During a drag the duration is left as given.
                    super.startScroll(startX, startY, dx, dy, pageIdle ? duration * scrollTimeMultiple : duration);
                }
            };
            mScroller.set(viewPager, scroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {

        }
        // Added even when the reflection above fails. State 0 (idle) sets pageIdle and 1
        // (dragging) clears it; 2 (settling) leaves it unchanged.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {
                switch (i) {
                    case 0: // idle
                        pageIdle = true;
                        break;
                    case 1: // dragging
                        pageIdle = false;
                        break;
                }
            }
        });
    }

    private void updateAutoPlay() {
        if (autoPlay) {
            // The scheduled flag stops a second task from being posted while play is already
            // running.
            if (itemCount > 1 && !autoPlayScheduled) {
                startAutoPlay();
            }
        } else {
            stopAutoPlay();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        updateAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        stopAutoPlay();
    }

    private void startAutoPlay() {
        // Nothing is posted while detached. onAttachedToWindow calls updateAutoPlay again to start
        // it.
        if (!attached) {
            return;
        }
        if (autoPlayTask == null) {
            autoPlayTask = new AutoPlayTask();
        }
        autoPlayTask.setView(this);
        // The check, the post and the flag change share the view's lock with stopAutoPlay, so the
        // flag and the queued task stay in step.
        synchronized (this) {
            if (autoPlayScheduled) {
                return;
            }
            // Removing before posting keeps at most one copy of this task queued.
            removeCallbacks(autoPlayTask);
            postDelayed(autoPlayTask, intervalTime);
            autoPlayScheduled = true;
        }
    }

    private void stopAutoPlay() {
        synchronized (this) {
            removeCallbacks(autoPlayTask);
            autoPlayScheduled = false;
        }
        // The old task, if it still runs, finds autoPlayScheduled false and does not repost.
        // startAutoPlay then makes a fresh one.
        autoPlayTask = null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touch down stops auto-play and release, cancel or outside restarts it, so the next
        // automatic step comes a full interval after the finger lifts.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stopAutoPlay();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                updateAutoPlay();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Static with a weak reference, so a queued run does not keep the view alive.
     */
    private static class AutoPlayTask implements Runnable {
        private WeakReference<CarouseView> viewRef;

        public void setView(CarouseView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void run() {
            if (viewRef == null || viewRef.get() == null) {
                return;
            }

            // Ends the repost chain once stopAutoPlay has cleared the flag.
            if (!viewRef.get().autoPlayScheduled) {
                return;
            }
            // userTouching is true when no finger is down, so the page advances only then. The
            // task reposts either way.
            if (viewRef.get().userTouching) {
                viewRef.get().scrollToNext();
            }
            viewRef.get().postDelayed(this, viewRef.get().intervalTime);
        }
    }

    private void updateIndicator() {
        if (!showIndicator || indicator == null) {
            return;
        }
        if (itemCount <= 1) {
            indicator.setVisibility(View.GONE);
        } else {
            indicator.setVisibility(View.VISIBLE);
            indicator.setCount(itemCount);
        }
    }

    /**
     * Position 0 and the last page jump back near the middle without animation, so the loop never
     * runs out. Every other position animates one page forward.
     */
    private void scrollToNext() {
        scrollingProgrammatically = true;
        int current = viewPager.getCurrentItem();
        if (current == 0) {
            viewPager.setCurrentItem(getFirstPagePosNearMiddle());
        } else if (current == 86399) {
            int pos = getFirstPagePosNearMiddle();
            pos = pos - 1;
            viewPager.setCurrentItem(pos);
        } else {
            viewPager.setCurrentItem(current + 1, true);
        }
    }

    private int getFirstPagePosNearMiddle() {
        // Counts down from 43200, half the page count, to the nearest multiple of itemCount, which
        // shows item 0; 7 items give 43197. The loop always ends, since 0 is a multiple of any
        // positive count.
        for (int i = 43200; ; i--) {
            if (i % itemCount == 0) {
                return i;
            }
        }
    }

    private void setupPagerListeners() {
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageScrollStateChanged(int arg0) {
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            public void onPageSelected(int pos) {
                // Turns the absolute page into the item index that the indicator and listener use.
                int i = pos % itemCount;
                if (showIndicator && itemCount > 0 && indicator != null) {
                    indicator.setIndicatorPosition(i);
                }
                // forward is true when the new position is higher than the last. fromUser is false
                // only for a change started by scrollToNext.
                if (slideListener != null && currentPosition != pos) {
                    slideListener.onCarouseSlide(i, !scrollingProgrammatically,currentPosition<pos);
                }
                currentPosition = pos;
                scrollingProgrammatically = false;
            }
        });

        viewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        userTouching = true;
                        break;
                    case MotionEvent.ACTION_DOWN:
                        userTouching = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        userTouching = false;
                        break;
                }
                // Returns false so the pager still handles the touch itself.
                return false;
            }
        });
    }

    private void initViews() {
        View view = inflate(getContext(), layoutResId, this);
        viewPager = (ViewPager) view.findViewById(R.id.pager_head_poster);
        indicator = (IndicatorView) findViewById(R.id.rg_game_groupPoint);
        // A layout without the indicator view turns it off for good, since setShowIndicator cannot
        // turn it back on.
        if (indicator == null) {
            showIndicator = false;
        }
        adapter = new CarouseAdapter();
        setupPagerListeners();
    }

    public void setInternalHeight(int emptyHeight){
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        // Takes dp and converts it to pixels. A later setItemCount overwrites this height through
        // updateHeight.
        layoutParams.height = DensityUtils.dip2px(getContext(),emptyHeight);
    }

    public void setShowIndicator(boolean show) {
        if (indicator == null) {
            this.showIndicator = false;
        } else {
            this.showIndicator = show;
        }
    }

    public final class CarouseAdapter extends PagerAdapter {
        /**
         * Item views keyed by absolute pager position, so destroyItem removes the same view that
         * instantiateItem added.
         */
        protected SparseArray<View> views = new SparseArray<View>(4);
        private ItemProxy itemProxy;
        private float pageWidth;

        public void setItemProxy(ItemProxy itemProxy) {
            this.itemProxy = itemProxy;
        }

        public void setPageWidth(float pageWidth) {
            this.pageWidth = pageWidth;
        }

        @Override
        public float getPageWidth(int position) {
            if (carouseMode == 2) {
                return pageWidth;
            } else {
                return super.getPageWidth(position);
            }

        }

        @Override
        public int getCount() {
            // One item gets a single page with no looping. Two or more get 86400 pages for the
            // loop that starts in the middle.
            return itemCount > 1 ? 86400 : 1;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        public int getItemPosition(Object paramObject) {
            // -2 is PagerAdapter.POSITION_NONE, so every page is dropped and rebuilt on
            // notifyDataSetChanged.
            return -2;
        }

        private int getLayoutResId() {
            if (carouseMode == 2 && itemProxy != null) {
                return itemProxy.getLayoutResId();
            } else {
                return R.layout.mtd_view_carouse_view_pager;
            }
        }

        /**
         * position is the item index, not the pager position, and the click listener reports that
         * same index.
         */
        private void bindItem(Context context, View itemView, int position) {
            if (carouseMode == 2) {
                if (itemProxy != null) {
                    itemProxy.bindItem(context, itemView, position);
                }
            } else {
                if (getDataDelegate == null) {
                    throw new IllegalArgumentException("CarouseGetDataDelegate should not be null");
                }
                ImageView imageView = (ImageView) itemView.findViewById(R.id.iv_picture);
                // Urls ending in "gif" go through asGif with isOnlyCacheSource(true). Others load
                // without it, with the same placeholder.
                if (getDataDelegate.getImageUrl(position).endsWith("gif")) {
                    ImageProvide.with(context)
                            .load(getDataDelegate.getImageUrl(position))
                            .placeholder(R.drawable.mtd_patch_imageview_placeholder)
                            .asGif()
                            .isOnlyCacheSource(true)
                            .wifiLoad(true)
                            .into(imageView);
                } else {
                    ImageProvide.with(context)
                            .load(getDataDelegate.getImageUrl(position))
                            .placeholder(R.drawable.mtd_patch_imageview_placeholder)
                            .wifiLoad(true)
                            .into(imageView);
                }
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onCarouseItemClick(position);
                    }
                }
            });
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Example: with 5 items, pager position 43203 binds item 3.
            int i = position % itemCount;
            Context context = getContext();
            View itemView = LayoutInflater.from(context).inflate(getLayoutResId(), container, false);
            views.put(position, itemView);
            container.addView(itemView);
            bindItem(context, itemView, i);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
            views.remove(position);
        }
    }
}
