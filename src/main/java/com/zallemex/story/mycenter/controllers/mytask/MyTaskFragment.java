/*
 * Pull-to-refresh list of tasks with a sign-in header. The list is fed by a lazily built
 * TaskListRequest. Each data change pushes the provider's unlock state into TaskSubmitter, its
 * tasks into MyTaskAdapter and its daily-sign data into the header holder. The fragment registers
 * with RxBus while it exists and reloads on task-unlock or current-user-changed events. Tapping a
 * task opens it in a web view.
 */
package com.zallemex.story.mycenter.controllers.mytask;

import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.quick.RecyclerQuickAdapter;
import com.zallemex.story.R;
import com.zallemex.story.base.LoadingPtrFragment;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.manager.task.TaskSubmitter;
import com.zallemex.story.mycenter.account.TaskListRequest;
import com.zallemex.story.mycenter.adapter.task.MyTaskAdapter;
import com.zallemex.story.mycenter.adapter.task.SignInHeaderHolder;
import com.zallemex.story.mycenter.adapter.task.TaskModel;

/**
 * 我的任务
 */

public class MyTaskFragment extends LoadingPtrFragment implements RecyclerQuickAdapter.OnItemClickListener {

    private MyTaskAdapter taskAdapter;
    private TaskListRequest dataProvider;
    private SignInHeaderHolder headerHolder;

    @Override
    protected boolean isSupportToolBar() {
        // No toolbar here; the header's own back button closes the activity instead.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check avoids registering twice if onCreate runs again for the same instance.
        if (!RxBus.get().isRegistered(this)) {
            RxBus.get().register(this);
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_mytask;
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        return getTaskAdapter();
    }

    @Override
    protected IPageDataProvider getPageDataProvider() {
        return getTaskRequest();
    }

    /**
     * Created on first use and then reused, with this fragment set as its item click listener.
     */
    protected MyTaskAdapter getTaskAdapter() {
        if (taskAdapter == null) {
            taskAdapter = new MyTaskAdapter(recyclerView);
            taskAdapter.setOnItemClickListener(this);
        }
        return taskAdapter;
    }

    protected TaskListRequest getTaskRequest() {
        if (dataProvider == null) {
            dataProvider = new TaskListRequest();
        }
        return dataProvider;
    }

    @Override
    protected void onDataSetChanged() {
        // Nothing to show before the provider exists. headerHolder must already be set by initView
        // when this runs past the guard.
        if (dataProvider == null) {
            return;
        }
        // Task submission is allowed only while the loaded list reports itself unlocked.
        TaskSubmitter.getInstance().setEnabled(dataProvider.isUnlocked());

        getTaskAdapter().replaceAll(dataProvider.getTasks());
        headerHolder.bind(dataProvider.getDailySign());
    }

    @Override
    protected void initView(ViewGroup container, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) mainView.findViewById(R.id.recycler_view);

        //设置LayoutManager为LinearLayoutManager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        //设置布局管理器
        recyclerView.setLayoutManager(layoutManager);

        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.mtd_recyclerview_header_mytask_list_view, recyclerView, false);
        headerHolder = new SignInHeaderHolder(getContext(), headerView, this);
        headerHolder.backBtn.setOnClickListener((view) -> this.onBackClick(view));
        getTaskAdapter().setHeaderView(headerHolder);
    }

    private void onBackClick(View view) {
        getActivity().finish();
    }

    @Override
    public void onItemClick(View view, Object model, int position) {
        if (model instanceof TaskModel) {
            TaskModel taskModel = (TaskModel) model;
            Bundle bundle = new Bundle();
            bundle.putString("intent.extra.webview.title", taskModel.getTitle());
            bundle.putString("intent.extra.webview.url", taskModel.getUrl());
            bundle.putBoolean("intent.extra.webview.client.refresh", false);
            // Only "huodong/jump" tasks get sharing enabled; other tasks leave that key unset.
            if (taskModel.getAction().equals("huodong/jump")) {
                bundle.putBoolean("intent.extra.webview.can.share", true);
            }
            StoryNavigator.getInstance().openWebView(getContext(), bundle, new int[0]);
            UMengEventUtils.onEvent("task_list_click", taskModel.getTitle());
        }
    }

    @Override
    public void onDestroy() {
        // The adapter is released before the base class tears down the fragment.
        if (taskAdapter != null) {
            taskAdapter.onDestroy();
        }
        super.onDestroy();
        if (RxBus.get().isRegistered(this)) {
            RxBus.get().unregister(this);
        }
    }

    @Keep
    @Subscribe(tags = {@Tag("tag.my.task.unlock")})
    public void unlock(Bundle bundle) {
        onReloadData();
    }

    @Keep
    @Subscribe(tags = {@Tag("tag.current.user.changed")})
    public void setUserInfo(Bundle bundle) {
        onReloadData();
    }

}
