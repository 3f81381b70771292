/*
 * Lets the user re-edit the photo paths chosen for an album before they are returned. The starting
 * paths come from the intent and feed an EditImageAdapter in a grid whose column count
 * AlbumSettings derives from the spacing. Photos can be reordered by drag through ItemTouchHelper,
 * previewed by tap, and topped up through AlbumPhotoPicker up to AlbumSettings.getMaxSelectable in
 * total. The adapter reports its size, so the complete button is enabled only while at least one
 * photo remains. Pressing complete returns the adapter's current order as a string list result and
 * finishes.
 */
package com.zallemex.story.babyalbums.controller;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import com.m4399.framework.utils.DensityUtils;
import com.m4399.support.controllers.BaseToolBarActivity;
import com.m4399.support.quick.RecyclerQuickAdapter;
import com.zallemex.story.R;
import com.zallemex.story.babyalbums.adapter.EditImageAdapter;
import com.zallemex.story.babyalbums.util.AlbumPhotoPicker;
import com.zallemex.story.babyalbums.util.AlbumSettings;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.helper.ToolbarHelper;
import com.zallemex.story.vendor.pictureviewer.PictureViewer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 功能：宝贝成长相册二次编辑照片
 */

public class EditImageActivity extends BaseToolBarActivity implements RecyclerQuickAdapter.OnItemClickListener, AlbumPhotoPicker.ImagesSelectedListener {

    /**
     * Created with the activity and given this as its result listener in initView; its selections
     * arrive only because onActivityResult forwards results to it.
     */
    private AlbumPhotoPicker imagePicker = new AlbumPhotoPicker(this);
    /**
     * Read once at construction; both the tip text and the remaining pick count are based on this
     * cap.
     */
    private final int maxCount = AlbumSettings.getMaxSelectable();
    private RecyclerView recyclerView;
    private EditImageAdapter adapter;
    private TextView tipView;
    private View completeButton;
    private List<String> selectedPaths;
    private ItemTouchHelper touchHelper;

    @Override
    public void onItemClick(View view, Object item, int position) {
        previewImage(view, (String) item, position);
    }

    @Override
    protected void initData(Intent intent) {
        super.initData(intent);
        // May be null if the extra is absent; it is handed straight to the adapter.
        selectedPaths = intent.getStringArrayListExtra("intent.extra.baby.album.image.paths");
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        //最多选择组图提示
        tipView = (TextView) findViewById(R.id.tv_max_limited_tip);
        tipView.setText(getString(R.string.image_selected_max_tip, maxCount));
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        //设置列数
        int spacing = DensityUtils.dip2px(this, getResources().getInteger(R.integer.integer_113));
        // The spacing integer resource is converted from dp to pixels before AlbumSettings derives
        // the span count from it.
        int spanCount = AlbumSettings.computeColumnCount(this, spacing);
        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        ActionClickListener clickListener = new ActionClickListener();
        //增加图片
        findViewById(R.id.v_add_image).setOnClickListener(clickListener);
        //完成
        completeButton = findViewById(R.id.v_complete);
        completeButton.setOnClickListener(clickListener);
        adapter = new EditImageAdapter(recyclerView, selectedPaths);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        // The complete button's enabled state changes only when the adapter reports a size through
        // this listener.
        adapter.setSizeListener(new AdapterSelectionListener());
        touchHelper = new ItemTouchHelper(new DragSortCallback());
        touchHelper.attachToRecyclerView(recyclerView);
        imagePicker.setResultListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded unfiltered to the picker, the only route by which it sees them on
        // this screen.
        imagePicker.onActivityResult(requestCode, resultCode, data);
    }

    private void pickMoreImages() {
        // Remaining capacity: with a cap of 9 and 7 photos held, the picker may return at most 2;
        // with 9 held, the max tip toast shows instead.
        int maxPickCount = maxCount - getSelectedCount();
        if (maxPickCount <= 0) {
            Toaster.showToast(EditImageActivity.this, getString(R.string.image_selected_max_tip, maxCount));
            return;
        }
        imagePicker.pickMultiple(maxPickCount);
    }

    private void returnSelectedPaths() {
        List<String> selected = getSelectedPaths();
        // Copied into an ArrayList because putStringArrayListExtra needs one; a null adapter
        // yields an empty list rather than a missing extra.
        ArrayList<String> selectedPaths = new ArrayList<>();
        if (selected != null) {
            selectedPaths.addAll(selected);
        }
        Intent intent = new Intent();
        intent.putStringArrayListExtra("selected.image.paths", selectedPaths);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void initToolBar() {
        super.initToolBar();
        //二次编辑
        setTitle(getString(R.string.edit_image));
        ToolbarHelper.setupCommonToolbar(this, (String) getTitle());
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_baby_album_edit_image;
    }

    @Override
    protected void resolveContentImmersiveMode() {
        //in order to disable immersive mode of the parent
    }

    @Override
    public void onImagesSelected(List<Uri> uris, List<String> paths) {
        // New paths are appended after the current ones; the total is bounded only by the count
        // passed to pickMultiple.
        adapter.addAll(paths);
    }

    class ActionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.v_add_image) {
                //添加更多图片
                pickMoreImages();
            } else if (viewId == R.id.v_complete) {
                //完成
                returnSelectedPaths();
            }
        }
    }

    class AdapterSelectionListener implements EditImageAdapter.OnSizeChangedListener {

        @Override
        public void onSizeChanged(int size) {
            // An empty selection disables complete, so the button can't return an empty list.
            EditImageActivity.this.completeButton.setEnabled(size > 0);
        }
    }

    class DragSortCallback extends ItemTouchHelper.Callback {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int dragFlags = 3;
            //判断列表布局方式
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // Grid layouts allow dragging in all four directions; other layout managers keep the
            // initial flags.
            if (layoutManager instanceof GridLayoutManager) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            }
            // Zero swipe flags mean items can't be swiped away, so onSwiped is never reached.
            int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            int fromPosition = source.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            List<String> data = adapter.getData();
            // Adjacent swaps move the dragged item one slot at a time: dragging b from 1 to 4 in
            // [a,b,c,d,e] swaps 1-2, 2-3 and 3-4, giving [a,c,d,e,b], which matches
            // notifyItemMoved.
            if (fromPosition < toPosition) {
                // 分别把中间所有的item的位置重新交换
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(data, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(data, i, i - 1);
                }
            }

            adapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {}
    }

    /**
     * 预览图片
     *
     * @param view             the click target
     * @param selectedItem     current selected item
     * @param selectedPosition current position
     */
    public void previewImage(View view, String selectedItem, int selectedPosition) {
        // The preview gets a copy of the current order; indexOf finds the first match, so a
        // duplicate path opens at its first occurrence and a missing one opens at 0.
        ArrayList<String> selected = new ArrayList<>(adapter.getData());
        int index = selected.indexOf(selectedItem);
        if (index < 0) {
            index = 0;
        }

        PictureViewer.builder(this)
                .setUrls(selected).setPosition(index).show();
    }


    /**
     * 获取已经选择的照片
     *
     * @return 获取已经选择的照片
     */
    private List<String> getSelectedPaths() {
        // Null before initView creates the adapter; getSelectedCount treats that as zero selected.
        if (adapter == null) {
            return null;
        }
        return adapter.getData();
    }

    /**
     * 已经选择item数量
     *
     * @return 已经选择item数量
     */
    private int getSelectedCount() {
        List<String> selectedPaths = getSelectedPaths();
        if (selectedPaths == null) {
            return 0;
        }
        return selectedPaths.size();
    }
}
