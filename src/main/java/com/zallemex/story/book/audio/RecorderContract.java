/*
 * Callbacks AudioRecorder sends as a take is prepared, started, stopped or fails.
 */
package com.zallemex.story.book.audio;

import java.io.File;

public interface RecorderContract {
    interface RecorderListener {
        void onPrepared();
        void onStopped(File output, int index);
        void onStarted();
        void onError();
    }
}
