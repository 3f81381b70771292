/*
 * Binds an AggregateItem like any album row, then shows the play button only when the item's type
 * is 1 and hides it for every other type.
 */
package com.zallemex.story.home.holder;

import android.content.Context;
import android.view.View;

import com.zallemex.story.home.model.AggregateItem;

public class AlbumPlayButtonHolder extends AlbumHolder {

    public AlbumPlayButtonHolder(Context context, View itemView) {
        super(context, itemView);
    }

    public void bindAlbumType(AggregateItem album, int position){
        super.bindAlbum(album, position);
        playButton.setVisibility(album.getType() != 1 ? View.GONE : View.VISIBLE);
    }
}
