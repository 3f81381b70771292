/*
 * Loads the user's book list from the userBookList endpoint. Each element of the "data" array
 * becomes a BookSummary in books, and an optional "recBook" object becomes one separate
 * BookSummary. The class adds no request parameters of its own.
 */
package com.zallemex.story.book.data;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.api.SignedDataProvider;
import com.zallemex.story.book.model.BookSummary;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * User's book list provider
 */
public class UserBookListProvider extends SignedDataProvider implements IPageDataProvider {
    private List<BookSummary> books = new ArrayList<BookSummary>();
    private BookSummary recBook;

    @Override
    protected int getApiType() {
        return 4;
    }

    public List<BookSummary> getBooks() {
        return books;
    }

    public BookSummary getRecBook() {
        return recBook;
    }

    @Override
    protected void parseResponseData(JSONObject jsonData) {
        // Appends without clearing, so a second response adds to the list until clearAllData runs.
        JSONArray a = JSONUtils.getJSONArray("data", jsonData);
        for (int i = 0; i < a.length(); i++) {
            BookSummary book = new BookSummary();
            book.parse(JSONUtils.getJSONObject(i, a));
            books.add(book);
        }
        // When the key is absent, recBook keeps its earlier value, which is null after
        // clearAllData.
        if(jsonData.has("recBook")){
            recBook = new BookSummary();
            recBook.parse(JSONUtils.getJSONObject("recBook", jsonData));
        }
    }

    @Override
    public boolean isEmpty() {
        // recBook is ignored here: a response containing only a recommended book still counts as
        // empty.
        return books.isEmpty();
    }

    @Override
    protected void clearAllData() {
        books.clear();
        recBook = null;
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData("app/android/v1.0/diyBook/userBookList.html", 1, listener);
    }
}
