/*
 * Shows a swipeable pager of pictures from a list of URLs, a "current / total" label, and an
 * optional more button that opens a save dialog. initData reads the list, the start position and
 * the save flag. initView wraps each URL in an ImageItem for PictureAdapter and registers this
 * fragment for page changes, more-operation state and taps. A tap closes the activity. A long tap
 * or the button opens PictureMoreDialog, whose save action passes the primary page's file to
 * CaptureManager and shows a toast with the result.
 */
package com.zallemex.story.vendor.pictureviewer.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.controllers.BaseFragment;
import com.zallemex.story.R;
import com.zallemex.story.babyalbums.controller.CaptureManager;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.common.widget.action.AlertAction;
import com.zallemex.story.vendor.pictureviewer.adapter.PictureAdapter;
import com.zallemex.story.vendor.pictureviewer.model.ImageItem;
import com.zallemex.story.vendor.pictureviewer.view.BaseImageView;
import com.zallemex.story.vendor.pictureviewer.view.ImagePageView;
import com.zallemex.story.vendor.pictureviewer.view.OnImageViewerTapListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PictureViewerFragment extends BaseFragment implements View.OnClickListener,
        PictureAdapter.PageChangeListener, ImagePageView.OnMoreOperationEnabledChangedListener,
        OnImageViewerTapListener {
    private List<String> imageUrls;
    private PictureAdapter imageAdapter;
    private ViewPager viewPager;
    private TextView positionText;
    private ImageButton moreButton;
    private int position = 0;
    private boolean saveEnabled = false;
    private PictureMoreDialog moreDialog;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The bundle is read with the picture-viewer extra keys: position defaults to 0 and saving
        // defaults to disabled.
        position = savedInstanceState.getInt("intent.extra.picture.detail.position", 0);
        imageUrls = savedInstanceState.getStringArrayList("intent.extra.picture.url.list");
        saveEnabled = savedInstanceState.getBoolean("intent.extra.picture.save.enabled", false);
        // A missing or empty list is replaced by an empty one, so the loop and adapter in initView
        // still work while the activity finishes.
        if (imageUrls == null || imageUrls.size() == 0) {
            imageUrls = new ArrayList<>();
            getContext().finish();
        }
    }

    @Override
    protected void initView(ViewGroup container, Bundle savedInstanceState) {
        viewPager = (ViewPager) mainView.findViewById(R.id.vp_viewer);
        positionText = (TextView) mainView.findViewById(R.id.tv_show_pic_pos);
        moreButton = (ImageButton) mainView.findViewById(R.id.btn_more_operation);
        moreButton.setVisibility(saveEnabled ? View.VISIBLE : View.GONE);
        // The button stays disabled until the primary page reports that its more operation is
        // enabled.
        moreButton.setEnabled(false);
        moreButton.setOnClickListener(this);
        List<ImageItem> imageItems = new ArrayList<>(imageUrls.size());
        for (String pictureUrl : imageUrls) {
            imageItems.add(new ImageItem(pictureUrl));
        }
        imageAdapter = new PictureAdapter(getContext(), imageItems);
        imageAdapter.setPageChangeListener(this);
        imageAdapter.setMoreOperationListener(this);
        imageAdapter.setViewerTapListener(this);
        viewPager.setAdapter(imageAdapter);
        viewPager.setCurrentItem(position);
        // The count is captured once, and the page listener reuses it for every label update.
        final int count = imageAdapter.getCount();
        // For example, position 0 with 5 pictures shows "1 / 5".
        updatePositionText(position, count);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int i) {
                updatePositionText(i, count);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // Dragging or settling disables the button. Once the pager is idle, the primary
                // page's state is checked again.
                updateSaveButton(i == ViewPager.SCROLL_STATE_IDLE);
            }
        });
    }

    private void updateSaveButton(boolean isIdle) {
        // The primary view can be null before the adapter has set one, and the button then stays
        // disabled.
        ImagePageView primaryView = imageAdapter.getPrimaryView();
        moreButton.setEnabled(isIdle && primaryView != null && primaryView.isMoreOperationEnabled());
    }

    @Override
    public void onPageChanged(int position, int count) {
        // The adapter reports a settled page, so it is treated as idle.
        updateSaveButton(true);
    }

    @Override
    protected boolean isSupportToolBar() {
        return false;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_picture_viewer;
    }

    private void updatePositionText(int position, int count) {
        positionText.setText(position + 1 + " / " + count);
    }

    @Override
    public void onTap(BaseImageView imageView, View view) {
        // 退出
        if (getContext() != null) {
            getContext().finish();
        }
    }

    @Override
    public void onLongTap(BaseImageView imageView, View image) {
        // A long tap without an image view does nothing.
        if (imageView == null) {
            return;
        }
        showMoreDialog();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btn_more_operation) {
            showMoreDialog();
        }
    }

    void showMoreDialog() {
        // This check also blocks the long-tap path, which the hidden button cannot block on its
        // own.
        if (!saveEnabled) {
            return;
        }
        // The dialog is built on first use and then reused. Only the save entry has a callback.
        if (moreDialog == null) {
            moreDialog = new PictureMoreDialog(getContext(), alertAction -> saveImage(alertAction), null);
        }
        moreDialog.show();
    }

    void saveImage(AlertAction action) {
        // The event is recorded before the checks, so it counts even when nothing is saved.
        UMengEventUtils.onEvent("save_photo");
        ImagePageView primaryView = imageAdapter.getPrimaryView();
        if (primaryView == null) return;
        ImageItem image = primaryView.getImageItem();
        // The method returns silently if the primary page has no item, or if its file is missing
        // from disk.
        if (image == null || image.getFile() == null || !image.getFile().exists()) return;
        File sourceFile = image.getFile();
        CaptureManager manager = new CaptureManager(getActivity());
        // Compression runs asynchronously, and the listener shows a success or failure toast using
        // this fragment's context.
        manager.compressAsync(sourceFile, new CaptureManager.SaveResultListener() {
            @Override
            public void onResult(boolean successful) {
                if (successful) {
                    Toaster.showToast(PictureViewerFragment.this.getContext(), R.string.saved_successfully);
                } else {
                    Toaster.showToast(PictureViewerFragment.this.getContext(), R.string.saved_failed);
                }
            }
        });
    }

    @Override
    public void onMoreOperationEnabledChanged(ImagePageView imageView, boolean enabled) {
        // Reports from pages other than the primary one are ignored, so only the visible page
        // controls the button.
        if (imageView != imageAdapter.getPrimaryView()) return;
        moreButton.setEnabled(enabled);
    }
}
