// Stand-in for the iFlytek speech SDK's SpeechRecognizer (com.iflytek.cloud), which no registry serves.
// There is no speech engine here: each startListening ends, on the main thread after the call returns,
// in onError with ERROR_COMPONENT_NOT_INSTALLED, and nothing is ever recognised.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<>();
    private RecognizerListener pending;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            listener.onInit(SpeechError.ERROR_COMPONENT_NOT_INSTALLED);
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    public int startListening(final RecognizerListener listener) {
        pending = listener;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (pending == listener) {
                    pending = null;
                    listener.onError(new SpeechError(SpeechError.ERROR_COMPONENT_NOT_INSTALLED,
                            "no speech engine (" + parameters.get("language") + ")"));
                }
            }
        });
        return SpeechError.ERROR_COMPONENT_NOT_INSTALLED;
    }

    public boolean isListening() {
        return false;
    }

    public void stopListening() {
    }

    /** Drops a session whose error has not been reported yet. */
    public void cancel() {
        pending = null;
    }

    public boolean destroy() {
        pending = null;
        return true;
    }
}
