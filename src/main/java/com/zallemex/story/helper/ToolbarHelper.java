/*
 * Sets up toolbars and the status bar for fragments and activities that own a support Toolbar. The
 * setup entry points first reset the toolbar (title, navigation icon, insets and background) and
 * tint the status bar. They then inflate a layout into the toolbar and wire its buttons: back and
 * close buttons finish the activity, and the search bar opens search and collection screens and
 * logs analytics events. Other helpers recolour the back icon and title, add a menu layout whose
 * MenuItemWrapper views report clicks, make the status bar transparent, and insert a
 * status-bar-height placeholder. resetToolbar removes no child views, so a second setup on the
 * same toolbar adds another copy of the layout.
 */
package com.zallemex.story.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.controllers.BaseActivity;
import com.m4399.support.controllers.BaseFragment;
import com.m4399.support.controllers.BaseToolBarActivity;
import com.m4399.support.utils.StatusBarHelper;
import com.zallemex.story.R;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.common.widget.MenuItemWrapper;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.search.controllers.SearchHintRotator;

/**
 * 统一表达式的Toolbar的帮助类
 */

public class ToolbarHelper {
    /**
     * Returns silently if the fragment, its toolbar, its activity or its context is missing;
     * otherwise it resets and tints, then inflates the back-and-title layout with the fragment's
     * title.
     */
    public static void setupFragmentToolbar(BaseFragment fragment) {
        if (fragment == null
                || fragment.getToolBar() == null
                || fragment.getActivity() == null
                || fragment.getContext() == null) {
            return;
        }
        setupBaseToolbar(fragment);
        inflateCommonToolbar(fragment.getActivity(), fragment.getToolBar(), fragment.getTitle());
    }

    /**
     * Works like setupCommonToolbar, but uses a layout whose close button finishes the activity.
     */
    public static void setupWebViewToolbar(BaseToolBarActivity activity, CharSequence title) {
        if (activity == null || activity.getToolBar() == null) {
            return;
        }
        setupStatusBar(activity);
        inflateWebViewToolbar(activity, activity.getToolBar(), title);
    }

    /**
     * 对用户可见的最最普通的Toolbar，第一个按钮是退出/后退按钮，默认退出结束自己的Activity
     *
     * @param activity 操作toolbar的Activity
     */
    public static void setupCommonToolbar(final BaseToolBarActivity activity, final CharSequence title) {
        if (activity == null || activity.getToolBar() == null) {
            return;
        }
        setupStatusBar(activity);
        inflateCommonToolbar(activity, activity.getToolBar(), title);
    }

    public static void inflateWebViewToolbar(final Activity activity, final Toolbar toolbar, final CharSequence title) {
        // View.inflate with the toolbar as root attaches the layout and returns the toolbar
        // itself, so the lookups below search the whole toolbar.
        View result = View.inflate(activity, R.layout.mtd_toolbar_webview, toolbar);
        result.findViewById(R.id.btn_custom_nav_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        ((TextView) result.findViewById(R.id.tv_nav_title)).setText(title);
    }

    public static void inflateCommonToolbar(final Activity activity, final Toolbar toolbar, final CharSequence title) {
        View result = View.inflate(activity, R.layout.mtd_toolbar_common, toolbar);
        // The whole back wrapper takes the click, not only the icon, and tapping it finishes the
        // hosting activity.
        result.findViewById(R.id.nav_back_content_wrapper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        ((TextView) result.findViewById(R.id.tv_nav_title)).setText(title);
    }

    /**
     * 显示搜索框和我的收藏入口的Toolbar
     *
     * @param fragment 操作的Fragment
     */
    public static void setupSearchToolbar(final BaseFragment fragment, SearchHintRotator searchHintRotator, int home_Or_Study_Tab) {
        if (fragment == null
                || fragment.getToolBar() == null
                || fragment.getActivity() == null
                || fragment.getContext() == null) {
            return;
        }
        Toolbar toolbar = fragment.getToolBar();
        Context context = fragment.getContext();
        // Resets the toolbar but, unlike setupBaseToolbar, does not tint the status bar.
        resetToolbar(toolbar);
        LayoutInflater.from(fragment.getContext()).inflate(R.layout.mtd_view_search_bar, toolbar);
        final TextView contentView = (TextView) toolbar.findViewById(R.id.tv_search_bar_content);
        final CharSequence defaultTip = context.getString(R.string.search_default_tip);
        // The default tip also works as a marker: while the view still shows it, a search opens
        // with an empty keyword.
        contentView.setText(defaultTip);
        final Button clear = (Button) toolbar.findViewById(R.id.btn_common_search);
        final int type = home_Or_Study_Tab;

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any other text, including a hint set by the rotator, becomes the keyword. An
                // empty view or the default tip gives an empty keyword.
                String searchWord = contentView != null
                        && !TextUtils.isEmpty(contentView.getText())
                        && !defaultTip.equals(contentView.getText()) ? contentView.getText().toString() : "";
                StoryNavigator.getInstance().openSearchKeyword(context, searchWord);
                UMengEventUtils.onEvent("search_search_enter_click");
                UMengEventUtils.onEvent("search_book_story_enter_click", "首页");
            }
        });
        if (searchHintRotator != null) {
            searchHintRotator.setOnHintChangeListener(new SearchHintRotator.OnHintChangeListener() {
                @Override
                public void onHintChanged(String hint) {
                    // The fade-in is skipped only when the view was empty before the new hint
                    // arrived.
                    boolean isAnimation = !TextUtils.isEmpty(contentView.getText());
                    contentView.setText(hint);
                    if (isAnimation) {
                        contentView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.mtd_search_bar_text_fade_in));
                    }
                }
            });
        }

        View myCollection = toolbar.findViewById(R.id.view_my_collection);
        myCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoryNavigator.getInstance().openMyCollection(context, null);
                // Types 0 and 1 each log their own collection event; any other value opens the
                // collection screen without logging.
                switch (type) {
                    case 0:
                        UMengEventUtils.onEvent("home_collect_enter_click");
                        break;
                    case 1:
                        UMengEventUtils.onEvent("study_collect_enter_click");
                        break;
                }
            }
        });

        ImageView age = (ImageView) toolbar.findViewById(R.id.iv_age_info);
        TextView tvAge = (TextView) toolbar.findViewById(R.id.tv_age_info);
        // Age values 1, 2 and 4 set a matching label and icon; zero, negatives and any other value
        // leave the layout's defaults.
        int ageId = ConfigManager.getInstance().getRecommendAge();
        if (ageId > 0) {
            switch (ageId) {
                case 1:
                    tvAge.setText(R.string.age_select_0to3);
                    age.setImageResource(R.mipmap.mtd_png_age_select_zero_select);
                    break;
                case 2:
                    tvAge.setText(R.string.age_select_3to6);
                    age.setImageResource(R.mipmap.mtd_png_age_select_three_select);
                    break;
                case 4:
                    tvAge.setText(R.string.age_select_above6);
                    age.setImageResource(R.mipmap.mtd_png_age_select_six_select);
                    break;
            }

        }
    }

    /**
     * 带回退按钮和SlidingTab的Toolbar
     *
     * @param fragment 操作的Fragment
     */
    public static void setupSlidingTabToolbar(final BaseFragment fragment) {
        if (fragment == null
                || fragment.getToolBar() == null
                || fragment.getActivity() == null
                || fragment.getContext() == null) {
            return;
        }
        Toolbar toolbar = fragment.getToolBar();
        setupBaseToolbar(fragment);
        LayoutInflater.from(fragment.getContext()).inflate(R.layout.mtd_view_slidingtab_bar, toolbar);
        // The back button finishes the fragment's host activity through onNavBackClick.
        toolbar.findViewById(R.id.btn_nav_back_icon).setOnClickListener((View v) -> onNavBackClick(fragment, v));
    }

    private static void onNavBackClick(BaseFragment fragment, View v) {
        fragment.getContext().finish();
    }

    /**
     * 重置Toolbar并设置StatusBar的颜色
     *
     * @param fragment 操作的Fragment
     */
    public static void setupBaseToolbar(BaseFragment fragment) {
        // The fragment itself must not be null; only its toolbar, activity and context are checked
        // here.
        if (fragment.getToolBar() == null
                || fragment.getActivity() == null
                || fragment.getContext() == null) {
            return;
        }
        Toolbar toolbar = fragment.getToolBar();
        FragmentActivity activity = fragment.getActivity();
        resetToolbar(toolbar);
        setStatusBarTint(activity);
    }

    /**
     * 设置StatusBar的颜色和模式
     *
     * @param activity 操作的activity
     */
    public static void setupStatusBar(Activity activity) {
        // Only a BaseToolBarActivity that has a toolbar gets its toolbar reset, but every activity
        // gets the status bar tint.
        if (activity instanceof BaseToolBarActivity) {
            BaseToolBarActivity baseToolBarActivity = (BaseToolBarActivity) activity;
            if (baseToolBarActivity.getToolBar() != null) {
                resetToolbar(baseToolBarActivity.getToolBar());
            }
        }
        setStatusBarTint(activity);
    }

    public static void setStatusBarTint(Activity activity) {
        int statusBarColor;
        // API 23 and above take the toolbar colour, while older versions take hei_000000. Alpha 0
        // and dark mode on are applied in every case.
        if (Build.VERSION.SDK_INT >= 23) {
            statusBarColor = ContextCompat.getColor(activity, R.color.toolBarPrimaryColor);
        } else {
            statusBarColor = ContextCompat.getColor(activity, R.color.hei_000000);
        }
        StatusBarTint.setStatusBarColorAlpha(activity, statusBarColor, 0);
        StatusBarDarkMode.setStatusBarDarkMode(activity, true);
    }

    public static void resetToolbar(Toolbar toolbar) {
        // Clears the title and navigation icon so only inflated layouts show. Zeroing the content
        // insets makes those layouts start at the toolbar's edge.
        if (toolbar == null || toolbar.getContext() == null) {
            return;
        }
        Context context = toolbar.getContext();
        toolbar.setTitle(null);
        toolbar.setNavigationIcon(null);
        toolbar.setContentInsetsAbsolute(0, 0);
        toolbar.setBackgroundColor(ContextCompat.getColor(context, R.color.toolBarPrimaryColor));
        toolbar.setSoundEffectsEnabled(false);
    }

    /**
     * 透明状态栏
     *
     * @param activity 目标Activity
     */
    public static void setTransparentStatusBar(Activity activity) {
        // On KitKat the translucent-status flag makes the status bar see-through. From Lollipop
        // on, that flag is removed again, and the window draws a transparent bar colour with the
        // layout extended beneath it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * 设置ToolBar标题以及返回按钮的颜色
     *
     * @param toolbar 处理的Toolbar
     */
    public static void setToolbarTint(Toolbar toolbar, int color) {
        if (toolbar == null) {
            return;
        }
        // The back icon's background is copied through its constant state and mutated before
        // tinting, so drawables shared from the same resource keep their colour.
        View view = toolbar.findViewById(R.id.btn_nav_back_icon);
        if (view != null && view.getBackground() != null) {
            Drawable tmp = view.getBackground();
            Drawable.ConstantState constantState = tmp.getConstantState();
            tmp = constantState != null ? constantState.newDrawable() : tmp;
            tmp = DrawableCompat.wrap(tmp).mutate();
            DrawableCompat.setTint(tmp, color);
            ViewCompat.setBackground(view, tmp);
        }

        TextView title = (TextView) toolbar.findViewById(R.id.tv_nav_title);
        // A toolbar without the title view keeps the tinted back icon and skips the text colour.
        if (title == null) {
            return;
        }
        title.setTextColor(color);
    }

    /**
     * 添加一组菜单按钮
     *
     * @param toolBar        目标Toolbar
     * @param menuLayoutId   菜单的Layout Id
     * @param itemClickEvent 遍历所有的View，添加onClick通知事件
     */
    public static void addMenuItems(Toolbar toolBar, int menuLayoutId, OnMenuItemClickListener itemClickEvent) {
        if (toolBar == null || toolBar.getContext() == null) {
            return;
        }
        Context context = toolBar.getContext();
        // Menus go only into the menu_layout_container frame; a toolbar layout without it gets
        // nothing added.
        FrameLayout menuContainer = (FrameLayout) toolBar.findViewById(R.id.menu_layout_container);
        if (menuContainer == null) {
            return;
        }
        // Inflated without attaching, so clicks are bound first and the menu is then added
        // right-aligned and vertically centred.
        View menuLayout = LayoutInflater.from(context).inflate(menuLayoutId, menuContainer, false);
        bindMenuClicks(menuLayout, itemClickEvent);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        menuContainer.addView(menuLayout, params);
    }

    private static void bindMenuClicks(View view, final OnMenuItemClickListener listener) {
        if (listener == null) {
            return;
        }
        // Non-ViewGroup views end the recursion, so only wrappers that are themselves ViewGroups
        // get a listener. The search does not descend into a wrapper's children.
        if (!(view instanceof ViewGroup)) {
            return;
        }
        if (view instanceof MenuItemWrapper) {
            MenuItemWrapper wrapper = (MenuItemWrapper) view;
            bindMenuClick(wrapper, listener);
            return;
        }
        ViewGroup group = (ViewGroup) view;
        int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            bindMenuClicks(group.getChildAt(i), listener);
        }
    }

    private static void bindMenuClick(final MenuItemWrapper wrapper, final OnMenuItemClickListener listener) {
        if (listener != null) {
            wrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.OnMenuItemClick(wrapper);
                }
            });
        }
    }

    /**
     * From Lollipop on, inserts a view of status-bar height, coloured like the toolbar, at index 0
     * of contentLayout; earlier versions add nothing.
     */
    public static void addStatusBarPlaceholder(BaseFragment fragment, ViewGroup contentLayout) {
        BaseActivity activity = fragment.getContext();
        if (activity == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View statusBarPlaceHolder = new View(activity);
            statusBarPlaceHolder.setBackgroundColor(ContextCompat.getColor(activity, R.color.toolBarPrimaryColor));
            statusBarPlaceHolder.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, StatusBarHelper.getStatusBarHeight(activity)));
            contentLayout.addView(statusBarPlaceHolder, 0);
        }
    }

    /**
     * Receives the MenuItemWrapper that was clicked, as bound by bindMenuClick.
     */
    public interface OnMenuItemClickListener {
        void OnMenuItemClick(MenuItemWrapper view);
    }
}
