/*
 * Loads the manuscript text for one audio resource through a VoiceAttrProvider and shows it in a
 * single TextView. The base fragment obtains the provider from getPageDataProvider and calls
 * onDataSetChanged when data arrives, which then copies the text into the view.
 */
package com.zallemex.story.listen.controllers;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.m4399.framework.providers.IPageDataProvider;
import com.zallemex.story.R;
import com.zallemex.story.base.LoadingNetworkFragment;
import com.zallemex.story.helper.ToolbarHelper;
import com.zallemex.story.listen.data.VoiceAttrProvider;

/**
 * 听单篇文稿页
 */

public class ManuscriptFragment extends LoadingNetworkFragment {

    private String resourceId;
    private TextView manuscriptView;
    private VoiceAttrProvider dataProvider;

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_listen_manuscript;
    }

    /**
     * 页面数据提供者
     */
    @Override
    protected IPageDataProvider getPageDataProvider() {
        return getVoiceAttrProvider();
    }

    /**
     * 初始化页面时传入的参数
     *
     * @param savedInstanceState 参数
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The resource id and page title come from the bundle given to initData; the id has to be
        // read before the provider is first built, since the provider keeps the id it had at
        // creation.
        resourceId = savedInstanceState.getString("intent.extra.resource.id");
        String navName = savedInstanceState.getString("intent.extra.nav.title");
        setTitle(navName);
    }

    @Override
    protected void initToolBar() {
        super.initToolBar();
        setupMainToolBar();
        ToolbarHelper.setupFragmentToolbar(this);
    }

    @Override
    protected void initView(ViewGroup container, Bundle savedInstanceState) {
        manuscriptView = (TextView) mainView.findViewById(R.id.tv_manuscript);
    }

    protected VoiceAttrProvider getVoiceAttrProvider() {
        // Created once on first use; later changes to resourceId do not reach it.
        if (dataProvider == null) {
            dataProvider = new VoiceAttrProvider();
            dataProvider.setVoiceId(resourceId);
        }
        return dataProvider;
    }

    @Override
    protected void onDataSetChanged() {
        manuscriptView.setText(dataProvider.getManuscript());
    }


}
