/*
 * Lets an item hold a selected flag that others set and read.
 */
package com.zallemex.story.common.model;

public interface Selectable {
    public void setSelected(boolean isSelected);
    public boolean isSelected();
}
