/*
 * Plays short sound effects from raw resources through one shared SoundPool. The first play of a
 * resource loads it and plays it once loading succeeds; later plays reuse the cached sound id. The
 * same sound is not replayed within 5 seconds of its last start. release frees the pool and both
 * maps, and the next play creates a fresh pool and loads again.
 */
package com.zallemex.story.manager;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.SparseIntArray;

public class SoundEffectPlayer {

    private static SoundEffectPlayer instance;
    private SoundPool soundPool;
    /**
     * Resource id to sound id, for loads that succeeded.
     */
    private SparseIntArray loadedIds;
    /**
     * Sound id to resource id for loads still in progress, so the shared completion listener can
     * tell which resource finished.
     */
    private SparseIntArray pendingResIds;
    /**
     * Holds the sound id (not a stream id) of the last sound started; playStream compares against
     * it.
     */
    private int lastStreamId;
    private long lastPlayTime;

    public static SoundEffectPlayer getInstance() {
        if (instance == null) {
            synchronized (SoundEffectPlayer.class) {
                if (instance == null) {
                    instance = new SoundEffectPlayer();
                }
            }
        }
        return instance;
    }

    private SoundEffectPlayer() {
        loadedIds = new SparseIntArray();
        pendingResIds = new SparseIntArray();
    }

    public SoundPool getSoundPool() {
        if (soundPool == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AudioAttributes attrs = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build();
                // From Lollipop on: up to 5 simultaneous streams with music content type. Before
                // that: one stream on the music stream type.
                soundPool = new SoundPool.Builder().setMaxStreams(5).setAudioAttributes(attrs).build();
            } else {
                soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
            }
        }
        return soundPool;
    }

    public void play(final Context context, final int soundResId) {
        int soundId = getLoadedSoundId(soundResId);
        if (soundId == -1) {
            soundId = getSoundPool().load(context, soundResId, 0);
            pendingResIds.put(soundId, soundResId);
            // The listener is replaced on every new load. Each version looks the id up in
            // pendingResIds, so it still handles completion of any earlier pending load.
            getSoundPool().setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int id, int status) {
                    int resId = pendingResIds.get(id, -1);
                    pendingResIds.delete(id);
                    // Status 0 is success. A failed load is removed from pending and not cached,
                    // so the next play loads it again.
                    if (status == 0 && resId != -1) {
                        cacheSoundId(resId, id);
                        playStream(id);
                    }
                }
            });
        } else {
            playStream(soundId);
        }
    }

    private void playStream(int soundId) {
        // 5 秒内不重复播放同一个音效
        if (soundId == lastStreamId && System.currentTimeMillis() - lastPlayTime < 5000) {
            return;
        } else {
            lastPlayTime = System.currentTimeMillis();
            lastStreamId = soundId;
        }
        // Both channels at 0.4 volume, priority 100, no loop, normal rate.
        getSoundPool().play(soundId, 0.4f, 0.4f, 100, 0, 1);
    }

    /**
     * 从声音缓存中获取音频 id
     *
     * @param soundResId 音频资源 id
     * @return 如果之前已存入音频 id，则返回，否则，返回 -1
     */
    public int getLoadedSoundId(int soundResId) {
        return loadedIds.get(soundResId, -1);
    }

    private void cacheSoundId(int soundResId, int soundId) {
        loadedIds.append(soundResId, soundId);
    }

    public void release() {
        loadedIds.clear();
        pendingResIds.clear();
        if (soundPool != null) {
            // Pauses active streams before releasing the pool.
            soundPool.autoPause();
            soundPool.release();
            soundPool = null;
        }
    }

}
