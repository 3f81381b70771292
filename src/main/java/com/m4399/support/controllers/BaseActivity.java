/*
 * Base activity that runs a fixed creation sequence for subclasses: theme reload, tracer setup,
 * initData, layout, skin binding, initView, receiver registration and a bus event. It counts
 * started activities across all instances to post a one-time "app re-enter" event. It forwards
 * lifecycle events to RxBus, analytics and the page tracer. It also shows a network error bar,
 * replaces fragments, applies finish animations, manages a local broadcast receiver and Rx
 * subscriptions, and releases input-method and listener references in onDestroy.
 */
package com.m4399.support.controllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.m4399.framework.ActivityResult;
import com.m4399.framework.BaseApplication;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.utils.DensityUtils;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.report.ErrorReporter;
import com.m4399.support.R;
import com.m4399.support.skin2.SkinManager;
import com.m4399.support.utils.ActivityResizeHelper;
import com.m4399.support.utils.StatusBarHelper;
import com.m4399.support.utils.TextLineCacheClearUtil;
import com.m4399.support.widget.RequestErrorBar;

import logging.core.Logger;

import java.lang.reflect.Field;
import java.util.HashSet;

import rx.Subscription;

/**
 * Activity的基类
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected static final String TAG_ON_APP_REENTER = "tag_on_app_reenter";

    /**
     * Static and shared by all activities. It starts true so the first activity start also posts
     * the re-enter event, and it is set again whenever no activity remains started.
     */
    private static boolean reenterPending = true;
    /**
     * Number of started activity instances app-wide: onStart adds one and onStop removes one.
     */
    private static int startedCount;

    /**
     * Built during field initialisation with this activity; its intent data is read only later, in
     * onCreate.
     */
    private ActivityPageTracer pageTracer = new ActivityPageTracer(this);
    private BroadcastReceiver broadcastReceiver;
    //页面是否显示, onResume 中置为true， onPause中置为false
    private boolean running;

    //onResume被调用后置为true，onDestroy中置为false
    private boolean resumed = false;

    //内容是否已加载（onContentChanged被调用）
    private boolean contentReady = false;

    //主题是否已经重置
    private boolean themeReloaded;

    //当前显示的Fragment
    private BaseFragment currentFragment;

    //用来显示网络失败的错误提示
    private RequestErrorBar errorBar;

    /**
     * Created at most once by addKeyboardListener and removed in onDestroy.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    /**
     * Created lazily by registerSubscriber and set back to null after unregisterSubscribers.
     */
    private HashSet<Subscription> subscriptions;

    /**
     * True from onResume until onPause; the page tracer checks it before publishing the global
     * trace.
     */
    public boolean isRunning() {
        return running;
    }

    public ActivityPageTracer getPageTracer() {
        return this.pageTracer;
    }

    public void setCurrentFragment(BaseFragment fragment) {
        this.currentFragment = fragment;
    }

    public BaseFragment getCurrentFragment() {
        return this.currentFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before anything else so the theme is reloaded before views inflate when the
        // activity is rebuilt from saved state.
        reloadThemeIfRecycled(savedInstanceState);
        // Routed through the setTitle override. The tracer's configTitle is already "", so nothing
        // is rebuilt before onActivityCreate reads the intent trace.
        setTitle("");
        pageTracer.onActivityCreate(savedInstanceState);
        // Throws IllegalArgumentException for a null intent before any layout work.
        initData(getIntent());
        int layoutID = getLayoutID();
        // A layout id of zero or less skips setContentView, leaving the subclass to set content in
        // initView.
        if (layoutID > 0) {
            setContentView(layoutID);
        }
        resolveContentImmersiveMode();
        StatusBarHelper.fitsNavigationBar(this);
        if (isSupportChangeSkin()) {
            // Binding happens before initView, but changeSkin below is called whether or not skin
            // changes are supported.
            SkinManager.getInstance().bindByActivity(this);
        }
        // Runs after content and skin binding, so addSkinViews and changeSkin see the views the
        // subclass created here.
        initView(savedInstanceState);
        addSkinViews();
        changeSkin();
        registerReceiver();
        RxBus.get().post("onActivityCreate", new ActivityOnEvent(this, savedInstanceState));
    }

    protected void addSkinViews() {}

    protected void changeSkin() {
        SkinManager.getInstance().changeSkinByActivity(this);
    }

    @Override
    protected void onStart() {
        startedCount++;
        // For example, starting the app takes the count from 0 to 1 and posts once. Moving to a
        // second activity keeps the count at 1 or above. When the last activity stops, the count
        // reaches 0 and the flag is re-armed for the next start.
        if (reenterPending && startedCount == 1) {
            reenterPending = false;
            RxBus.get().post(TAG_ON_APP_REENTER, "on app reEnter");
        }
        try {
            // Any Throwable from the framework's onStart is printed and reported, not rethrown.
            super.onStart();
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorReporter.report(getApplication(),e);
        }
    }

    @Override
    protected void onStop() {
        startedCount--;
        if (startedCount < 1) {
            reenterPending = true;
        }
        try {
            // Only Exceptions are caught here, unlike the Throwable catch in onStart.
            super.onStop();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(getApplication(), e);
        }
    }

    protected void resolveContentImmersiveMode() {
        StatusBarHelper.expandLayoutContentToStatusBar(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        RxBus.get().post("onActivityNewIntent", new ActivityOnEvent(this, intent));
    }

    @Override
    protected void onResume() {
        super.onResume();
        running = true;
        resumed = true;
        pageTracer.onActivityResume();
        RxBus.get().post("onActivityResume", new ActivityOnEvent(this));
        // An empty title turns off the analytics page calls; onPause applies the same check.
        if (!TextUtils.isEmpty(getUmengPageTitle())) {
            UMengEventUtils.onPageStart(getUmengPageTitle());
            UMengEventUtils.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        try {
            // Any Throwable, including one from super.onPause, is swallowed, and the remaining
            // steps in the block are skipped.
            super.onPause();
            running = false;
            RxBus.get().post("onActivityPause", new ActivityOnEvent(this));
            if (!TextUtils.isEmpty(getUmengPageTitle())) {
                UMengEventUtils.onPageEnd(getUmengPageTitle());
                UMengEventUtils.onPause(this);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前页面的标题。如果子类需要单独重写该方法，返回页面名称
     */
    protected String getUmengPageTitle() {
        // Falls back to "" when no title is set, which disables the analytics calls in onResume
        // and onPause.
        if (!TextUtils.isEmpty(getTitle())) {
            return getTitle().toString();
        }
        return "";
    }

    /**
     * 是否支持改变皮肤
     */
    protected boolean isSupportChangeSkin() {
        return true;
    }

    @Override
    protected void onDestroy() {
        // The error bar is dismissed before the framework teardown. A failure in super.onDestroy
        // is logged and reported, and the cleanup below still runs.
        dismissErrorBar();
        try {
            super.onDestroy();
        } catch (Throwable e) {
            Logger.error(e.toString());
            ErrorReporter.report(getApplication(), e);
        }
        removeKeyboardListener();
        // Cleared so that a showNetErrorBar runnable still queued after destruction returns early.
        resumed = false;
        unregisterReceiver();
        clearInputMethodViews(this);
        TextLineCacheClearUtil.clearTextLineCache();
        unregisterSubscribers();
        if (isSupportChangeSkin()) {
            SkinManager.getInstance().unBindByActivity(this);
        }
        this.currentFragment = null;
    }

    private void removeKeyboardListener() {
        // keyboardListener is created only on KITKAT or later, so when it is non-null the
        // JELLY_BEAN check below always passes.
        if (keyboardListener == null) return;
        View contentView = ((FrameLayout) findViewById(android.R.id.content))
                .getChildAt(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        }
    }

    /**
     * 初始化数据
     *
     * @param intent activity启动的intent
     */
    protected void initData(Intent intent) {
        // Subclasses read their launch data here; the base version only rejects a null intent.
        if (intent == null) {
            throw new IllegalArgumentException("intent should not be null");
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Marks that setContentView has finished. The error bar and the keyboard listener both
        // wait for this.
        contentReady = true;
        addKeyboardListener();
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        super.onWindowAttributesChanged(params);
        // The soft input mode can change after content is set, so the listener setup is retried
        // here; addKeyboardListener returns early once a listener exists.
        if (contentReady){
            addKeyboardListener();
        }
    }

    private void addKeyboardListener(){
        if (keyboardListener != null) {
            return;
        }
        if (isAdjustResize() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            keyboardListener = ActivityResizeHelper.resolveHeightOnKeyboardShow(this);
        }
    }

    private boolean isAdjustResize() {
        // Compares the whole softInputMode to ADJUST_RESIZE, so a mode that combines resize with
        // any state flag does not match.
        return (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * 获取布局的id
     */
    protected abstract int getLayoutID();

    /**
     * 初始化视图
     *
     * @param savedInstanceState activity恢复的状态储存数据
     */
    protected abstract void initView(Bundle savedInstanceState);

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // themeReloaded limits the reload to once per instance, even though both onCreate and this
        // method call it.
        reloadThemeIfRecycled(savedInstanceState);
    }

    //重置主题
    private void reloadThemeIfRecycled(Bundle savedInstanceState) {
        // Reloads only when the activity is rebuilt from saved state and the skin manager reports
        // it as recycled.
        if (savedInstanceState != null && SkinManager.getInstance().isRecycle(this)) {
            if (!themeReloaded) {
                themeReloaded = true;
                BaseApplication.getApplication().excHostFunc("reloadTheme");
            }
        }
    }

    /**
     * 显示网络错误提示条
     */
    public void showNetErrorBar(final String msg, final int code) {
        // Posted to the UI thread. Each check returns early if the page is finishing, not yet laid
        // out, destroyed (API 17+) or not yet resumed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()/** The page exit. */)
                    return;
                if (!contentReady/** The page not completed rendering. */)
                    return;
                if (Build.VERSION.SDK_INT >= 17) {
                    if (isDestroyed()) return;
                }
                if (!resumed) return;
                if (errorBar == null) {
                    errorBar = new RequestErrorBar(BaseActivity.this);
                }
                // Message and code are updated even when the bar is already showing, so a repeated
                // call refreshes the text without showing the bar again.
                errorBar.setMessage(msg);
                errorBar.setErrorCode(code);
                if (errorBar.isShowing()) {
                    return;
                }
                try {
                    if (null == findViewById(android.R.id.content)) return;
                    // A null window token means the content view is not attached to a window, so
                    // the popup cannot be shown yet.
                    if (findViewById(android.R.id.content).getWindowToken() == null) return;
                    // The bar sits below the status bar and toolbar plus a 2dp margin. For
                    // example, a 72px status bar and a 168px toolbar give 240px before the margin.
                    errorBar.showAtLocation((View) findViewById(android.R.id.content), Gravity.TOP, 0, getStatusAndToolbarHeight() + DensityUtils.dip2px(BaseActivity.this, 2.0F));
                } catch (Exception e) {
                    Logger.log(e, "exception occured when show net error bar");
                }
            }
        });
    }

    /**
     * 关闭网络错误提示条
     */
    public synchronized void dismissErrorBar() {
        if (errorBar != null && errorBar.isShowing()) {
            try {
                errorBar.dismiss();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取状态栏 + ActionBarToolbar 的高度,显示提示条时需要使用.
     */
    private int getStatusAndToolbarHeight() {
        final Resources res = getResources();
        // getIdentifier returns 0 when the name is missing. The lookup that follows then throws,
        // which showNetErrorBar's try block catches and logs.
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        return (int) (res.getDimensionPixelSize(resourceId) + getResources().getDimension(R.dimen.toolbar_height));
    }

    public void startFragment(Class<? extends Fragment> fragmentClass) {
        startFragment(fragmentClass, null);
    }

    public void startFragment(Class<? extends Fragment> fragmentClass, Bundle bundle) {
        startFragment(fragmentClass, R.id.fragment_container, bundle);
    }

    public void startFragment(Class<? extends Fragment> fragmentClass, int containerId, Bundle bundle) {
        Fragment fragment = null;
        try {
            // Needs an accessible no-argument constructor; if instantiation fails, the error is
            // printed and no fragment is started.
            fragment = fragmentClass.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        if (fragment != null) {
            startFragment(fragment, containerId, bundle);
        }
    }

    public void startFragment(Fragment fragment) {
        startFragment(fragment, null, null);
    }

    public void startFragment(Fragment fragment, Bundle bundle) {
        startFragment(fragment, bundle, null);
    }

    public void startFragment(Fragment fragment, int containerId, Bundle bundle) {
        startFragment(fragment, containerId, bundle, null);
    }

    public void startFragment(Fragment fragment, Bundle bundle, String tag) {
        startFragment(fragment, R.id.fragment_container, bundle, tag);
    }

    public void startFragment(Fragment fragment, int containerId, Bundle bundle, String tag) {
        if (fragment == null) {
            throw new IllegalArgumentException("fragment should not be null");
        }
        // A null bundle clears the arguments. Arguments are set before the transaction commits the
        // fragment.
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment, tag)
                .commitAllowingStateLoss();
        // Runs the commit immediately, so the fragment is attached when startFragment returns.
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * 默认Activity结束有过渡动画,如需更改请重写此方法
     */
    public boolean isFinishWithTransition() {
        return true;
    }

    @Override
    public void finish() {
        // overridePendingTransition must follow finish() directly, so the animation is applied
        // right after super.finish().
        finishWithoutTransition();
        if (isFinishWithTransition()) {
            startFinishTransition();
        }
    }

    public void finishWithoutTransition() {
        super.finish();
    }

    public void startFinishTransition() {
        String enterAnimName = "m4399_navigtor_pop_right_in";
        String exitAnimName = "m4399_navigtor_pop_right_out";
        // Launchers can override both animations by name through the intent extras. The defaults
        // are used when the extras are missing or empty.
        if (null != getIntent() && null != getIntent().getExtras()) {
            String exitAnim = getIntent().getExtras().getString("bundle_key_finish_exit_anim");
            String enterAnim = getIntent().getExtras().getString("bundle_key_finish_enter_anim");
            if (!TextUtils.isEmpty(exitAnim)) {
                exitAnimName = exitAnim;
            }
            if (!TextUtils.isEmpty(enterAnim)) {
                enterAnimName = enterAnim;
            }
        }

        // An unknown name resolves to 0, and overridePendingTransition treats 0 as no animation.
        int exitAnimid = getResources().getIdentifier(exitAnimName, "anim", getPackageName());
        int enterAnimid = getResources().getIdentifier(enterAnimName, "anim", getPackageName());
        overridePendingTransition(enterAnimid, exitAnimid);
    }

    /**
     * 创建一个广播接收者
     */
    protected BroadcastReceiver createBroadcastReceiver() {
        return null;
    }

    /**
     * 设置要接收的广播action
     */
    protected String[] createBroadcastReceiverActions() {
        return null;
    }

    /**
     * 注册广播接收者
     */
    private void registerReceiver() {
        if (this.broadcastReceiver == null) {
            // Created once and kept across calls. A null from the subclass means nothing is
            // registered.
            this.broadcastReceiver = createBroadcastReceiver();
            if (this.broadcastReceiver == null) {
                return;
            }
        }
        IntentFilter intentFilter = new IntentFilter();
        String[] actions = createBroadcastReceiverActions();
        // With null actions the receiver is still registered, but the filter matches no intents.
        if (actions != null) {
            for (int i = 0; i < actions.length; i++) {
                intentFilter.addAction(actions[i]);
            }
        }
        // Registered on the application-wide LocalBroadcastManager, so only in-process broadcasts
        // arrive. onDestroy unregisters it.
        LocalBroadcastManager.getInstance(BaseApplication.getApplication())
                .registerReceiver(this.broadcastReceiver, intentFilter);
    }

    /**
     * 取消注册广播接收者
     */
    private void unregisterReceiver() {
        if (this.broadcastReceiver == null) {
            return;
        }
        LocalBroadcastManager.getInstance(BaseApplication.getApplication())
                .unregisterReceiver(this.broadcastReceiver);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Passes the resolved title from getTitle(), so titles set by resource id reach the tracer
        // too. A null title becomes "".
        this.pageTracer.onSetActivityTitle(getTitle() == null ? "" : getTitle().toString());
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        this.pageTracer.onSetActivityTitle(getTitle() == null ? "" : getTitle().toString());
    }

    /**
     * 通过反射置空InputMethodManager中引用了该context的View字段
     *
     * @param context 要清除引用的context
     */
    private void clearInputMethodViews(Context context) {
        if (null == context) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null == imm) return;
        String[] fieldNames;
        // API 23 and later also check "mLastSrvView".
        fieldNames =  (android.os.Build.VERSION.SDK_INT < 23) ? new String[] {"mServedView", "mCurRootView", "mNextServedView"} : new String[] {"mServedView", "mCurRootView", "mNextServedView", "mLastSrvView"};
        boolean hasSet = false;
        for (String fieldName : fieldNames) {
            try {
                // A missing field throws NoSuchFieldException, which the empty catch below
                // absorbs, so the loop moves on to the next name.
                Field field = imm.getClass().getDeclaredField(fieldName);
                if (null == field) {
                    continue;
                }
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                Object obj_get = field.get(imm);
                if (obj_get != null && obj_get instanceof View) {
                    View view_get = (View) obj_get;
                    // Once one field has been cleared, every later field in the list that holds a
                    // View is cleared too, whatever its context. For example, if mServedView
                    // belongs to this activity, mCurRootView and mNextServedView are also nulled.
                    if (view_get.getContext() == context || hasSet) {
                        field.set(imm, null);
                        hasSet = true;
                        continue;
                    }
                }
            } catch (Throwable t) {
            }
        }
    }

    /**
     * 内容加入自动释放随activity同生命周期的资源管理
     */
    public void registerSubscriber(Subscription subscription) {
        // Null subscriptions are ignored. The set stores each subscription only once.
        if (subscription == null) {
            return;
        }
        if (subscriptions == null) {
            subscriptions = new HashSet<Subscription>();
        }
        subscriptions.add(subscription);
    }

    /**
     * 反注册,销毁的时候会自动调用
     */
    protected void unregisterSubscribers() {
        if (subscriptions == null) {
            return;
        }
        // Each subscription is unsubscribed before the set is dropped. A later registerSubscriber
        // starts a fresh set.
        for (Subscription item : subscriptions) {
            if (item != null) {
                item.unsubscribe();
            }
        }
        subscriptions.clear();
        subscriptions = null;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
       // The current page trace is stored in the intent before launch. A NullPointerException from
       // the framework launch is printed and swallowed; plain startActivity has no such guard.
       pageTracer.onActivityStartActivity(intent);
       try {
           super.startActivityForResult(intent, requestCode);
       } catch (NullPointerException e) {
           e.printStackTrace();
       }
    }

    @Override
    public void startActivity(Intent intent){
        pageTracer.onActivityStartActivity(intent);
        super.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Broadcast on the bus first, then passed directly to the current fragment, if any.
        RxBus.get().post("onActivityResult", new ActivityResult(requestCode, resultCode, data));
        if (getCurrentFragment() != null) getCurrentFragment().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        try {
            // Exceptions from back handling, such as the fragment manager's IllegalStateException
            // after state is saved, are swallowed silently.
            super.onBackPressed();
        } catch (IllegalStateException e) {
        } catch (Exception e) {
        }
    }

}
