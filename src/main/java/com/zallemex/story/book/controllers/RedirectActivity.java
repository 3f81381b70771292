/*
 * Takes a redirect URI from the launching intent and opens the matching screen, then always
 * finishes itself. An empty or unparseable URI finishes at once. For the tuer123 scheme, the host
 * readbook opens the book reader with the intent's extras and the host playVideo opens the
 * serialized video item. Any other scheme or host simply finishes.
 */
package com.zallemex.story.book.controllers;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.m4399.support.controllers.BaseActivity;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.manager.router.StoryNavigator;

public class RedirectActivity extends BaseActivity {
    @Override
    protected int getLayoutID() {
        return 0;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    protected void initData(final Intent intent) {
        super.initData(intent);
        final String uri = intent.getStringExtra("intent.extra.redirect.uri");
        if (TextUtils.isEmpty(uri)) {
            finish();
            return;
        }
        Uri redirectUri = Uri.parse(uri);
        if (redirectUri == null) {
            finish();
            return;
        }
        final boolean status = intent.getBooleanExtra("intent.extra.book.status", false);
        // When the status extra is true, the task is moved to the back before dispatching.
        if (status) {
            moveTaskToBack(true);
        }

        dispatchUri(redirectUri);
    }

    @Override
    public boolean isFinishWithTransition() {
        return false;
    }

    @Override
    protected String getUmengPageTitle() {
        return "重定向跳转页";
    }

    private void dispatchUri(final Uri uri) {
        final String scheme = uri.getScheme();
        if (!TextUtils.isEmpty(scheme)) {
            if ("tuer123".equals(scheme)) {
                final String host = uri.getHost();
                if (!TextUtils.isEmpty(host)) {
                    // Hosts are matched ignoring case, so "ReadBook" and "readbook" both open the
                    // reader.
                    if (host.compareToIgnoreCase("readbook") == 0) {
                        StoryNavigator.getInstance().openStoryBookReader(this, getIntent().getExtras());
                    } else if (host.compareToIgnoreCase("playVideo") == 0) {
                        final StoryListItemModel storyListItemModel = (StoryListItemModel) getIntent().getSerializableExtra("intent.extra.video");
                        StoryNavigator.getInstance().openResource(this, storyListItemModel, null);
                    }
                }
            }
        }
        // Reached on every path, including unknown schemes and hosts, so this activity never stays
        // on screen.
        finish();
    }
}
