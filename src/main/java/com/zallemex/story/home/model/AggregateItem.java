package com.zallemex.story.home.model;

/**
 * A row of aggregate/index.html. Its rows carry the series keys (type 1 category, 2 special; id,
 * name, pic, source_num, play_num, list, charge), so it is read as a SeriesItem.
 */
public class AggregateItem extends SeriesItem {
}
