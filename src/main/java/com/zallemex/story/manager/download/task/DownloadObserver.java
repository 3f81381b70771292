package com.zallemex.story.manager.download.task;

import io.b.j;

/**
 * 下载进度回调
 */
public abstract class DownloadObserver implements j<DownloadTask> {

    protected io.b.b.b_2 disposable;

    /**
     * Called for every task update. It is empty by default, so subclasses override only what they
     * need.
     */
    public void onItem(DownloadTask downloadTask) {
    }

    @Override
    public void a_(DownloadTask downloadTask) {
        onItem(downloadTask);
    }

    @Override
    public void a(io.b.b.b_2 d) {
        disposable = d;
    }

    @Override
    public void a(Throwable e) {
        // Errors are only printed unless a subclass overrides this.
        e.printStackTrace();
    }

    @Override
    public void r_() {
    }
}
