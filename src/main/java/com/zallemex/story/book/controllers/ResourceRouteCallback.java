/*
 * Router callback that reads a resource id from the route data and starts a CountRequest of type 1
 * without a listener, so no result is handled here.
 */
package com.zallemex.story.book.controllers;

import com.m4399.framework.router.Router;
import com.zallemex.story.navigation.request.CountRequest;

import java.util.Map;

public class ResourceRouteCallback extends Router.RouterCallback {

    private CountRequest resourceModel = new CountRequest();

    @Override
    public void run(Map<String, Object> data) {
        String pullId = (String) data.get("intent.extra.resource.id");
        resourceModel.setId(pullId);
        resourceModel.setType(1);
        resourceModel.loadData(null);
    }

}
