/*
 * Keeps one device id in four places: memory, a hidden ".udid" file on storage, the description of
 * a media-store image titled with the package name, and Config. getUdid and readUDID reconcile
 * these copies. When the network becomes available and no id is known, the id is fetched from the
 * server. New values are published through a subject, reported as a change, and written back to
 * the file, the media store and Config on the io scheduler.
 */
package com.m4399.framework.manager.udid;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore.Images;
import android.text.TextUtils;

import timber.log.Timber;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;
import com.m4399.framework.manager.network.NetworkStats;
import com.m4399.framework.manager.network.NetworkStatusManager;
import com.m4399.framework.manager.storage.StorageManager;
import com.m4399.framework.manager.storage.StorageVolume;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.udid.PostNewUdidProvider;
import com.m4399.framework.providers.udid.UdidDataProvider;
import com.m4399.framework.utils.AppUtils;
import com.m4399.framework.utils.FileUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class UdidManager {
    private static UdidManager instance;
    private String udid = "";
    private UdidDataProvider udidProvider = new UdidDataProvider();
    /**
     * This field is static but is created in the private constructor, so it exists only after
     * getInstance has run once.
     */
    private static PublishSubject<String> udidSubject;
    /**
     * Field initializers run before the constructor body, so the file location is fixed once per
     * instance.
     */
    private File udidFile = findUdidFile();

    private UdidManager() {
        udidSubject = PublishSubject.create();
        // Each network-status event with connectivity and no id in memory triggers a server
        // request, so repeated reconnects keep asking until an id is held.
        NetworkStatusManager.asObservable().subscribe(new Action1<NetworkStats>() {
            @Override
            public void call(NetworkStats networkStats) {
                if (networkStats.networkAvalible() && TextUtils.isEmpty(udid)) {
                    requestUdid();
                }
            }
        });
    }

    /**
     * Returns the first storage volume that already has a ".udid" file. If none does, it returns a
     * path under the storage root, which may not exist yet.
     */
    private File findUdidFile() {
        File udidFile = null;
        for (StorageVolume volume : StorageManager.getStorageVolumes()) {
            udidFile = new File(volume.getPath(), "/.udid");
            if (udidFile.exists()) {
                return udidFile;
            }
        }
        udidFile = new File(StorageManager.getStorageRootPath(), "/.udid");
        return udidFile;
    }

    public static UdidManager getInstance() {
        synchronized (UdidManager.class) {
            if (instance == null) {
                instance = new UdidManager();
            }
            return instance;
        }
    }

    /**
     * Config wins over local storage. Example: the file holds A, the media store holds nothing,
     * and Config holds B. readUDID returns A and copies it to the media store, then udid becomes B
     * and B is rewritten to both places in the background.
     */
    public String getUdid() {
        if (TextUtils.isEmpty(udid)) {
            String tempLocalUdid = readUDID();
            String tempConfigUdid = (String) Config.getValue(SysConfigKey.APP_UDID);

            if(!TextUtils.isEmpty(tempLocalUdid)){
                udid=tempLocalUdid;
            }

            if (TextUtils.isEmpty(tempConfigUdid)) {
                // With nothing in Config, whatever readUDID produced is stored there, even an
                // empty value.
                Config.setValue(SysConfigKey.APP_UDID, udid);
            } else if (!tempConfigUdid.equals(udid)) {
                udid = tempConfigUdid;
                Observable.just(null)
                        .observeOn(Schedulers.io())
                        .subscribe(new Action1<Object>() {
                            @Override
                            public void call(Object o) {
                                writeUDID();
                            }
                        });
            }
            Timber.d("UdidManager getUdid " + udid);
        }
        return udid;
    }

    private void loadUdidFromServer() {
        udidProvider.loadData(new ILoadPageEventListener() {
            @Override
            public void onSuccess() {
                // The old value is captured before the field is overwritten, so the change report
                // carries both the old and the new id.
                String sourceUDID = udid;
                String newUDID = udidProvider.getUdid();
                // An empty or unchanged server answer is ignored, so nothing is emitted, reported
                // or written.
                if(TextUtils.isEmpty(newUDID) || newUDID.equals(sourceUDID))
                {
                    return;
                }

                udid = newUDID;
                udidSubject.onNext(udid);
                reportUdidChange(sourceUDID, newUDID);

                Observable.just(null)
                        .observeOn(Schedulers.io())
                        .subscribe(new Action1<Object>() {
                            @Override
                            public void call(Object o) {
                                UdidManager.this.writeUDID();
                                Config.setValue(SysConfigKey.APP_UDID, udid);
                            }
                        });
            }

            // Failures are ignored; the next network-available event retries while the id is still
            // empty.
            @Override
            public void onFailure(Throwable throwable, int code, String content, int failureType, JSONObject jsonObject) {

            }

            @Override
            public void onBefore() {

            }
        });
    }

    /**
     * A known id is emitted at once, and the server is then always asked. Subscribers may receive
     * the id twice, or a second, different value.
     */
    public void requestUdid() {
        if (!TextUtils.isEmpty(getUdid())) {
            udidSubject.onNext(udid);
        }
        loadUdidFromServer();
    }

    public Observable<String> asGetUdidObservable() {
        return udidSubject.asObservable();
    }

    private static void reportUdidChange(String oldUdid, String newUdid) {
        PostNewUdidProvider provider = new PostNewUdidProvider();
        provider.setOldUdid(oldUdid);
        provider.setNewUdid(newUdid);
        provider.loadData(null);
    }

    /**
     * The media-store copy wins over the file. If only one copy exists, it is copied to the other
     * place. If neither exists, the empty result is returned and nothing is written.
     */
    public String readUDID() {
        if(!TextUtils.isEmpty(udid)){
            return udid;
        }

        udid = FileUtils.readFile(udidFile.getAbsolutePath());
        Timber.i("UdidManger readUDID from file %s, result %s", udidFile, udid);

        String permissionUdid = null;
        Cursor cursor = null;
        try {
            final Application application = BaseApplication.getApplication();
            final String name = application.getPackageName();
            final ContentResolver resolver = application.getContentResolver();
            cursor = resolver.query(
                    Images.Media.EXTERNAL_CONTENT_URI, new String[]{Images.ImageColumns.DESCRIPTION},
                    Images.ImageColumns.TITLE + "=?", new String[]{name}, "");
            // Only the first matching row is read.
            while (cursor.moveToNext()) {
                permissionUdid = cursor.getString(0);
                break;
            }
            Timber.i("UdidManger readUDID from Image.Media , result %s", permissionUdid);
        } catch (Exception e) {
            Timber.w(e.getMessage());
        } finally {
            FileUtils.closeSilent(cursor);
        }

        if (TextUtils.isEmpty(udid)) {
            //本地UDID不存在
            if (TextUtils.isEmpty(permissionUdid)) {
                return "";
            } else {
                udid = permissionUdid;
                writeUdidToFile();//保存udid到本地dir + .udid中
            }
        } else if(TextUtils.isEmpty(permissionUdid)){
            //媒体库中UDID不存在
            saveUdidToMediaStore();//保存UDID到媒体库中
        } else{
            //两个udid均存在
            if(!udid.equals(permissionUdid)){
                udid = permissionUdid;//保存媒体库中的UDID
                writeUdidToFile();
            }
        }
        return udid;
    }

    public void writeUDID() {
        writeUdidToFile();
        saveUdidToMediaStore();
    }

    private void saveUdidToMediaStore() {
        Cursor cursor = null;
        final Application application = BaseApplication.getApplication();
        final String name = application.getPackageName();
        final String currentName = AppUtils.getCurProcessName(application);
        //非主进程不保存
        if(!name.equals(currentName)){
            Timber.i(" %s 非主进程不进行保存 ", currentName);
            return;
        }
        try {
            final ContentResolver resolver = application.getContentResolver();
            cursor = resolver.query(Images.Media.EXTERNAL_CONTENT_URI, new String[]{Images.ImageColumns.DESCRIPTION},
                            Images.ImageColumns.TITLE + "=?", new String[]{name}, "");
            boolean found = false;
            if (cursor.moveToNext()) {
                found = true;
                ContentValues contentValues = new ContentValues();
                contentValues.put(Images.ImageColumns.DESCRIPTION, udid);
                int res = resolver.update(Images.Media.EXTERNAL_CONTENT_URI, contentValues, Images.ImageColumns.TITLE + "=?", new String[]{name});
                Timber.i("UdidManger update %s from %s to %s, result %s",
                        Images.Media.EXTERNAL_CONTENT_URI, cursor.getString(0), udid, res);
            }
            if (!found) {
                // With no existing row, a 1×1 white image is inserted, titled with the package
                // name and described by the id. This lets readUDID find it by title later.
                Bitmap tiny = Bitmap.createBitmap(new int[]{Color.WHITE}, 1, 1, Bitmap.Config.ARGB_8888);
                String insert = Images.Media.insertImage(resolver, tiny, name, udid);
                Timber.i("UdidManger insert %s to Image.Media, result %s", udid, insert);
            }
        }catch (Exception e){
            Timber.e(e.getMessage());
        }finally{
            FileUtils.closeSilent(cursor);
        }
    }

    /**
     * IO failures are only logged; the in-memory id stays as it is.
     */
    private void writeUdidToFile() {
        try {
            FileUtils.writeToFile(udidFile, udid);
            Timber.i("UdidManger write %s to %s", udid, udidFile);
        } catch (IOException e) {
            Timber.i(e);
        }
    }

}
