/*
 * Drives a paged data load for a pull-to-refresh fragment whose subclass supplies an
 * IPageDataProvider; the first load starts either in onStart or when the fragment becomes visible,
 * according to pageDataLoadWhen. The fragment is itself the provider's ILoadPageEventListener, so
 * onBefore, onSuccess and onFailure swap a shared LoadingView and a lazily built EmptyView in and
 * out of mainView, and hand non-empty results to the abstract onDataSetChanged. Pull-to-refresh,
 * the empty view's click and the loading view's reload button all go through onReloadData, while
 * onLoadData asks only for the next page.
 */
package com.m4399.support.controllers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import logging.core.Logger;

import com.m4399.framework.helpers.SystemIntentHelper;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.utils.ActivityStateUtils;
import com.m4399.support.utils.HttpResultTipUtils;
import com.m4399.support.widget.EmptyView;
import com.m4399.support.widget.LoadingView;

import org.json.JSONObject;

/**
 * Data Fragment的范式，可在启动（onStart()）或者可视时（setUserVisibleHint()）加载数据
 * 
 */
public abstract class PageDataFragment extends PullToRefreshFragment implements ILoadPageEventListener,
        LoadingView.PageReloadClickListener {

	/**
	 * 在关联的activity Started的时候加载数据
	 */
	public static final int LOAD_ON_START = 1;

	/**
	 * 在当前Fragment visible的时候加载数据
	 */
	public static final int LOAD_ON_VISIBLE = 2;

	/**
	 * 不主动加载数据
	 */
	public static final int LOAD_NOTHING = 3;

	/**
	 * The initial value never takes effect; onCreate replaces it with configurePageDataLoadWhen(),
	 * which returns LOAD_ON_START unless overridden, but keeps a LOAD_ON_START already set by a
	 * deferred visible load.
	 */
	private int pageDataLoadWhen = LOAD_ON_VISIBLE;
	private IPageDataProvider pageDataProvider;
	/**
	 * Starts true so the first visible hint loads even if the provider already reports loaded
	 * data; cleared once a visible load is issued, after which a loaded provider makes later
	 * visible hints return early.
	 */
	private boolean needReload = true;

	/**
	 * Created in onCreate and replaceable through setLoadingView; the same instance is used both
	 * as the spinner and, through setErrorStyle, as the full-page error screen.
	 */
	protected LoadingView mLoadingView;
	private EmptyView emptyView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int configured = configurePageDataLoadWhen();
		if (configured != LOAD_ON_VISIBLE || pageDataLoadWhen != LOAD_ON_START) {
			pageDataLoadWhen = configured;
		}
		mLoadingView = new LoadingView(getContext());
		mLoadingView.onViewClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		if (mainView == null) {
			onAttachLoadingView(false);
		}
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		pageDataProvider = getPageDataProvider();
		// With LOAD_ON_START each start loads only while the provider is absent or has no data;
		// onLoadData still returns early for a null provider or one without more pages.
		if (pageDataLoadWhen == LOAD_ON_START) {
			if (pageDataProvider == null || !pageDataProvider.isDataLoaded()) {
				onLoadData();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			pageDataProvider = getPageDataProvider();
			if (pageDataLoadWhen == LOAD_ON_VISIBLE) {
				// Skip when data is already there and a visible load has been issued before.
				if (pageDataProvider != null && pageDataProvider.isDataLoaded() && (!needReload)) {
					return;
				}
				if (isViewCreated()) {
					needReload = false;
					onLoadData();
				} else {
					pageDataLoadWhen = LOAD_ON_START;
				}
			}
		}
	}

	/**
	 * 配置数据加载发生的条件。LOAD_ON_START or LOAD_ON_VISIBLE.
	 */
	protected int configurePageDataLoadWhen() {
		return LOAD_ON_START;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		onDetachLoadingView();
	}

	protected abstract IPageDataProvider getPageDataProvider();

	/**
	 * Fetches the next page; skipped when there is no provider or haveMore() is false, so even the
	 * first page loads only if the provider reports haveMore() true.
	 */
	protected void onLoadData() {
		pageDataProvider = getPageDataProvider();
		if (pageDataProvider == null || (!pageDataProvider.haveMore())) {
			return;
		}
		pageDataProvider.loadData(this);
	}

	/**
	 * Unlike onLoadData this ignores haveMore(), so a refresh still runs after the last page has
	 * been fetched.
	 */
	protected void onReloadData() {
		pageDataProvider = getPageDataProvider();
		if (pageDataProvider == null) {
			return;
		}
		pageDataProvider.reloadData(this);
	}

	public void addCustomView(final View customView) {
		if (mainView == null || customView == null) {
			return;
		}

		// A view that already has a parent is left where it is, so repeated attaches are no-ops;
		// otherwise it goes at index 1 when a toolbar is supported and at index 0 when not.
		if (customView.getParent() != null) {
			return;
		}

		((LinearLayout) mainView).addView(customView, isSupportToolBar() ? 1 : 0, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private void removeFromParent(View view) {
		if (view == null) {
			return;
		}
		if (view.getParent() == null) {
			return;
		}
		((ViewGroup) view.getParent()).removeView(view);
	}

	/**
	 * The empty view is built once and reused; addCustomView ignores it while it is attached.
	 */
	protected void onDataSetEmpty() {
		if (emptyView == null) {
			emptyView = onCreateEmptyView();
		}
		addCustomView(emptyView);
	}

	protected abstract void onDataSetChanged();

	@Override
	public void onRefresh() {
		onReloadData();
	}

	protected void onAttachLoadingView(boolean animation) {
		pageDataProvider = getPageDataProvider();
		if (pageDataProvider != null && pageDataProvider.isDataLoaded()) {
			return;
		}
		addCustomView(mLoadingView);
		// Loading style is applied only when the view was really attached and animation was
		// requested, as from onBefore.
		if (mLoadingView != null && mLoadingView.getParent() != null && animation) {
			setLoadingStyle();
		}
	}

	/**
	 * Resources are released only while the view is attached, so onSuccess followed by onDestroy
	 * releases once per attach.
	 */
	protected void onDetachLoadingView() {
		if (mLoadingView != null && mLoadingView.getParent() != null) {
			removeFromParent(mLoadingView);
			mLoadingView.releaseResourse();
		}
	}

	@Override
	public void onBefore() {
		Logger.log("\u5f00\u59cb");
		if (getActivity() == null) {
			return;
		}
		// View changes are posted with runOnUiThread so they run on the UI thread whatever thread
		// calls the listener; a null activity skips them.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onAttachLoadingView(true);
				removeFromParent(emptyView);
			}
		});
	}

	@Override
	public void onSuccess() {
		Logger.log("\u6210\u529f");
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The error bar lives on the hosting context and is dismissed only when a toolbar
				// exists and the context is not destroyed.
				if (getToolBar() != null && (!ActivityStateUtils.isDestroy(getContext()))) {
					getContext().dismissErrorBar();
				}
				onDetachLoadingView();
				// An empty result shows the empty view; otherwise any earlier empty view is
				// removed before the subclass renders the data.
				if (getPageDataProvider().isEmpty()) {
					onDataSetEmpty();
				} else {
					removeFromParent(emptyView);
					onDataSetChanged();
				}
			}
		});
	}

	@Override
	public void onFailure(Throwable error, int statusCode, String content, int failureType, JSONObject jsonData) {
		Logger.log("\u5931\u8d25");
		String errorStr = HttpResultTipUtils.getFailureTip(getContext(), error, statusCode, content);
		// With nothing on screen the whole page becomes the loading view in error style; with data
		// already shown the old content stays and the failure is reported only in the network
		// error bar.
		if (getPageDataProvider() != null && getPageDataProvider().isEmpty()) {
			if (mLoadingView != null) {
				addCustomView(mLoadingView);
				mLoadingView.setErrorStyle(error, statusCode, errorStr, isHideLoginBtn());
			}
		} else if (getToolBar() == null || ActivityStateUtils.isDestroy(getContext())) {
			return;
		} else {
			getContext().showNetErrorBar(errorStr, statusCode);
		}
	}

    public void setLoadingView(LoadingView loadingView) {
        this.mLoadingView = loadingView;
    }

    /**
     * Passed to LoadingView.setErrorStyle as its last argument; true unless a subclass overrides
     * it.
     */
    protected boolean isHideLoginBtn() {
        return true;
    }

    protected EmptyView onCreateEmptyView() {
        return new EmptyView(getContext(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPageReload();
            }
        });
    }

    /**
     * Reached from the empty view's click: re-attaches the loading view in loading style, then
     * calls onReloadData.
     */
    protected void onPageReload() {
        addCustomView(mLoadingView);
        setLoadingStyle();
        onReloadData();
    }

    protected void setLoadingStyle() {
        if (mLoadingView != null) {
            mLoadingView.setLoadingStyle();
        }
    }

    @Override
    public void onViewClick(int viewId) {
        // 257: reload the page, 259: open the system network settings
        switch (viewId) {
        case 257:
            setLoadingStyle();
            onReloadData();
            break;
        case 259:
            startActivity(SystemIntentHelper.createNetworkSetting());
        default:
            break;
        }
    }

    @Override
    protected int getPullMode() {
        return 3;
    }

}
