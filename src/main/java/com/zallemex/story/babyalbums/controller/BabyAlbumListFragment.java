/*
 * Shows the user's baby albums as a pull-to-refresh vertical list and routes each list action to a
 * screen, a dialog or a request. The base fragment pulls pages through the AlbumListRequest
 * provider and calls onDataSetChanged, which copies the provider's album list into the adapter.
 * Local deletions edit that same list and then call the same method. Making or previewing an album
 * opens the preview screen with request code 11, and a RESULT_OK for that code reloads the list.
 * The share statistics helper stays registered on RxBus from onCreate until onDestroy.
 */
package com.zallemex.story.babyalbums.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.support.quick.RecyclerQuickAdapter;
import com.m4399.support.widget.EmptyView;
import com.zallemex.story.R;
import com.zallemex.story.base.LoadingPtrFragment;
import com.zallemex.story.babyalbums.adapter.AlbumListAdapter;
import com.zallemex.story.babyalbums.model.BabyAlbum;
import com.zallemex.story.babyalbums.request.AlbumListRequest;
import com.zallemex.story.babyalbums.request.DeletePhotoRequest;
import com.zallemex.story.babyalbums.util.AlbumSettings;
import com.zallemex.story.babyalbums.util.ShareStatisticsHelper;
import com.zallemex.story.common.widget.ListDividerDecoration;
import com.zallemex.story.common.widget.ShareDialog;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.common.widget.action.ActionCallback;
import com.zallemex.story.common.widget.action.AlertAction;
import com.zallemex.story.common.widget.action.MessageDialog;
import com.zallemex.story.common.widget.dialog.action.ActionButtonType;
import com.zallemex.story.helper.ErrorMessageHelper;
import com.zallemex.story.helper.LoadingDialogHelper;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.thirdparty.share2.MediaImage;
import com.zallemex.story.thirdparty.share2.ShareMessage;

import org.json.JSONObject;

public class BabyAlbumListFragment extends LoadingPtrFragment implements View.OnClickListener,
        RecyclerQuickAdapter.OnItemClickListener, AlbumListAdapter.OnAlbumActionListener {
    private AlbumListAdapter adapter;
    private AlbumListRequest albumListProvider;
    /**
     * Main-looper handler that the delete callbacks post to, so list changes and toasts run on the
     * UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_baby_album_list;
    }

    @Override
    protected boolean isSupportToolBar() {
        return false;
    }
    @Override
    protected RecyclerView.Adapter getAdapter() {
        // Created once and reused. The fragment acts as both the item click listener and the
        // per-album action listener. The recyclerView passed in is the field that initView
        // assigns.
        if (this.adapter == null) {
            adapter = new AlbumListAdapter(recyclerView);
            adapter.setOnItemClickListener(this);
            adapter.setListener(this);
        }
        return adapter;
    }
    @Override
    public void onItemClick(View view, Object item, int position) {
        // Items are cast to BabyAlbum, and a tap opens the album's web page rather than the
        // preview screen.
        BabyAlbum albumModel = (BabyAlbum) item;
        openAlbumDetail(view, albumModel, position);
    }

    @Override
    protected IPageDataProvider getPageDataProvider() {
        // Created on first request and reused, so onDataSetChanged and removeAlbumById read the
        // same album list the base fragment loads into.
        if (this.albumListProvider == null) {
            albumListProvider = new AlbumListRequest();
        }
        return albumListProvider;
    }

    @Override
    protected void onDataSetChanged() {
        // Replaces every row with the provider's current list, so it serves both page loads and
        // the local removal in removeAlbumById. Both the adapter and the provider must already
        // exist when it runs.
        adapter.replaceAll(albumListProvider.getAlbums());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is a field initialized at construction, so it exists here. It stays
        // registered until onDestroy unregisters it.
        RxBus.get().register(shareStatisticsHelper);
    }

    @Override
    protected void initView(ViewGroup container, Bundle savedInstanceState) {
        this.recyclerView = (RecyclerView) mainView.findViewById(R.id.recycler_view);
        mainView.findViewById(R.id.v_make_baby_album).setOnClickListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        this.recyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 11 is the request code passed by startEditAlbum. Any other result leaves the list as it
        // is.
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            onPageReload();
        }
    }

    @Override
    public void onDestroy() {
        RxBus.get().unregister(shareStatisticsHelper);
        super.onDestroy();
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new ListDividerDecoration(getContext());
    }

    @Override
    protected EmptyView onCreateEmptyView() {
        // The empty state keeps the base view with its own tip but hides the button, so a new
        // album can only be started from the v_make_baby_album view.
        EmptyView ev = super.onCreateEmptyView();
        ev.setEmptyTip(R.string.have_no_baby_album_tip);
        Button eb = ev.getEmptyBtn();
        eb.setText(getString(R.string.make_baby_album));
        eb.setVisibility(View.GONE);
        return ev;
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        switch (vid) {
            case R.id.v_make_baby_album:
                makeNewAlbum();
                break;
            default:
                break;
        }
    }

    private void makeNewAlbum() {
        // A freshly created album goes through the same path as previewing an existing one,
        // including the readiness check.
        BabyAlbum album = AlbumSettings.createAlbumInfo();
        startEditAlbum(album);
    }

    private void startEditAlbum(BabyAlbum album) {
        // When AlbumSettings reports the album is not ready, only a toast is shown and nothing
        // opens.
        if (!AlbumSettings.isAlbumReady()) {
            Toaster.showToast(getContext(), R.string.can_not_edit_baby_album_tip);
            return;
        }
        Bundle args = new Bundle();
        args.putParcelable("intent.extra.baby.album.model", album);

        // The result for request code 11 comes back through onActivityResult.
        StoryNavigator.getInstance().openBabyAlbumPreview(
                getContext(),
                args,
                11);
    }

    public void openAlbumDetail(View v, BabyAlbum albumInfo, int position) {
        // Null albums are ignored. Otherwise the album's name and url open in the web view with
        // client refresh turned off and an empty request-code array.
        if (albumInfo == null) {
            return;
        }
        String title = albumInfo.getName();
        String url = albumInfo.getUrl();

        Bundle args = new Bundle();
        args.putString("intent.extra.webview.title", title);
        args.putString("intent.extra.webview.url", url);
        args.putBoolean("intent.extra.webview.client.refresh", false);

        StoryNavigator.getInstance().openWebView(getContext(), args, new int[0]);
    }

    @Override
    public void onPreview(BabyAlbum albumModel) {
        if (albumModel == null) {
            return;
        }
        startEditAlbum(albumModel);
    }

    @Override
    public void onEdit(BabyAlbum albumModel) {
        // Shows a prompt with the delete tip. Only the action built by confirmBuilder carries a
        // callback, and that callback runs deleteAlbum. The cancelBuilder action has no callback.
        MessageDialog messageDialog = new MessageDialog(getContext());
        messageDialog.setTitle(R.string.dialog_title_warm_prompt);
        messageDialog.setMessage(getString(R.string.baby_album_delete_tip));

        AlertAction cancelAction = AlertAction.confirmBuilder(getContext())
                .setTheme(ActionButtonType.CANCEL)
                .setCallback(new ActionCallback() {
                               @Override
                    public void onActionClick(AlertAction alertAction) {
                        deleteAlbum(albumModel);
                    }
                })
                           .build();

        AlertAction confirmAction = AlertAction.cancelBuilder(getContext())
                .setTheme(ActionButtonType.DEFAULT)
                .build();
        messageDialog.addAction(cancelAction);
        messageDialog.addAction(confirmAction);
        messageDialog.show();
    }

    private void deleteAlbum(BabyAlbum albumModel) {
        // The progress dialog is shown in onBefore and dismissed first in both outcome callbacks,
        // before the detached check, so a detached fragment does not leave it open.
        LoadingDialogHelper progressBar = getProgressDialog();
        DeletePhotoRequest req = new DeletePhotoRequest(albumModel.getId());
        req.loadData(new ILoadPageEventListener() {
            @Override
            public void onBefore() {
                progressBar.show();
            }

            @Override
            public void onSuccess() {
                progressBar.dismiss();
                // A null context means the fragment has been detached, and the removal is then
                // skipped.
                if (getContext() == null) {
                    return;
                }
                // Removal is posted to the main handler because it changes both the provider list
                // and the adapter.
                handler.post(() -> removeAlbum(albumModel));
            }

            private void removeAlbum(BabyAlbum albumModel) {
                removeAlbumById(albumModel.getId());
            }

            @Override
            public void onFailure(Throwable throwable, int statusCode, String content, int errorType, JSONObject errorJson) {
                progressBar.dismiss();
                Context context = getContext();
                if (context == null) {
                    return;
                }
                // The context checked above is captured and passed into the posted toast.
                handler.post(() -> showErrorToast(context, throwable, statusCode, content));
            }

            private void showErrorToast(Context context, Throwable throwable, int statusCode, String content) {
                Toaster.showToast(context, ErrorMessageHelper.getErrorMessage(context, throwable, statusCode, content));
            }
        });
    }

    private void removeAlbumById(String id) {
        // Albums are matched by id with TextUtils.equals, which also accepts null ids. Only the
        // first match is removed, and an unknown id changes nothing.
        BabyAlbum toRemove = null;
        for (BabyAlbum album : albumListProvider.getAlbums()) {
            if (TextUtils.equals(id, album.getId())) {
                toRemove = album;
                break;
            }
        }
        if (toRemove == null) {
            return;
        }
        albumListProvider.getAlbums().remove(toRemove);
        int size = albumListProvider.getAlbums().size();
        // Worked case: with 8 albums loaded, removing one leaves 7. If more pages exist, the whole
        // list reloads to refill it. Otherwise only a count of 0 shows the empty state. The
        // adapter is refreshed from the list in every case.
        if (size < 8) {
            if (hasMoreData()) {
                onPageReload();
            } else if (size == 0) {
                onDataSetEmpty();
            }
        }
        onDataSetChanged();
    }

    private ShareDialog shareDialog;
    private ShareStatisticsHelper shareStatisticsHelper = new ShareStatisticsHelper();

    @Override
    public void onDelete(BabyAlbum albumModel) {
        if (shareDialog == null) {
            // The share dialog is created on the first share and reused afterwards.
            shareDialog = new ShareDialog(getContext());
        }
        ShareMessage shareMessage = new ShareMessage(
                albumModel.getUrl(),
                albumModel.getName(),
                getString(R.string.baby_albums_share_summary),
                new MediaImage(albumModel.getPic()));
        // The statistics helper receives the album and message before the dialog opens.
        shareStatisticsHelper.startShare(albumModel, shareMessage);

        shareDialog.showShare(shareMessage);
    }

    public LoadingDialogHelper getProgressDialog() {
        // Created lazily with the current context and then reused by every delete request.
        if (progressDialog == null) {
            progressDialog = new LoadingDialogHelper(getContext());
        }
        return progressDialog;
    }

    private LoadingDialogHelper progressDialog;

}
