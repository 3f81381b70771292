/*
 * Delivers a value to a PublishSubject on the main thread through a lazily created singleton.
 * Delivery is direct when the caller is already on the main thread; otherwise the value is posted
 * to a Handler bound to the main looper.
 */
package com.m4399.framework.manager.rx;

import android.os.Handler;
import android.os.Looper;

import rx.subjects.PublishSubject;

/**
 * 在主线程向 PublishSubject 发送事件
 */
public class RxPublishSubjectManager {

    private static RxPublishSubjectManager instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized RxPublishSubjectManager getInstance() {
        if (instance == null) {
            instance = new RxPublishSubjectManager();
        }
        return instance;
    }

    /**
     * @param key 事件名，仅作标识
     */
    public <T> void sendPublishSubject(String key, final T value, final PublishSubject<T> subject) {
        // A null subject is ignored without any signal to the caller.
        if (subject == null) {
            return;
        }
        // On the main thread onNext runs inline, so delivery is synchronous there. From other
        // threads the value arrives later, after this call has returned.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            subject.onNext(value);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    subject.onNext(value);
                }
            });
        }
    }
}
