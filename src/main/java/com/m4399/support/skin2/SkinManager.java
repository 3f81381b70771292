/*
 * Keeps, for each bound activity or fragment, the views whose skin can change, and reapplies skin
 * resources to them on request. A page must be bound before addSkinView will list its views;
 * changeSkin then walks each listed view and its children, reads resource name and attribute from
 * the view's tag and passes them to every SkinAttrType with that attribute name.
 */
package com.m4399.support.skin2;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.m4399.framework.BaseApplication;
import com.m4399.support.skin2.attr.SkinAttrType;
import com.m4399.support.skin2.attr.SkinViewType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 换肤：每个绑定的页面登记需要换肤的视图。视图的tag写成"skin:资源名:属性"（多个用"|"隔开），
 * 换肤时按资源名取默认皮肤的资源（见ResourceManager）设置到属性上。
 */
public class SkinManager {

    private static SkinManager instance;

    /**
     * Keyed by the Activity or Fragment object itself; a page has a list only between bind and
     * unbind, and one map serves both page kinds.
     */
    private final Map<Object, List<SkinViewType>> pageViews = new HashMap<>();
    /**
     * False until the first page binds in this process; a page restored from saved state before
     * that means the process was recycled.
     */
    private boolean bound;
    private ResourceManager resourceManager;

    public static synchronized SkinManager getInstance() {
        if (instance == null) {
            instance = new SkinManager();
        }
        return instance;
    }

    public ResourceManager getResourceManager() {
        if (resourceManager == null) {
            Context context = BaseApplication.getApplication();
            resourceManager = new ResourceManager(context.getResources(), context.getPackageName(), null);
        }
        return resourceManager;
    }

    /**
     * 进程被回收后页面从保存的状态恢复
     */
    public boolean isRecycle(Activity activity) {
        // The activity is not read: the result is true only while no page in the process has bound
        // yet, and stays false after the first bind.
        return !bound;
    }

    public void bindByActivity(Activity activity) {
        bind(activity);
    }

    public void unBindByActivity(Activity activity) {
        pageViews.remove(activity);
    }

    public void addSkinViewByActivity(Activity activity, View view) {
        addSkinView(activity, view);
    }

    public void changeSkinByActivity(Activity activity) {
        changeSkin(activity);
    }

    public void bindByFragment(Fragment fragment) {
        bind(fragment);
    }

    public void unBindByFragment(Fragment fragment) {
        pageViews.remove(fragment);
    }

    public void addSkinViewByFragment(Fragment fragment, View view) {
        addSkinView(fragment, view);
    }

    public void changeSkinByFragment(Fragment fragment) {
        changeSkin(fragment);
    }

    private void bind(Object page) {
        bound = true;
        if (!pageViews.containsKey(page)) {
            pageViews.put(page, new ArrayList<SkinViewType>());
        }
    }

    private void addSkinView(Object page, View view) {
        List<SkinViewType> views = pageViews.get(page);
        // Whether a view is already listed is decided by SkinViewType's equality, a fresh wrapper
        // being compared with the stored ones.
        SkinViewType skinView = new SkinViewType(view, true);
        // Unbound pages and views already listed are skipped.
        if (view != null && views != null && !views.contains(skinView)) {
            views.add(skinView);
        }
    }

    private void changeSkin(Object page) {
        List<SkinViewType> views = pageViews.get(page);
        if (views == null) {
            return;
        }
        for (SkinViewType skinView : views) {
            apply(skinView.getView(), skinView.isIncludeChildren());
        }
    }

    private void apply(View view, boolean includeChildren) {
        Object tag = view.getTag();
        if (tag instanceof String && ((String) tag).startsWith("skin:")) {
            // For the tag "skin:bg_main:background|skin:title:textColor" this gives two items;
            // each splits into three parts, part 1 the resource name and part 2 the attribute, and
            // any item not of exactly three parts is skipped.
            for (String item : ((String) tag).split("\\|")) {
                String[] parts = item.split(":");
                if (parts.length != 3) {
                    continue;
                }
                for (SkinAttrType type : SkinAttrType.values()) {
                    if (type.getAttrType().equals(parts[2])) {
                        type.apply(view, parts[1]);
                    }
                }
            }
        }
        // Children are visited recursively, each read for its own tag, so one registered container
        // covers every tagged view beneath it.
        if (includeChildren && view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                apply(group.getChildAt(i), true);
            }
        }
    }
}
