/*
 * Base RxJava observer for download streams. It keeps the subscription handle and the latest
 * DownloadModel, and prints errors; subclasses must supply onComplete.
 */
package com.zallemex.story.manager.download;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class AbstractDownloadObserver implements Observer {

    protected Disposable disposable;
    protected DownloadModel model;

    @Override
    public void onNext(Object o) {

        // Stores each emitted model; a download re-emits the same instance after every chunk.
        this.setModel((DownloadModel)o);
    }

    @Override
    public void onSubscribe(Disposable d) {

        this.disposable = d;
    }

    public void setModel(DownloadModel model) {
        this.model = model;
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }
}
