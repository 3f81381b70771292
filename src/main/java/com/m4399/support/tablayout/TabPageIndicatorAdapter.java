/*
 * Supplies pager pages either from fragment classes, created on first request, or from ready
 * fragment instances, with the title array setting the page count. pagerDataSource caches each
 * created or handed-out fragment by position. getItemPosition looks fragments up in that cache, so
 * after setDataSource replaces it, old fragments report POSITION_NONE and the pager rebuilds its
 * pages.
 */
package com.m4399.support.tablayout;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.m4399.framework.utils.ExceptionUtils;
import com.m4399.support.controllers.BaseFragment;

import java.util.ArrayList;

/**
 * 简单的FragmentStatePagerAdapter
 *
 */
public class TabPageIndicatorAdapter extends FragmentStatePagerAdapter{
    /**
     * getItem checks mFragmentClasses first. Setting a Fragment[] source clears it, so the
     * fragment instances are used.
     */
    protected Class<?> mFragmentClasses[]; /*根据类名加载Fragment*/
    protected String mTabTitles[];
    protected Fragment mFragmentObjectes[]; /*直接使用的Fragment实例*/
    /**
     * Cache of fragments returned by getItem, one slot per title, null until that position is
     * first requested.
     */
    protected ArrayList<Fragment> pagerDataSource;

    /**
     * 设置TabTitle
     *
     * @param index
     * @param title
     */
    public void setTabTitle(int index , String title){
        // Only the array read by getPageTitle changes; an index at or past the title count is
        // ignored.
        if(index < mTabTitles.length){
            mTabTitles[index] = title;
        }
    }

    public TabPageIndicatorAdapter(FragmentManager fm) {
        super(fm);
    }

    /*初始化*/
    public TabPageIndicatorAdapter(FragmentManager fm , Class<?> mFragments[], String mTabTitles[]) {
        super(fm);
        setDataSource(mFragments, mTabTitles);
    }

    public TabPageIndicatorAdapter(FragmentManager fm , Fragment[] mFragmentObjectes, String mTabTitles[]) {
        super(fm);
        setDataSource(mFragmentObjectes , mTabTitles);
    }

    /**
     * 设置数据源
     * @param fragmentClass
     * @param tabTitle
     * */
    public void setDataSource(Class<?> []fragmentClass, String[] tabTitle) {
        // The class array must have at least as many entries as the titles. The fragment array is
        // kept, but a non-null class array takes priority in getItem.
        mFragmentClasses = fragmentClass;
        mTabTitles = tabTitle;
        pagerDataSource = new ArrayList<Fragment>();

        for (int i = 0, size = tabTitle.length; i < size; ++i) {
            pagerDataSource.add(null);
        }

        notifyDataSetChanged();
    }

    /**
     * 设置数据源
     * */
    public void setDataSource(Fragment[] fragmentObjectes, String[] tabTitle) {
        // Clearing the class array makes getItem hand out these instances; each must be a
        // BaseFragment, because a non-null title is set through that cast.
        mFragmentObjectes = fragmentObjectes;
        mFragmentClasses = null;
        mTabTitles = tabTitle;
        pagerDataSource = new ArrayList<Fragment>();

        for (int i = 0, size = tabTitle.length; i < size; ++i) {
            pagerDataSource.add(null);
            if(mFragmentObjectes[i] != null && mTabTitles[i] != null){
                ((BaseFragment) mFragmentObjectes[i]).setTitle(mTabTitles[i]);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Returns the cached fragment when there is one. Otherwise it creates the fragment from its
     * class or takes the given instance, then caches it so later calls return the same object.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = pagerDataSource.get(position);
        if (mFragmentClasses != null) {
            if (fragment == null) {
                try {
                    // Needs an accessible no-argument constructor; instantiation errors are
                    // rethrown through ExceptionUtils rather than returned as null.
                    fragment = (Fragment) mFragmentClasses[position].newInstance();
                    if (mTabTitles[position] != null) {
                        ((BaseFragment) fragment).setTitle(mTabTitles[position]);
                    }
                    setFragmentArguments(position , fragment);
                    pagerDataSource.set(position, fragment);
                }catch (InstantiationException e) {
                    ExceptionUtils.throwActualException(e);
                }catch (IllegalAccessException e) {
                    ExceptionUtils.throwActualException(e);
                }
            }
        }else{
            if(fragment == null){
                fragment = mFragmentObjectes[position];
                pagerDataSource.set(position, fragment);
            }
        }
        return fragment;
    }

    /**
     * 子类根据需要设置Fragment初始参数
     *
     * @param position PagerItem position
     * @param fragment 设置过Title的Fragment
     */
    protected void setFragmentArguments(int position, Fragment fragment) {

    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Wraps the position around the title count: with 3 titles, position 4 gives title index
        // 1.
        return mTabTitles[position % mTabTitles.length];
    }

    @Override
    public int getCount() {
        // Zero until a data source is set, as with the constructor that takes only a
        // FragmentManager.
        return mTabTitles == null ? 0 : mTabTitles.length;
    }

    @Override
    public int getItemPosition(Object object) {
        // Fragments not in the current cache, such as those from a replaced data source, return
        // POSITION_NONE so the pager destroys and recreates them.
        Fragment fragment = (Fragment)object;
        int index = pagerDataSource.indexOf(fragment);
        return index < 0 ? POSITION_NONE : index;
    }
}
