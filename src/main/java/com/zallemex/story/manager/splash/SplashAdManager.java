/*
 * Stores the latest splash ad list through object persistence, downloads each ad's image one after
 * another into the app cache, and picks the first valid ad to show. saveAds runs on its own
 * thread. It carries each old image URL over to the new ad with the matching index, saves the
 * list, then walks it by index. Images are named by ad index, so a newer ad at the same index
 * overwrites the older image.
 */
package com.zallemex.story.manager.splash;

import android.graphics.Bitmap;

import log.util.Logger;

import com.m4399.framework.manager.storage.StorageManager;
import com.m4399.framework.utils.BitmapUtils;
import com.m4399.framework.utils.ObjectPersistenceUtils;
import com.zallemex.story.entity.SplashAdModel;

import java.io.File;
import java.util.ArrayList;

/**
 * 启动时广告图的缓存、下载。
 */

public class SplashAdManager {

    private static final String SPLASH_AD_INFO = "pref.splash.ad.infos";
    private static SplashAdManager instance;

    /**
     * Created on first call, with no locking.
     */
    public static SplashAdManager getInstance() {
        if (instance == null) {
            instance = new SplashAdManager();
        }
        return instance;
    }

    public void saveAds(final ArrayList<SplashAdModel> adModels) {
        new Thread() {
            @Override
            public void run() {
                // Read before the new list is written, so this is the list from the previous save.
                ArrayList<SplashAdModel> olds = getSavedAds();
                if (olds == null) {
                    ObjectPersistenceUtils.putObject(SPLASH_AD_INFO, adModels);
                } else {
                    for (SplashAdModel model    : adModels) {
                        for(SplashAdModel oldmodel:olds){
                            // Each old ad's index is reset to its list position before the
                            // comparison, so a new ad with index 1 takes the image URL of the
                            // second old ad.
                            oldmodel.setIndex(olds.indexOf(oldmodel));
                            if(oldmodel.getIndex() == model.getIndex()){
                                model.setOldImageUrl(oldmodel.getImageUrl());
                                break;
                            }
                        }
                    }
                }

                ObjectPersistenceUtils.putObject(SPLASH_AD_INFO, adModels);
                startDownloads(adModels);
            }
        }.start();
    }

    /**
     * Any failure reading or casting the saved object yields null, which callers treat as no saved
     * list.
     */
    private ArrayList<SplashAdModel> getSavedAds() {
        try {
            ArrayList<SplashAdModel> olds = (ArrayList<SplashAdModel>) ObjectPersistenceUtils.getObject(SPLASH_AD_INFO);
            return olds;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void startDownloads(ArrayList<SplashAdModel> models) {
        downloadFrom(0, models);
    }

    /**
     * Continues the chain at index; a null list or an index past the end stops it.
     */
    private void downloadFrom(int index, ArrayList<SplashAdModel> models) {
        if (models == null) return;
        if (models.size() > index) {
            downloadImage(models.get(index), index, models);
        }
    }

    /**
     * Skips an expired ad. It fetches the image when no cached file exists or the model says its
     * URL is not the newest, and otherwise moves on; after a fetch, only a decoded bitmap advances
     * the chain.
     */
    private void downloadImage(SplashAdModel model, int index, ArrayList<SplashAdModel> list) {
        if (model.isAdOutOfDate()) {
            //当图片上的广告过期后，自动下载下一张图片
            downloadFrom(index + 1, list);
            return;
        }

        if (!isImageCached(model)
                || !model.isImageUrlNewest()) {
            Bitmap bitmap = BitmapUtils.getBitmapFromUrl(model.getImageUrl());
            if (bitmap != null) {
                // Saved as PNG at the index-based path, replacing any older image for that index.
                BitmapUtils.saveBitmapToFile(bitmap, getImagePath(model), Bitmap.CompressFormat.PNG);
                BitmapUtils.recycleBitmap(bitmap);
                Logger.info("image-download-success" + model.toString());
                downloadFrom(index + 1, list);
            }
        } else {
            downloadFrom(index + 1, list);
        }
    }

    private boolean isImageCached(SplashAdModel model) {

        File file = new File(getImagePath(model));
        return file.exists() ? true : false;
    }

    /**
     * Index 2 gives the cache path followed by /splash2.png.
     */
    public String getImagePath(SplashAdModel model) {
        return StorageManager.getAppCachePath() + "/splash" + model.getIndex()+".png";
    }

    /**
     * True only when a valid ad exists and its image file is on disk.
     */
    public boolean hasCachedAd() {
        SplashAdModel model = getValidAd();
        return model != null && isImageCached(model);
    }

    /**
     * 返回第一个可用广告
     */
    public SplashAdModel getValidAd() {
        // Null entries are skipped; null is returned when the list is missing or no ad reports
        // itself valid.
        ArrayList<SplashAdModel> models = getSavedAds();
        if (models != null) {
            for (int i = 0; i < models.size(); i++) {
                SplashAdModel model = models.get(i);
                if (model == null) continue;
                if (model.isAdValid())
                    return model;
            }
        }
        return null;
    }

}
