/*
 * Sends favorite add, remove and status requests for stories and special topics through three
 * lazily created providers, then reports each outcome twice: to an optional CollectCallback and as
 * an Intent posted on RxBus. Story results also update the shared story state in ConfigManager,
 * while topic results only go out as events. Events under "tag.collection.records.changed" carry
 * "intent.extra.collect.changed" as 1 for an add success, 2 for an add failure, -1 for a removal
 * success and 3 for a removal failure, and status queries post under "tag.collect.status". Each
 * provider is reused across calls, so every request first resets or overwrites its parameters
 * before loading.
 */
package com.zallemex.story.myresource.controller;

import android.content.Intent;
import android.text.TextUtils;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.support.utils.HttpResultTipUtils;
import com.zallemex.story.application.BunnyEarsStoryApplication;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.helper.ErrorMessageHelper;
import com.zallemex.story.myresource.provider.FavoriteAddProvider;
import com.zallemex.story.myresource.provider.FavoriteCheckProvider;
import com.zallemex.story.myresource.provider.FavoriteDeleteProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import logging.util.Logger;

/**
 * 资源收藏接口管理类，管理收藏单个，批量收藏，取消收藏，查询收藏状态
 */
public class CollectController {

    /**
     * Shared by collectResource and collectSpecialTopic; it is created on first use by
     * getCollectRequest, which must run before the field is read directly.
     */
    private FavoriteAddProvider collectRequest;
    /**
     * Serves every removal method and collectSpecialTopics, so its ids, fav ids and type keep
     * whatever the last call set unless overwritten.
     */
    private FavoriteDeleteProvider batchRequest;
    /**
     * Status-query provider; each query calls reset() on it before setting the id.
     */
    private FavoriteCheckProvider statusRequest;


    /**
     * Optional listener for the start, success and failure of a request; every call site skips it
     * when null.
     */
    public interface CollectCallback {
        void onStart();

        void onSuccess(String message);

        void onFailure(String errorMessage);
    }

    /**
     * 收藏一个资源
     * @param resourceId  资源id
     */
    public void collectResource(final String resourceId, final CollectCallback callback) {
        // Calling the getter first creates the provider, so the direct field use in loadData below
        // is non-null; this class uses type 0 for single resources and 2 for special topics.
        getCollectRequest().setType(0);
        getCollectRequest().setId(resourceId);
        collectRequest.loadData(new ILoadPageEventListener() {
            @Override
            public void onBefore() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess() {
                if (callback != null) {
                    // The message is read back from the provider once the request has finished,
                    // not taken from the listener arguments.
                    String resopnseMessage =  collectRequest.getResopnseMessage();
                    callback.onSuccess(resopnseMessage);
                }

                // Stores the story as collected in ConfigManager before posting, so receivers that
                // read that state see it already updated.
                ConfigManager.getInstance().putStoryState(resourceId,true);
                Intent intent = new Intent();
                // Code 1 means an add succeeded; the resource id lets receivers match the event to
                // their item.
                intent.putExtra("intent.extra.collect.changed", 1);
                intent.putExtra("intent.extra.resource.id",resourceId);
                RxBus.get().post("tag.collection.records.changed", intent);
            }

            @Override
            public void onFailure(Throwable error, int code, String content, int failureType, JSONObject jsonObject) {
                if (callback != null){
                    // The callback gets the raw content string, while the event below carries the
                    // tip text that HttpResultTipUtils builds from the error, code and content.
                    callback.onFailure(content);
                }

                Intent intent = new Intent();
                String errorMessage  = HttpResultTipUtils.getFailureTip(BunnyEarsStoryApplication.getInstance(), error, code, content);
                intent.putExtra("tag.onfailure.string",errorMessage);
                // Code 2 marks a failed add.
                intent.putExtra("intent.extra.collect.changed", 2);
                intent.putExtra("intent.extra.resource.id",resourceId);
                RxBus.get().post("tag.collection.records.changed", intent);
            }
        });
    }

    /**
     * 取消收藏一个资源
     */
    public void collectOne(final String resourceId, final CollectCallback callback) {
       // Wraps the single id in a one-element list so the removal follows the same batch path as
       // uncollectResources.
       List<String> resourceIds = new ArrayList<>();
       resourceIds.add(resourceId);
       uncollectResources(resourceIds,callback);
    }

    /**
     * 取消收藏多个资源
     *
     * @param resourceIds 收藏Id列表
     */
    public void uncollectResources(final List<String> resourceIds, final CollectCallback
            callback) {
        // joinIds returns "" for a null or empty list, and the early return then skips the
        // request, which also keeps resourceIds.get(0) in the listeners from running on an empty
        // list; for example ["7","9"] becomes "7,9".
        String resourcesStr = joinIds(resourceIds);
        Logger.debug("%s", resourcesStr);
        if (TextUtils.isEmpty(resourcesStr))
            return;
        getBatchRequest().setType(0);
        getBatchRequest().setIds(resourcesStr);
        batchRequest.loadData(new ILoadPageEventListener() {
            @Override
            public void onBefore() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess() {

                if (callback != null) {
                    String resopnseMessage = batchRequest.getResopnseMessage();
                    callback.onSuccess(resopnseMessage);
                }
                // Marks every removed id as not collected directly in the shared state map,
                // whereas the add path goes through putStoryState.
                for (String id : resourceIds) {
                    ConfigManager.getInstance().getStoryStateMap().put(id, false);
                }
                Intent intent = new Intent();
                intent.putExtra("intent.extra.collect.changed", -1);
                // Only the first id travels with the event, so for a batch of ["7","9"] receivers
                // see "7".
                intent.putExtra("intent.extra.resource.id", resourceIds.get(0));
                RxBus.get().post("tag.collection.records.changed", intent);
            }

            @Override
            public void onFailure(Throwable error, int code, String content, int failureType, JSONObject jsonObject) {
                // Unlike the add path, the callback and the event both get the same text from
                // ErrorMessageHelper.
                String errorMessage = ErrorMessageHelper.getErrorMessage(BunnyEarsStoryApplication.getInstance(), error, code, content);
                if (callback != null) {
                    callback.onFailure(errorMessage);
                }

                Intent intent = new Intent();
                intent.putExtra("tag.onfailure.string", errorMessage);
                // Code 3 marks a failed removal.
                intent.putExtra("intent.extra.collect.changed", 3);
                intent.putExtra("intent.extra.resource.id", resourceIds.get(0));
                RxBus.get().post("tag.collection.records.changed", intent);

            }
        });
    }

    /**
     * 获取收藏状态
     */
    public void loadCollectStatus(final String resourceId) {
        // The provider is reset before the id is set, and no type is set afterwards, unlike
        // loadSpecialTopicStatus, which sets 2.
        getStatusRequest().reset();
        getStatusRequest().setId(resourceId);
        statusRequest.loadData(new ILoadPageEventListener() {

            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess() {
                // The fetched status is saved for the story before the event is posted, both under
                // the same id.
                ConfigManager.getInstance().putStoryState(resourceId,statusRequest.isCollected());
                Intent intent = new Intent();
                intent.putExtra("intent.extra.resource.id",resourceId);
                intent.putExtra("intent.extra.collect.status", statusRequest.isCollected());
                RxBus.get().post("tag.collect.status", intent);
            }

            // Failures are ignored: no event is posted and ConfigManager keeps its previous value
            // for this id.
            @Override
            public void onFailure(Throwable error, int code, String content, int failureType, JSONObject jsonObject) {

            }
        });
    }

    /**
     * 获取专题收藏状态
     */
    public void loadSpecialTopicStatus(final String resourceId) {
        // Same flow as loadCollectStatus but with type 2, the id sent under
        // "SPECIAL_TOPIC_ID_KEY", and nothing written to ConfigManager.
        getStatusRequest().reset();
        getStatusRequest().setId(resourceId);
        getStatusRequest().setType(2);
        statusRequest.loadData(new ILoadPageEventListener() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess() {
                Intent intent = new Intent();
                intent.putExtra("SPECIAL_TOPIC_ID_KEY", resourceId);
                intent.putExtra("intent.extra.collect.status", statusRequest.isCollected());
                RxBus.get().post("tag.collect.status", intent);
            }

            @Override
            public void onFailure(Throwable error, int code, String content, int failureType, JSONObject jsonObject) {

            }
        });
    }
    /**
     * 收藏
     *
     * @param resourceId 非故事资源id
     */
    public void collectSpecialTopic(final String resourceId, final CollectCallback callback) {
        // Type 2 on the shared add provider; the events carry the id under "SPECIAL_TOPIC_ID_KEY",
        // and no story state is touched.
        getCollectRequest().setType(2);
        getCollectRequest().setId(resourceId);
        collectRequest.loadData(new ILoadPageEventListener() {
            @Override
            public void onBefore() {

                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess() {
                if (callback != null) {
                    String resopnseMessage =  collectRequest.getResopnseMessage();
                    callback.onSuccess(resopnseMessage);
                }

                Intent intent = new Intent();
                intent.putExtra("SPECIAL_TOPIC_ID_KEY", resourceId);
                intent.putExtra("intent.extra.collect.changed", 1);
                RxBus.get().post("tag.collection.records.changed", intent);

            }

            @Override
            public void onFailure(Throwable error, int code, String content, int failureType, JSONObject jsonObject) {
                if (callback != null) {
                    callback.onFailure(content);
                }

                Intent intent = new Intent();
                intent.putExtra("SPECIAL_TOPIC_ID_KEY", resourceId);
                String errorMessage = HttpResultTipUtils.getFailureTip(BunnyEarsStoryApplication.getInstance(), error, code, content);
                intent.putExtra("tag.onfailure.string", errorMessage);
                intent.putExtra("intent.extra.collect.changed", 2);
                RxBus.get().post("tag.collection.records.changed", intent);
            }
        });

    }

    /**
     * @param resourceIds 非故事资源的id
     */
    public void collectSpecialTopics(final List<String> resourceIds, final CollectCallback callback) {
        // Sends the joined ids through the batch removal provider with type 2, and posts -1 on
        // success and 3 on failure, the same codes that uncollectResources uses.
        String resourcesStr = joinIds(resourceIds);
        Logger.debug("%s", resourcesStr);
        if (TextUtils.isEmpty(resourcesStr))
            return;
        getBatchRequest().setType(2);
        getBatchRequest().setIds(resourcesStr);
        batchRequest.loadData(new ILoadPageEventListener() {
            @Override
            public void onBefore() {

                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess() {
                if (callback != null) {
                    String resopnseMessage = batchRequest.getResopnseMessage();
                    callback.onSuccess(resopnseMessage);
                }
                Intent intent = new Intent();
                intent.putExtra("SPECIAL_TOPIC_ID_KEY", resourceIds.get(0));
                intent.putExtra("intent.extra.collect.changed", -1);
                RxBus.get().post("tag.collection.records.changed", intent);
            }

            @Override
            public void onFailure(Throwable error, int code, String content, int failureType, JSONObject jsonObject) {
                String errorMessage = ErrorMessageHelper.getErrorMessage(BunnyEarsStoryApplication.getInstance(), error, code, content);
                if (callback != null) {
                    callback.onFailure(errorMessage);
                }

                Intent intent = new Intent();
                intent.putExtra("SPECIAL_TOPIC_ID_KEY", resourceIds.get(0));
                intent.putExtra("tag.onfailure.string", errorMessage);
                intent.putExtra("intent.extra.collect.changed", 3);
                RxBus.get().post("tag.collection.records.changed", intent);
            }
        });
    }

    /**
     * @param resourceIds 非故事资源的id
     */
    public void removeSpecialTopics(final List<String> resourceIds, final CollectCallback callback) {
        String resourcesStr = joinIds(resourceIds);
        Logger.debug("%s", resourcesStr);
        if (TextUtils.isEmpty(resourcesStr))
            return;
        // Sets fav ids instead of ids and sets no type, so the type is whatever the last batch
        // call left on the shared provider.
        getBatchRequest().setFavIds(resourcesStr);
        batchRequest.loadData(new ILoadPageEventListener() {
            @Override
            public void onBefore() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess() {
                if (callback != null) {
                    String resopnseMessage = batchRequest.getResopnseMessage();
                    callback.onSuccess(resopnseMessage);
                }
                Intent intent = new Intent();
                intent.putExtra("SPECIAL_TOPIC_ID_KEY", resourceIds.get(0));
                intent.putExtra("intent.extra.collect.changed", -1);
                RxBus.get().post("tag.collection.records.changed", intent);
            }

            @Override
            public void onFailure(Throwable error, int code, String content, int failureType, JSONObject jsonObject) {
                String errorMessage = ErrorMessageHelper.getErrorMessage(BunnyEarsStoryApplication.getInstance(), error, code, content);
                if (callback != null) {
                    callback.onFailure(errorMessage);
                }

                Intent intent = new Intent();
                intent.putExtra("SPECIAL_TOPIC_ID_KEY", resourceIds.get(0));
                intent.putExtra("tag.onfailure.string", errorMessage);
                intent.putExtra("intent.extra.collect.changed", 3);
                RxBus.get().post("tag.collection.records.changed", intent);
            }
        });
    }

    /**
     * Creates the provider on the first call and returns that same instance on every later call.
     */
    public FavoriteAddProvider getCollectRequest() {
        if (collectRequest == null) {
            collectRequest = new FavoriteAddProvider();
        }
        return collectRequest;
    }

    public FavoriteDeleteProvider getBatchRequest() {
        if (batchRequest == null) {
            batchRequest = new FavoriteDeleteProvider();
        }
        return batchRequest;
    }

    /**
     * Private, unlike the other two getters, so status queries can only be started through this
     * class.
     */
    private FavoriteCheckProvider getStatusRequest() {
        if (statusRequest == null) {
            statusRequest = new FavoriteCheckProvider();
        }
        return statusRequest;
    }

    /**
     * Joins the ids with commas and no spaces; null and empty lists both give "", ["3"] gives "3",
     * and ["3","4","5"] gives "3,4,5".
     */
    private String joinIds(List<String> resourceIds) {
        if (resourceIds == null) {
            return "";
        }
        StringBuilder resourceIdsStr = new StringBuilder();
        for (int i = 0; i < resourceIds.size(); i++) {
            // The first id goes in without a leading comma, and each later id gets one before it.
            if (i == 0) {
                resourceIdsStr.append(resourceIds.get(i));
            } else {
                resourceIdsStr.append(",");
                resourceIdsStr.append(resourceIds.get(i));
            }
        }
        return resourceIdsStr.toString();
    }
}
