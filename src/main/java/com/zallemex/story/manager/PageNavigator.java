/*
 * Sends a count request naming a page and a type on each open call, through one lazily created
 * CountRequest that the singleton reuses.
 */
package com.zallemex.story.manager;

import com.zallemex.story.navigation.request.CountRequest;

/**
 * 导航页面统计数据
 */
public class PageNavigator {
    /**
     * Reused across calls; each open overwrites its id and type before loading.
     */
    private CountRequest countRequest;

    private PageNavigator() {

    }

    public static PageNavigator getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * 提交一次统计请求
     *
     * @param pageName 标识
     * @param type     类型
     */
    public void open(String pageName, int type) {
        getCountRequest().setId(pageName);
        getCountRequest().setType(type);
        // Null listener: the result of the count request is not observed.
        getCountRequest().loadData(null);
    }

    private CountRequest getCountRequest() {
        if (countRequest == null) {
            countRequest = new CountRequest();
        }
        return countRequest;
    }

    /**
     * The instance is created when getInstance first touches the holder class, and class
     * initialization makes that creation thread-safe.
     */
    private static final class SingletonHolder {
        private static PageNavigator instance = new PageNavigator();

        private static PageNavigator getInstance() {
            return instance;
        }
    }
}
