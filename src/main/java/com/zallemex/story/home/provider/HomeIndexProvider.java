/*
 * Builds the home page from one response. Header data goes into a HomePage, an optional VIP ad
 * into vipAd, and the other sections are appended to items as BaseModel objects in a fixed order
 * for display. Each section is added only if its key is present, except "specialList", whose
 * StoryCards are always read and placed last. buildRequestParams reads the recommend age from
 * ConfigManager for each request, and loadData resets UpdateTimeTracker's sync state before
 * loading.
 */
package com.zallemex.story.home.provider;

import com.m4399.framework.models.BaseModel;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.api.SignedDataProvider;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.home.decoration.UpdateTimeTracker;
import com.zallemex.story.home.model.CommonItemModel;
import com.zallemex.story.home.model.EntryGroup;
import com.zallemex.story.home.model.HomePage;
import com.zallemex.story.home.model.ItemGroupModel;
import com.zallemex.story.home.model.SectionModel;
import com.zallemex.story.home.model.SimpleTitleModel;
import com.zallemex.story.home.model.SpecialBlock;
import com.zallemex.story.home.model.StoryCard;
import com.zallemex.story.home.model.StoryListGroup;
import com.zallemex.story.home.model.TagGroup;
import com.zallemex.story.home.model.TypeItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页
 */
public class HomeIndexProvider extends SignedDataProvider implements IPageDataProvider {

    /**
     * Holds the age sent with the most recent request; it is written only in buildRequestParams.
     */
    private int age;

    private HomePage header = new HomePage();
    private List<BaseModel> items = new ArrayList<>();
    private TypeItem vipAd;

    public List<BaseModel> getItems() {
        return items;
    }

    @Override
    protected void parseResponseData(JSONObject jsonObject) {
        // The header is parsed from the whole response before any section is read, on every page.
        header.parse(jsonObject);
        // vipAd is replaced only when the key is present; a response without it keeps the previous
        // ad, and clearAllData does not reset it.
        if (jsonObject.has("vipAd")) {
            vipAd = new TypeItem();
            vipAd.parse(JSONUtils.getJSONObject("vipAd", jsonObject));
        }
        // The order of these blocks sets the display order: hotRec, newSpecial, cartoon, book,
        // recSort, each column, then the special list.
        if (jsonObject.has("hotRec")) {
            JSONObject object = JSONUtils.getJSONObject("hotRec", jsonObject);
            EntryGroup group = new EntryGroup();
            group.parse(object);
            items.add(group);
        }
        if (jsonObject.has("newSpecial")) {
            JSONObject object = JSONUtils.getJSONObject("newSpecial", jsonObject);
            SpecialBlock block = new SpecialBlock();
            block.parse(object);
            items.add(block);
        }
        if (jsonObject.has("cartoon")) {
            JSONObject object = JSONUtils.getJSONObject("cartoon", jsonObject);
            TagGroup group = new TagGroup();
            group.parse(object);
            items.add(group);
        }
        if (jsonObject.has("book")) {
            JSONObject object = JSONUtils.getJSONObject("book", jsonObject);
            StoryListGroup storyListGroup = new StoryListGroup();
            storyListGroup.parse(object);
            // "recBook" is read from the top-level response, not from "book"; its entries are
            // appended to the group's entries after the group's own parse.
            JSONArray array = JSONUtils.getJSONArray("recBook", jsonObject);
            for (int i = 0; i < array.length(); i++) {
                CommonItemModel itemModel = new CommonItemModel();
                itemModel.parse(JSONUtils.getJSONObject(i, array));
                storyListGroup.getEntries().add(itemModel);
            }
            items.add(storyListGroup);
        }
        if (jsonObject.has("recSort")) {
            JSONObject object = JSONUtils.getJSONObject("recSort", jsonObject);
            SectionModel sectionModel = new SectionModel();
            sectionModel.parse(object);
            items.add(sectionModel);
        }
        if (jsonObject.has("column")) {
            // Each element of the column array becomes its own ItemGroupModel in items, in array
            // order.
            JSONArray array = JSONUtils.getJSONArray("column", jsonObject);
            for (int i = 0; i < array.length(); i++) {
                ItemGroupModel itemGroupModel = new ItemGroupModel();
                itemGroupModel.parse(JSONUtils.getJSONObject(i, array));
                items.add(itemGroupModel);
            }
        }
        // specialList is read without a has check, and its cards follow every other section.
        JSONObject specialList = JSONUtils.getJSONObject("specialList", jsonObject);
        // The title row is added only when "page" is 1, so on page 2 the new cards follow the
        // earlier ones with no second heading.
        if (JSONUtils.getInt("page", jsonObject) == 1) {
            SimpleTitleModel simpleTitleModel = new SimpleTitleModel();
            simpleTitleModel.setName(JSONUtils.getString("title", specialList));
            items.add(simpleTitleModel);
        }
        JSONArray data = JSONUtils.getJSONArray("data", specialList);
        for (int i = 0; i < data.length(); i++) {
            StoryCard storyCard = new StoryCard();
            storyCard.parse(JSONUtils.getJSONObject(i, data));
            items.add(storyCard);
        }
    }

    @Override
    protected void buildRequestParams(String api, android.support.v4.util.ArrayMap params) {
        // The start key comes from the parent, so paging follows the parent's start-key handling.
        params.put("startKey", getStartKey());
        // The age is read again for each request, so a changed setting applies from the next load.
        age = ConfigManager.getInstance().getRecommendAge();
        params.put("age", age);
        super.buildRequestParams(api, params);
    }

    @Override
    public boolean isEmpty() {
        // Returns false even with no items.
        return false;
    }

    @Override
    protected void clearAllData() {
        // Header and items are reset; vipAd is kept.
        header.clear();
        items.clear();
    }

    @Override
    public void loadData(ILoadPageEventListener loadPageEventListener) {
        // The sync state is reset before the request starts, on every call to loadData.
        UpdateTimeTracker.resetSync();
        super.loadData("app/android/v2.2/index/index.html", 1, loadPageEventListener);
    }

    @Override
    protected int getApiType() {
        return 4;
    }

    public HomePage getHeader() {
        return header;
    }

    public TypeItem getVipAd() {
        return vipAd;
    }
}
