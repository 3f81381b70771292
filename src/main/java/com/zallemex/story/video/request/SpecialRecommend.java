/*
 * Fetches story cards recommended for a special, identified by an id plus a resource type, and
 * lets callers avoid repeating a request. setSpecial compares the new pair with the stored one and
 * sets a one-shot skipLoad flag when nothing changed. loadData consumes that flag, so only the
 * first call after an unchanged setSpecial returns without a request or listener callback. Each
 * parse replaces the card list.
 */
package com.zallemex.story.video.request;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.m4399.framework.config.Config;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.api.SignedDataProvider;
import com.zallemex.story.common.config.PreferenceKey;
import com.zallemex.story.home.model.StoryCard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialRecommend extends SignedDataProvider {

    private String specialId = "";
    private int resType = 0;
    private List<StoryCard> specialList = new ArrayList<>();
    /**
     * Starts false, so the first load always sends a request; the next loadData resets it.
     */
    private boolean skipLoad;
    @Override
    protected void buildRequestParams(String url, ArrayMap header) {
        header.put("id", specialId);
        header.put("res_type", resType);
        super.buildRequestParams(url, header);
    }

    @Override
    protected void parseResponseData(JSONObject jsonObject) {
        specialList.clear();
        JSONArray jsonArray = JSONUtils.getJSONArray("data", jsonObject);
        for(int i = 0; i < jsonArray.length(); i++){
            StoryCard story = new StoryCard();
            story.parse(JSONUtils.getJSONObject(i, jsonArray));
            specialList.add(story);
        }
    }

    @Override
    protected void clearAllData() {
        specialId = null;
        specialList.clear();
        resType = 0;
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        if (skipLoad){
            skipLoad = false;
            return;
        }
        super.loadData("app/android/v2.3/special/recommend.html", 1, listener);
    }

    /**
     * 设置专题信息，如果专题没有变化，下次加载不做请求
     */
    public void setSpecial(String newSpecialId, int newResType){
        // Example: with "5",1 stored, setSpecial("5",1) or setSpecial("",2) sets skipLoad, while
        // setSpecial("5",2) stores the pair, records "5,2" in preferences and lets the next load
        // run. After clearAllData the id is null, so any non-empty id counts as a change.
        if (!TextUtils.isEmpty(newSpecialId)){
            if (!TextUtils.equals(specialId, newSpecialId) || resType != newResType){
                specialId = newSpecialId;
                resType = newResType;
                // 记录专题id和类型
                Config.setValue(PreferenceKey.LAST_SPECIAL_REC_STR, newSpecialId + "," + newResType);
                skipLoad = false;
                return;
            }
        }
        skipLoad = true;
    }

    /**
     * setSpecialId and setResType change the pair without touching skipLoad or the preferences.
     */
    public void setSpecialId(String specialId) {
        this.specialId = specialId;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }


    public List<StoryCard> getSpecialList() {
        return specialList;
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
