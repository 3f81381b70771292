package com.zallemex.story.book.views.flipview;

import android.graphics.Canvas;

/**
 * Effect of the FlipView for a pull beyond its first or last page.
 */
public interface PageFlipEffect {

    /**
     * Takes the flip distance the user asks for and its lower and upper bounds, and returns the
     * distance to show.
     */
    float pull(float finalX, float overScrollX, float pageSize);

    /**
     * Returns true while the effect still needs frames.
     */
    boolean draw(Canvas canvas);

    void reset();

    float getOffset();
}
