/*
 * Decides where a tapped link opens. handleUrl reads the link's "appSchema" query value and looks
 * it up in a map of handlers; a matching handler opens a native screen, and a missing schema, an
 * unknown one or a handler that returns false falls back to opening the link in the in-app web
 * view. The "title" query value goes to whichever screen opens.
 */
package com.zallemex.story.forums.routing;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.webview.WebViewLayout;

/**
 * router for handling links
 */

public class UrlRouter {

    private Context context;

    /**
     * Keyed by appSchema value; registerHandlers fills it when the router is built, with
     * "forums_detail" as the only entry.
     */
    private ArrayMap<String, JumpHandler> handlers = new ArrayMap<>(32);

    public UrlRouter(Context context) {
        this.context = context;
        registerHandlers();
    }

    private void registerHandlers() {
        handlers.put("forums_detail", this::openForumDetail);
    }


    public boolean handleUrl(WebViewLayout webViewCl, String url) {

        Uri uri = Uri.parse(url);
        String schema = uri.getQueryParameter("appSchema");

        String title = uri.getQueryParameter("title");

        if(TextUtils.isEmpty(schema)) {
            return openWebView(url,title);

        }

        JumpHandler handler = handlers.get(schema);

        // Example: "...?appSchema=forums_detail&forumId=12&title=Hi" opens forum 12 titled Hi;
        // with forumId missing the handler returns false and the web view opens instead.
        if (handler != null && handler.jump(url, uri, title)) {
            return  true;
        }

        return openWebView(url,title);
    }


    /**
     * Always returns true, so handleUrl always reports the link as handled.
     */
    public boolean openWebView(String url,String title) {
        Bundle args = new Bundle();
        args.putString("intent.extra.webview.title", title);
        args.putString("intent.extra.webview.url", url);
        args.putBoolean("intent.extra.webview.client.refresh", false);
        StoryNavigator.getInstance().openWebView(context,args);
        return  true;
    }

    public boolean openForumDetail(String url, Uri uri, String defaultTitle) {
        String idStr = uri.getQueryParameter("forumId");
        Long id = null;
        try {
            // A missing or non-numeric forumId makes Long.valueOf throw, which is caught, leaving
            // id null so the method returns false.
            id = Long.valueOf(idStr);
        } catch (Throwable e) {

        }
        if(id == null) {
            return false;
        }

        StoryNavigator.getInstance().openForumsDetail(context,id,defaultTitle);

        return true;
    }


    interface JumpHandler {

        /**
         * Returns true when it opened a screen; false lets handleUrl fall back to the web view.
         */
        boolean jump(String url, Uri uri, String defaultTitle);


    }


}
