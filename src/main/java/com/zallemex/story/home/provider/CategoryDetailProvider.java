/*
 * Loads one category's detail page: a paged list of stories from "data" and, when present, a
 * "specials" block with its own paging info and StoryCard list. parseResponseData appends to both
 * lists and derives a display label from the first story's type. setId supplies the id that
 * buildRequestParams sends, and that parseResponseData stamps on the special paging info.
 * clearAllData resets the two lists but not typeLabel.
 */
package com.zallemex.story.home.provider;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.api.SignedDataProvider;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.home.model.PagingInfo;
import com.zallemex.story.home.model.StoryCard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分类详情
 */
public class CategoryDetailProvider extends SignedDataProvider implements IPageDataProvider {

    private String id;

    private List<StoryListItemModel> items = new ArrayList<>();
    private List<StoryCard> specialList = new ArrayList<>();
    private PagingInfo specialPagingInfo;
    private String typeLabel;

    @Override
    protected void parseResponseData(JSONObject jsonObject) {
        if (jsonObject == null) return;
        // Story items accumulate across pages; the label below is derived from the combined list.
        JSONArray jsonArray = JSONUtils.getJSONArray("data", jsonObject);
        for (int i = 0, len = jsonArray.length(); i < len; i++) {
            JSONObject itemJsonObject = JSONUtils.getJSONObject(i, jsonArray);
            StoryListItemModel itemInfo = new StoryListItemModel();
            itemInfo.parse(itemJsonObject);
            items.add(itemInfo);
        }
        // Only the first item decides the label, and because items accumulate, later pages keep
        // the label of the first page's first story. For example, a first story of type 1 gives
        // "音频". Types other than 0, 1 and 2 leave typeLabel at its previous value, or null if it
        // was never set.
        if (!items.isEmpty()) {
            switch (items.get(0).getType()) {
                case 0:
                    typeLabel = "绘本";
                    break;
                case 1:
                    typeLabel = "音频";
                    break;
                case 2:
                    // This is the last case, so the missing break lets nothing fall through.
                    typeLabel = "视频";
            }
        }
        if (jsonObject.has("specials")) {
            // jsonObject now points at the nested "specials" object, so the paging fields and
            // "data" below come from it, not the top level.
            jsonObject = JSONUtils.getJSONObject("specials", jsonObject);
            // Each response that contains specials replaces the paging info with a new object.
            specialPagingInfo = new PagingInfo();
            // The page key is set to the category id before parse runs; it is null if setId was
            // never called.
            specialPagingInfo.setPageKey(id);
            specialPagingInfo.parse(jsonObject);

            jsonArray = JSONUtils.getJSONArray("data", jsonObject);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = JSONUtils.getJSONObject(i, jsonArray);
                StoryCard storyCard = new StoryCard();
                storyCard.parse(object);
                specialList.add(storyCard);
            }
        }
    }

    @Override
    protected void buildRequestParams(String api, android.support.v4.util.ArrayMap params) {
        // id is null until setId runs; setId turns the int into text, so 12 is sent as "12".
        params.put("id", id);
        params.put("startKey", getStartKey());
        super.buildRequestParams(api, params);
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * items and specialList are reset. specialPagingInfo is left as it is.
     */
    @Override
    protected void clearAllData() {
        items.clear();
        specialList.clear();
    }

    @Override
    public void loadData(ILoadPageEventListener loadPageEventListener) {
        super.loadData("app/android/v1.5/category/detail.html", 1, loadPageEventListener);
    }

    @Override
    protected int getApiType() {
        return 4;
    }

    public void setId(int id) {
        this.id = String.valueOf(id);
    }

    public String getId() {
        return id;
    }

    public List<StoryListItemModel> getItems() {
        return items;
    }

    public List<StoryCard> getSpecialList() {
        return specialList;
    }

    public PagingInfo getSpecialPagingInfo() {
        return specialPagingInfo;
    }

    public String getTypeLabel() {
        return typeLabel;
    }
}
