/*
 * Maps a FlipEffectType to its effect: GLOW gets a glow bound to the FlipView, RUBBER_BAND a
 * rubber band, and any other type null.
 */
package com.zallemex.story.book.views.flipview;

public class FlipEffectFactory {

    static PageFlipEffect create(FlipView flipView, FlipEffectType type) {
        switch(type) {
            case GLOW:
                return new GlowPageFlipEffect(flipView);
            case RUBBER_BAND:
                return new RubberBandFlipEffect();
            default:
                return null;
        }
    }

}
