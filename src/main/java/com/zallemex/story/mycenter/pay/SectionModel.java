/*
 * Parses a titled section whose "list" array becomes entries stored under the BookItem type. parse
 * appends to items and clear does nothing, so the list grows with each parse call on the same
 * instance.
 */
package com.zallemex.story.mycenter.pay;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.home.model.BookItem;
import com.zallemex.story.home.model.ChargeableItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SectionModel extends ServerModel {


    private String title;

    private List<BookItem> items = new ArrayList<>();

    public List<BookItem> getItems() {
        return items;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void parse(JSONObject jsonObject) {
        title = JSONUtils.getString("title",jsonObject);
        JSONArray bookArray = JSONUtils.getJSONArray("list",jsonObject);
        for (int i = 0; i < bookArray.length() ; i++) {
            // Every entry is built as a ChargeableItem and stored through its BookItem type.
            ChargeableItem bookItem = new ChargeableItem();
            bookItem.parse(JSONUtils.getJSONObject(i,bookArray));
            items.add(bookItem);
        }
    }

    @Override
    public void clear() {

    }

    @Override
    public boolean isEmpty() {
        return false;
    }
}
