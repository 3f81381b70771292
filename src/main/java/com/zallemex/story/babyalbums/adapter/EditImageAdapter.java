/*
 * Lists image path strings for editing, lets each row delete itself, and reports the item count to
 * an OnSizeChangedListener. Each overridden mutator (add, addAll, set, remove, replaceAll) calls
 * the superclass first and then notifySizeChanged, so the listener always sees the size after the
 * change. Registering the listener also reports the current size at once.
 */
package com.zallemex.story.babyalbums.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.m4399.support.quick.RecyclerQuickAdapter;
import com.zallemex.story.R;
import com.zallemex.story.babyalbums.viewholder.ImageViewHolder;

import java.util.List;

public class EditImageAdapter extends RecyclerQuickAdapter<String, ImageViewHolder> {
  private OnSizeChangedListener sizeListener;

  public interface OnSizeChangedListener {
    void onSizeChanged(int size);
  }

  public EditImageAdapter(RecyclerView recyclerView, List<String> data) {
    super(recyclerView, data);
  }

  @Override
  protected int getViewType(int position) {
    return 0;
  }

  @Override protected int getItemLayoutID(int viewType) {
    return R.layout.mtd_recyclerview_baby_album_edit_image_item;
  }

  @Override protected ImageViewHolder createItemViewHolder(View view, int viewType) {
    return new ImageViewHolder(getContext(), view);
  }

  @Override
  protected void onBindItemViewHolder(ImageViewHolder holder, int position, int index, boolean isScrolling) {
    holder.bindImage(getData().get(index));
    // The delete callback receives the holder rather than the bound index, so the position is read
    // at click time and stays correct after earlier removals.
    holder.setDeleteListener(this::removeItem);
  }

  /**
   * 删除项
   *
   * @param holder ViewHolder
   */
  private void removeItem(ImageViewHolder holder) {
    // The adapter position counts the header. For example, with a header, the third image sits at
    // position 3 and becomes data index 2. A detached holder returns RecyclerView.NO_POSITION
    // (-1), which stays negative after the decrement.
    int position = holder.getAdapterPosition();
    if (hasHeader()) {
      // 存在头部，必须要减去头部占用的一个position
      position--;
    }
    remove(position);
  }

  @Override
  public void add(String path) {
    super.add(path);
    notifySizeChanged();
  }

  @Override
  public void addAll(List list) {
    super.addAll(list);
    notifySizeChanged();
  }

  @Override
  public void set(int index, String path) {
    super.set(index, path);
    notifySizeChanged();
  }

  @Override
  public void remove(int index) {
    // Negative indexes, such as a NO_POSITION from removeItem, are ignored, and no size callback
    // fires.
    if (index < 0) {
      return;
    }
    super.remove(index);
    notifySizeChanged();
  }

  @Override
  public void replaceAll(List<String> data) {
    super.replaceAll(data);
    notifySizeChanged();
  }

  private void notifySizeChanged() {
    if (sizeListener != null) {
      sizeListener.onSizeChanged(getData().size());
    }
  }

  public void setSizeListener(OnSizeChangedListener listener) {
    this.sizeListener = listener;
    // Fires immediately so the new listener starts from the current count, even before any change.
    notifySizeChanged();
  }
}
