/*
 * Base fragment that builds its view around an optional toolbar, merges intent extras with
 * arguments for initData, and tracks whether the page is really visible to the user. Visibility
 * combines the pager hint, the parent fragment's visibility and whether the page is between
 * onResume and onPause. Changes are pushed down to child BaseFragments and reported to the page
 * tracer, the analytics page start and end calls, and onUserVisible. onCreateView builds mainView
 * once and reuses it, and onDestroyView detaches it for that reuse. Skin binding, the broadcast
 * receiver and Rx subscriptions are acquired and released across the lifecycle.
 */
package com.m4399.support.controllers;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.R;
import com.m4399.support.skin2.SkinManager;
import com.m4399.support.utils.StatusBarHelper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import rx.Subscription;
import timber.log.Timber;

public abstract class BaseFragment extends Fragment {

    /**
     * Explicit title, saved under "mTitle" and restored in onCreate; when it is empty, getTitle
     * falls back to the toolbar's title.
     */
    private String title = "";
    /**
     * Created with the fragment, so setTitle and onResume can feed it before any view exists.
     */
    private FragmentPageTracer pageTracer = new FragmentPageTracer(this);

    /**
     * Root view built once in onCreateView and kept across view destruction; mainViewLayout is the
     * subclass layout's root inside it.
     */
    protected View mainView;
    protected ViewGroup mainViewLayout;
    /**
     * 标题栏从父类获得
     */
    private boolean toolBarFromParent;
    private BroadcastReceiver broadcastReceiver;
    private HashSet<Subscription> subscriptions;
    private boolean viewCreated = false;
    /**
     * True while the page counts as seen by the user; it changes only through setUserVisible, so
     * each change fires exactly one start or end event.
     */
    private boolean userVisible;
    /**
     * True between onResume and onPause; children and the tracer read it through isPageRunning.
     */
    private boolean pageRunning;
    /**
     * Hints of child fragments remembered when this fragment is hidden, so they can be restored
     * when it is shown again.
     */
    private HashMap<Fragment, Boolean> childUserVisibleHints;
    private Toolbar toolBar;

    public String getTitle() {
        // An empty explicit title yields the toolbar title if there is one; otherwise the stored
        // title is returned, possibly empty.
        if (TextUtils.isEmpty(title) && toolBar != null && !TextUtils.isEmpty(toolBar.getTitle())) {
            return toolBar.getTitle().toString();
        }
        return title;
    }

    public FragmentPageTracer getPageTracer() {
        return pageTracer;
    }

    public void setTitle(String fragmentTitle) {
        this.title = fragmentTitle;
        pageTracer.onSetFragmentTitle(fragmentTitle);
    }

    public Toolbar getToolBar() {
        // A nested fragment with no toolbar of its own borrows and caches its parent's; the flag
        // keeps addSkinViews from registering that toolbar again.
        if (toolBar == null && getParentFragment() != null && getParentFragment() instanceof BaseFragment) {
            toolBar = ((BaseFragment) getParentFragment()).getToolBar();
            toolBarFromParent = true;
        }

        return toolBar;
    }

    /**
     * 是否支持标题栏
     */
    protected boolean isSupportToolBar() {
        // The condition reduces to the host not being a BaseToolBarActivity, which already wraps
        // content in its own toolbar. In that case a top-level fragment, or a nested one with a
        // menu, gets its own toolbar.
        if (getContext() == null || (getContext() != null
                && !(getContext() instanceof BaseToolBarActivity))) {
            if (getParentFragment() == null || getMenuID() > 0) {
                return true;
            }
        }

        return false;
    }

    protected boolean isViewCreated() {
        return viewCreated;
    }

    protected boolean isPageRunning() {
        return pageRunning;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * 恢复保存的Title状态
         */
        if (savedInstanceState != null) {
            // Title saved by onSaveInstanceState; setTitle also passes it on to the tracer.
            setTitle(savedInstanceState.getString("mTitle"));
        }

        Timber.i("onCreate in %s", this);

        //用于获取Intent数据
        Bundle intentExtras;
        // Intent extras form the base bundle and argument entries are copied over them, so on a
        // duplicate key the argument value wins.
        if (getContext().getIntent().getExtras() == null) {
            intentExtras = new Bundle();
        } else {
            intentExtras = getContext().getIntent().getExtras();
        }

        //合并Arguments
        Bundle arguments = getArguments();
        if (arguments != null && !arguments.isEmpty()) {

            intentExtras.putAll(arguments);
        }

        //数据初始化
        initData(intentExtras);

        // Paired with unregisterBroadcastReceiver in onDestroy.
        registerBroadcastReceiver();
    }

    @Override
    public void onStart() {
        super.onStart();

        Timber.i("onStart in %s", this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set before the visibility update, because isParentVisible in child fragments and the
        // tracer's updateCurrentTrace both require a running page.
        pageRunning = true;
        Timber.i("onResume in %s", this);
        // Re-reads parent trace and title before setUserVisible may push the trace to the
        // activity.
        pageTracer.onFragmentResume();
        // A fragment whose own hint is true but whose parent is hidden stays invisible.
        setUserVisible(getUserVisibleHint() && isParentVisible());
    }

    protected void onUserVisible(boolean visible) {
        if (visible) {
            Timber.i("onUserVisible 可见 in %s", this);
        } else {
            Timber.i("onUserVisible 不可见 in %s", this);
        }
    }

    public boolean getUserVisible() {
        return userVisible;
    }

    private boolean isParentVisible() {
        // The cast assumes any parent is a BaseFragment; a top-level fragment counts as having a
        // visible parent.
        BaseFragment parent = (BaseFragment) getParentFragment();
        return parent == null ||
                (parent.getUserVisible() && parent.isPageRunning());
    }

    private void setUserVisible(boolean visible) {
        // Only real changes proceed, so each onPageStart is matched by one onPageEnd.
        if (userVisible == visible) {
            return;
        }

        userVisible = visible;
        if (visible) {
            getPageTracer().updateCurrentTrace();
            UMengEventUtils.onPageStart(getUmengPageTitle());
        } else {
            UMengEventUtils.onPageEnd(getUmengPageTitle());
        }
        // Before the view exists only the state is stored; onCreateView later delivers
        // onUserVisible(true) if the fragment is still visible.
        if (isViewCreated()) {
            if (visible && getContext() != null) {
                getContext().setCurrentFragment(this);
            }
            onUserVisible(visible);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // A visible hint counts only if the parent is visible and running, so a child in a hidden
        // tab stays hidden even when its own pager selects it.
        isVisibleToUser = isVisibleToUser && isParentVisible();
        if (isVisibleToUser) {
            Timber.i("setUserVisibleHint 可见 in %s", this);
        } else {
            Timber.i("setUserVisibleHint 不可见 in %s", this);
        }

        // Errors from the support library's hint handling are printed and ignored, so visibility
        // tracking still runs.
        try {
            super.setUserVisibleHint(isVisibleToUser);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        // Unchanged state ends here; children are touched only when this fragment's own visibility
        // flips.
        if (userVisible == isVisibleToUser) {
            return;
        }

        // Own state is updated first, because each child's setUserVisibleHint checks
        // isParentVisible against it.
        setUserVisible(isVisibleToUser);
        setChildUserVisibleHint(isVisibleToUser);
    }

    /**
     * Child list fetched once by setChildUserVisibleHint and reused afterwards.
     */
    private List<Fragment> mChildFragments;

    public void setChildUserVisibleHint(boolean isVisibleToUser) {
        if (mChildFragments == null) {
            try {
                // Reads the private child manager field reflectively instead of calling
                // getChildFragmentManager. If the field is null or the read throws, the list stays
                // null, nothing is propagated, and the read is retried on the next call.
                Field childFrag = Fragment.class.getDeclaredField("mChildFragmentManager");
                childFrag.setAccessible(true);
                FragmentManager manager = (FragmentManager) childFrag.get(this);
                if (manager != null) {
                    mChildFragments = manager.getFragments();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Timber.d("mChildFragments:" + mChildFragments);
        if (mChildFragments == null || mChildFragments.size() == 0) return;
        for (Fragment fragment : mChildFragments) {
            if (fragment instanceof BaseFragment) {
                BaseFragment baseFragment = (BaseFragment) fragment;
                // Hiding saves each child's current hint before forcing it false; for example, tab
                // A true and tab B false are stored as {A: true, B: false}.
                if (!isVisibleToUser) {
                    if (childUserVisibleHints == null) {
                        childUserVisibleHints = new HashMap<>();
                    }

                    childUserVisibleHints.put(baseFragment, baseFragment.getUserVisibleHint());
                    baseFragment.setUserVisibleHint(false);
                } else {
                    boolean shouldSetTrue = false;
                    if (childUserVisibleHints != null) {
                        Object result = childUserVisibleHints.get(baseFragment);
                        if (result != null) {
                            shouldSetTrue = (boolean) result;
                        }
                    }

                    // Showing sets true only for children remembered as true or already true, so
                    // in that example A is shown again and B stays hidden.
                    if (shouldSetTrue || baseFragment.getUserVisibleHint()) baseFragment.setUserVisibleHint(true);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cleared before setUserVisible(false), so children checking isParentVisible already see
        // the parent as stopped.
        pageRunning = false;
        Timber.i("onPause in %s", this);
        setUserVisible(false);
    }

    protected String getUmengPageTitle() {
        // When the activity supplies its own analytics page title, the fragment reports an empty
        // one; otherwise it uses the toolbar title, own or borrowed, or an empty string.
        if (getContext() != null && !TextUtils.isEmpty(getContext().getUmengPageTitle())) {
            return "";
        }
        if (getToolBar() != null && !TextUtils.isEmpty(getToolBar().getTitle())) {
            return getToolBar().getTitle().toString();
        }

        return "";
    }

    @Override
    public void onStop() {
        super.onStop();

        Timber.i("onStop in %s", this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.i("initView in %s", this);
        // Binding happens on every view creation and is undone in onDestroyView.
        if (isSupportChangeSkin()) {
            SkinManager.getInstance().bindByFragment(this);
        }

        // mainView survives onDestroyView, so on recreation inflation and initView are skipped and
        // the same tree is returned.
        if (mainView == null) {
            // The toolbar layout is used when isSupportToolBar is true. initToolBar is the
            // subclass hook that should call setupMainToolBar or setupNavigationToolBar to bind
            // toolBar.
            if (isSupportToolBar()) {
                mainView = inflater.inflate(R.layout.m4399_layout_support_toolbar, container, false);

                initToolBar();

                StatusBarHelper.fitsToolbarOnBackgroundImage(toolBar);
            } else {
                mainView = inflater.inflate(R.layout.m4399_layout_unsupport_toolbar, container, false);
            }

            // The subclass layout root must be a ViewGroup because it is cast for mainViewLayout;
            // it fills the wrapper layout.
            View childView = View.inflate(getContext(), getLayoutID(), null);
            ((ViewGroup) mainView).addView(childView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mainViewLayout = (ViewGroup) childView;

            initView(container, savedInstanceState);
        }

        // Catches up on a visibility change that setUserVisible received while viewCreated was
        // still false.
        if (getUserVisible() && isParentVisible()) {
            if (getContext() != null) {
                getContext().setCurrentFragment(this);
            }
            onUserVisible(true);
        }
        // Set last, so the onUserVisible call above comes from here rather than from
        // setUserVisible.
        viewCreated = true;
        return mainView;
    }

    /**
     * 添加皮肤控件
     */
    protected void addSkinViews() {
        /**
         * 标题栏有父类提供，则在父页面添加
         */
        if (!toolBarFromParent) {
            SkinManager.getInstance().addSkinViewByFragment(this, getToolBar());
        }
    }

    /**
     * 换肤
     */
    protected void changeSkin() {
        SkinManager.getInstance().changeSkinByFragment(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Timber.i("onActivityCreated in %s", this);
        // Runs after onCreateView, so the toolbar is already bound when it is registered for
        // skinning and the current skin is applied.
        addSkinViews();
        changeSkin();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Timber.i("onDestroyView in %s", this);
        // The target fragment's onFragmentResult receives only the request code, with no data.
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null && targetFragment instanceof BaseFragment) {
            ((BaseFragment) targetFragment).onFragmentResult(getTargetRequestCode());
        }
        // Detaches the kept mainView from its old container so onCreateView can return it into a
        // new one.
        if (mainView != null && mainView.getParent() != null) {
            ((ViewGroup) mainView.getParent()).removeView(mainView);
        }

        // Until the next onCreateView, visibility changes update state only.
        viewCreated = false;

        if (isSupportChangeSkin()) {
            SkinManager.getInstance().unBindByFragment(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Timber.i("onDestroy in %s", this);

        unregisterBroadcastReceiver();
        unregisterSubscribers();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written before super so the key is part of the saved state; it is read back in onCreate.
        outState.putString("mTitle", getTitle());

        super.onSaveInstanceState(outState);

        Timber.i("onSaveInstanceState in " + this);
    }

    @Override
    public BaseActivity getContext() {
        // The host activity must be a BaseActivity or this cast throws; the result is null when
        // the fragment is detached.
        return (BaseActivity) getActivity();
    }

    /**
     * 设置标题栏，若需要在fragment中找到toolbar，需要重新这个方法
     */
    protected void initToolBar() {
    }

    private void bindToolBar() {
        // Looks up R.id.toolbar in mainView, so it must run after mainView is inflated; menu
        // inflation errors are printed and ignored.
        toolBar = (Toolbar) mainView.findViewById(R.id.toolbar);
        if (getMenuID() > 0 && toolBar != null) {
            try {
                toolBar.inflateMenu(getMenuID());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    protected void setToolBarMiddleTitle(String title) {
        // Before onCreateView there is no view to search, so the call does nothing.
        if(mainView == null) {
            return;
        }
        TextView tv = getMiddleToolBar();
        if(tv == null) {
            return;
        }
        // An empty or null title hides the middle title view; any other title shows it.
        if (TextUtils.isEmpty(title)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
        }
        tv.setText(title);
    }

    protected TextView getMiddleToolBar() {
        return (TextView) mainView.findViewById(R.id.toolbar_middle_title);
    }

    protected final void setupMainToolBar() {
        bindToolBar();
    }

    /**
     * 设置父容器标题栏
     */
    protected final void setupNavigationToolBar() {
        bindToolBar();
        toolBar.setNavigationIcon(R.mipmap.m4399_png_actionbar_item_back);
        // The back button finishes the whole host activity, not just this fragment.
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() == null) {
                    return;
                }
                getContext().finish();
            }
        });
    }

    /**
     * 标题栏颜色遵循主题颜色，则必须设置为true
     */
    protected boolean isSupportChangeSkin() {
        return true;
    }

    /**
     * 注册订阅者，销毁时若为非为，则自动unRegister
     */
    protected void registerSubscriber(Subscription subscription) {
        // Null subscriptions are ignored; the set is created on first use, and a subscription
        // added twice is kept once.
        if (subscription == null) {
            return;
        }
        if (subscriptions == null) {
            subscriptions = new HashSet<Subscription>();
        }

        subscriptions.add(subscription);
    }

    protected abstract int getLayoutID();

    /**
     * 标题栏菜单的ID
     */
    protected int getMenuID() {
        return -1;
    }

    /**
     * 初始化参数
     */
    protected void initData(Bundle bundle) {
    }

    /**
     * 初始化控件
     */
    protected abstract void initView(ViewGroup rootView, Bundle savedInstanceState);

    protected void unregisterSubscribers() {
        if (subscriptions == null) {
            return;
        }
        // Each stored subscription is unsubscribed in onDestroy; the set is then dropped, so a
        // later registration starts a new one.
        for (Subscription subscription : subscriptions) {
            if (subscription == null) {
                continue;
            }

            subscription.unsubscribe();
        }

        subscriptions.clear();
        subscriptions = null;
    }

    public void addSubFragment(Fragment fragment, int layoutId, Bundle fragmentArguments, String tag) {
        if (fragment == null) {
            throw new IllegalArgumentException("fragment should not be null");
        }

        fragment.setArguments(fragmentArguments);

        // Replaces whatever is in container layoutId. Executing pending transactions at once means
        // the child is attached when this method returns, and allowing state loss lets it run
        // after state is saved.
        getChildFragmentManager().beginTransaction().replace(layoutId, fragment, tag).commitAllowingStateLoss();

        getChildFragmentManager().executePendingTransactions();
    }

    public void removeSubFragment(Fragment fragment) {
        getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();

        getChildFragmentManager().executePendingTransactions();
    }

    protected void onFragmentResult(int requestCode) {
    }

    /**
     * 注册广播接收器
     */
    private void registerBroadcastReceiver() {
        // The receiver comes from the subclass hook, and a null result means the fragment listens
        // to nothing. Null actions give a filter with no actions.
        if (broadcastReceiver == null) {
            broadcastReceiver = createBroadcastReceiver();
            if (broadcastReceiver == null) {
                return;
            }
        }


        IntentFilter filter = new IntentFilter();

        String[] actions = createBroadcastReceiverActions();
        if (actions != null) {
            for (int i = 0; i < actions.length; i++) {
                filter.addAction(actions[i]);
            }
        }
        // Registered with the application-wide local broadcast manager and released in onDestroy.
        LocalBroadcastManager.getInstance(BaseApplication.getApplication()).registerReceiver(broadcastReceiver, filter);
    }

    /**
     * 注销广播接收器
     */
    private void unregisterBroadcastReceiver() {
        // Nothing to do when no receiver was created.
        if (broadcastReceiver == null) {
            return;
        }
        LocalBroadcastManager.getInstance(BaseApplication.getApplication()).unregisterReceiver(broadcastReceiver);
    }

    /**
     * 创建广播接收器
     */
    protected BroadcastReceiver createBroadcastReceiver() {
        return null;
    }

    /**
     * 创建广播接收器所要接受的广播
     */
    protected String[] createBroadcastReceiverActions() {
        return null;
    }

    /**
     * 默认的RecyclerView item itemdecoration,与设置每行有多少个item的LayoutManager一起配合实现每个item距离一致
     */
    public static class DefaultSpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int left;
        private int top;
        private int right;
        private int bottom;

        /**
         * Only the bottom gap is set and the other sides stay 0; for example, 10 puts 10 pixels
         * below every item.
         */
        public DefaultSpaceItemDecoration(int bottom) {
            this.bottom = bottom;
        }

        public DefaultSpaceItemDecoration(int left, int top, int right, int bottom) {
            this.left = left;
            this.right = right;
            this.top = top;
            this.bottom = bottom;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // Every item gets the same four offsets regardless of its position.
            outRect.left = left;
            outRect.top = top;
            outRect.right = right;
            outRect.bottom = bottom;
        }
    }
}
