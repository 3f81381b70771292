/*
 * Draws Android's edge glow when a flip is pulled past its bounds. pull turns the out-of-bounds
 * distance into a pull on one of two EdgeEffectCompat glows and returns the position clamped to
 * the bound. draw paints whichever glows are still active on the edges that match the flip
 * direction, and reset releases both glows and clears the summed offset.
 */
package com.zallemex.story.book.views.flipview;

import android.graphics.Canvas;
import android.support.v4.widget.EdgeEffectCompat;

/**
 * Page flip effect of the FlipView that draws an over-scroll glow at the edges, like Android.
 */
public class GlowPageFlipEffect implements PageFlipEffect {

    private EdgeEffectCompat topGlow;
    private EdgeEffectCompat bottomGlow;
    private float offset;
    private FlipView flipView;

    public GlowPageFlipEffect(FlipView flipView) {
        this.flipView = flipView;
        topGlow = new EdgeEffectCompat(flipView.getContext());
        bottomGlow = new EdgeEffectCompat(flipView.getContext());
    }

    public float pull(float finalX, float overScrollX, float pageSize) {
        // Pull the glow edges by the part beyond the bounds and trim finalX to the bounds
        float trimmedOverScrollX = finalX - (finalX < 0 ? overScrollX : pageSize);
        // Example: finalX -30 with overScrollX 0 pulls the top glow by 30 over the view width
        // (height when flipping vertically) and returns 0; finalX 1100 with pageSize 1000 pulls
        // the bottom glow by 100 and returns 1000.
        offset += trimmedOverScrollX;
        if (trimmedOverScrollX > 0) {
            bottomGlow.onPull(trimmedOverScrollX / (flipView.isFlippingVertically() ? flipView.getHeight() : flipView.getWidth()));
        } else if (trimmedOverScrollX < 0) {
            topGlow.onPull(-trimmedOverScrollX / (flipView.isFlippingVertically() ? flipView.getHeight() : flipView.getWidth()));
        }
        return finalX < 0 ? overScrollX : pageSize;
    }

    public boolean draw(Canvas canvas) {
        // The second glow is drawn even when the first returns true; the result asks for another
        // frame while either glow is still animating.
        boolean invalidate = drawTopGlow(canvas);
        invalidate |= drawBottomGlow(canvas);
        return invalidate;
    }

    private boolean drawTopGlow(Canvas canvas) {
        boolean invalidate = false;
        if (!topGlow.isFinished()) {
            canvas.save();
            if (flipView.isFlippingVertically()) {
                // Reset width & height
                topGlow.setSize(flipView.getWidth(), flipView.getHeight());
                canvas.rotate(0);
            } else {
                // Reset width & height, swapped for horizontal flipping
                topGlow.setSize(flipView.getHeight(), flipView.getWidth());
                // The 270 turn and the shift by the height put the glow on the left edge, hence
                // the swapped size.
                canvas.rotate(270);
                canvas.translate(-flipView.getHeight(), 0);
            }
            invalidate = topGlow.draw(canvas);
            canvas.restore();
        }
        return invalidate;
    }

    private boolean drawBottomGlow(Canvas canvas) {
        boolean invalidate = false;
        if (!bottomGlow.isFinished()) {
            canvas.save();
            if (flipView.isFlippingVertically()) {
                // Reset width & height
                bottomGlow.setSize(flipView.getWidth(), flipView.getHeight());
                canvas.rotate(180);
                canvas.translate(-flipView.getWidth(), -flipView.getHeight());
            } else {
                // Reset width & height, swapped for horizontal flipping
                bottomGlow.setSize(flipView.getHeight(), flipView.getWidth());
                // The 90 turn and shift put this glow on the right edge; for vertical flips the
                // 180 turn above puts it on the bottom edge.
                canvas.rotate(90);
                canvas.translate(0, -flipView.getWidth());
            }
            invalidate = bottomGlow.draw(canvas);
            canvas.restore();
        }
        return invalidate;
    }

    public void reset() {
        topGlow.onRelease();
        bottomGlow.onRelease();
        offset = 0;
    }

    public float getOffset() {
        return offset;
    }
}
