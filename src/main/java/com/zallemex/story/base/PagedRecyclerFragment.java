/*
 * Provides a base fragment for a RecyclerView that loads pages as the user scrolls: when the user
 * scrolls near the end, it shows a progress view and asks for the next page. onCreateView runs
 * setup once, adding a scroll listener, an item decoration, the adapter, an optional "no more"
 * footer and a toolbar double-click that scrolls to the top. Scroll callbacks work out visible
 * positions for linear, grid or staggered layouts, then decide whether to load another page and
 * whether the footer should show. The loadingMore flag is set before each page request and cleared
 * by adapter change callbacks or onFailure, so scrolling cannot start a second load while one is
 * pending.
 */
package com.zallemex.story.base;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.m4399.framework.utils.DensityUtils;
import com.m4399.support.controllers.BaseFragment;
import com.m4399.support.controllers.NetworkFragment;
import com.m4399.support.controllers.OnDoubleClickListener;
import com.m4399.support.quick.RecyclerNoMoreHolder;
import com.m4399.support.quick.RecyclerQuickAdapter;
import com.m4399.support.quick.RecyclerQuickSectionAdapter;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.m4399.support.skin2.SkinManager;
import com.zallemex.story.R;

import org.json.JSONObject;

/**
 * Subclasses supply the adapter and may override the pull mode, the progress layout, the
 * decoration and the footer and double-click hooks; load-more behaviour is active only while
 * getPullMode returns 1 or 2.
 */
public abstract class PagedRecyclerFragment extends NetworkFragment {
    protected RecyclerView recyclerView;
    protected RecyclerView.OnScrollListener scrollListener;
    /**
     * Receives every scroll callback after this class has handled it, so subclasses can observe
     * scrolling without replacing the built-in listener.
     */
    protected RecyclerView.OnScrollListener extraScrollListener;

    /**
     * Overwritten on every completely-visible-position lookup (0 linear, 1 grid, 2 staggered) and
     * only read inside that same lookup.
     */
    private int layoutManagerType = 0;
    /**
     * Holds one slot per span and is sized on first use; it is shared by the first and last
     * lookups.
     */
    private int[] staggeredPositions;
    private boolean initialized = false;
    /**
     * Set by scrollToTop after a jump to position 4, and consumed by the next onScrolled, which
     * then animates the rest of the way to 0.
     */
    protected boolean scrollToTopPending = false;

    private View noMoreView;
    private ViewStub progressViewStub;
    private View progressView;
    private int moreProgressLayoutId;
    /**
     * True from markLoading until resetLoadingState; while set, checkLoadMore starts no new page
     * request.
     */
    private boolean loadingMore;
    /**
     * Last first-completely-visible position seen by checkLoadMore; it starts at 0, and the footer
     * is refreshed only when the position differs.
     */
    private int firstVisiblePosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, container, savedInstanceState);
        // Setup needs the RecyclerView to exist after the superclass has built the layout;
        // otherwise the layout is returned untouched.
        if (recyclerView == null) return layout;

        // Guards against adding a second scroll listener, decoration and footer when the view is
        // recreated for the same fragment instance.
        if (!initialized) {
            setUpRecyclerView();
            if ((getPullMode() == 2
                    || getPullMode() == 1) && progressViewStub == null) {
                moreProgressLayoutId = getMoreProgressLayoutId();
                progressViewStub = (ViewStub) layout.findViewById(R.id.more_progress);
                // The layout resource is set even when the id is 0, but the stub is inflated only
                // for a non-zero id, so returning 0 from getMoreProgressLayoutId leaves
                // progressView null.
                progressViewStub.setLayoutResource(moreProgressLayoutId);
                if (moreProgressLayoutId != 0) {
                    progressView = progressViewStub.inflate();
                }
                // Hides the stub straight away so the progress row stays hidden until a load
                // actually begins.
                resetLoadingState();
            }
        }

        return layout;
    }

    @Override
    protected void addSkinViews() {
        super.addSkinViews();
        // Registers the footer progress bar for skin changes; getProgressBar yields null when no
        // progress layout was inflated.
        SkinManager.getInstance().addSkinViewByFragment(this, getProgressBar());
    }

    private void setUpRecyclerView() {
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Runs before the extra listener and before any pending scroll-to-top, so
                // load-more and footer checks see each scroll first.
                checkLoadMore(dy);
                if (extraScrollListener != null) {
                    extraScrollListener.onScrolled(recyclerView, dx, dy);
                }
                // Clears the flag before scrolling, so the smooth scroll's own onScrolled
                // callbacks do not restart it.
                if (scrollToTopPending) {
                    scrollToTopPending = false;
                    recyclerView.smoothScrollToPosition(0);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (extraScrollListener != null) {
                    extraScrollListener.onScrollStateChanged(recyclerView, newState);
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.addItemDecoration(createItemDecoration());

        // getAdapter is called several times here, so the footer is attached to the bound adapter
        // only if each call returns the same instance.
        setAdapter(getAdapter());
        if ((getAdapter() instanceof RecyclerQuickAdapter
                || getAdapter() instanceof RecyclerQuickSectionAdapter)
                && supportsNoMoreFooter()
                && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            noMoreView = LayoutInflater.from(getContext()).inflate(
                    R.layout.mtd_view_no_more, recyclerView, false);
            // Starts collapsed so the footer takes no space until updateNoMoreView finds that the
            // list is full and the provider has nothing more.
            noMoreView.getLayoutParams().height = 0;
            RecyclerNoMoreHolder holder = new RecyclerNoMoreHolder(getContext(), noMoreView);
            if (getAdapter() instanceof  RecyclerQuickAdapter) {
                ((RecyclerQuickAdapter) getAdapter()).setFooterView(holder);
            } else {
                ((RecyclerQuickSectionAdapter) getAdapter()).setFooterView(holder);
            }
        }

        initialized = true;

        if (getToolBar() != null && supportsDoubleClickScrollToTop()) {
            getToolBar().setOnClickListener(new OnDoubleClickListener() {
                @Override
                protected void onDoubleClick(View v) {
                    scrollToTop();
                }
            });
        }
    }

    /**
     * Default divider spacing of 0.5 dp converted to pixels for the device density; override to
     * change or drop the spacing.
     */
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new BaseFragment.DefaultSpaceItemDecoration(DensityUtils.dip2px(getContext(), 0.5f));
    }

    private boolean hasMoreData() {
        // With no page data provider, paging is treated as finished, so no load starts, and the
        // footer is expanded once the list is filled.
        if (getPageDataProvider() != null) {
            return getPageDataProvider().haveMore();
        } else {
            return false;
        }
    }

    protected void checkLoadMore(int dy) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Runs in every pull mode; the footer refresh only acts in modes 1 and 2 and is skipped
        // when the first completely visible position is unchanged.
        int firstVisiblePosition = getFirstCompletelyVisiblePosition(layoutManager);
        if (firstVisiblePosition != this.firstVisiblePosition) {
            this.firstVisiblePosition = firstVisiblePosition;
            updateNoMoreView(firstVisiblePosition);
        }
        if (getPullMode() != 2 && getPullMode() != 1) {
            return;
        }
        int totalItemCount = layoutManager.getItemCount();
        int lastVisiblePosition = getLastCompletelyVisiblePosition(layoutManager);
        // A load starts only while scrolling with positive dy and within 3 rows of the end. For
        // example, with 20 items and row 17 last fully visible, 20 - 17 = 3 triggers it. The
        // loadingMore check blocks repeats until resetLoadingState.
        if (dy > 0 && ((totalItemCount - lastVisiblePosition <= 3 ||
                totalItemCount - lastVisiblePosition == 0)
                && !loadingMore)) {
            if (hasMoreData()) {
                // The progress row is shown and the flag is set before the request starts, so a
                // repeated scroll event during the request sees loadingMore already true.
                showLoadingProgress();
                markLoading();
                loadNextPage();
            }
        }
    }

    protected void updateNoMoreView(int firstVisiblePosition) {
        if ((getPullMode() != 1
                && getPullMode() != 2) || recyclerView == null) {
            return;
        }

        if (noMoreView != null) {
            // Expands only when there is no more data and the items overflow the screen. For
            // example, with 30 items, a filled screen and haveMore false, the height becomes
            // WRAP_CONTENT; with only 3 items it stays 0, so a short list shows no footer.
            noMoreView.getLayoutParams().height = (hasMoreData() || !isListFilled() ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT);
            noMoreView.requestLayout();
        }
    }

    /**
     * 当所有元素填满一屏以后返回true，否则（元素没有充满一屏）返回false
     */
    protected boolean isListFilled() {
        RecyclerView.Adapter adapter = getAdapter();
        if (adapter == null) return false;

        int childCount = recyclerView.getChildCount();
        int itemCount = adapter.getItemCount();
        if (adapter instanceof RecyclerQuickAdapter) {
            // The footer slot holding the no-more view is not counted, so a footer row alone
            // cannot make the list count as filled.
            RecyclerQuickViewHolder headerViewHolder = ((RecyclerQuickAdapter) adapter).getFooterViewHolder();
            if (headerViewHolder != null && headerViewHolder.itemView == noMoreView) {
                itemCount--;
            }
        }
        if (childCount <= 0 || itemCount <= 0) return false;
        // Compares the item count with the span from the first visible row to the last completely
        // visible row. For example, with 10 items, first visible 0 and last complete 7, the span
        // is 8 and 10 > 8 gives true; with 5 items all shown, the span is 5 and the result is
        // false.
        return recyclerView.getLayoutManager() != null && itemCount > getLastCompletelyVisiblePosition(recyclerView.getLayoutManager()) - getFirstVisiblePosition() + 1;
    }

    protected int getFirstCompletelyVisiblePosition(RecyclerView.LayoutManager layoutManager) {
        int firstVisiblePosition = -1;
        if (layoutManager instanceof LinearLayoutManager) {
            layoutManagerType = 0;
        } else if (layoutManager instanceof GridLayoutManager) {
            layoutManagerType = 1;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            layoutManagerType = 2;
        } else {
            // Any other layout manager, or none, makes scroll handling throw at the first scroll.
            throw new RuntimeException(
                    "Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
        }

        switch (layoutManagerType) {
            case 0:
                firstVisiblePosition = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
                break;
            case 1:
                firstVisiblePosition = ((GridLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
                break;
            case 2:
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                if (staggeredPositions == null) {
                    staggeredPositions = new int[staggeredGridLayoutManager.getSpanCount()];
                }
                staggeredGridLayoutManager.findFirstCompletelyVisibleItemPositions(staggeredPositions);
                // Takes the largest per-span position, which is -1 when no item in any span is
                // fully visible.
                firstVisiblePosition = maxOf(staggeredPositions);
                break;
        }
        return firstVisiblePosition;
    }

    protected int getLastCompletelyVisiblePosition(RecyclerView.LayoutManager layoutManager) {
        int position = -1;
        if (layoutManager instanceof LinearLayoutManager) {
            layoutManagerType = 0;
        } else if (layoutManager instanceof GridLayoutManager) {
            layoutManagerType = 1;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            layoutManagerType = 2;
        } else {
            throw new RuntimeException(
                    "Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
        }

        switch (layoutManagerType) {
            case 0:
                position = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
                break;
            case 1:
                position = ((GridLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
                break;
            case 2:
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                if (staggeredPositions == null) {
                    staggeredPositions = new int[staggeredGridLayoutManager.getSpanCount()];
                }
                staggeredGridLayoutManager.findLastCompletelyVisibleItemPositions(staggeredPositions);
                // Uses the largest per-span last position, so the load-more threshold tracks
                // whichever span reaches furthest down.
                position = maxOf(staggeredPositions);
                break;
        }
        return position;
    }

    protected int getFirstVisiblePosition() {
        // Stays 0 for unsupported or missing layout managers, so scrollToTop then takes the
        // smooth-scroll branch.
        int position = 0;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            position = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else if (layoutManager instanceof GridLayoutManager) {
            position = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            int[] lastVisibleItemPositions = new int[staggeredGridLayoutManager.getSpanCount()];
            staggeredGridLayoutManager.findFirstVisibleItemPositions(lastVisibleItemPositions);
            // Takes the smallest per-span first position, which is the topmost item shown in any
            // span.
            position = minOf(lastVisibleItemPositions);
        }
        return position;
    }

    private int getLastVisiblePosition() {
        int position = 0;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            position = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof GridLayoutManager) {
            position = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            int[] lastVisibleItemPositions = new int[staggeredGridLayoutManager.getSpanCount()];
            staggeredGridLayoutManager.findLastVisibleItemPositions(lastVisibleItemPositions);
            // Takes the smallest of the per-span last positions.
            position = minOf(lastVisibleItemPositions);
        }
        return position;
    }


    private int maxOf(int[] lastPositions) {
        // An empty array returns Integer.MIN_VALUE unchanged.
        int max = Integer.MIN_VALUE;
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    private int minOf(int[] firstPositions) {
        // An empty array returns Integer.MAX_VALUE unchanged.
        int min = Integer.MAX_VALUE;
        for (int value : firstPositions) {
            if (value < min) {
                min = value;
            }
        }
        return min;
    }

    private void setAdapterInternal(RecyclerView.Adapter adapter, boolean forHeaderFooterAdapter, boolean forSectionAdapter) {
        if (recyclerView == null) return;
        if (forHeaderFooterAdapter) {
            // swapAdapter's second argument says whether to drop existing views; setAdapter passes
            // false for the first flag, so this class always uses plain setAdapter.
            recyclerView.swapAdapter(adapter, forSectionAdapter);
        } else {
            recyclerView.setAdapter(adapter);
        }
        if (adapter != null &&
                (getPullMode() == 2
                        || getPullMode() == 1)) {
            // Every kind of adapter change goes to onDataChanged, which clears loadingMore; this
            // is how a finished page load re-enables scrolling loads. Each call adds a separate
            // observer to the adapter.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    super.onItemRangeChanged(positionStart, itemCount);
                    notifyDataChanged();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    super.onItemRangeInserted(positionStart, itemCount);
                    notifyDataChanged();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    super.onItemRangeRemoved(positionStart, itemCount);
                    notifyDataChanged();
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                    notifyDataChanged();
                }

                @Override
                public void onChanged() {
                    super.onChanged();
                    notifyDataChanged();
                }

                private void notifyDataChanged() {
                    onDataChanged();
                }
            });
        }
    }

    protected abstract RecyclerView.Adapter getAdapter();

    protected void loadNextPage() {
        // Hands off to the superclass's onLoadData; subclasses can override this to request the
        // next page another way.
        onLoadData();
    }

    @Override
    protected int getPullMode() {
        return 2;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        setAdapterInternal(adapter, false, true);
    }

    public void markLoading() {
        loadingMore = true;
    }

    public void showLoadingProgress() {
        if (progressViewStub != null) {
            progressViewStub.setVisibility(View.VISIBLE);
        }
        if (progressView != null) {
            View bar = progressView.findViewById(R.id.progressBar);
            if (bar != null) {
                bar.setVisibility(View.VISIBLE);
            }
            if (getPtrFrameLayout() != null) {
                // Ends any pull-to-refresh animation so it does not run alongside the bottom
                // progress row.
                getPtrFrameLayout().refreshComplete();
            }
        }
    }

    @Override
    public void onRefresh() {
        // A pull refresh goes ahead only once the provider reports loaded data; before that, the
        // gesture is just closed.
        if (getPageDataProvider() != null && getPageDataProvider().isDataLoaded()) {
            super.onRefresh();
        } else if (getPtrFrameLayout() != null) {
            getPtrFrameLayout().refreshComplete();
        }

        // Hides a bottom progress bar that was left visible, so a refresh does not leave the
        // load-more indicator showing.
        if (progressView != null) {
            View bar = getProgressBar();
            if (bar != null && bar.getVisibility() == View.VISIBLE) {
                bar.setVisibility(View.GONE);
            }
        }
    }

    private View getProgressBar() {
        return progressView != null ? progressView.findViewById(R.id.progressBar) : null;
    }

    public void scrollToTop() {
        if (recyclerView == null
                || recyclerView.getAdapter() == null
                || recyclerView.getAdapter().getItemCount() == 0) {
            return;
        }
        // Near the top it animates directly. From further down, for example a first visible
        // position of 50, it jumps to position 4, and scrollToTopPending makes the next onScrolled
        // animate the last few rows, so the animation never crosses more than about four items.
        if (getFirstVisiblePosition() <= 4) {
            recyclerView.smoothScrollToPosition(0);
        } else {
            scrollToTopPending = true;
            recyclerView.scrollToPosition(4);
        }
    }

    @Override
    public void onFailure(Throwable e, int statusCode, String content, int errorType, JSONObject errorData) {
        super.onFailure(e, statusCode, content, errorType, errorData);
        // Clearing the flag after a failed request lets the next scroll near the end try the load
        // again.
        resetLoadingState();
    }

    public void resetLoadingState() {
        // Cleared before the null check, so loading can resume even when no progress stub was set
        // up.
        loadingMore = false;
        if (progressViewStub == null) return;

        progressViewStub.setVisibility(View.GONE);
    }

    protected void onDataChanged() {
        resetLoadingState();
        // The argument is ignored by updateNoMoreView, so 0 simply triggers a footer refresh after
        // the new data is laid out.
        updateNoMoreView(0);
    }

    protected int getMoreProgressLayoutId() {
        // Return 0 to skip inflating any progress row; the stub still exists and is toggled.
        return R.layout.m4399_view_more_progress;
    }

    protected boolean supportsNoMoreFooter() {
        // Return false to never attach the no-more footer.
        return true;
    }

    protected boolean supportsDoubleClickScrollToTop() {
        // Return false to leave the toolbar's click listener untouched.
        return true;
    }
}
