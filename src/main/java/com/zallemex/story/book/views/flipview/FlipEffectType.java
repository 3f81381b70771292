package com.zallemex.story.book.views.flipview;

/**
 * What the FlipView shows when the user pulls past its first or last page.
 */
public enum FlipEffectType {
    GLOW, RUBBER_BAND
}
