/*
 * Moves a page past its bounds with a damped, capped rubber-band offset and draws nothing; reset
 * zeroes both the raw and the damped offsets.
 */
package com.zallemex.story.book.views.flipview;

import android.graphics.Canvas;

public class RubberBandFlipEffect implements PageFlipEffect {

    private float currentOffset;
    private float accumulatedOffset;

    /**
     * The maximum offset in pixels the page can be pulled beyond its bounds.
     */
    private static final int OVERSCROLL_SIZE = 70;

    /**
     * Exponent applied to the accumulated pull; lower values make the band stiffer.
     */
    private static final float DRAG = 0.85f;

    public float pull(float finalX, float overScrollX, float pageSize) {
        // Raw overshoot minus the last damped offset, so a finalX equal to the previous return
        // value adds nothing.
        float trimmedOverScrollX = finalX - (finalX < overScrollX ? overScrollX : pageSize) - currentOffset;
        accumulatedOffset += trimmedOverScrollX;
        // Example: an accumulated 100 damps to 100^0.85, about 50; 200 damps to about 90 and is
        // capped at 70.
        float finalOverscroll = Math.signum(accumulatedOffset) * (float) Math.pow(Math.abs(accumulatedOffset), DRAG);
        currentOffset = finalOverscroll;
        if (currentOffset < 0) {
            currentOffset = Math.max(-OVERSCROLL_SIZE, currentOffset);
        } else {
            currentOffset = Math.min(OVERSCROLL_SIZE, currentOffset);
        }
        finalX = currentOffset + (currentOffset < 0 ? overScrollX : pageSize);
        return finalX;
    }

    public void reset() {
        accumulatedOffset = 0;
        currentOffset = 0;
    }

    public float getOffset() {
        // The undamped total, not the capped offset.
        return accumulatedOffset;
    }

    @Override
    public boolean draw(Canvas canvas) {
        return false;
    }
}
