/*
 * Base observer for download progress: each emitted task goes to onItem, which subclasses
 * override, and the subscription handle is kept in disposable so they can stop receiving updates;
 * errors are only printed.
 */
package com.zallemex.story.manager.download.task;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 下载进度回调
 */
public abstract class DownloadObserver implements Observer<DownloadTask> {

    protected Disposable disposable;

    public void onItem(DownloadTask downloadTask) {
    }

    @Override
    public void onNext(DownloadTask downloadTask) {
        onItem(downloadTask);
    }

    @Override
    public void onSubscribe(Disposable d) {
        disposable = d;
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onComplete() {
    }
}
