package com.zallemex.story.home.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.m4399.framework.config.Config;
import com.m4399.framework.utils.DateUtils;
import com.m4399.support.utils.ImageProvide;
import com.m4399.support.utils.ImageUtils;
import com.zallemex.story.R;
import com.zallemex.story.common.config.PreferenceKey;
import com.zallemex.story.home.decoration.UpdateTimeTracker;
import com.zallemex.story.home.model.CategoryItem;
import com.zallemex.story.listen.helper.CircleCrop;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 二级分类表格的adapter
 */
public class EssentialCategoryAdapter extends BaseAdapter {
	
	private int layoutId = R.layout.mtd_grid_item_essential_category;
	
	private List<CategoryItem> categories;
	private Context context;

	public EssentialCategoryAdapter(int layoutId, Context context) {
		super();
		this.layoutId = layoutId;
		this.context = context;
		this.categories = new ArrayList<CategoryItem>(8);
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		return getCategory(position);
	}

	public CategoryItem getCategory(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EssentialCategoryViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
			viewHolder = new EssentialCategoryViewHolder(context, convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (EssentialCategoryViewHolder) convertView.getTag();
		}
		viewHolder.bind(getCategory(position));
		// The model is stored under its own key, so it does not replace the holder kept in the
		// plain tag. It is refreshed on every bind.
		convertView.setTag(R.id.essential_category_model, getCategory(position));
		return convertView;
	}

	public void setCategories(List<CategoryItem> categories) {
		this.categories.clear();
		// Null or empty input clears the grid. The adapter is notified in both cases.
		if (categories != null && categories.size() != 0) {
			this.categories.addAll(categories);
		}
		notifyDataSetChanged();
	}

	static class EssentialCategoryViewHolder {
		
		Context context;
		ImageView iconView;
		TextView titleView;
		View redDot;
		
		EssentialCategoryViewHolder(Context context, View rootView) {
			this.context = context;
			iconView = (ImageView) rootView.findViewById(R.id.iv_essential_category_icon);
			titleView = (TextView) rootView.findViewById(R.id.tv_essential_category_title);
			redDot = rootView.findViewById(R.id.v_unread_red_dot);
		}

		void bind(CategoryItem category) {
			// Type 25 takes the dynamic icon path. Its icon is downloaded only while the change
			// flag is set.
			if (category.getType() == 25) {
				iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				if((boolean) Config.getValue(PreferenceKey.IS_DAILY_STORY_ICON_NEED_CHANGE)){
					//先显示占位图
					iconView.setImageResource(R.drawable.mtd_drawable_small_imageview_placeholder_gray);
					//获取动态每日故事icon并设置，判断是否当天首次进入每日故事页面，如果是，则设置红点可见，并加载圆角图标的大图
					ImageUtils.downloadOnly(context, new ImageUtils.ImageRequestListener() {
						
						@Override
						public void onResourceReady(Object resource, boolean isFromMemoryCache, boolean isFirstResource) {
							// The downloaded resource is cast to Bitmap before it is shown.
							showBitmap((Bitmap) resource, isFromMemoryCache, isFirstResource);
						}
						
						@Override
						public void onException(Exception e) {
						}
						
						@Override
						public void onBefore() {
						}
						
						public void showBitmap(Bitmap resource, boolean isFromMemoryCache, boolean isFirstResource) {
							iconView.setImageBitmap(resource);
							// The flag is cleared once the first download arrives, so later binds
							// skip the download.
							Config.setValue(PreferenceKey.IS_DAILY_STORY_ICON_NEED_CHANGE, false);
							// Waits 500 ms, then switches to the main thread before touching
							// views. The timer value itself plays no part in the filter.
							Observable.timer(500, TimeUnit.MILLISECONDS)
							.observeOn(AndroidSchedulers.mainThread())
							.filter(this::isNotToday)
							.subscribe(time->loadIcon(category, resource, time), this::handleError);
						}
						
						private void loadIcon(CategoryItem category, Bitmap resource, Long time) {
							// The dot becomes visible before the request starts. The downloaded
							// bitmap and the recommend picture URL are both passed to the chain.
							redDot.setVisibility(View.VISIBLE);
							Glide.with(context)
							.load(category.getRecommend().getPic())
							.placeholder(new BitmapDrawable(resource))
							.bitmapTransform(new CircleCrop(context))
							.crossFade(600)
							.diskCacheStrategy(DiskCacheStrategy.NONE)
							.skipMemoryCache(true)
							.into(iconView);
						}

						private Boolean isNotToday(Long time) {
							// Checks only the saved ENTER_DAILY_STORY_TIME against today. The
							// incoming time argument is ignored.
							boolean isWithinToday = DateUtils.isWithinToday((Long) Config.getValue(PreferenceKey.ENTER_DAILY_STORY_TIME));
							return !isWithinToday;
						}

						private void handleError(Throwable error) {
						}
					}, category.getPic());
				}
			} else {
				// Other types load their own picture directly on every bind.
				ImageProvide.with(context).load(category.getPic())
						.asBitmap().centerCrop().placeholder(R.drawable.mtd_drawable_small_imageview_placeholder_gray).animate(false)
						.into(iconView);
			}
			titleView.setText(category.getName());
			// Only type 9 sets the red dot here, following UpdateTimeTracker.hasAnyUpdate().
			if (category.getType() == 9) {
				redDot.setVisibility(UpdateTimeTracker.hasAnyUpdate() ? View.VISIBLE : View.GONE);
			}
		}
	}
}
