package com.zallemex.story.message.controllers;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.support.controllers.BaseActivity;
import com.m4399.support.quick.RecyclerQuickAdapter;
import com.zallemex.story.R;
import com.zallemex.story.base.LoadingPtrFragment;
import com.zallemex.story.helper.ToolbarHelper;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.message.MessageAdapter;
import com.zallemex.story.message.MessageItem;
import com.zallemex.story.message.notification.MessageListLoader;
import com.zallemex.story.message.notification.NewsDetailDataProvider;

/**
 * The messages of one class (extra "intent.extra.message.notice.type"), newest first. A tap opens
 * what the message is about and marks it read.
 */
public class NoticeDetailListActivity extends BaseActivity {

    @Override
    protected void initView(Bundle savedInstanceState) {
        startFragment(new NoticeListFragment());
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_common;
    }

    public static class NoticeListFragment extends LoadingPtrFragment implements RecyclerQuickAdapter.OnItemClickListener {

        private int noticeClass;
        private MessageAdapter adapter;
        private MessageListLoader dataProvider;

        @Override
        protected void initData(Bundle args) {
            super.initData(args);
            noticeClass = args.getInt("intent.extra.message.notice.type", 0);
        }

        @Override
        protected RecyclerView.Adapter getAdapter() {
            if (adapter == null) {
                adapter = new MessageAdapter(recyclerView);
                adapter.setOnItemClickListener(this);
            }
            return adapter;
        }

        @Override
        protected IPageDataProvider getPageDataProvider() {
            if (dataProvider == null) {
                dataProvider = new MessageListLoader();
                dataProvider.setNoticeClass(noticeClass);
            }
            return dataProvider;
        }

        @Override
        protected void onDataSetChanged() {
            if (dataProvider == null) {
                return;
            }
            ((MessageAdapter) getAdapter()).replaceAll(dataProvider.getMessages());
        }

        @Override
        protected int getLayoutID() {
            return R.layout.mtd_fragment_forums;
        }

        @Override
        protected String getUmengPageTitle() {
            return "消息列表";
        }

        @Override
        protected int getPullMode() {
            return 2;
        }

        @Override
        protected void initView(ViewGroup parent, Bundle savedInstanceState) {
            recyclerView = (RecyclerView) mainView.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        }

        @Override
        protected void initToolBar() {
            switch (noticeClass) {
                case 1:
                    setTitle(getString(R.string.message_class_reply));
                    break;
                case 2:
                    setTitle(getString(R.string.message_class_praise));
                    break;
                default:
                    setTitle(getString(R.string.message_class_notice));
                    break;
            }
            setupNavigationToolBar();
            ToolbarHelper.setupFragmentToolbar(this);
        }

        @Override
        public void onItemClick(View view, Object item, int position) {
            MessageItem message = (MessageItem) item;
            StoryNavigator.getInstance().openMessageItem(getContext(), message);
            if (message.getStatus() != 1) {
                new NewsDetailDataProvider(message.getId()).loadData(null);
                message.setStatus(1);
                getAdapter().notifyItemChanged(position);
            }
        }
    }
}
