/*
 * Gathers image URLs, a starting index and a save flag through Builder, then opens the picture
 * viewer screen through StoryNavigator, passing those values in a Bundle. Builder.show makes a new
 * viewer from the builder's current values and opens it at once.
 */
package com.zallemex.story.vendor.pictureviewer;

import android.content.Context;
import android.os.Bundle;

import com.zallemex.story.manager.router.StoryNavigator;

import java.util.ArrayList;
import java.util.List;

public class PictureViewer {

    private Context context;
    private ArrayList<String> urls = new ArrayList<>();
    private int position = 0;
    private boolean saveEnabled;

    private PictureViewer(Builder builder) {
        context = builder.context;
        // Copies the builder's list instead of sharing it, so a later setUrls on the same builder
        // cannot change this viewer's list.
        urls.addAll(builder.urls);
        position = builder.position;
        saveEnabled = builder.saveEnabled;
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    /**
     * With a null context nothing opens. The position is sent as given and is not checked against
     * the size of the list here.
     */
    void open() {
        if (context == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("intent.extra.picture.detail.position", position);
        bundle.putStringArrayList("intent.extra.picture.url.list", urls);
        bundle.putBoolean("intent.extra.picture.save.enabled", saveEnabled);
        StoryNavigator.getInstance().openPictureViewer(context, bundle);
    }

    public static final class Builder {
        private Context context;
        private List<String> urls = new ArrayList<>();
        private int position = 0;
        private boolean saveEnabled = false;

        Builder(Context context) {
            this.context = context;
        }

        /**
         * Replaces the list instead of adding to it. A null or empty argument leaves the builder
         * with no URLs.
         */
        public Builder setUrls(List<String> urls) {
            this.urls.clear();
            if (urls == null || urls.size() == 0) {
                return this;
            }
            this.urls.addAll(urls);
            return this;
        }

        public Builder setPosition(int position) {
            this.position = position;
            return this;
        }

        public Builder setSaveEnabled(boolean saveEnabled) {
            this.saveEnabled = saveEnabled;
            return this;
        }

        /**
         * Each call builds and opens a separate viewer, so calling it twice opens the screen
         * twice.
         */
        public void show() {
            new PictureViewer(this).open();
        }
    }
}
