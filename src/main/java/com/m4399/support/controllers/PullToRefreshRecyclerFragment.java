/*
 * Binds a paged data provider to a RecyclerView with scroll-triggered loading: after the base
 * class builds the view, reloadIfOutOfData installs a scroll listener, item decoration, the
 * subclass adapter and, for quick adapters under a LinearLayoutManager, a collapsed no-more
 * footer. While the pull mode is 1 or 2, scrolling near the end shows a more-progress stub and
 * calls onMoreAsked, and an adapter data observer hides that progress again and sizes the footer
 * from the provider's haveMore() on every adapter change. The loadingMore flag is shared by these
 * paths to block repeated page requests until data or a failure arrives. Toolbar double-taps
 * scroll to the top in two steps.
 */
package com.m4399.support.controllers;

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
import com.m4399.support.R;
import com.m4399.support.quick.RecyclerNoMoreHolder;
import com.m4399.support.quick.RecyclerQuickAdapter;
import com.m4399.support.quick.RecyclerQuickSectionAdapter;
import com.m4399.support.skin2.SkinManager;

import org.json.JSONObject;

public abstract class PullToRefreshRecyclerFragment extends NetworkFragment {

	protected RecyclerView recyclerView;
	/**
	 * Set through setOnScrollListener; the internal listener forwards every scroll and state event
	 * to it after its own work.
	 */
	protected RecyclerView.OnScrollListener mExternalOnScrollListener;
	protected RecyclerView.OnScrollListener mInternalOnScrollListener;

	public static final int LAYOUT_MANAGER_TYPE_LINEAR = 0;
	public static final int LAYOUT_MANAGER_TYPE_GRID = 1;
	public static final int LAYOUT_MANAGER_TYPE_STAGGERED_GRID = 2;

	private int layoutManagerType = LAYOUT_MANAGER_TYPE_LINEAR;
	/**
	 * Last position reported to onLastVisiableItemChange, so the hook fires only when the position
	 * changes.
	 */
	private int lastVisiblePosition;

	private boolean viewsInitialized = false;
	/**
	 * True from a scroll-triggered page request until hideMoreProgress runs, which both the
	 * adapter observer and onFailure do.
	 */
	private boolean loadingMore;
	private View moreProgressView;
	private ViewStub moreProgressStub;
	private int moreProgressViewId;
	/**
	 * Allocated once, at the span count seen on the first staggered-grid query, and reused on
	 * every later scroll.
	 */
	private int[] staggeredPositions;
	private View noMoreView;
	/**
	 * Set by scrollToTop when it jumps; the next onScrolled clears it and smooth-scrolls to
	 * position 0.
	 */
	private boolean scrollToTopPending = false;
	/**
	 * Adapter that currently holds moreStateObserver, kept so the observer is unregistered before
	 * another adapter is set.
	 */
	private RecyclerView.Adapter observedAdapter;
	private RecyclerView.AdapterDataObserver moreStateObserver;

	protected int getMoreProgressViewID() {
		return R.layout.m4399_view_more_progress;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);

		// When the base view provides no recyclerView, none of the list setup runs.
		if (recyclerView == null) {
			return root;
		}

		// viewsInitialized keeps the listener, decoration and footer from being added a second
		// time when the view is created again for the same fragment.
		if (!viewsInitialized) {
			reloadIfOutOfData();
			if (getPullMode() == 2 || getPullMode() == 1) {
				// The stub is inflated only once; a layout id of 0 leaves moreProgressView null,
				// so show and hide then toggle only the stub. hideMoreProgress right after also
				// resets loadingMore.
				if (moreProgressStub == null) {
					moreProgressViewId = getMoreProgressViewID();
					moreProgressStub = (ViewStub) root.findViewById(R.id.more_progress);
					moreProgressStub.setLayoutResource(moreProgressViewId);
					if (moreProgressViewId != 0) {
						moreProgressView = moreProgressStub.inflate();
					}
					hideMoreProgress();
				}
			}
		}
		return root;
	}

	@Override
	protected void addSkinViews() {
		super.addSkinViews();
		SkinManager.getInstance().addSkinViewByFragment(this, getProgressBar());
	}

	// Sets up the scroll listeners, item decoration, adapter and the "no more" footer
	private void reloadIfOutOfData() {
		mInternalOnScrollListener = new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				handleScrollLoadMore(dy);
				if (mExternalOnScrollListener != null) {
					mExternalOnScrollListener.onScrolled(recyclerView, dx, dy);
				}

				if (scrollToTopPending) {
					scrollToTopPending = false;
					recyclerView.smoothScrollToPosition(0);
				}
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				if (mExternalOnScrollListener != null) {
					mExternalOnScrollListener
							.onScrollStateChanged(recyclerView, newState);
				}
			}
		};
		// The adapter is set after the listener; setAdapter also registers the more-state observer
		// when the pull mode allows load-more.
		recyclerView.addOnScrollListener(mInternalOnScrollListener);
        recyclerView.addItemDecoration(getItemDecoration());
		setAdapter(getAdapter());
		// The footer is added only for RecyclerQuickAdapter or RecyclerQuickSectionAdapter, when
		// isSupportEndView allows it, under a LinearLayoutManager, which GridLayoutManager also
		// matches as its subclass.
		if ((getAdapter() instanceof RecyclerQuickAdapter || getAdapter() instanceof RecyclerQuickSectionAdapter) && isSupportEndView() && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
			View noMore = onCreateNoMoreView();
			if (noMore == null) {
				noMoreView = LayoutInflater.from(getContext()).inflate(R.layout.m4399_view_no_more, recyclerView, false);

			} else {
				noMoreView = noMore;
			}
			// Starts collapsed; refreshMoreState expands it to WRAP_CONTENT once the provider has
			// no more pages.
			noMoreView.getLayoutParams().height = 0;
			RecyclerNoMoreHolder noMoreHolder = new RecyclerNoMoreHolder(getContext(), noMoreView);
			if (getAdapter() instanceof RecyclerQuickAdapter) {
				((RecyclerQuickAdapter) getAdapter()).setFooterView(noMoreHolder);
			} else {
				((RecyclerQuickSectionAdapter) getAdapter()).setFooterView(noMoreHolder);
			}
		}
		viewsInitialized = true;

		// The double-tap listener is set only when a toolbar exists and isSupportScrollToTop
		// allows it, and it replaces any click listener the toolbar already had.
		if (getToolBar() != null && isSupportScrollToTop()) {
			getToolBar().setOnClickListener(new OnDoubleClickListener() {
				@Override
				protected void onDoubleClick(View v) {
					scrollToTop();
				}
			});
		}
	}

	public View getNoMoreView() {
		return noMoreView;
	}

	protected RecyclerView.ItemDecoration getItemDecoration() {
		return new DefaultSpaceItemDecoration(DensityUtils.dip2px(getContext(), 0.5f));
	}

	private boolean hasMoreData() {
		if (getPageDataProvider() != null) {
			return getPageDataProvider().haveMore();
		}
		return false;
	}

	private boolean isProviderDataLoading() {
		if (getPageDataProvider() != null) {
			return getPageDataProvider().isDataLoading();
		}
		return false;
	}

	private void handleScrollLoadMore(int dy) {
		RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
		// Position tracking runs on every scroll in any pull mode; load-more is checked only in
		// modes 1 and 2 and only on downward scrolls with dy above 0.
		int currentVisiblePosition = getLastVisibleItemPosition(layoutManager);
		if (currentVisiblePosition != lastVisiblePosition) {
			this.lastVisiblePosition = currentVisiblePosition;
			onLastVisiableItemChange(currentVisiblePosition);
		}
		if (getPullMode() == 2
				|| getPullMode() == 1) {
			int totalItemCount = layoutManager.getItemCount();
			boolean loadMore = false;
			if (dy > 0) {
				// subTotal counts from the last visible position to the end, e.g. 20 items with
				// last visible position 17 gives 3, which requests a page if none is pending, the
				// provider has more and it is not already loading.
				int subTotal = totalItemCount - currentVisiblePosition;
				if (subTotal <= 3 || subTotal == 0) {
					loadMore = !loadingMore && hasMoreData() && !isProviderDataLoading();
					if (loadMore) {
						showMoreProgress();
                        // The flag is set before onMoreAsked so scroll events during the request
                        // do not ask again.
                        setLoadingMore();
						onMoreAsked();
					}
				}
			}
		}
	}

	/**
	 * Resolves the manager type on each call and throws for any other manager; a staggered grid
	 * reports the largest last-visible position over its spans, e.g. spans ending at 14 and 16
	 * give 16.
	 */
	protected int getLastVisibleItemPosition(RecyclerView.LayoutManager layoutManager) {
		if (layoutManager instanceof LinearLayoutManager) {
            layoutManagerType = LAYOUT_MANAGER_TYPE_LINEAR;
        } else if (layoutManager instanceof GridLayoutManager) {
            layoutManagerType = LAYOUT_MANAGER_TYPE_GRID;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            layoutManagerType = LAYOUT_MANAGER_TYPE_STAGGERED_GRID;
        } else {
            throw new RuntimeException("Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
        }

		int lastVisibleItemPosition = -1;

		switch (layoutManagerType) {
			case LAYOUT_MANAGER_TYPE_LINEAR:
				lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
				break;
			case LAYOUT_MANAGER_TYPE_GRID:
				lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
				break;
			case LAYOUT_MANAGER_TYPE_STAGGERED_GRID:
				StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
				if (staggeredPositions == null) {
					staggeredPositions = new int[staggeredGridLayoutManager.getSpanCount()];
				}
				staggeredGridLayoutManager.findLastVisibleItemPositions(staggeredPositions);
				lastVisibleItemPosition = findMaxValue(staggeredPositions);
				break;
		}

		return lastVisibleItemPosition;
	}

	/**
	 * Returns 0 for a null or unknown manager instead of throwing; a staggered grid uses the
	 * largest first-visible position across its spans.
	 */
	private int getFirstVisibleItemPosition() {
		int firstVisibleItemPosition = 0;
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		if (layoutManager instanceof LinearLayoutManager) {
			firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
		} else if (layoutManager instanceof GridLayoutManager) {
			firstVisibleItemPosition = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
		} else if (layoutManager instanceof StaggeredGridLayoutManager) {
			StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
			int[] lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
			staggeredGridLayoutManager.findFirstVisibleItemPositions(lastPositions);
			firstVisibleItemPosition = findMaxValue(lastPositions);
		}
		return firstVisibleItemPosition;
	}

	/**
	 * Returns Integer.MIN_VALUE for an empty array.
	 */
	private int findMaxValue(int[] lastVisibleItemPositions) {
		int max = Integer.MIN_VALUE;
		for (int value : lastVisibleItemPositions) {
			if (value > max) {
				max = value;
			}
		}
		return max;
	}

	/**
	 * compatibleWithPrevious picks swapAdapter, which can keep existing view holders when
	 * removeAndRecycleViews is false, instead of setAdapter. The observer moves from the old
	 * adapter to the new one, so only one adapter drives the more state; a null adapter or a pull
	 * mode other than 1 or 2 leaves none registered.
	 */
	private void setAdapterInternal(RecyclerView.Adapter adapter, boolean compatibleWithPrevious, boolean removeAndRecycleViews) {
		if (recyclerView == null) {
			return;
		}
		if (compatibleWithPrevious) {
			recyclerView.swapAdapter(adapter, removeAndRecycleViews);
		} else {
			recyclerView.setAdapter(adapter);
		}
		if (observedAdapter != null) {
			observedAdapter.unregisterAdapterDataObserver(moreStateObserver);
			observedAdapter = null;
		}
		if (adapter != null && (getPullMode() == 2 || getPullMode() == 1)) {
			moreStateObserver = new RecyclerView.AdapterDataObserver() {
				@Override
				public void onItemRangeChanged(int positionStart, int itemCount) {
					super.onItemRangeChanged(positionStart, itemCount);
					refreshMoreState();
				}

				@Override
				public void onItemRangeInserted(int positionStart, int itemCount) {
					super.onItemRangeInserted(positionStart, itemCount);
					refreshMoreState();
				}

				@Override
				public void onItemRangeRemoved(int positionStart, int itemCount) {
					super.onItemRangeRemoved(positionStart, itemCount);
					refreshMoreState();
				}

				@Override
				public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
					super.onItemRangeMoved(fromPosition, toPosition, itemCount);
					refreshMoreState();
				}

				@Override
				public void onChanged() {
					super.onChanged();
					refreshMoreState();
				}

				// Every adapter change ends a pending load-more; the footer stays collapsed while
				// the provider has more pages and shows at natural height once it has none, as
				// after the last page.
				private void refreshMoreState() {
					hideMoreProgress();
					if(noMoreView != null) {
						if(hasMoreData()) {
							noMoreView.getLayoutParams().height = 0;
						} else {
							noMoreView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
						}
						noMoreView.requestLayout();
					}
				}
			};
			adapter.registerAdapterDataObserver(moreStateObserver);
			observedAdapter = adapter;

		}
	}

	/**
	 * Load-more by default just fetches the next page through onLoadData.
	 */
	protected void onMoreAsked() {
		onLoadData();
	}

	public void setAdapter(RecyclerView.Adapter adapter) {
		setAdapterInternal(adapter, false, true);
	}

	public void swapAdapter(RecyclerView.Adapter adapter, boolean removeAndRecycleExistingViews) {
		setAdapterInternal(adapter, true, removeAndRecycleExistingViews);
	}

	public void setOnScrollListener(RecyclerView.OnScrollListener listener) {
		this.mExternalOnScrollListener = listener;
	}

	protected abstract RecyclerView.Adapter getAdapter();

	/**
	 * Returns 2, one of the two modes in which scroll-triggered load-more is active.
	 */
	@Override
	protected int getPullMode() {
		return 2;
	}

	public boolean isLoadingMore() {
		return loadingMore;
	}

	/**
	 * No setter clears the flag; only hideMoreProgress resets it to false.
	 */
	public void setLoadingMore() {
		this.loadingMore = true;
	}

	public View getMoreProgressView() {
		return moreProgressView;
	}

	/**
	 * Shows the stub and the progress bar inside the inflated view, and ends any pull-to-refresh
	 * still running on the frame layout.
	 */
	public void showMoreProgress() {
		if (moreProgressStub != null) {
			moreProgressStub.setVisibility(View.VISIBLE);
		}
		if (moreProgressView != null) {
			View progressBar = moreProgressView.findViewById(R.id.progressBar);
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
			if(getPtrFrameLayout() != null) {
				getPtrFrameLayout().refreshComplete();
			}
		}
	}

	@Override
	public void onRefresh() {
		// A pull reloads only once the provider has loaded data; otherwise the refresh indicator
		// is just closed. Either way a visible more-progress spinner is hidden, while loadingMore
		// is left as it was.
		if(getPageDataProvider() != null && getPageDataProvider().isDataLoaded()) {
			super.onRefresh();
		} else if(getPtrFrameLayout() != null) {
			getPtrFrameLayout().refreshComplete();
		}

		if (moreProgressView != null) {
			View progressBar = getProgressBar();
			if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
				progressBar.setVisibility(View.GONE);
			}
		}
	}

	private View getProgressBar() {
		return moreProgressView != null ? moreProgressView.findViewById(R.id.progressBar) : null;
	}


	public void scrollToTop() {
		// Nothing happens without an adapter or items. Up to first visible position 4 it
		// smooth-scrolls directly; further down, e.g. from 120, it jumps to position 4 first so
		// the later smooth scroll covers only a few items.
		if (recyclerView != null && recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() != 0) {
			int pos = getFirstVisibleItemPosition();
			if (pos <= 4) {
				recyclerView.smoothScrollToPosition(0);
			} else {
				// jump close to the top first, then finish with a smooth scroll in onScrolled
				scrollToTopPending = true;
				recyclerView.scrollToPosition(4);
				return;
			}
		}
	}

	@Override
	public void onFailure(Throwable error, int statusCode, String content, int failureType, JSONObject jsonData) {
		// After the base class shows the error, the load-more flag and spinner are reset so
		// scrolling can ask for the page again.
		super.onFailure(error, statusCode, content, failureType, jsonData);
		hideMoreProgress();
	}

	public void hideMoreProgress() {
		// loadingMore is cleared even when no stub exists, so load-more can trigger again.
		loadingMore = false;
		if (moreProgressStub == null) {
			return;
		}
		moreProgressStub.setVisibility(View.GONE);
	}

	protected boolean isSupportEndView() {
		return true;
	}

	/**
	 * Returning null makes reloadIfOutOfData inflate the default no-more layout.
	 */
	protected View onCreateNoMoreView() {
		return null;
	}

	protected boolean isSupportScrollToTop() {
	    return true;
    }

	/**
	 * Called from the scroll listener each time the last visible position changes; empty by
	 * default.
	 */
	protected void onLastVisiableItemChange(int pos) {

	}
}
