/*
 * Loads recommended stories for a book from the recBook endpoint as StoryListItemModel items. Only
 * the id is always sent; category, type, ids and page are added only when they hold a non-default
 * value, so set the filters before loadData. Parsed items append to books, so paging through
 * results builds one list until clearAllData empties it.
 */
package com.zallemex.story.book.data;

import android.text.TextUtils;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.api.SignedDataProvider;
import com.zallemex.story.common.model.StoryListItemModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推荐作品数据获取器
 */
public class RecommendBookProvider extends SignedDataProvider implements IPageDataProvider {
    private String bookId;
    private String categoryId;
    private int type;
    private String ids;
    /**
     * A page of 0 means no page parameter is sent.
     */
    private int page;

    /* The story list */
    private List<StoryListItemModel> books = new ArrayList<StoryListItemModel>();

    public void setPage(int page) {
        this.page = page;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    @Override
    protected int getApiType() {
        return 4;
    }

    public List<StoryListItemModel> getBooks() {
        return books;
    }

    /**
     * Appends without clearing, so results from successive pages accumulate in books until
     * clearAllData empties the list.
     */
    @Override
    protected void parseResponseData(JSONObject jsonData) {
        JSONArray a = JSONUtils.getJSONArray("rec", jsonData);
        // Each element of the "rec" array becomes one item, kept in array order.
        for (int i = 0; i < a.length(); i++) {
            StoryListItemModel book = new StoryListItemModel();
            book.parse(JSONUtils.getJSONObject(i, a));
            books.add(book);
        }
    }

    @Override
    public boolean isEmpty() {
        return books.isEmpty();
    }

    @Override
    protected void clearAllData() {
        books.clear();
    }

    @Override
    protected void buildRequestParams(String url, android.support.v4.util.ArrayMap params) {
        params.put("id", bookId);
        if(!TextUtils.isEmpty(categoryId)){
            params.put("categoryId", categoryId);
        }
        // -1 means no type filter. A fresh instance holds 0, which is sent as type=0; only
        // setType(-1) leaves the parameter out.
        if(type != -1) {
            params.put("type", type);
        }
        if(!TextUtils.isEmpty(ids)){
            params.put("ids", ids);
        }
        // Example: page 2 adds page=2, while the default 0 adds nothing.
        if(page != 0){
            params.put("page", page);
        }
        super.buildRequestParams(url, params);
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData("app/android/v1.3/book/recBook.html", 1, listener);
    }
}
