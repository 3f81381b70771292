package com.zallemex.story.common.controllers;

/**
 * What the picture pager asks of the screen that hosts it.
 */
public interface PictureDetailListener {
    /**
     * Closes the picture screen.
     */
    void closePictureScreen();

    /**
     * A page in avatar mode is shown: the screen hides its own close button.
     */
    void hideCloseButton();
}
