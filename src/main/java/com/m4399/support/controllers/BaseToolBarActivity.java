/*
 * Activity base that wraps every content view in the shared toolbar layout and then wires up that
 * toolbar. Both setContentView variants end by inflating the toolbar layout, adding the given view
 * into root_layout to fill it, and calling initToolBar. initToolBar binds the toolbar, gives it a
 * back button that finishes the activity, inflates any menu, and optionally makes a double tap
 * scroll the current PullToRefreshRecyclerFragment to its top. Fragments hosted here get false
 * from isSupportToolBar and use their toolbar-less layout.
 */
package com.m4399.support.controllers;

import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.m4399.support.R;
import com.m4399.support.skin2.SkinManager;
import com.m4399.support.utils.StatusBarHelper;

public abstract class BaseToolBarActivity extends BaseActivity {

    private Toolbar toolBar;
    private LinearLayout rootLayout;

    @Override
    public void setContentView(int layoutResID) {
        View child = View.inflate(this, layoutResID, null);
        setContentView(child);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(R.layout.m4399_layout_support_toolbar);

        rootLayout = (LinearLayout) findViewById(R.id.root_layout);
        // If the toolbar layout lacks root_layout, the given view is never added and initToolBar
        // is not called.
        if (rootLayout == null) {
            return;
        }

        rootLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initToolBar();
    }

    @Override
    protected void addSkinViews() {
        // The toolbar is registered for skin changes; it is null if setContentView has not run.
        SkinManager.getInstance().addSkinViewByActivity(this, toolBar);
    }

    /**
     * 设置标题栏
     */
    protected void initToolBar() {
        toolBar = (Toolbar) findViewById(R.id.toolbar);
        if (toolBar != null) {
            setupNavigationToolBar();
            /**
             * 设置菜单
             */
            try {
                // The menu is inflated only for a positive id, and inflation errors are printed
                // and ignored.
                if (getMenuID() > 0) {
                    toolBar.inflateMenu(getMenuID());
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            StatusBarHelper.fitsToolbarOnBackgroundImage(toolBar);

            if (isSupportScrollToTop()) {
                // A double tap acts on whichever fragment BaseFragment last reported as current
                // through setCurrentFragment.
                toolBar.setOnClickListener(new OnDoubleClickListener() {
                    @Override
                    protected void onDoubleClick(View v) {
                        if (getCurrentFragment() != null
                                && getCurrentFragment() instanceof PullToRefreshRecyclerFragment) {
                            PullToRefreshRecyclerFragment fragment = (PullToRefreshRecyclerFragment) getCurrentFragment();

                            fragment.scrollToTop();
                        }
                    }
                });
            }
        }
    }

    public Toolbar getToolBar() {
        return toolBar;
    }

    protected void setToolBarMiddleTitle(String title) {
        TextView tv = getMiddleToolBar();
        if(tv == null) {
            return;
        }
        if (TextUtils.isEmpty(title)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
        }
        tv.setText(title);
    }

    protected TextView getMiddleToolBar() {
        return (TextView) findViewById(R.id.toolbar_middle_title);
    }

    protected void setupNavigationToolBar() {
        toolBar.setNavigationIcon(R.mipmap.m4399_png_actionbar_item_back);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        // Mirrors the title onto the toolbar when one is bound.
        super.setTitle(title);

        if (getToolBar() != null) {
            getToolBar().setTitle(title);
        }
    }

    /**
     * 标题栏菜单的ID
     */
    protected int getMenuID() {
        return -1;
    }

    /**
     * 是否支持双击滚动到顶部
     */
    protected boolean isSupportScrollToTop() {
        return true;
    }

}
