/*
 * Shows a picture book's detail page: cover, name, read count, uploader and introduction, loaded
 * through a BookDetailProvider keyed by the book id. initData reads the id and name from the
 * bundle and configures the provider. initView wires up the views and buttons, and
 * onDataSetChanged binds the provider's detail model onto them. The toolbar shows the book name
 * with a share menu. The read button opens the reader with the book id, while collect and download
 * only show toasts.
 */
package com.zallemex.story.home.controllers;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.utils.BundleUtils;
import com.m4399.support.utils.ImageUtils;
import com.m4399.support.utils.TextViewUtils;
import com.m4399.support.widget.MyToast;
import com.zallemex.story.R;
import com.zallemex.story.base.LoadingNetworkFragment;
import com.zallemex.story.common.model.StoryInfoModel;
import com.zallemex.story.common.widget.MenuItemWrapper;
import com.zallemex.story.common.widget.ShareDialog;
import com.zallemex.story.helper.ToolbarHelper;
import com.zallemex.story.home.provider.BookDetailProvider;
import com.zallemex.story.manager.router.StoryNavigator;

/**
 * 绘本详情界面 Fragment
 *
 */

public class StoryBookDetailFragment extends LoadingNetworkFragment implements View.OnClickListener,
        ToolbarHelper.OnMenuItemClickListener {

    private String bookId;
    private BookDetailProvider dataProvider;
    private String bookName;
    private ImageView coverImage;
    private TextView nameText;
    private TextView watchNumText;
    private TextView authorText;
    private View uploaderWrapper;
    private View collectButton;
    private View downloadButton;
    private TextView introText;
    private View readButton;

    public StoryBookDetailFragment() {

    }

    @Override
    protected void initData(Bundle bundle) {
        bookId = BundleUtils.getString(bundle, "STORY_BOOK_ID_KEY");
        bookName = BundleUtils.getString(bundle, "STORY_BOOK_NAME_KEY");

        // Called for its side effect of creating dataProvider, so that setBookId below has a
        // target.
        getPageDataProvider();
        dataProvider.setBookId(bookId);
    }

    @Override
    protected IPageDataProvider getPageDataProvider() {
        if (dataProvider == null) {
            dataProvider = new BookDetailProvider();
        }
        return dataProvider;
    }

    @Override
    protected void onDataSetChanged() {
        // The detail model is bound as returned, with no null check before its getters are called.
        StoryInfoModel storyInfoModel = dataProvider.getDetail();
        bindData(storyInfoModel);

    }

    @Override
    protected void initView(ViewGroup group, Bundle savedInstanceState) {
        coverImage = (ImageView) mainView.findViewById(R.id.iv_story_book_detail_pic);
        nameText = (TextView) mainView.findViewById(R.id.tv_story_book_detail_name);
        watchNumText = (TextView) mainView.findViewById(R.id.tv_story_book_detail_watch_num);
        authorText = (TextView) mainView.findViewById(R.id.tv_story_book_detail_author);
        uploaderWrapper = mainView.findViewById(R.id.v_uploader_wrapper);
        collectButton = mainView.findViewById(R.id.v_story_book_detail_collect);
        downloadButton = mainView.findViewById(R.id.v_story_book_detail_download);
        introText = (TextView) mainView.findViewById(R.id.tv_story_book_detail_introduction);
        readButton = mainView.findViewById(R.id.v_story_book_detail_read);

        collectButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        readButton.setOnClickListener(this);
    }

    @Override
    protected void initToolBar() {
        super.setupNavigationToolBar();
        // bookName comes from initData, so the title depends on that having run first.
        setTitle(bookName);
        ToolbarHelper.setupFragmentToolbar(this);
        // Menu items are inflated from a layout with this fragment as the listener. Only menu id 1
        // does anything, and it opens the share dialog.
        ToolbarHelper.addMenuItems(getToolBar(), R.layout.mtd_menu_story_book_detail, this);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_story_book_detail;
    }

    @Override
    public void OnMenuItemClick(MenuItemWrapper menu) {
        switch (menu.getMenuId()) {
            case 1:
                new ShareDialog(getContext()).show();
                break;
        }
    }

    private void bindData(StoryInfoModel model) {
        ImageUtils.loadImage(getContext(), coverImage, model.getPicUrl(), 0);
        TextViewUtils.setViewText(getContext(), nameText, model.getName());
        // The "阅读量:" label is prefixed to the play count. A count of 120 shows as "阅读量:120".
        watchNumText.setText("阅读量:" + model.getPlayNum());
        // TextUtils.isEmpty treats both null and "" as empty, and either one hides the whole
        // uploader row.
        if (TextUtils.isEmpty(model.getUploader())) {
            uploaderWrapper.setVisibility(View.GONE);
        } else {
            uploaderWrapper.setVisibility(View.VISIBLE);
            authorText.setText(model.getUploader());
        }
        // Two full-width spaces indent the first line of the introduction.
        TextViewUtils.setViewText(getContext(), introText, "　　" + model.getInstruction());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.v_story_book_detail_collect:
                MyToast.makeText(getContext(), "收藏").show();
                break;
            case R.id.v_story_book_detail_download:
                MyToast.makeText(getContext(), "下载").show();
                break;
            case R.id.v_story_book_detail_read:
                MyToast.makeText(getContext(), "阅读").show();
                // The reader receives a fresh bundle holding only the book id, under
                // intent.extra.book.id.
                Bundle bundle = new Bundle();
                bundle.putString("intent.extra.book.id", bookId);
                StoryNavigator.getInstance().openStoryBookReader(getContext(), bundle);
                break;
        }
    }
}
