/*
 * A search result item that adds nothing to StoryListItemModel.
 */
package com.zallemex.story.search.model;

import com.zallemex.story.common.model.StoryListItemModel;

public class SearchItem extends StoryListItemModel {
}
