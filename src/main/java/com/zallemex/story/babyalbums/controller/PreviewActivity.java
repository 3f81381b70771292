/*
 * Previews a baby album in a WebView and lets the user edit its photos, change its template and
 * save it. An AlbumState holds the album and an edit step, and it survives recreation through the
 * saved-instance bundle. Photo edits and template changes return through onActivityResult (request
 * codes 11 and 12), which mark the state as edited and reload or restart the preview. Saving goes
 * through a lazily made AlbumSaver whose success marks the state saved and leaves the page. finish
 * is intercepted so that unsaved edits prompt before exit.
 */
package com.zallemex.story.babyalbums.controller;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.controllers.BaseToolBarActivity;
import com.zallemex.story.R;
import com.zallemex.story.babyalbums.model.AlbumTemplate;
import com.zallemex.story.babyalbums.model.BabyAlbum;
import com.zallemex.story.babyalbums.ui.LoadingView2;
import com.zallemex.story.babyalbums.ui.NetworkErrorView;
import com.zallemex.story.babyalbums.util.AlbumPhotoPicker;
import com.zallemex.story.babyalbums.util.AlbumSettings;
import com.zallemex.story.babyalbums.util.HintBounceAnimator;
import com.zallemex.story.babyalbums.util.ImageCompressor;
import com.zallemex.story.babyalbums.util.JpegCompressor;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.common.widget.action.ActionCallback;
import com.zallemex.story.common.widget.action.AlertAction;
import com.zallemex.story.common.widget.action.MessageDialog;
import com.zallemex.story.common.widget.dialog.action.ActionButtonType;
import com.zallemex.story.helper.ToolbarHelper;
import com.zallemex.story.manager.router.StoryNavigator;

import java.util.ArrayList;
import java.util.List;

public class PreviewActivity extends BaseToolBarActivity implements AlbumPhotoPicker.ImagesSelectedListener {


    /**
     * Created in code and added at index 0 of the container, so the loading and error views added
     * later lie above it.
     */
    WebView webView;
    private TextView titleText;

    private FrameLayout container;

    private LoadingView2 loadingView;
    private NetworkErrorView errorView;
    private View addImageTip;

    private final AlbumPhotoPicker imagePicker = new AlbumPhotoPicker(this);
    /**
     * Read by AlbumSaver when it is constructed, and nulled in onDestroy.
     */
    ImageCompressor compressor = new JpegCompressor(this);

    private HintBounceAnimator imageTipController;
    /**
     * Tells onResume whether a preview or slideshow has already been started for this visit, so it
     * does not start a second one.
     */
    private boolean pageLoaded = false;
    private PreviewWebController previewLoader;

    private AlbumState albumState;
    private AlbumSaver albumSaver;

    @Override
    protected void initData(Intent intent) {
        // Reads the album passed by the caller; AlbumState wraps it with step 0, meaning no
        // unsaved changes yet.
        BabyAlbum album = intent.getParcelableExtra("intent.extra.baby.album.model");
        if (album == null) {
            finish();
        }
        albumState = new AlbumState(album);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // When the activity is recreated, the saved AlbumState, including its step, replaces the
        // one built from the intent, so edits made before recreation survive.
        if (savedInstanceState != null) {
            albumState = savedInstanceState.getParcelable("edit.album.saved.state");
        }

        container = (FrameLayout) findViewById(R.id.v_container_view);
        addImageTip = findViewById(R.id.v_add_image_tip);

        webView = new WebView(this);
        container.addView(webView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        previewLoader = new PreviewWebController(this);

        ActionClickListener actionClickListener = new ActionClickListener();
        View editImage = findViewById(R.id.v_edit_image);
        editImage.setOnClickListener(actionClickListener);
        findViewById(R.id.v_change_template).setOnClickListener(actionClickListener);
        findViewById(R.id.v_save).setOnClickListener(actionClickListener);

        titleText = (TextView) findViewById(R.id.tv_edit_image);
        imagePicker.setResultListener(this);

        loadingView = new LoadingView2(this);
        errorView = new NetworkErrorView(this);
        errorView.setRefreshListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPreview();
            }
        });

        // Loads the template page at once; if the album has no template or URL, loadPreview
        // returns without setting pageLoaded.
        loadPreview();

        // The bouncing add-image hint is made only when the album starts empty; the edit click
        // stops it.
        if (albumState.imageCount() == 0) {
            imageTipController = new HintBounceAnimator(this, addImageTip);
            imageTipController.attachTo(editImage);
        }
    }


    @Override
    protected void onPause() {
        if (previewLoader != null) {
            // 停止相册播放
            previewLoader.stopSlideshow();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared here so that returning from another screen without a result restarts the
        // slideshow in onResume.
        pageLoaded = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        updateTitle();

        // pageLoaded is set by loadPreview, onImagesSelected and restartSlideshow. While it is
        // true, onResume does not start a second slideshow.
        if (previewLoader != null && !pageLoaded) {
            // 开始播放
            previewLoader.startAlbumSlideshow(albumState.album);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker sees every result first, since a multi-pick result reaches onImagesSelected
        // through it.
        imagePicker.onActivityResult(requestCode, resultCode, data);
        // Code 11 is the image editor opened by pickImages; code 12 is the template chooser opened
        // by the change-template click. Both set step 1.
        if (requestCode == 11 && resultCode == RESULT_OK) {
            List<String> paths = AlbumSettings.getSelectedPaths(data);
            albumState.updateImages(paths);
            restartSlideshow();
        } else if (requestCode == 12 && resultCode == RESULT_OK) {
            AlbumTemplate template = AlbumSettings.getSelectedTemplate(data);
            albumState.updateTemplate(template);
            loadPreview();
        }
        // Runs on every result, so the title changes between add and edit as soon as the image
        // count changes.
        updateTitle();
    }

    @Override
    protected void onDestroy() {
        if (container != null) {
            container.removeAllViews();
            container = null;
        }
        // Releases the web controller and drops the references that AlbumSaver and the web views
        // would otherwise keep.
        if (previewLoader != null) {
            previewLoader.release();
            previewLoader = null;
            webView = null;
            compressor = null;
        }
        super.onDestroy();
    }

    @Override
    protected void resolveContentImmersiveMode() {
        // do not use content immersive mode
    }

    @Override
    protected void initToolBar() {
        super.initToolBar();
        setTitle(getString(R.string.baby_albums));
        ToolbarHelper.setupWebViewToolbar(this, (String) getTitle());
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_baby_album_preview;
    }

    private void loadPreview() {
        // Stops any page still loading before a new template URL is requested.
        webView.stopLoading();
        BabyAlbum album = albumState.album;
        if (album == null) {
            return;
        }

        AlbumTemplate template = album.getTemplate();
        if (template == null) {
            return;
        }

        String url = template.getUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }

        pageLoaded = true;
        previewLoader.loadAlbumUrl(url);
    }

    private void saveAlbum() {
        // Saving an album with no photos is refused with a toast before any dialog or upload
        // starts.
        if (albumState.imageCount() == 0) {
            Toaster.showToast(this, R.string.please_add_images_fist);
            return;
        }

        // A single saver is made on first save and reused, so its callback is registered once.
        if (albumSaver == null) {
            albumSaver = new AlbumSaver(this);
            albumSaver.setCallback(new AlbumSaver.SaveCallback() {
                @Override
                public void onSuccess() {
                    onAlbumSaved();
                }
                @Override
                public void onFailure(String message) {
                    Toaster.showToast(PreviewActivity.this, message);
                }
            });
        }

        albumSaver.save(albumState.album);
    }

    void onAlbumSaved() {
        // Step 2 makes canExit true, so the finish below closes without the unsaved-changes
        // dialog.
        albumState.markSaved();

        Bundle bundle = new Bundle();
        bundle.putParcelable("intent.extra.baby.album.model", albumState.album);
        StoryNavigator.getInstance().openBabyAlbumMadeSuccessful(this, bundle);
        setResult(RESULT_OK);
        // The success page is opened and RESULT_OK set first; finish then runs 250 ms later on the
        // main looper.
        new Handler(Looper.getMainLooper()).postDelayed(this::finish, 250);
    }

    @Override
    public void onImagesSelected(List<Uri> uriList, List<String> pathList) {
        // Images picked from the empty state go straight into the editor; pageLoaded is set so the
        // return does not trigger a duplicate slideshow start.
        pageLoaded = true;
        pickImages(pathList);
    }

    @Override
    public void finish() {
        // Step 1 means unsaved edits, so a confirmation dialog is shown. Its CANCEL-type action
        // calls exitWithoutSaving, which resets step to 0 and calls finish again; canExit
        // then passes. The other action has no callback here.
        if (albumState.canExit()) {
            super.finish();
        } else {
            MessageDialog dialog = new MessageDialog(this);
            dialog.setTitle(R.string.dialog_title_warm_prompt);
            dialog.setMessage(getString(R.string.exit_without_saved_baby_album_msg));
            // exit without save
            AlertAction confirmAction = AlertAction.confirmBuilder(this).setTheme(ActionButtonType.CANCEL)
                    .setCallback(new ActionCallback() {
                        @Override
                        public void onActionClick(AlertAction alertAction) {
                            exitWithoutSaving();
                        }
                    }).build();
            AlertAction cancelAction = AlertAction.cancelBuilder(this).setTheme(ActionButtonType.DEFAULT).build();
            dialog.addAction(confirmAction);
            dialog.addAction(cancelAction);
            dialog.show();
        }
    }

    void exitWithoutSaving() {
        albumState.markUnsaved();
        finish();
    }

    private void updateTitle() {
        // Zero images shows the add-image label; one or more shows the edit-image label.
        int titleId = albumState.imageCount() == 0 ? R.string.add_image : R.string.edit_image;
        titleText.setText(getString(titleId));
    }

    /**
     * 自动以一个编辑页面的状态类，用于保存编辑的状态，用于保存用户已经编辑好的数据
     */
    static class AlbumState implements Parcelable {
        public static final Creator<AlbumState> CREATOR = new Creator<AlbumState>() {
            @Override
            public AlbumState createFromParcel(Parcel in) {
                return new AlbumState(in);
            }

            @Override
            public AlbumState[] newArray(int size) {
                return new AlbumState[size];
            }
        };

        /**
         * Shared with AlbumSaver, which sets its name and replaces local photo paths with URLs
         * while saving.
         */
        BabyAlbum album;
        /**
         * 记录编辑到哪一步，
         * 0代表没有未保存的修改
         * 1代表在编辑中
         * 2代表编辑完成并且保存成功
         */
        int step = 0;

        /**
         * 从Parcel中读取状态数据进行初始化
         */
        protected AlbumState(Parcel in) {
            // Reads album first and then step; this order must match writeToParcel.
            this.album = in.readParcelable(BabyAlbum.class.getClassLoader());
            this.step = in.readInt();
        }

        public AlbumState(BabyAlbum album) {
            this.album = album;
        }

        void updateImages(List<String> paths) {
            this.album.setPics(paths);
            this.step = 1;
        }

        void updateTemplate(AlbumTemplate template) {
            this.album.setTemplate(template);
            this.step = 1;
        }

        void markSaved() {
            this.step = 2;
        }

        void markUnsaved() {
            this.step = 0;
        }

        /**
         * 如果编辑状态结束退出编辑页面不需要弹出保存弹窗
         */
        boolean canExit() {
            // Only step 1 blocks exit: step 0 means nothing is unsaved and step 2 means the save
            // succeeded.
            return this.step != 1;
        }

        int imageCount() {
            // Both the empty check in saveAlbum and the title rely on this count of the album's
            // pic list.
            return album.getPics().size();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.album, flags);
            dest.writeInt(this.step);
        }
    }

    /**
     * One listener serves the edit, change-template and save buttons and switches on the clicked
     * view's id.
     */
    class ActionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            BabyAlbum album = albumState.album;

            switch (v.getId()) {
                case R.id.v_edit_image:
                    // edit
                    UMengEventUtils.onEvent("baby_album_album_editor_click", "编辑");
                    if (imageTipController != null) {
                        imageTipController.stopBounce();
                    }

                    // An empty album opens the multi-picker, capped at the configured maximum,
                    // whose result reaches onImagesSelected. An album that already has photos
                    // opens the editor with its current list.
                    if (album.getPics().isEmpty()) {
                        //如果初始进来没有照片
                        imagePicker.pickMultiple(AlbumSettings.getMaxSelectable());
                    } else {

                        pickImages(album.getPics());
                    }
                    break;

                case R.id.v_change_template:
                    // change template
                    UMengEventUtils.onEvent("baby_album_album_editor_click", "更换模板");
                    AlbumTemplate previous = albumState.album.getTemplate();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("intent.extra.baby.album.template.model", previous);
                    // Passes the current template so the chooser can start from it; the result
                    // comes back under request code 12.
                    StoryNavigator.getInstance().openBabyAlbumTemplate(PreviewActivity.this, bundle, 12);
                    break;

                case R.id.v_save:
                    UMengEventUtils.onEvent("baby_album_album_editor_click", "保存");
                    saveAlbum();
                    break;
            }
        }
    }


    /**
     * 打开图片编辑页面
     *
     * @param pathList :要编辑的图片列表
     */

    private void pickImages(List<String> pathList) {
        // edit images
        ArrayList<String> oldResultList = new ArrayList<>();
        // Copied into an ArrayList because putStringArrayList takes only that type; the editor's
        // result comes back under request code 11.
        oldResultList.addAll(pathList);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("intent.extra.baby.album.image.paths", oldResultList);
        StoryNavigator.getInstance().openBabyAlbumEditImage(PreviewActivity.this, bundle, 11);
    }


    /**
     * 用当前相册重新开始播放
     */
    void restartSlideshow() {
        // Plays the slideshow with the current pics without reloading the template page, after an
        // image edit result.
        pageLoaded = true;
        previewLoader.startAlbumSlideshow(albumState.album);
    }

    /**
     * 显示加载中的视图
     */
    void showLoadingView() {
        loadingView.startLoading();
        // The parent check keeps the view from being added twice, since a view that already has a
        // parent cannot be added again.
        if (loadingView.getParent() == null) {
            container.addView(loadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * 移除加载中的视图
     */
    void hideLoadingView() {
        if (loadingView.getParent() != null) {
            container.removeView(loadingView);
        }
        loadingView.stopLoading();
    }

    /**
     * 显示加载失败的提示
     */
    void showError(int code) {
        // The error type is updated even when the view is already showing; its refresh listener
        // calls loadPreview.
        errorView.setErrorType(code);
        if (errorView.getParent() == null) {
            container.addView(errorView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }

    }

    /**
     * 移除加载失败的提示
     */
    void hideError() {
        if (errorView.getParent() != null) {
            container.removeView(errorView);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the whole AlbumState, including step, under the key that initView reads back.
        outState.putParcelable("edit.album.saved.state", albumState);
    }

}
