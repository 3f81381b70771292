/*
 * Loads one special: its details into a StoryInfo and its story list into items, page by page.
 * setId and setPaid must be called before loadData, since both values are sent along with the
 * start key. After each page, if the special is charged and its charge status is 0, the whole
 * accumulated list is passed to PopupManager with the free count.
 */
package com.zallemex.story.home.provider;

import android.support.v4.util.ArrayMap;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.api.SignedDataProvider;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.home.decoration.PopupManager;
import com.zallemex.story.home.model.StoryInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialDetailProvider extends SignedDataProvider implements IPageDataProvider {

    private String id;
    private boolean paid;

    private StoryInfo detail;
    private ArrayList<StoryListItemModel> items;

    public SpecialDetailProvider() {
        this.detail = new StoryInfo();
        this.items = new ArrayList<>();
    }

    @Override
    protected void parseResponseData(JSONObject response) {
        if(response == null){
            return ;
        }
        JSONObject dataObject;

        // Details come from the top-level response, while the stories come from its list array
        // rather than data.
        detail.parse(response);  // 专辑详情
        JSONArray dataArray = JSONUtils.getJSONArray("list", response); // 专辑故事列表
        for(int index = 0; index < dataArray.length(); index++){
            dataObject = JSONUtils.getJSONObject(index, dataArray);
            StoryListItemModel item = new StoryListItemModel();
            item.parse(dataObject);
            items.add(item);
        }
        // 如果是收费列表，需要进行处理
        if (detail.getCharge() != 0 && detail.getChargeExt() != null && detail.getChargeExt().getStatus() == 0) {
            // Runs only with a nonzero charge, a charge extension present and status 0; a special
            // with charge 0 skips this step and leaves all items as parsed.
            PopupManager.disableItemsFrom(items, detail.getChargeExt().getFreeNum());
        }
    }

    @Override
    protected void buildRequestParams(String url, ArrayMap params) {
        params.put("startKey", getStartKey());
        params.put("id", id);
        // The paid flag is sent as 1 or 0 under is_pay.
        params.put("is_pay", paid ? 1 : 0);
        super.buildRequestParams(url, params);
    }

    @Override
    public boolean isEmpty() {
        return items.size() == 0;
    }

    @Override
    protected void clearAllData() {
        // Clearing both detail and items keeps a reload from appending stories under stale
        // details.
        detail.clear();
        items.clear();
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData("app/android/v1.3/special/detail.html", 1, listener);
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public StoryInfo getDetail() {
        return detail;
    }

    public ArrayList<StoryListItemModel> getItems() {
        return items;
    }

    @Override
    protected int getApiType() {
        return 4;
    }
}
