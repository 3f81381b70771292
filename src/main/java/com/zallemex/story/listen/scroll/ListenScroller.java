package com.zallemex.story.listen.scroll;

import android.content.Context;
import android.widget.Scroller;

public class ListenScroller extends Scroller {
    private int duration = 1000;
    private boolean instant;

    public ListenScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The requested duration is ignored; the scroller always uses its own fixed duration.
        int scrollDuration = this.duration;
        if (instant) {
            scrollDuration = 0;
        }
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // Uses the stored duration, 1000 ms, rather than the
        // platform default.
        super.startScroll(startX, startY, dx, dy, duration);
    }

    public void setInstant(boolean instant) {
        this.instant = instant;
    }
}
