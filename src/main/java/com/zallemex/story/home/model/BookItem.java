package com.zallemex.story.home.model;

/**
 * A card in the home sections (EntryItem, ChargeableItem, CommonItemModel, TopicItemModel). The
 * implementers name the same fields differently, so the names they lack fall back on the ones
 * they have: id on value, name on title, item type on type (view type), wide picture on extra.
 */
public interface BookItem {

    String getSubtitle();

    String getSourceNum();

    String getPic();

    int getCharge();

    default String getValue() {
        return null;
    }

    default String getId() {
        return getValue();
    }

    default String getTitle() {
        return null;
    }

    default String getName() {
        return getTitle();
    }

    default int getViewType() {
        return 0;
    }

    default int getType() {
        return getViewType();
    }

    default int getItemType() {
        return getType();
    }

    default String getExtra() {
        return "";
    }

    default String getRectPic() {
        return getExtra();
    }

    default String getDescription() {
        return "";
    }
}
