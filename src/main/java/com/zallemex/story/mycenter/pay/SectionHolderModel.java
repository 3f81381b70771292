/*
 * Holds a title and a book list filled from code rather than from JSON, since parse and clear do
 * nothing. The title comes from setTitle, and items are added through the list getItems returns.
 */
package com.zallemex.story.mycenter.pay;

import com.m4399.framework.models.ServerModel;
import com.zallemex.story.home.model.BookItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SectionHolderModel  extends ServerModel {


    private String title;
    /**
     * Created once per instance, and getItems returns this same list, so it is filled in place.
     */
    private List<BookItem> items = new ArrayList<>();

    public SectionHolderModel() {
    }

    public List<BookItem> getItems() {
        return items;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void clear() {

    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void parse(JSONObject jsonObject) {

    }
}
