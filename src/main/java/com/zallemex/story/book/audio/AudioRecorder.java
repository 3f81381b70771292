/*
 * Records microphone audio to an AAC file in an MPEG-4 container through one shared instance.
 * Callers set a listener, call prepare() with the output path, format settings, a duration limit
 * and an index, then call start(); stop() or stopIfRecording() ends the take. A timer that begins
 * with recording calls stop() itself once the duration limit has run down. stop() frees the
 * recorder and clears its state, so each new take needs prepare() again, and the listener gets the
 * file and the index given to prepare().
 */
package com.zallemex.story.book.audio;

import android.media.MediaRecorder;

import logging.core.Logger;

import com.m4399.framework.utils.FileUtils;
import com.zallemex.story.application.BunnyEarsStoryApplication;
import com.zallemex.story.common.util.SystemUtils;
import com.zallemex.story.common.widget.Toaster;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class AudioRecorder {
    private MediaRecorder recorder;
    private File outputFile;
    private boolean prepared;
    private boolean recording;
    private RecorderContract.RecorderListener listener;
    private Timer timer;
    private long maxDuration;
    private int pendingIndex;

    private AudioRecorder() { }

    public static AudioRecorder getInstance() {
        return InstanceHolder.getInstance();
    }

    public void setListener(RecorderContract.RecorderListener listener) {
        this.listener = listener;
    }

    public void prepare(String output, int channel, int sampleRate, int bitRate, long maxDuration, int index) {
        this.maxDuration = maxDuration;

        outputFile = FileUtils.getFile("", output);
        try {
            recorder = new MediaRecorder();
            // MediaRecorder needs the source set before the output format, and the format before
            // the encoder, so these three calls must stay in this order.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

            recorder.setAudioChannels(channel);
            recorder.setAudioSamplingRate(sampleRate);
            recorder.setAudioEncodingBitRate(bitRate);
            // A fixed cap of 14,400,000 ms (four hours) on the recorder itself; the maxDuration
            // argument is enforced only by the timer.
            recorder.setMaxDuration(4 * 60 * 60 * 1000);
            recorder.setOutputFile(outputFile.getAbsolutePath());

            // Held until stop(), which passes it back through onStopped together with the output
            // file.
            pendingIndex = index;

            recorder.prepare();
            prepared = true;
            if (listener != null) {
                listener.onPrepared();
            }
        } catch (IOException | IllegalStateException e) {
            if (listener != null) {
                listener.onError();
            }
        }
    }

    public void start() {
        if (prepared) {
            try {
                recorder.start();
                recording = true;
                // The timer begins only after recorder.start() has succeeded, so a failed start
                // leaves no timer running.
                startTimer();
                if (listener != null) {
                    listener.onStarted();
                }
            } catch (Exception ex) {
                Logger.error(ex, "startRecording() failed");
                if (listener != null) {
                    listener.onError();
                }
            }
        } else {
            Logger.log("Recorder is not prepared!!!");
            if (listener != null) {
                listener.onError();
            }
        }
    }

    public void stopIfRecording() {
        if (recording) {
            stop();
        }
    }

    public void stop() {
        if (recording) {
            cancelTimer();
            try {
                // MediaRecorder.stop() throws when no valid audio was captured, for example right
                // after start; the exception is logged and release still follows.
                recorder.stop();
            } catch (Exception ex) {
                Logger.error(ex, "stopRecording() problems");
            }
            recorder.release();
            if (listener != null) {
                // Called before the fields below are cleared, so the listener still gets the file
                // and index of this take.
                listener.onStopped(outputFile, pendingIndex);
            }
            outputFile = null;
            prepared = false;
            recording = false;
            recorder = null;
            pendingIndex = 0;
        } else {
            Logger.log("Recording has already stopped or hasn't started");
        }
    }

    public boolean isRecording() {
        return recording;
    }

    private void cancelTimer() {
        timer.cancel();
        timer.purge();
        maxDuration = 0;
    }

    // Counts down the remaining duration and stops the recording once it runs out.
    private void startTimer() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The first tick runs at once, so with maxDuration 3000 the ticks leave 2500,
                // 2000, 1500, 1000, 500 and 0; the sixth tick, about 2500 ms in, stops the
                // recording.
                maxDuration -= 500;
                Logger.log("maxDuration = %s", maxDuration);
                if (maxDuration <= 0) {
                    // This runs on the timer thread, and stop() cancels this same timer. The toast
                    // is shown from the main thread, so this thread can end.
                    stop();
                    SystemUtils.runOnMainThread(() -> Toaster.showToast(BunnyEarsStoryApplication.getInstance(), "录音时间过长，内容已保存"));
                }
            }
        }, 0, 500);
    }

    private static class InstanceHolder {
        private static AudioRecorder instance = new AudioRecorder();

        public static AudioRecorder getInstance() {
            return instance;
        }
    }
}
