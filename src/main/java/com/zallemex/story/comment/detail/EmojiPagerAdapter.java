/*
 * Pages through lists of emojis, showing each list as its own grid of eight columns in a
 * RecyclerView. Every grid has exactly 24 cells. Cells below the list size show emoji images, cell
 * 23 shows a delete icon when the list is shorter, and the rest stay blank. Taps go from the inner
 * adapter through onEmojiItemClick to the OnEmojiClickListener, either as a selected emoji or as a
 * delete. Emoji images come from a local file when one exists; otherwise they are downloaded and
 * saved for later binds.
 */
package com.zallemex.story.comment.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.m4399.framework.utils.DensityUtils;
import com.m4399.support.quick.RecyclerQuickAdapter;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.m4399.support.utils.ImageUtils;
import com.zallemex.story.R;
import com.zallemex.story.comment.media.EmojiManager;
import com.zallemex.story.comment.emoji.model.Emoji;

import java.io.File;
import java.util.List;

public class EmojiPagerAdapter extends PagerAdapter {

    /**
     * One inner list per pager page; instantiateItem picks the inner list by position.
     */
    private List<List<Emoji>> pages;

    private OnEmojiClickListener emojiClickListener;
    private Context context;

    public EmojiPagerAdapter(Context context) {
        this.context = context;
    }

    public void setPages(List<List<Emoji>> pages) {
        // Null is ignored and the current pages stay.
        if (pages != null) {
            this.pages = pages;
            notifyDataSetChanged();
        }
    }

    public void setEmojiClickListener(OnEmojiClickListener listener) {
        emojiClickListener = listener;
    }

    @Override
    public int getCount() {
        // Null and empty both give zero pages.
        return pages == null || pages.isEmpty() ? 0 : pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RecyclerView emojiView = new RecyclerView(context);
        // Eight columns with 24 cells per grid make three rows.
        emojiView.setLayoutManager(new GridLayoutManager(context, 8));
        emojiView.setPadding(DensityUtils.dip2px(context, 12), 0, DensityUtils.dip2px(context, 12), 0);
        emojiView.setClipToPadding(false);
        emojiView.addItemDecoration(new EmojiSpacingDecoration(context));
        EmojiAdapter emojiAdapter = new EmojiAdapter(emojiView, pages.get(position));
        emojiView.setAdapter(emojiAdapter);
        // The lambda captures this page's adapter, so a tap resolves against this page's own list.
        emojiAdapter.setOnItemClickListener((view, viewType, itemPosition) -> {
            onEmojiItemClick(emojiAdapter, view, viewType, itemPosition);
        });
        container.addView(emojiView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return emojiView;
    }

    private void onEmojiItemClick(EmojiAdapter emojiAdapter, View v, Object viewType, int position) {
        if (emojiClickListener != null) {
            // Example: on a page of 20 emojis, taps on 0 to 19 are sent as emojis, a tap on 23 as
            // delete, and taps on 20 to 22 are ignored. A full page of 24 never reaches the delete
            // branch, matching the binding rules below.
            if (position < emojiAdapter.getData().size()) {
                Emoji emoji = (Emoji) emojiAdapter.getData().get(position);
                emojiClickListener.onEmojiSelected(emoji);
            } else if (position == 23) {
                emojiClickListener.onDeleteClick();
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof View) {
            container.removeView((View) object);
        }
        // For a grid page, all of its cells are also reported as removed to its adapter.
        if (object instanceof RecyclerView) {
            ((RecyclerView) object).getAdapter().notifyItemRangeRemoved(0, ((RecyclerView) object).getAdapter().getItemCount());
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes ViewPager drop and rebuild every page after
        // notifyDataSetChanged, so a new list from setPages replaces what is shown.
        return POSITION_NONE;
    }

    public interface OnEmojiClickListener {
        void onEmojiSelected(Emoji emoji);
        void onDeleteClick();
    }

    private static class EmojiViewHolder extends RecyclerQuickViewHolder {

        public EmojiViewHolder(Context context, View itemView) {
            super(context, itemView);
        }

        private ImageView emojiImage;

        @Override
        protected void initView() {
            emojiImage = (ImageView) findViewById(R.id.emoji_cell);
        }

        public void bindEmoji(Emoji emoji, int type) {
            // Type 0 is an emoji, 2 the delete cell, and any other value a blank cell; emoji is
            // null for the non-zero types.
            if (type == 0) {
                // Cached emojis live in EmojiManager.emojiDir, named by emoji id with a .png
                // suffix.
                File emojiFile = new File(EmojiManager.emojiDir + "/" + emoji.getId() + ".png");
                if (emojiFile.exists()) {
                    ImageUtils.loadImage(getContext(), emojiImage, "file://" + emojiFile.getPath(), R.mipmap.mtd_png_emoji_default);
                } else {
                    // A missing file is downloaded from the emoji URL, shown, and written by
                    // saveEmojiBitmap, so a later bind finds the file.
                    ImageUtils.downloadOnly(getContext(), new ImageUtils.ImageRequestListener() {
                        @Override
                        public void onResourceReady(Object resource, boolean success, boolean memoryCacheResource) {
                            applyBitmap((Bitmap) resource, success, memoryCacheResource);
                        }

                        public void applyBitmap(Bitmap bitmap, boolean success, boolean memoryCacheResource) {
                            emojiImage.setImageBitmap(bitmap);
                            EmojiManager.saveEmojiBitmap(bitmap, emoji);
                        }

                        @Override
                        public void onBefore() {
                        }

                        @Override
                        public void onException(Exception e) {
                        }
                    }, emoji.getUrl());
                }

            } else if (type == 2) {
                emojiImage.setImageResource(R.mipmap.mtd_png_emoji_delete);
            } else {
                // Blank cells clear the image so that a recycled holder does not keep an earlier
                // emoji.
                emojiImage.setImageDrawable(null);
            }
        }
    }

    private static class EmojiAdapter extends RecyclerQuickAdapter {

        public EmojiAdapter(RecyclerView recyclerView, List data) {
            super(recyclerView, data);
        }

        @Override
        protected int getViewType(int p) {
            // One view type serves all cells; the emoji, delete and blank cases are chosen in
            // bindEmojiViewHolder.
            return 0;
        }

        @Override
        protected int getItemLayoutID(int layoutId) {
            return R.layout.mtd_cell_emoji_item;
        }

        @Override
        protected RecyclerQuickViewHolder createItemViewHolder(View itemView, int viewType) {
            return createEmojiViewHolder(itemView, viewType);
        }

        @Override
        protected void onBindItemViewHolder(RecyclerQuickViewHolder quickHolder, int position, int viewType, boolean isItemViewType) {
            bindEmojiViewHolder((EmojiViewHolder) quickHolder, position, viewType, isItemViewType);
        }

        @Override
        public int getItemCount() {
            // Fixed at 24 whatever the data size. Shorter lists get blank cells plus the delete
            // cell, and data past 24 is never shown.
            return 24;
        }

        @Override
        public void onViewRecycled(RecyclerQuickViewHolder holder) {
            super.onViewRecycled(holder);
            // Recycling is passed to the holder as well as to the base adapter.
            holder.onViewRecycled();
        }

        protected EmojiViewHolder createEmojiViewHolder(View itemView, int viewType) {
            return new EmojiViewHolder(getContext(), itemView);
        }

        protected void bindEmojiViewHolder(EmojiViewHolder holder, int position, int viewType, boolean isItemViewType) {
            if (position < getData().size()) {
                holder.bindEmoji((Emoji) getData().get(position), 0);
            } else if (position == 23) {
                holder.bindEmoji(null, 2);
            } else {
                holder.bindEmoji(null, 1);
            }
        }
    }

    private static class EmojiSpacingDecoration extends RecyclerView.ItemDecoration {

        private int topSpacing;
        private int sideSpacing;

        private EmojiSpacingDecoration(Context context) {
            // Both spacings come from integer resources in dp and are converted to pixels.
            topSpacing = DensityUtils.dip2px(context, context.getResources().getInteger(R.integer.integer_20));
            sideSpacing = DensityUtils.dip2px(context, context.getResources().getInteger(R.integer.integer_8));
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Each cell gets equal side spacing and top spacing only, so rows are separated above
            // but not below.
            outRect.left = outRect.right = sideSpacing;
            outRect.top = topSpacing;
            outRect.bottom = 0;
        }
    }

}
