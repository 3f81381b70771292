/*
 * Parses pages of the favorites list into StoryListItemModel entries for the tab given at
 * construction. Each response also reconciles login state, and every returned resource is marked
 * in ConfigManager before empty items are filtered out. getSelectedResourceIds later reads the
 * selection flags that the list UI sets on these items.
 */
package com.zallemex.story.myresource.provider;

import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.common.model.StoryListItemModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteListProvider extends BaseListProvider<StoryListItemModel> {

    public FavoriteListProvider(int tabType) {
        super(tabType);
    }

    @Override
    protected void parseResponseData(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        // When the server reports the user as not logged in while the app still holds a session,
        // the local session is logged out. A logged-in flag from the server causes no local
        // change.
        if (!JSONUtils.getBoolean("isLogin", jsonObject)) {
            if (ConfigManager.getInstance().isLoggedIn()) {
                ConfigManager.getInstance().logout();
            }
        }

        // Items are appended rather than replaced, so successive pages accumulate until
        // clearAllData runs.
        JSONArray jsonArray = JSONUtils.getJSONArray("data", jsonObject);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject itemObject = JSONUtils.getJSONObject(i, jsonArray);

            StoryListItemModel listItem = new StoryListItemModel();
            listItem.parse(itemObject);
            ConfigManager.getInstance().putStoryState(listItem.getResourceId(), true);
            if (!listItem.isEmpty()) {
                getItems().add(listItem);
            }
        }
    }


    /**
     * Returns the resource ids of the selected items, not favorite ids. The list is empty when
     * nothing is selected.
     */
    public List<String> getSelectedResourceIds() {
        // The result is a fresh list in item order; removing from it does not affect the
        // provider's items.
        List<String> toDelete = new ArrayList<>(20);
        for (StoryListItemModel item : getItems()) {
            if (item.isSelected()) {
                toDelete.add(item.getResourceId());
            }
        }
        return toDelete;
    }
}
