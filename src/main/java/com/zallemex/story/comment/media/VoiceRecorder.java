/*
 * Records microphone audio as stereo AAC at 44.1 kHz and 128 kbps in an MPEG-4 container. The file
 * is named prefix + millis + ".mp3" and sits in "voice_toupload" under the external cache
 * directory. While recording, a background thread polls the amplitude every 100 ms and sends a
 * level from 0 to 13 to the supplied Handler. stopRecording clears the volatile flag so that
 * thread releases the object's lock before the recorder is stopped and released. getDuration and
 * deleteRecording stop recording first, and a setup failure sends a local broadcast and returns
 * null.
 */
package com.zallemex.story.comment.media;

import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import com.m4399.framework.utils.FileUtils;
import com.zallemex.story.application.BunnyEarsStoryApplication;

import java.io.File;

public class VoiceRecorder {

    /**
     * Volatile so the polling thread sees stopRecording's write promptly and leaves its loop.
     */
    private volatile boolean recording;
    private MediaRecorder recorder;
    private long startTime;
    private boolean stopped;
    private File outputFile;
    private String fileName;
    private String filePath;
    private Handler handler;

    public VoiceRecorder(Handler handler) {
        this.handler = handler;
    }

    /**
     * 开始录音，并返回语音文件的路径
     */
    public String startRecording(String prefix, Context context) {
        // Clearing this first makes getDuration and getRecordedPath report nothing if setup fails.
        outputFile = null;
        try {
            // A recorder left over from an earlier call is released before a new one is built.
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            recorder = new MediaRecorder();
            // MediaRecorder requires this order: source, then output format, then encoder and
            // output file, then prepare and start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setAudioChannels(2);
            recorder.setAudioSamplingRate(44100);
            recorder.setAudioEncodingBitRate(128000);
            // buildFilePath reads fileName, so the name must be built before the path.
            fileName = buildFileName(prefix);
            filePath = buildFilePath(context);
            outputFile = new File(filePath);
            recorder.setOutputFile(outputFile.getAbsolutePath());

            // prepare a recorder
            recorder.prepare();
            recorder.start();
            recording = true;
        } catch (Exception e) {
            e.printStackTrace();
            recording = false;
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            // Any setup failure, not only a permission refusal, is reported with this broadcast
            // action.
            Intent startPlayIntent = new Intent("intent.action.record.fail.no.permission");
            LocalBroadcastManager.getInstance(BunnyEarsStoryApplication.getInstance()).sendBroadcast(startPlayIntent);
            return null;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The thread holds the monitor for the whole loop, so stopRecording cannot stop or
                // release the recorder while it is being polled.
                synchronized (VoiceRecorder.this) {
                    stopped = false;
                    while (recording) {
                        try {
                            Message msg = new Message();
                            // getMaxAmplitude returns 0 to 32767, so this gives 0 to 13; for
                            // example 16384 * 13 / 32767 = 6.
                            msg.what = recorder.getMaxAmplitude() * 13 / 0x7FFF;
                            handler.sendMessage(msg);
                            SystemClock.sleep(100);
                        } catch (Exception e) {
                            // Any exception ends the thread without setting stopped.
                            return;
                        }
                    }
                    stopped = true;
                }
            }
        }).start();

        // Duration is measured from here, so getDuration reports wall-clock time rather than the
        // file's actual length.
        startTime = SystemClock.elapsedRealtime();
        return outputFile == null ? null : outputFile.getAbsolutePath();
    }

    /**
     * 删除语音文件
     */
    public void deleteRecording() {
        // Stops first so the recorder has released the file before it is deleted.
        stopRecording();
        FileUtils.deleteFile(filePath);
    }

    /**
     * 返回录音时长（秒），无有效录音时返回 -1011
     */
    public int getDuration() {
        stopRecording();
        if (outputFile != null && outputFile.exists() && outputFile.isFile()) {
            if (outputFile.length() == 0) {
                // An empty file is deleted before the -1011 sentinel is returned.
                FileUtils.deleteFile(filePath);
                return -1011;
            }
            // return the audio file duration
            long duration = SystemClock.elapsedRealtime() - startTime;
            // Whole seconds, truncated; for example 2500 ms gives 2.
            return (int) duration / 1000;
        }
        return -1011;
    }

    public void stopRecording() {
        // Cleared before taking the lock so the polling loop can exit and release the monitor this
        // block waits on.
        recording = false;
        synchronized (this) {
            try {
                if (recorder != null) {
                    try {
                        recorder.stop();
                    } finally {
                        recorder.release();
                        recorder = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (recorder != null)
            recorder.release();
    }

    private String buildFileName(String prefix) {
        long times = System.currentTimeMillis();
        // Also stores the name in the field that buildFilePath reads.
        fileName = prefix + times + ".mp3";
        return fileName;
    }

    private String buildFilePath(Context context) {
        File dir = new File(context.getExternalCacheDir() + "/voice_toupload");
        if (!dir.exists())
            dir.mkdir();
        return context.getExternalCacheDir() + "/voice_toupload/"
                + fileName;
    }

    /**
     * 得到录音文件路径
     *
     * @return 录音文件路径
     */
    public String getRecordedPath() {
        // Returns null until a non-empty file exists.
        if (outputFile != null && outputFile.length() > 0) {
            return outputFile.getAbsolutePath();
        }
        return null;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * 录音状态，true-录音中;false-非录音中
     *
     * @return true-录音中;false-非录音中
     */
    public boolean isRecording() {
        return recording;
    }
}
