/*
 * Holds process-wide album settings in static fields, each guarded by its own lock: the current
 * template and the maximum number of selectable photos. It also offers helpers that read picker
 * results from intents and size a grid. getTemplate hands out clones, so callers such as
 * createAlbumInfo and isAlbumReady never share the stored template.
 */
package com.zallemex.story.babyalbums.util;

import android.content.Context;
import android.content.Intent;

import com.zallemex.story.babyalbums.model.AlbumTemplate;
import com.zallemex.story.babyalbums.model.BabyAlbum;

import java.util.List;

/**
 * 相册全局配置
 */
public class AlbumSettings {


    /**
     * 最大可选照片数
     */
    private static final Object maxSelectableLock = new Object();
    private static volatile int maxSelectable = 15;
    /**
     * 当前模板
     */
    private static final Object templateLock = new Object();
    /**
     * Starts as a default-constructed template, and setTemplate ignores null, so this field is
     * never null.
     */
    private static volatile AlbumTemplate currentTemplate = new AlbumTemplate();

    public static void setTemplate(AlbumTemplate template) {
        if (template == null) {
            return;
        }
        synchronized (AlbumSettings.templateLock) {
            currentTemplate = template;
        }
    }

    public static AlbumTemplate getTemplate() {
        synchronized (AlbumSettings.templateLock) {
            AlbumTemplate tmp = null;
            try {
                // Returns null when cloning throws, and isAlbumReady treats that as not ready.
                tmp = (AlbumTemplate) AlbumSettings.currentTemplate.clone();
            } catch (Exception e) {
                // ignored
            }
            return tmp;
        }
    }

    public static BabyAlbum createAlbumInfo() {
        BabyAlbum template = new BabyAlbum();
        template.setTemplate(getTemplate());
        return template;
    }

    public static int getMaxSelectable() {
        synchronized (maxSelectableLock) {
            return maxSelectable;
        }
    }

    public static void setMaxSelectable(int maxSelectable) {
        synchronized (maxSelectableLock) {
            AlbumSettings.maxSelectable = maxSelectable;
        }
    }

    public static List<String> getSelectedPaths(Intent intent) {
        return intent.getStringArrayListExtra("selected.image.paths");
    }

    public static AlbumTemplate getSelectedTemplate(Intent intent) {
        return intent.getParcelableExtra("selected.album.template");
    }

    public static int computeColumnCount(Context context, int cellWidth) {
        // 设置列宽为固定的缩略图大小
        int numberPerLine = Math.round((float) context.getResources().getDisplayMetrics().widthPixels /
                (float) cellWidth);
        if (numberPerLine == 0) {
            numberPerLine = 1;
        }
        return numberPerLine;
    }

    public static boolean isAlbumReady() {
        AlbumTemplate tpl = AlbumSettings.getTemplate();
        return AlbumSettings.getMaxSelectable() > 0 && tpl != null && !tpl.isEmpty();
    }
}
