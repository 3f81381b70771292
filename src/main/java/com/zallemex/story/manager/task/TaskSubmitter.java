/*
 * Reports completed user tasks to the server. submitTask sends the action and resource id through
 * one shared SubmitTaskProvider, with this singleton as its listener. The callbacks then update an
 * in-memory finished flag per action. A success shows a toast. Failure code 101 stops all
 * submissions, and 102 marks the action done. reset turns submissions back on and clears every
 * flag.
 */
package com.zallemex.story.manager.task;

import com.m4399.framework.net.ILoadPageEventListener;
import com.zallemex.story.R;
import com.zallemex.story.application.BunnyEarsStoryApplication;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.mycenter.account.SubmitTaskProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import util.log.Logger;

public class TaskSubmitter implements ILoadPageEventListener {

    private static TaskSubmitter instance;

    private SubmitTaskProvider taskRequest;

    /**
     * 是否开启提交任务
     */
    private boolean enabled = true;

    /**
     * Maps action to finished. It lives only in memory and starts with five known actions set to
     * false. A callback adds any other action it marks.
     */
    private Map taskStates = new HashMap<String, Boolean>(){{
        put("babyInfo/add", false);
        put("story/listen", false);
        put("book/read", false);
        put("video/watch", false);
        put("share/common", false);
    }};

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 获得单例对象
     *
     * @return 实例
     */
    public static TaskSubmitter getInstance() {
        synchronized (TaskSubmitter.class) {
            if (instance == null) {
                instance = new TaskSubmitter();
            }
        }
        return instance;
    }

    /**
     * Sends only when the user is logged in, submissions are enabled and the action is not
     * finished. The single request object is reused, so callbacks read back the action and
     * resource set by the latest call. It returns false whether or not a request was sent.
     */
    public Boolean submitTask(String action, int resId) {
        if (ConfigManager.getInstance().isLoggedIn() && enabled && !isTaskFinished(action)) {
            getTaskRequest().setAction(action);
            getTaskRequest().setResId(resId);
            getTaskRequest().loadData(this);
        }
        return false;
    }

    private Boolean  isTaskFinished(String action) {
        // A linear search over the keys. An action not in the map returns false, so unknown
        // actions are always submitted.
        for(Object key : taskStates.keySet()) {
            if (key.equals(action)) {
                return (Boolean)taskStates.get(key);
            }
        }
        return false;
    }

    private void setTaskFinished(String action, boolean isFinished) {
        taskStates.put(action, isFinished);
    }

    public void reset() {
        setEnabled(true);
        // Replaces the map with a fresh instance instead of clearing it in place.
        taskStates = new HashMap<String, Boolean>(){{
            put("babyInfo/add", false);
            put("story/listen", false);
            put("book/read", false);
            put("video/watch", false);
            put("share/common", false);
        }};
    }

    @Override
    public void onBefore() {

    }

    @Override
    public void onSuccess() {
        // Marking the action finished blocks further submissions of it until reset.
        setTaskFinished(getTaskRequest().getAction(), true);
        if ("share/common".equals(getTaskRequest().getAction())) {
            //分享成功有1.5秒的延迟
            Observable.timer(1500L, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(index -> {
                        showFinishTip(index);
                    }, e -> {
                    });
        } else {
            Toaster.showToast(
                    BunnyEarsStoryApplication.getInstance(),
                    BunnyEarsStoryApplication.getInstance().getString(R.string.task_finish_tip,
                            getTaskRequest().getTitle(),
                            getTaskRequest().getNum())
            );
        }
    }

    private void showFinishTip(Long index) {
        Toaster.showToast(
                BunnyEarsStoryApplication.getInstance(),
                BunnyEarsStoryApplication.getInstance().getString(R.string.task_finish_tip,
                        getTaskRequest().getTitle(),
                        getTaskRequest().getNum())
        );
    }

    @Override
    public void onFailure(Throwable e, int errorCode, String msg, int failureType, JSONObject data) {
        if (errorCode == 101) {
            // Code 101 turns off submissions for every action until reset or setEnabled(true).
            getInstance().setEnabled(false);
        } else if (errorCode == 102) {
            // Code 102 marks the action finished, with no toast.
            setTaskFinished(getTaskRequest().getAction(), true);
        } else {
            Logger.error("submitTask failure!");
        }
    }

    /**
     * Created on first use and reused for every later submission.
     */
    private SubmitTaskProvider getTaskRequest() {
        if (taskRequest == null) {
            taskRequest = new SubmitTaskProvider();
        }
        return taskRequest;
    }

}
