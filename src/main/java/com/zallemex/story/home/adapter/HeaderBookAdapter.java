/*
 * Backs an AdapterView of StoryListItemModel entries for the home header. setItems copies the
 * given items into the adapter's own list and notifies observers. getView reuses views through a
 * HeaderBookViewHolder kept in the view's tag. The holder loads a GIF cover when the item has a
 * GIF URL and a bitmap cover otherwise, then sets the title and the charge icon.
 */
package com.zallemex.story.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.support.utils.ImageProvide;
import com.zallemex.story.R;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.helper.ImageLoadHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页头部书籍列表的adapter。
 */
public class HeaderBookAdapter extends BaseAdapter {

	/**
	 * Created in the constructor and owned here; setItems only clears and refills it, so callers
	 * never share it.
	 */
	private List<StoryListItemModel> items;
	private Context context;

	public HeaderBookAdapter(Context context) {
		this.context = context;
		this.items = new ArrayList<StoryListItemModel>();
	}

	public int getCount() {
		return items == null ? 0 : items.size();
	}

	public Object getItem(int position) {
		return getItemAt(position);
	}

	public StoryListItemModel getItemAt(int index) {
		return items.get(index);
	}

	public long getItemId(int position) {
		return 0;
	}

	public void setItems(List<StoryListItemModel> items) {
		this.items.clear();

		// A null or empty argument leaves the list empty, and notifyDataSetChanged still runs so
		// the view clears.
		if (items != null && items.size() != 0) {
			this.items.addAll(items);
		}

		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		HeaderBookViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.mtd_cell_home_header_book, parent,false);
			holder = new HeaderBookViewHolder(context, convertView);
			convertView.setTag(holder);
		} else {
			holder = (HeaderBookViewHolder) convertView.getTag();
		}

		holder.bind(getItemAt(position));
		return convertView;
	}

	private static class HeaderBookViewHolder {
		Context context;
		ImageView coverView;
		TextView titleView;
		ImageView boutiqueIcon;

		HeaderBookViewHolder(Context context, View rootView) {
			this.context = context;
			coverView = (ImageView) rootView.findViewById(R.id.iv_resource_icon);
			titleView = (TextView) rootView.findViewById(R.id.tv_resource_title);
			boutiqueIcon = (ImageView) rootView.findViewById(R.id.iv_boutique_icon);
		}

		void bind(StoryListItemModel item) {
			// TextUtils.isEmpty treats a null and an empty GIF URL alike, so either one falls back
			// to the static image URL loaded as a bitmap.
			if (TextUtils.isEmpty(item.getGifUrl())) {
				ImageProvide.with(context).load(item.getImageUrl())
						.placeholder(R.drawable.mtd_patch_imageview_placeholder)
						.asBitmap().centerCrop().animate(false)
						.into(coverView);
			} else {
				ImageProvide.with(context).load(item.getGifUrl())
						.isOnlyCacheSource(true)
						.placeholder(R.drawable.mtd_patch_imageview_placeholder)
						.asGif().centerCrop().animate(false)
						.into(coverView);
			}
			// The title view is optional: a layout without tv_resource_title yields null from
			// findViewById, and the title is then skipped.
			if (titleView != null) {
				titleView.setText(item.getName());
			}
			ImageLoadHelper.loadBannerImage(boutiqueIcon, item.getCharge());
		}
	}

}
