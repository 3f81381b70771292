package com.zallemex.story.common.widget.dialog.action;

/**
 * Text colours (ARGB) of a dialog action: as a button and as a list item of an action sheet.
 */
public interface ActionTheme {
    int getButtonColor();

    int getItemColor();
}
