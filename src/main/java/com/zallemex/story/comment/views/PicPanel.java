/*
 * Grid panel for choosing up to three comment images, held as file paths in the adapter's list.
 * The adapter shows one cell per path, plus a trailing empty cell while fewer than three are held.
 * EmojiViewHolder reports taps back through onSelect and onRemove. An empty path from onSelect
 * means the add cell and starts the picker for the remaining slots; a real path opens the
 * full-screen viewer. Each add, remove or clear refreshes the tip text, the optional count badge
 * and the PicCountListener.
 */
package com.zallemex.story.comment.views;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.m4399.support.quick.RecyclerQuickAdapter;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.babyalbums.util.AlbumPhotoPicker;
import com.zallemex.story.comment.emoji.view.EmojiViewHolder;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.vendor.pictureviewer.PictureViewer;

import java.io.File;
import java.util.List;

public class PicPanel extends ConstraintLayout implements EmojiViewHolder.Listener {
    private RecyclerView recycler;
    private TextView numView;
    private PicAdapter adapter;
    private AlbumPhotoPicker chooseHelper;
    private Context context;
    private TextView tipView;

    /**
     * Used for the tip text and for the picker's remaining count; the adapter's cell cap of 3 is
     * written separately.
     */
    private int maxCount = 3;

    public void setNumText(TextView numView) {
        this.numView = numView;
    }

    public interface PicCountListener {
        void onPicCountChanged(int count);
    }

    private PicCountListener changeListener;

    @Override
    public void onRemove(String imgPath) {
        // An unknown path leaves the list unchanged, but the tip, badge and listener are still
        // refreshed.
        int pos = adapter.getData().indexOf(imgPath);
        if(pos >= 0){
            int oldCount = adapter.getItemCount();
            adapter.getData().remove(imgPath);
            adapter.notifyItemRemoved(pos);
            // With 3 pictures the count is 3 both before and after the removal (two pictures plus
            // the add cell), so the add cell appearing at index 2 must be notified as well.
            if (adapter.getItemCount() == oldCount) {
                adapter.notifyItemInserted(oldCount - 1);
            }
        }

        tipView.setText(getContext().getString(R.string.comment_pic_num_tip, adapter.getData().size(), maxCount));

        // The badge is optional and is hidden when no picture is left.
        if(numView != null){
            if(adapter.getData().size() > 0){
                numView.setText(String.valueOf(adapter.getData().size()));
                numView.setVisibility(VISIBLE);
            }else{
                numView.setVisibility(GONE);
            }
        }

        if (changeListener != null) {
            changeListener.onPicCountChanged(adapter.getData().size());
        }
    }

    @Override
    public void onSelect(String imgPath) {
        // An empty path comes from the trailing add cell, whose holder was bound with a null URL.
        if (TextUtils.isEmpty(imgPath)) {
            if (maxCount > adapter.getData().size()) {//判断是否超出限制
                // Requests only the free slots; for example, 1 picture held asks for 2.
                // chooseHelper must have been set through setChooseImageHelper.
                chooseHelper.pickMultiple(maxCount - adapter.getData().size());
            }
        } else {
            List<String> allPath = adapter.getData();
            // The viewer gets the whole list and opens at the tapped picture's index.
            PictureViewer.builder(context)
                    .setUrls(allPath)
                    .setPosition(allPath.indexOf(imgPath))
                    .show();
        }
    }

    public PicPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PicPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        setBackgroundColor(ContextCompat.getColor(context, R.color.bai_f4f5f6));
        inflate(context, R.layout.mtd_view_pic_panel, this);
        recycler = (RecyclerView) findViewById(R.id.pic_recycler);
        tipView = (TextView) findViewById(R.id.pic_tip);
        // Three columns match the three-cell cap, so all cells fit in one row.
        recycler.setLayoutManager(new GridLayoutManager(getContext(), 3));
        adapter = new PicAdapter(recycler);
        recycler.setAdapter(adapter);
        adapter.setListener(this);
        tipView.setText(context.getString(R.string.comment_pic_num_tip, 0, maxCount));
    }

    /**
     * The badge is used here without a null check, so setNumText must have been called first.
     */
    public void clearPics() {
        adapter.getData().clear();
        adapter.notifyDataSetChanged();
        numView.setVisibility(GONE);
        tipView.setText(getContext().getString(R.string.comment_pic_num_tip, 0, maxCount));

        if (changeListener != null) {
            changeListener.onPicCountChanged(0);
        }
    }

    /**
     * Null or empty input changes nothing and fires no callbacks.
     */
    public void addPics(List<String> pics) {
        if (pics == null || pics.isEmpty()) {
            return;
        }
        for (String picPath : pics) {
            File file = new File(picPath);
            // Missing or empty files are skipped with one toast each. The rest are appended with
            // no limit check here, and getItemCount shows at most three cells.
            if (!file.exists() || file.length() <= 0) {
                Toaster.showToast(getContext(), "部分图片不存在！");
                continue;
            }
            adapter.getData().add(picPath);
        }
        adapter.notifyDataSetChanged();
        if(numView != null){
            if(adapter.getData().size() > 0){
                numView.setVisibility(VISIBLE);
                numView.setText(String.valueOf(adapter.getData().size()));
            }else{
                numView.setVisibility(GONE);
            }
        }
        tipView.setText(getContext().getString(R.string.comment_pic_num_tip, adapter.getData().size(), maxCount));

        if (changeListener != null) {
            changeListener.onPicCountChanged(adapter.getData().size());
        }
    }

    /**
     * Returns the adapter's own list, the same one the panel's updates modify.
     */
    public List<String> getPicData() {
        return adapter.getData();
    }

    public void setOnPicChangedListener(PicCountListener listener) {
        changeListener = listener;
    }

    public void setChooseImageHelper(AlbumPhotoPicker chooseHelper) {
        this.chooseHelper = chooseHelper;
    }

    /**
     * Adapter with a single view type over the path list; the position just past the last path
     * binds a null URL, which marks the add cell.
     */
    private static class PicAdapter extends RecyclerQuickAdapter {
        private EmojiViewHolder.Listener listener;

        @Override
        protected RecyclerQuickViewHolder createItemViewHolder(View convertView, int viewType) {
            return createPicHolder(convertView, viewType);
        }

        @Override
        protected void onBindItemViewHolder(RecyclerQuickViewHolder viewHolder, int position, int viewType, boolean isItemTop) {
            bindPicHolder((EmojiViewHolder) viewHolder, position, viewType, isItemTop);
        }

        @Override
        protected int getViewType(int position) {
            return 0;
        }

        private void setListener(EmojiViewHolder.Listener listener) {
            this.listener = listener;
        }

        public PicAdapter(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public int getItemCount() {
            // For example, 0 paths give 1 cell, 2 paths give 3 cells, and 3 or more give exactly 3
            // cells with no add cell.
            return getData().size() < 3 ? getData().size() + 1 : 3;
        }

        protected EmojiViewHolder createPicHolder(View convertView, int viewType) {
            EmojiViewHolder holder = new EmojiViewHolder(getContext(), convertView);
            // Each holder copies the listener once here, so it must be set before holders are
            // created, as initViews does.
            holder.setListener(listener);
            return holder;
        }

        protected void bindPicHolder(EmojiViewHolder holder, int position, int viewType, boolean isItemTop) {
            if (position < getData().size()) {
                holder.setEmojiUrl((String) getData().get(position));
            } else if (position == getData().size()) {
                holder.setEmojiUrl((String) null);
            }
        }

        @Override
        protected int getItemLayoutID(int viewType) {
            return R.layout.mtd_cell_pic_panel;
        }
    }
}
