package com.zallemex.story.common.widget.dialog.action;

/**
 * The app's action colours: DEFAULT for the main action, CANCEL greyed out, GRREN for a green
 * "go ahead" action.
 */
public enum ActionButtonType implements ActionTheme {
    DEFAULT(0xFFFC4B5A, 0xFF494949),
    CANCEL(0xFF9B9B9B, 0xFF9B9B9B),
    GRREN(0xFF36B36A, 0xFF36B36A);

    private final int buttonColor;
    private final int itemColor;

    ActionButtonType(int buttonColor, int itemColor) {
        this.buttonColor = buttonColor;
        this.itemColor = itemColor;
    }

    @Override
    public int getButtonColor() {
        return buttonColor;
    }

    @Override
    public int getItemColor() {
        return itemColor;
    }
}
