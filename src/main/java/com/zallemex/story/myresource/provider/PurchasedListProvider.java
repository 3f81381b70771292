/*
 * Pages through the purchased list, which uses the shared favorites list endpoint with tab 4, and
 * parses each entry into a FavoriteResource. Login state is reconciled as in FavoriteListProvider,
 * and empty items are skipped. getFavIds reports the favorite ids of the items the UI has
 * selected.
 */
package com.zallemex.story.myresource.provider;

import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.myresource.model.FavoriteResource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PurchasedListProvider extends BaseListProvider<FavoriteResource> {

    public PurchasedListProvider() {
        super(4);
    }

    @Override
    protected void parseResponseData(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        // Logs out the local session when the server says the user is not logged in but the app
        // still holds a session.
        if (!JSONUtils.getBoolean("isLogin", jsonObject)) {
            if (ConfigManager.getInstance().isLoggedIn()) {
                ConfigManager.getInstance().logout();
            }
        }

        JSONArray jsonArray = JSONUtils.getJSONArray("data", jsonObject);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject itemObject = JSONUtils.getJSONObject(i, jsonArray);
            FavoriteResource item = new FavoriteResource();
            item.parse(itemObject);
            if (!item.isEmpty()) {
                getItems().add(item);
            }
        }
    }


    /**
     * Returns favorite ids, not resource ids, in item order; the list is empty when nothing is
     * selected.
     */
    public List<String> getFavIds() {
        List<String> toDelete = new ArrayList<>(20);
        for (FavoriteResource item : getItems()) {
            if (item.isSelected()) {
                toDelete.add(item.getFavId());
            }
        }
        return toDelete;
    }
}
