/*
 * Refreshes charge information for downloaded resources. The caller sets an ids string and calls
 * loadData. Each returned entry in list is parsed into a StoryListItemModel, wrapped as a
 * DownloadModel and handed to DownloadManager. When at least one entry is present, a refresh event
 * is posted on RxBus. tagItems accumulates across responses until clearAllData runs.
 */
package com.zallemex.story.myresource.provider;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.api.SignedDataProvider;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.manager.download.DownloadManager;
import com.zallemex.story.manager.download.DownloadModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 更新收费资源状态接口
 */
public class TagChargeStatusProvider extends SignedDataProvider {

    private String ids;
    /**
     * Parsing does not clear this list first, so without clearAllData between loads, entries from
     * earlier responses are passed to updateChargeInfo again.
     */
    private List<DownloadModel> tagItems = new ArrayList<>();

    public void setIds(String ids) {
        this.ids = ids;
    }

    @Override
    protected void buildRequestParams(String method, ArrayMap params) {
        params.put("ids", ids);
        super.buildRequestParams(method, params);
    }

    @Override
    protected void parseResponseData(JSONObject jsonObject) {
        JSONArray jsonArray = JSONUtils.getJSONArray("list", jsonObject);
        for (int i = 0; i < jsonArray.length(); i++) {
            StoryListItemModel mdl = new StoryListItemModel();
            mdl.parse(JSONUtils.getJSONObject(i, jsonArray));
            tagItems.add(new DownloadModel(mdl));
        }
        // An empty result sends neither the update nor the event, so listeners see a refresh only
        // when there is something to apply. The event carries an empty Bundle, and only the topic
        // string identifies it.
        if (!tagItems.isEmpty()) {
            DownloadManager.getInstance().updateChargeInfo(tagItems);
            RxBus.get().post("tag.download.refresh.success", new Bundle());
        }
    }

    @Override
    protected void clearAllData() {
        tagItems.clear();
    }

    @Override
    public void loadData(ILoadPageEventListener loadPageEventListener) {
        super.loadData("app/android/v1.0/resource/chargeStatus.html", 2, loadPageEventListener);
    }

    @Override
    protected int getApiType() {
        return 4;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }
}
