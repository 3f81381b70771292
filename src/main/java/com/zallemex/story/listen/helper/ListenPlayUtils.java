package com.zallemex.story.listen.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.m4399.framework.net.ILoadPageEventListener;
import com.zallemex.story.R;
import com.zallemex.story.application.BunnyEarsStoryApplication;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.entity.AudioListUnitModel;
import com.zallemex.story.home.provider.ResourceSpecialProvider;
import com.zallemex.story.listen.service.ListenManager;
import com.zallemex.story.listen.service.ListenService;
import com.zallemex.story.manager.router.StoryNavigator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Entry points of the listening player used by lists and screens: filters for the stories that may
 * be queued, opening the player, and starting playback of a list.
 */
public class ListenPlayUtils {

    /**
     * Fills ListenManager with the list, keeps it in history_queue and plays the item at position.
     * The playback service is started first, so the notification and lock screen follow.
     */
    public static void startPlayback(List<StoryListItemModel> list, int position, AudioListUnitModel unit) {
        if (list == null || list.isEmpty()) {
            return;
        }
        Context context = BunnyEarsStoryApplication.getInstance();
        if (ListenService.getInstance() == null) {
            context.startService(new Intent(context, ListenService.class));
        }
        ListenManager manager = ListenManager.getInstance();
        StoryListItemModel item = list.get(Math.max(0, Math.min(position, list.size() - 1)));
        manager.loadQueue(list);
        manager.setCurrentUnit(unit);
        manager.refreshListenList();
        if (unit != null && !TextUtils.isEmpty(unit.getId())) {
            manager.loadRelatedVideos(unit.getId(), 2);
        } else {
            manager.loadRelatedVideos(item.getResourceId(), 1);
        }
        manager.playAt(Math.max(0, manager.getQueue().indexOf(item)));
    }

    /**
     * Opens the player with the story, the list it plays in and the special it belongs to.
     */
    public static void playStory(StoryListItemModel item, List<? extends StoryListItemModel> list, int index, AudioListUnitModel unit) {
        Context context = getContext();
        if (item == null || context == null) {
            return;
        }
        List<StoryListItemModel> stories = list == null ? null : new ArrayList<StoryListItemModel>(list);
        StoryNavigator.getInstance().openStoryAudio(context, item, stories, unit);
    }

    /**
     * From my resources: charged stories need login, locked ones open their special.
     */
    public static void playStoryWithVipCheck(Context context, StoryListItemModel item, List<? extends StoryListItemModel> list) {
        if (item.getCharge() >= 2 && !ConfigManager.getInstance().isLoggedIn()) {
            StoryNavigator.getInstance().openLogin(context, null);
        } else if (item.isFree()) {
            openSpecialTopic(item.getResourceId());
        } else {
            openAudioList(context, item, filterAvailableStories(audioOnly(list)));
        }
    }

    /**
     * From purchases: charged stories need login, and an expired VIP gets a tip instead of play.
     */
    public static void playStoryWithExpireCheck(Context context, StoryListItemModel item, List<? extends StoryListItemModel> list) {
        if (item.getCharge() >= 2) {
            if (!ConfigManager.getInstance().isLoggedIn()) {
                StoryNavigator.getInstance().openLogin(context, null);
                return;
            } else if (item.isFree()) {
                Toaster.showToast(context, R.string.vip_expire_tip);
                return;
            }
        }
        openAudioList(context, item, ConfigManager.getInstance().isLoggedIn()
                ? filterAvailableStories(audioOnly(list)) : filterBasicStories(audioOnly(list)));
    }

    private static void openAudioList(Context context, StoryListItemModel item, List<StoryListItemModel> list) {
        StoryNavigator.getInstance().openStoryListAt(context, list, Math.max(0, list.indexOf(item)));
    }

    private static List<StoryListItemModel> audioOnly(List<? extends StoryListItemModel> list) {
        List<StoryListItemModel> result = new ArrayList<>();
        if (list != null) {
            for (StoryListItemModel model : list) {
                if (model.getType() == 1) {
                    result.add(model);
                }
            }
        }
        return result;
    }

    /**
     * Opens the special that holds a resource, as the server names it (resource/resourceSpecial,
     * which answers a special's own id with that special). Without an answer the id opens as a special.
     */
    public static void openSpecialTopic(final String id) {
        final Context context = getContext();
        if (context == null) {
            return;
        }
        final ResourceSpecialProvider provider = new ResourceSpecialProvider(id);
        provider.loadData(new ILoadPageEventListener() {
            @Override
            public void onBefore() {
            }

            @Override
            public void onSuccess() {
                boolean found = !TextUtils.isEmpty(provider.getId());
                StoryNavigator.getInstance().openSpecialTopic(context, found ? provider.getId() : id, found ? provider.getName() : "");
            }

            @Override
            public void onFailure(Throwable error, int code, String message, int failureType, JSONObject result) {
                StoryNavigator.getInstance().openSpecialTopic(context, id, "");
            }
        });
    }

    /**
     * Stories with no charge at all.
     */
    public static <T extends StoryListItemModel> ArrayList<T> filterFreeStories(List<T> list) {
        if (list == null) {
            return null;
        }
        ArrayList<T> result = new ArrayList<>();
        for (T model : list) {
            if (model.getCharge() == 0) {
                result.add(model);
            }
        }
        return result;
    }

    /**
     * Stories that are not locked for the current user.
     */
    public static <T extends StoryListItemModel> ArrayList<T> filterAvailableStories(List<T> list) {
        if (list == null) {
            return null;
        }
        ArrayList<T> result = new ArrayList<>();
        for (T model : list) {
            if (!model.isFree()) {
                result.add(model);
            }
        }
        return result;
    }

    /**
     * Stories that need no login: free or share-to-unlock (charge below 2) and not locked.
     */
    public static <T extends StoryListItemModel> ArrayList<T> filterBasicStories(List<T> list) {
        if (list == null) {
            return null;
        }
        ArrayList<T> result = new ArrayList<>();
        for (T model : list) {
            if (model.getCharge() < 2 && !model.isFree()) {
                result.add(model);
            }
        }
        return result;
    }

    /**
     * True when the player's queue holds the same stories in the same order.
     */
    public static boolean isSamePlaylist(List<? extends StoryListItemModel> list) {
        List<StoryListItemModel> queue = ListenManager.getInstance().getQueue();
        if (list == null || queue.size() != list.size()) {
            return false;
        }
        for (int i = 0; i < list.size(); i++) {
            if (!TextUtils.equals(queue.get(i).getResourceId(), list.get(i).getResourceId())) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the player's queue was started from the special with this id.
     */
    public static boolean isPlayingId(String id) {
        return !TextUtils.isEmpty(id) && !ListenManager.getInstance().getQueue().isEmpty()
                && id.equals(ListenManager.getInstance().getCurrentUnitId());
    }

    public static void showChargeTip() {
        Toaster.showToast(BunnyEarsStoryApplication.getInstance(), R.string.listen_charge_tip);
    }

    public static void showAudioBoutiqueTip() {
        Toaster.showToast(BunnyEarsStoryApplication.getInstance(), R.string.boutique_share_lock);
    }

    private static Context getContext() {
        return BunnyEarsStoryApplication.getInstance().getCurActivity();
    }
}
