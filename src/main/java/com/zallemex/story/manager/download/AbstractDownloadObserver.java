package com.zallemex.story.manager.download;

import io.b.j;

/**
 * Keeps the latest model it receives and the subscription handle; errors are only printed.
 */
public abstract class AbstractDownloadObserver implements j {

    protected io.b.b.b_2 disposable;
    protected DownloadModel model;

    @Override
    public void a_(Object o) {

        this.setModel((DownloadModel)o);
    }

    @Override
    public void a(io.b.b.b_2 d) {

        this.disposable = d;
    }

    public void setModel(DownloadModel model) {
        this.model = model;
    }

    @Override
    public void a(Throwable e) {
        e.printStackTrace();
    }
}
