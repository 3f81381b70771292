/*
 * Maps ViewPager pages to sub-category list fragments. Page 0 is the "全部" page for categoryId with
 * isAllCategory true, and page n is categories[n-1]. The count is 1 plus the list size, or 1 when
 * the list is null.
 */
package com.zallemex.story.home.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zallemex.story.home.controllers.SubCategoryListFragment;
import com.zallemex.story.home.model.Category;

import java.util.List;

/**
 * 二级分类ViewPager的adapter，分为 "全部" 和 "二级分类" 两部分。
 */

public class HomePagerAdapter extends FragmentStatePagerAdapter {

	private int categoryId;
	private List<Category> categories;
	
	public HomePagerAdapter(FragmentManager fm, int categoryId, List<Category> categoryList) {
		super(fm);
		this.categoryId = categoryId;
		this.categories = categoryList;
	}

	@Override
	public Fragment getItem(int position) {
		int id = categoryId;
		boolean isAllCategory = true;
		// Shifts by one to skip the leading "all" page; for example, position 2 maps to
		// categories.get(1), whose id is passed with isAllCategory false.
		if (position > 0) {
			id = categories.get(position - 1).getId();
			isAllCategory = false;
		}
		return SubCategoryListFragment.newInstance(id, isAllCategory);
	}

	@Override
	public int getCount() {
		return categories != null ? 1 + categories.size() : 1;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		if (position == 0) {
			return "全部";
		} else {
			// Reached only for position > 0, which getCount allows only when categories is
			// non-null.
			return categories.get(position - 1).getName();
		}
	}
}
