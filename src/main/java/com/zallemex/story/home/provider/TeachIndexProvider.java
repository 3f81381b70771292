/*
 * Loads the teaching index: header info plus a growing list of story items, and groups those items
 * by day. Per-day counts accumulate across parses; after each parse dayOffsets is rebuilt from
 * them, mapping a list position to the day whose items start there. clearAllData resets all four
 * structures.
 */
package com.zallemex.story.home.provider;

import android.support.v4.util.ArrayMap;
import android.support.v4.util.LongSparseArray;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.api.SignedDataProvider;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.helper.DateFormatHelper;
import com.zallemex.story.home.model.MomRecommendModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeachIndexProvider extends SignedDataProvider implements IPageDataProvider {

    private MomRecommendModel info = new MomRecommendModel();
    private ArrayList<StoryListItemModel> teachItems = new ArrayList<>(20);
    private LongSparseArray<Long> dayCounts = new LongSparseArray<>();
    private LongSparseArray<Long> dayOffsets = new LongSparseArray<>();

    public ArrayList<StoryListItemModel> getTeachItems() {
        return teachItems;
    }

    public LongSparseArray<Long> getDayOffsets() {
        return dayOffsets;
    }

    @Override
    protected void parseResponseData(JSONObject jsonObject) {

        if (jsonObject == null)
            return;

        info.parse(jsonObject);

        JSONArray dataArray = JSONUtils.getJSONArray("data", jsonObject);
        for (int i = 0; i < dataArray.length(); i++) {
            JSONObject item = JSONUtils.getJSONObject(i, dataArray);
            StoryListItemModel itemModel = new StoryListItemModel();
            itemModel.parse(item);
            long pub_time = JSONUtils.getLong("pub_time", item);
            // Items without a positive pub_time are still added to teachItems but counted under no
            // day.
            if (pub_time > 0) {
                long dayIndex = toDayIndex(pub_time);
                Long curCount = dayCounts.get(dayIndex);
                // The first item of a day stores 1; each later one adds 1.
                curCount = curCount == null ? 1 : curCount + 1;
                dayCounts.put(dayIndex, curCount);
            }

            teachItems.add(itemModel);
        }

        // 构造偏移数组
        dayOffsets.clear();
        int curOffset = 0;
        // LongSparseArray keeps keys in ascending order, so walking from the end visits the latest
        // day first. Example: counts {100: 2, 101: 3} give offsets {0: 101, 3: 100}, so when items
        // arrive newest day first, positions 0-2 belong to day 101 and 3-4 to day 100.
        for (int i = dayCounts.size() - 1; i >= 0; --i) {
            // 往前一天，pos += dayCount
            long dayIndex = dayCounts.keyAt(i);
            dayOffsets.put(curOffset, dayIndex);
            curOffset += dayCounts.get(dayIndex);
        }

    }

    // 秒级时间戳加上时区偏移后换算成天数
    long toDayIndex(long millis) {
        // Adds rawOffset divided by 1000 to the timestamp, then integer-divides by 86400 seconds
        // per day; with a zero offset, 172900 gives day 2.
        return (millis + DateFormatHelper.rawOffset / 1000L) / 86400L;

    }

    @Override
    protected void buildRequestParams(String url, ArrayMap params) {
        params.put("startKey", getStartKey());
        super.buildRequestParams(url, params);
    }

    @Override
    public boolean isEmpty() {
        return teachItems.isEmpty();
    }

    public MomRecommendModel getInfo() {
        return info;
    }

    @Override
    protected void clearAllData() {
        info.clear();
        teachItems.clear();
        dayCounts.clear();
        dayOffsets.clear();
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData("app/android/v1.4/teach/index.html", 1, listener);
    }

    @Override
    protected int getApiType() {
        return 3;
    }
}
