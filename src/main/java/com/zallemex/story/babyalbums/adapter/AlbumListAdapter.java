/*
 * Binds each BabyAlbum into a single-type list row and routes that row's preview, edit and delete
 * clicks to one OnAlbumActionListener set from outside. Each click lambda captures the album it
 * was bound with, so the callback receives the item itself rather than a position. When no
 * listener is set, clicks are dropped.
 */
package com.zallemex.story.babyalbums.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.m4399.support.quick.RecyclerQuickAdapter;
import com.zallemex.story.R;
import com.zallemex.story.babyalbums.model.BabyAlbum;
import com.zallemex.story.babyalbums.viewholder.AlbumViewHolder;

/**
 * 宝宝相册列表
 */
public class AlbumListAdapter extends RecyclerQuickAdapter<BabyAlbum, AlbumViewHolder> {

  /**
   * May be null. The click handlers read it at click time, not at bind time, so setListener takes
   * effect for rows that are already bound.
   */
  private OnAlbumActionListener listener;

  public interface OnAlbumActionListener {
    void onPreview(BabyAlbum babyAlbum);

    void onEdit(BabyAlbum babyAlbum);

    void onDelete(BabyAlbum babyAlbum);
  }

  public AlbumListAdapter(RecyclerView recyclerView) {
    super(recyclerView);
  }

  @Override
  protected int getViewType(int position) {
    // Only view type 0 exists, so getItemLayoutID and createItemViewHolder ignore their viewType
    // argument.
    return 0;
  }

  @Override protected int getItemLayoutID(int viewType) {
    return R.layout.mtd_recyclerview_baby_album_list_item;
  }

  @Override protected AlbumViewHolder createItemViewHolder(View view, int viewType) {
    return new AlbumViewHolder(getContext(), view);
  }

  @Override protected void onBindItemViewHolder(AlbumViewHolder holder, int position, int index, boolean isScrolling) {
    BabyAlbum babyAlbum = getData().get(index);
    holder.bind(babyAlbum);
    // Listeners are replaced on every bind, so a recycled holder's lambdas always point at the
    // album it currently shows, not the one it showed before.
    holder.setActionListeners(
        // 预览
        v -> onPreviewClick(babyAlbum, v),
        // 编辑
        v -> onEditClick(babyAlbum, v),
        // 删除
        v -> onDeleteClick(babyAlbum, v)
    );
  }

  /**
   * The View argument is unused. Each handler only forwards the captured album, guarded against a
   * missing listener.
   */
  private void onPreviewClick(BabyAlbum babyAlbum, View v) {
    if (listener != null) {
      listener.onPreview(babyAlbum);
    }
  }

  private void onEditClick(BabyAlbum babyAlbum, View v) {
    if (listener != null) {
      listener.onEdit(babyAlbum);
    }
  }

  private void onDeleteClick(BabyAlbum babyAlbum, View v) {
    if (listener != null) {
      listener.onDelete(babyAlbum);
    }
  }

  public void setListener(OnAlbumActionListener listener) {
    this.listener = listener;
  }

}
