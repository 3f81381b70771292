/*
 * Backs an AdapterView grid of albums from a private list of SeriesItem. setAlbums replaces the
 * list contents and calls notifyDataSetChanged. getView inflates the collection grid item only
 * when no view is recycled, keeps a CollectionViewHolder in the view's tag and rebinds that holder
 * for every position.
 */
package com.zallemex.story.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.support.utils.ImageProvide;
import com.zallemex.story.R;
import com.zallemex.story.helper.ImageLoadHelper;
import com.zallemex.story.home.model.SeriesItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 合集专辑列表的adapter。
 */
public class CollectionAdapter extends BaseAdapter {

	/**
	 * Owned by this adapter; setAlbums copies entries in rather than keeping the caller's list, so
	 * later edits to that list appear only after the next setAlbums call.
	 */
	private List<SeriesItem> albums;
	private Context context;
	
	public CollectionAdapter(Context context) {
		super();
		this.context = context;
		// The capacity of 6 only sizes the initial backing array; the list still grows past six
		// albums.
		this.albums = new ArrayList<SeriesItem>(6);
	}

	@Override
	public int getCount() {
		return albums.size();
	}

	@Override
	public Object getItem(int position) {
		return getAlbum(position);
	}

	public SeriesItem getAlbum(int position) {
		return albums.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CollectionViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.mtd_grid_item_collection_union, parent, false);
			viewHolder = new CollectionViewHolder(context, convertView);
			// Storing the holder in the tag lets a recycled convertView skip the findViewById
			// lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CollectionViewHolder) convertView.getTag();
		}
		viewHolder.bind(getAlbum(position));
		return convertView;
	}

	public void setAlbums(List<SeriesItem> albums) {
		this.albums.clear();
		// A null or empty argument leaves the adapter empty, and observers are still notified so
		// the grid clears.
		if (albums != null && albums.size() != 0) {
			this.albums.addAll(albums);
		}
		notifyDataSetChanged();
	}

	static class CollectionViewHolder {
		private Context context;
		private ImageView coverView;
		private TextView countView;
		private TextView titleView;
		private ImageView boutiqueIcon;

		CollectionViewHolder(Context context, View rootView) {
			this.context = context;
			coverView = (ImageView) rootView.findViewById(R.id.iv_collection_cover);
			countView = (TextView) rootView.findViewById(R.id.tv_res_count);
			titleView = (TextView) rootView.findViewById(R.id.tv_collection_title);
			boutiqueIcon = (ImageView) rootView.findViewById(R.id.iv_boutique_icon);
		}

		void bind(SeriesItem album) {
			ImageProvide.with(context).load(album.getPic())
					.placeholder(R.drawable.mtd_patch_imageview_placeholder)
					.centerCrop().asBitmap().animate(false).into(coverView);
			// The count text is the format string filled with getSourceNum() as its single
			// argument.
			countView.setText(context.getString(R.string.album_resource_count_format, album.getSourceNum()));
			titleView.setText(album.getName());
			// ImageLoadHelper sets the boutique icon from the album's charge value.
			ImageLoadHelper.loadBannerImage(boutiqueIcon, album.getCharge());
		}
	}
}
