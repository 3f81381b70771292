/*
 * Receives a list of strings together with a tag string.
 */
package com.zallemex.story.comment.media;

import java.util.List;

public interface ResultCallback {

    void onResult(List<String> list, String tag);

}
