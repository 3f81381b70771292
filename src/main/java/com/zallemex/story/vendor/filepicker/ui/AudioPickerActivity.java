/*
 * Lists audio files from the media store and returns the tapped file's full path as the activity
 * result. initView wires the list click, shows the loading view and starts a background thread.
 * That thread's scan result is handed to the UI thread through runOnUiThread. showFiles then fills
 * the shared paths list and the adapter from the same list, so row positions line up with paths.
 */
package com.zallemex.story.vendor.filepicker.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.m4399.support.controllers.BaseToolBarActivity;
import com.zallemex.story.R;
import com.zallemex.story.helper.ToolbarHelper;
import com.zallemex.story.vendor.filepicker.ui.widget.LoadingToastView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 音频文件选择页面: scans the device's audio files and returns the tapped one's path under
 * "intent.extra.file.path".
 */
public class AudioPickerActivity extends BaseToolBarActivity {

    private ListView listView;
    private LoadingToastView loadingView;
    /**
     * Written only on the UI thread by showFiles; entry i is the full path behind list row i.
     */
    private final List<String> paths = new ArrayList<>();

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_file_picker_audio;
    }

    @Override
    protected void initToolBar() {
        super.initToolBar();
        ToolbarHelper.setupCommonToolbar(this, getString(R.string.audio_picker_title));
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        listView = (ListView) findViewById(R.id.lv_audio_files);
        loadingView = (LoadingToastView) findViewById(R.id.v_loading_toast);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent();
            // position indexes paths directly, which is correct because the adapter's names were
            // built from the same list in the same order.
            intent.putExtra("intent.extra.file.path", paths.get(position));
            setResult(RESULT_OK, intent);
            finish();
        });
        loadingView.showLoading();
        // The media query runs off the main thread, and its result is posted back because views
        // may only be touched on the UI thread.
        new Thread(() -> {
            List<String> found = scanAudioFiles();
            runOnUiThread(() -> showFiles(found));
        }).start();
    }

    private List<String> scanAudioFiles() {
        List<String> found = new ArrayList<>();
        // Without the storage permission the query throws; that counts as nothing found.
        try (Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA}, null, null, MediaStore.Audio.Media.DATE_ADDED + " DESC")) {
            // Rows come newest first by date added; the try-with-resources block closes the cursor
            // even when the loop throws.
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows with a null path or a file no longer on disk are skipped, so only existing
                // files reach the list.
                if (path != null && new File(path).exists()) {
                    found.add(path);
                }
            }
        } catch (RuntimeException e) {
            timber.log.Timber.w("AudioPicker scan failed: %s", e.getMessage());
        }
        return found;
    }

    private void showFiles(List<String> found) {
        // The scan can finish after the user has left; the views are then left alone.
        if (isFinishing()) {
            return;
        }
        paths.clear();
        paths.addAll(found);
        List<String> names = new ArrayList<>(found.size());
        for (String path : found) {
            names.add(new File(path).getName());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        // An empty result replaces the loading view with the empty tip; otherwise the loading view
        // is hidden.
        if (found.isEmpty()) {
            loadingView.showEmptyTip();
        } else {
            loadingView.hide();
        }
    }

    @Override
    protected void onDestroy() {
        loadingView.stopAnimation();
        super.onDestroy();
    }
}
