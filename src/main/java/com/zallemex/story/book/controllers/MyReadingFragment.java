/*
 * Lists the user's books in a pull-to-refresh list, with local drafts in a header above the remote
 * list. A page load through UserBookListProvider fills the remote list. Whether that load succeeds
 * or fails, the local drafts are then reloaded from BookshelfDatabaseProvider, and refreshViews
 * puts both lists on screen, or shows the empty view when both are empty. Long-clicks on items and
 * draft actions in the header open one shared delete popup. A confirmed delete posts
 * "tag.book.draft.reload", which reloadDraft turns into a full page reload.
 */
package com.zallemex.story.book.controllers;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.m4399.framework.manager.threadpool.ThreadCallback;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.framework.utils.FileUtils;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.quick.RecyclerQuickAdapter;
import com.m4399.support.widget.EmptyView;
import com.zallemex.story.R;
import com.zallemex.story.base.LoadingPtrFragment;
import com.zallemex.story.book.adapter.DeletePopup;
import com.zallemex.story.book.adapter.ReadingAdapter;
import com.zallemex.story.book.data.DeleteBookProvider;
import com.zallemex.story.book.data.DiyPageDatabaseProvider;
import com.zallemex.story.book.data.BookshelfDatabaseProvider;
import com.zallemex.story.book.data.UserBookListProvider;
import com.zallemex.story.book.data.WaitingPublishProvider;
import com.zallemex.story.book.header.BookItemViewHolder;
import com.zallemex.story.book.header.DraftListViewHolder;
import com.zallemex.story.book.helper.ReadingShareStatisticHelper;
import com.zallemex.story.book.model.BookSummary;
import com.zallemex.story.book.views.MyReadingEmptyView;
import com.zallemex.story.common.util.SystemUtils;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.common.widget.ShareDialog;
import com.zallemex.story.common.widget.action.ActionCallback;
import com.zallemex.story.common.widget.action.AlertAction;
import com.zallemex.story.common.widget.action.MessageDialog;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.helper.PopupHelper;
import com.zallemex.story.helper.ToolbarHelper;
import com.zallemex.story.manager.download.BookZipManager;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.thirdparty.share2.MediaImage;
import com.zallemex.story.thirdparty.share2.ShareMessage;

import org.json.JSONObject;

/**
 * Registers itself as the item click and long-click listener of its own ReadingAdapter, so the
 * casts in those callbacks rely on that adapter's holder and item types.
 */
public class MyReadingFragment extends LoadingPtrFragment implements RecyclerQuickAdapter.OnItemClickListener, RecyclerQuickAdapter.OnLongClickListener {
    private BookshelfDatabaseProvider bookListLoader;
    private UserBookListProvider bookDataProvider;
    private ReadingAdapter bookAdapter;
    private PopupHelper popupHelper;
    private DeletePopup popupAdapter;
    private DeleteBookProvider remoteDraftManager;
    private DiyPageDatabaseProvider localDraftManager;
    private DraftListViewHolder headerView;
    /**
     * Created with the fragment, so onCreate can register it on RxBus before any view exists.
     */
    private ReadingShareStatisticHelper shareStatisticHelper = new ReadingShareStatisticHelper();

    /**
     * Read by the layout manager built in initView; the popup listener sets it false while the
     * delete popup is shown, so the list cannot scroll under the popup.
     */
    private boolean layoutScrollEnabled = true;

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_common_pull_to_refresh_recyclerview;
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        // Returns the same lazily built adapter as getReadingAdapter.
        return getReadingAdapter();
    }

    @Override
    protected int getPullMode() {
        return 1;
    }

    /**
     * Left empty: the list is filled by refreshViews once the local draft load finishes.
     */
    @Override
    protected void onDataSetChanged() {
        // ignore
    }

    @Override
    protected IPageDataProvider getPageDataProvider() {
        return getBookDataProvider();
    }

    @Override
    public boolean onLongClick(Object holder, Object data, int position) {
        // The casts assume the adapter reports BookItemViewHolder holders and BookSummary items.
        return handleLongClick((BookItemViewHolder) holder, (BookSummary) data, position);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The guard stops a second registration. The fragment must stay registered for reloadDraft
        // to receive "tag.book.draft.reload".
        if (!RxBus.get().isRegistered(this)) {
            RxBus.get().register(this);
        }
        if (shareStatisticHelper != null) {
            // The helper lives on the bus for the same span as the fragment and is unregistered in
            // onDestroy.
            RxBus.get().register(shareStatisticHelper);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (RxBus.get().isRegistered(this)) {
            RxBus.get().unregister(this);
        }
        if (shareStatisticHelper != null) {
            RxBus.get().unregister(shareStatisticHelper);
        }
    }

    @Override
    protected void initToolBar() {
        setTitle("我的作品");
        setupNavigationToolBar();
        ToolbarHelper.setupFragmentToolbar(this);
    }

    /**
     * recyclerView is passed to the adapter when it is created, so the first call should come
     * after initView assigns recyclerView.
     */
    protected ReadingAdapter getReadingAdapter() {
        if (bookAdapter == null) {
            bookAdapter = new ReadingAdapter(recyclerView);
            bookAdapter.setOnItemClickListener(this);
            bookAdapter.setOnLongClickListener(this);
            // This listener ends in shareBook, which builds and shows a share.
            bookAdapter.setClickListener(view -> MyReadingFragment.this.shareBook(view));
        }
        return bookAdapter;
    }

    protected UserBookListProvider getBookDataProvider() {
        if (bookDataProvider == null) {
            bookDataProvider = new UserBookListProvider();
        }
        return bookDataProvider;
    }

    @Override
    protected void initView(ViewGroup rootContainer, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) mainView.findViewById(R.id.recycler_view);

        // Vertical scrolling follows layoutScrollEnabled, so the popup callbacks can freeze the
        // list without touching the RecyclerView itself.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return layoutScrollEnabled;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        // Inflated against recyclerView with attachToRoot false, so the header gets list layout
        // params while the adapter decides where to place it.
        View header = LayoutInflater.from(getContext()).inflate(R.layout.mtd_view_my_reading_header, recyclerView, false);
        headerView = new DraftListViewHolder(getContext(), header);
        getReadingAdapter().setHeaderView(headerView);
        headerView.setOnDraftActionListener(new DraftListViewHolder.OnDraftActionListener() {
            @Override
            public void onDraftAction(View view, String key) {
                // Header actions always target local drafts, so isLocal is true.
                showDeleteMenu(view, key, true);
            }
        });
        // showDeleteMenu uses popupHelper and popupAdapter, so they must be set up before any
        // click can reach it.
        setupPopup();
    }

    @Override
    public void onSuccess() {
        if (getPtrFrameLayout() != null) {
            getPtrFrameLayout().refreshComplete();
        }
        loadBooks();
    }

    @Override
    public void onFailure(Throwable error, int errorType, String responseBody, int bodyLength, JSONObject errorMsg) {
        if (getPtrFrameLayout() != null) {
            getPtrFrameLayout().refreshComplete();
        }
        // Local drafts are still loaded after a network failure, so they show even when the remote
        // list cannot be fetched.
        super.onFailure(error, errorType, responseBody, bodyLength, errorMsg);
        loadBooks();
    }

    private void loadBooks() {
        if (bookListLoader == null) {
            bookListLoader = new BookshelfDatabaseProvider();
        }
        // Cleared first so that each refresh starts from an empty local list.
        bookListLoader.clearAllData();
        bookListLoader.loadData(new ILoadPageEventListener() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess() {
                // runOnMainThread keeps view updates on the main thread, whichever thread reports
                // the result.
                SystemUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        onDetachLoadingView();
                        refreshViews();
                        // Runs only when at least one local draft exists. It passes the draft
                        // count and gives no listener, so nothing here uses the result.
                        if (!bookListLoader.isEmpty()) {
                            new WaitingPublishProvider(
                                    MyReadingFragment.this.bookListLoader.getBooks()
                                            .size()).loadData(null);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable error, int errorType, String responseBody,
                                  int bodyLength, JSONObject errorMsg) {
                SystemUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        onDetachLoadingView();
                        refreshViews();
                    }
                });
            }
        });
    }

    /**
     * 刷新视图
     */
    private void refreshViews() {
        // Both lists empty gives the empty view. Otherwise, with for example 2 local drafts and no
        // remote books, the header gets the 2 drafts with the flag false and the adapter is
        // replaced with an empty list. The flag is true only when remote books exist.
        if (bookListLoader.isEmpty() && bookDataProvider.isEmpty()) {
            onDataSetEmpty();
        } else {
            headerView.setDrafts(bookListLoader.getBooks(), !bookDataProvider.isEmpty());
            bookAdapter.replaceAll(bookDataProvider.getBooks());
        }
    }

    @Override
    protected EmptyView onCreateEmptyView() {
        // With a recommended book from the remote provider, a custom empty view is built whose two
        // click targets both open the reading screen for that book. Without one, the base empty
        // view is used.
        final BookSummary recBook = bookDataProvider.getRecBook();
        if (recBook == null) {
            return super.onCreateEmptyView();
        }
        return new MyReadingEmptyView(getContext(), recBook.getLogo(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("intent.extra.book.id", recBook.getId());
                StoryNavigator.getInstance().openBookReading(getActivity(), bundle);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("intent.extra.book.id", recBook.getId());
                StoryNavigator.getInstance().openBookReading(getActivity(), bundle);
            }
        });
    }

    @Override
    public void onItemClick(View view, Object item, int rawPosition) {
        // Opens the listening screen with the user-book flag set to 1, then logs an analytics
        // event.
        Bundle bundle = new Bundle();
        bundle.putString("intent.extra.book.id", ((BookSummary) item).getId());
        bundle.putInt("intent.extra.book.isUser", 1);
        StoryNavigator.getInstance().openBookListening(getActivity(), bundle);
        UMengEventUtils.onEvent("book_mine_list_click");
    }

    public boolean handleLongClick(BookItemViewHolder item, BookSummary data, int rawPosition) {
        // List items are remote books, so isLocal is false. Returning true consumes the
        // long-click.
        showDeleteMenu(item.getParentLayout(), data.getId(), false);
        return true;
    }

    private void setupPopup() {
        popupHelper = new PopupHelper(getContext());
        // Scrolling is blocked from the moment the popup shows until it is dismissed.
        popupHelper.setListener(new PopupHelper.PopupListener() {
            @Override
            public void onDismissed() {
                layoutScrollEnabled = true;
            }

            @Override
            public void onShown() {
                layoutScrollEnabled = false;
            }
        });

        popupAdapter = new DeletePopup(getContext());
        popupHelper.setDelegate(popupAdapter);
    }

    private void showDeleteMenu(View view, final String key, final boolean isLocal) {
        // Returns when the fragment has no context, for example when it is detached.
        if (getContext() == null) {
            return;
        }
        // The delete listener is replaced on every show, so the popup acts on the key and isLocal
        // of its latest anchor.
        popupAdapter.setListener(new DeletePopup.OnDeleteListener() {
            @Override
            public void onDelete() {
                showDeleteConfirm(getContext(), key, isLocal);
            }
        });
        popupHelper.showPopup(view);
    }

    private void showDeleteConfirm(Context context, final String key, final boolean isLocal) {
        // Only the confirm action calls deleteBook; cancel just closes the dialog.
        MessageDialog dialog = new MessageDialog(context);
        dialog.setMessage(getString(R.string.myreading_delete_tip));
        dialog.addAction(AlertAction.cancelBuilder(context).build())
                .addAction(AlertAction.confirmBuilder(context).setMessage(getString(R.string.delete))
                        .setCallback(new ActionCallback() {
                                         @Override
                                         public void onActionClick(AlertAction alertAction) {
                                             deleteBook(key, isLocal);
                                         }
                                     }
                        ).build())
                .show();
    }

    private void deleteBook(final String key, final boolean isLocal) {
        // The local path removes the book's page rows and then its unpacked folder and zip under a
        // per-user path. For uid 42 and key "b1" these are /.nomedia/.read/42/b1 and
        // /.nomedia/.read/42/b1.zip. The shelf entry goes last.
        if (isLocal) {
            if (localDraftManager == null) {
                localDraftManager = new DiyPageDatabaseProvider();
            }
            long uid = ConfigManager.getInstance().getCurrentUser().getUid();
            localDraftManager.setBookId(key);
            localDraftManager.deleteBookPages();

            FileUtils.deleteDir(FileUtils.getDir("", "/.nomedia/.read/" + uid + "/" + key));
            BookZipManager.delete(FileUtils.getFile("", "/.nomedia/.read/" + uid + "/" + key + ".zip").getAbsolutePath());

            // The reload is posted only after the shelf delete reports completion, so the reloaded
            // list no longer holds the book.
            bookListLoader.deleteBook(key, new ThreadCallback() {
                @Override
                public void onCompleted(Object o) {
                    RxBus.get().post("tag.book.draft.reload", "");
                }
            });
        } else {
            if (remoteDraftManager == null) {
                remoteDraftManager = new DeleteBookProvider();
            }
            remoteDraftManager.setBookId(key);
            // The remote path sends a delete request. On success it posts the reload; on failure
            // it shows a toast and leaves the list unchanged.
            remoteDraftManager.loadData(new ILoadPageEventListener() {
                @Override
                public void onBefore() {

                }

                @Override
                public void onSuccess() {
                    RxBus.get().post("tag.book.draft.reload", "");
                }

                @Override
                public void onFailure(Throwable error, int errorType, String responseBody,
                                      int bodyLength, JSONObject errorMsg) {
                    Toaster.showToast(getContext(), R.string.delete_failed);
                }
            });
        }
    }

    /**
     * Created on first share and reused for later ones.
     */
    private ShareDialog shareDialog;

    /**
     * 进行分享
     */
    private void shareBook(View view) {
        // The clicked view's tag carries the BookSummary; a view without a tag shares nothing.
        BookSummary data = (BookSummary) view.getTag();
        if (data == null) {
            return;
        }

        if (shareDialog == null) {
            shareDialog = new ShareDialog(getContext());
        }
        // Appends the book id as a query to the configured share base; id "b1" gives base +
        // "?id=b1".
        String url = ConfigManager.getInstance().getMyBookShareUrl() + "?id=" + data.getId();
        ShareMessage sm = new ShareMessage(
                url,
                data.getName(),
                getString(R.string.myreading_share_message),
                new MediaImage(data.getLogo())
        );

        // The book id and message are recorded before the dialog is shown.
        shareStatisticHelper.startShare(data.getId(), sm);

        shareDialog.showShare(sm);
    }

    @Subscribe(
            tags = {
                    @Tag("tag.book.draft.reload")
            }
    )
    @Keep
    public void reloadDraft(String key) {
        // The payload is ignored. Any post on the tag reruns the full page load, which then
        // reloads the local drafts through onSuccess or onFailure.
        onPageReload();
    }
}
