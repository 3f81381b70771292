/*
 * Loads the newest-stories list and, while parsing, groups items by local calendar day so the list
 * can be split into dated sections. Each page appends items, counts them per day in dayCounts and
 * marks up to maxNewTags recent days in newDays. After every page cumulativeDays is rebuilt from
 * all counts so far. Callers read getItems together with getCumulativeDays and getNewDays to place
 * day headers and NEW tags.
 */
package com.zallemex.story.home.provider;

import android.support.v4.util.ArrayMap;
import android.support.v4.util.ArraySet;
import android.support.v4.util.LongSparseArray;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.api.SignedDataProvider;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.helper.DateFormatHelper;
import com.zallemex.story.home.decoration.UpdateTimeTracker;

import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 最新的数据接口
 */
public class NewBookListProvider extends SignedDataProvider implements IPageDataProvider {

    /**
     * Largest positive dateline seen so far; stays 0 until an item with a dateline arrives.
     */
    private long lastDateline = 0L;

    private ArrayList<StoryListItemModel> items;
    /** 根据更新时间统计已更新的内容 */
    private LongSparseArray<Long> dayCounts;
    /**
     * Maps the running item count at which a day's group starts to that day's index, built newest
     * day first.
     */
    private LongSparseArray<Long> cumulativeDays;
    private Set<Long> newDays;

    private int type;
    /** 允许的最大 NEW 数量 */
    private int maxNewTags = 3;

    public NewBookListProvider(int type) {
        this.type = type;
        this.items = new ArrayList<>(20);
        this.dayCounts = new LongSparseArray<>();
        this.cumulativeDays = new LongSparseArray<>();
        this.newDays = new ArraySet<>(32);
    }

    @Override
    protected void parseResponseData(JSONObject response) {
        if (response == null) {
            return;
        }
        // Only items newer than this per-type time may mark their day as new.
        long lastUpdateTime = UpdateTimeTracker.getLastUpdateByType(this.type);
        if (response.has("maxNewTagCount")) {
            this.maxNewTags = JSONUtils.getInt("maxNewTagCount", response);
        }
        JSONArray dataArray = JSONUtils.getJSONArray("data", response);
        JSONObject dataObject;
        for(int index = 0; index < dataArray.length(); index++) {
            dataObject = JSONUtils.getJSONObject(index, dataArray);
            StoryListItemModel item = new StoryListItemModel();
            item.parse(dataObject);
            long dateline = JSONUtils.getLong("dateline", dataObject);
            // Items with a dateline of 0 or less are kept in the list but are not counted in any
            // day, not marked new and not used for lastDateline.
            if (dateline > 0L) {
                lastDateline = Math.max(dateline, lastDateline);
                long key = toDayIndex(dateline); // 以天为 key
                Long value = dayCounts.get(key);
                if (value == null) {
                    value = Long.valueOf(1L);
                } else {
                    value =Long.valueOf(value + 1L);
                }
                dayCounts.put(key, value);
                // The size check bounds how many distinct days get marked, and a day already in
                // the set does not grow it, so with maxNewTags 3 at most three days are marked
                // however many items qualify.
                if (dateline > lastUpdateTime && newDays.size() < maxNewTags) {
                    newDays.add(key);
                }
            }
            items.add(item);
        }
        int cumulativeTotal = 0;
        cumulativeDays.clear();
        // LongSparseArray keeps keys ascending, so walking from the end goes newest day first;
        // counts {100:2, 101:3} give cumulativeDays {0:101, 3:100}, so position 0 starts day 101
        // and position 3 starts day 100.
        for(int index = dayCounts.size() - 1; index >= 0; index--) {
            long dayKey = dayCounts.keyAt(index);
            cumulativeDays.put(cumulativeTotal, dayKey);
            cumulativeTotal += dayCounts.get(dayKey);
        }
    }

    /** 时间戳转日期索引 */
    long toDayIndex(long time) {
        // The offset is divided by 1000 to match the unit of time, which is then divided by 86400,
        // the seconds in a day; with an offset of 0, time 259300 gives day 3.
        time += DateFormatHelper.rawOffset / 1000L;
        return time / (60L * 60L * 24L);
    }

    @Override
    protected void buildRequestParams(String url, ArrayMap params) {
        params.put("type", this.type);
        params.put("startKey", getStartKey());
        super.buildRequestParams(url, params);
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    protected void clearAllData() {
        items.clear();
        dayCounts.clear();
        newDays.clear();
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        UpdateTimeTracker.resetSync();
        super.loadData("app/android/v1.0/category/newList.html", 1, listener);
    }

    public ArrayList<StoryListItemModel> getItems() {
        return items;
    }

    public LongSparseArray<Long> getCumulativeDays() {
        return cumulativeDays;
    }

    public long getLastDateline() {
        return lastDateline;
    }

    public Set<Long> getNewDays() {
        return newDays;
    }

    @Override
    protected int getApiType() {
        return 3;
    }
}
