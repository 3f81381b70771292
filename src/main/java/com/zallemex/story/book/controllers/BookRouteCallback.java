/*
 * Router callback that reads a book id and an int status from the route data and starts a
 * BookPraiseProvider load without a listener.
 */
package com.zallemex.story.book.controllers;

import com.m4399.framework.router.Router;
import com.zallemex.story.book.data.BookPraiseProvider;

import java.util.Map;

public class BookRouteCallback extends Router.RouterCallback {

    private BookPraiseProvider bookModel = new BookPraiseProvider();

    @Override
    public void run(Map<String, Object> data) {
        String bookId = (String) data.get("intent.extra.book.id");
        // Must be an Integer in the map; a missing value throws on unboxing.
        int isUser = (int) data.get("intent.extra.book.status");
        bookModel.setBookId(bookId);
        bookModel.setStatus(isUser);
        bookModel.loadData(null);
    }

}
