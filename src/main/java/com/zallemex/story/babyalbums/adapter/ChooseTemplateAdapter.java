/*
 * Shows album templates in a single-type list and hands each row both its template and the
 * adapter's current selection, so the holder can draw the selected state itself.
 */
package com.zallemex.story.babyalbums.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.m4399.support.quick.RecyclerQuickAdapter;
import com.zallemex.story.R;
import com.zallemex.story.babyalbums.model.AlbumTemplate;
import com.zallemex.story.babyalbums.viewholder.TemplateViewHolder;

public class ChooseTemplateAdapter extends RecyclerQuickAdapter<AlbumTemplate, TemplateViewHolder> {
  /**
   * Null until setSelectedTemplate is called, and passed to every holder as is.
   */
  private AlbumTemplate selectedTemplate;

  public ChooseTemplateAdapter(RecyclerView recyclerView) {
    super(recyclerView);
  }

  @Override
  protected int getViewType(int position) {
    return 0;
  }

  @Override protected int getItemLayoutID(int viewType) {
    return R.layout.mtd_recyclerview_baby_album_choose_template_item;
  }

  @Override protected TemplateViewHolder createItemViewHolder(View view, int viewType) {
    return new TemplateViewHolder(getContext(), view);
  }

  @Override
  protected void onBindItemViewHolder(TemplateViewHolder holder, int position, int index,
      boolean isScrolling) {
    holder.bind(getData().get(index), selectedTemplate);
  }

  /**
   * Only stores the value. Rows already on screen show the new selection only when they are bound
   * again.
   */
  public void setSelectedTemplate(AlbumTemplate selectedTemplate) {
    this.selectedTemplate = selectedTemplate;
  }

}
