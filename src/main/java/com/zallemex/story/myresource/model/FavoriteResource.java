/*
 * Story model extended with the fields of a favorite or purchased entry, plus a selection flag for
 * list selection mode. parse fills the base fields first and then reads resource_type, favId and
 * formatPlayNum. clear resets the base state plus resourceType and favId.
 */
package com.zallemex.story.myresource.model;

import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.common.model.Selectable;
import com.zallemex.story.home.model.StoryInfo;

import org.json.JSONObject;

public class FavoriteResource extends StoryInfo implements Selectable {
    private String favId;
    private String resourceType;
    private String playNumText;
    /**
     * Held only in memory: neither parse nor clear touches it, so the selection survives a
     * re-parse of the same object.
     */
    private boolean selected;

    @Override
    public void setSelected(boolean isSelected) {
        this.selected = isSelected;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    public String getResourceType() {
        return resourceType;
    }

    public String getFavId() {
        return favId;
    }

    public String getPlayNumText() {
        return playNumText;
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);

        resourceType = JSONUtils.getString("resource_type", jsonObject);
        // Stored separately from the base story id; PurchasedListProvider.getFavIds collects this
        // value for selected items.
        favId = JSONUtils.getString("favId", jsonObject);
        playNumText = JSONUtils.getString("formatPlayNum", jsonObject);
    }

    @Override
    public void clear() {
        super.clear();

        resourceType = null;
        favId = null;
    }
}
