/*
 * Hosts the audio listening screen inside a pull-down layout. initView starts a ListenFragment and
 * wires the layout's finish callback, which logs an event and closes the screen. A new intent
 * carrying "intent.extra.stories" starts a fresh ListenFragment. The animateOnFinish flag links
 * the swipe callback to finish(): only the swipe sets it false, and after that finish() takes the
 * no-transition path. showPlayListDialog creates one PlayListDialog on first use and reuses it
 * afterwards.
 */
package com.zallemex.story.listen.controllers;

import android.content.Intent;
import android.os.Bundle;

import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.controllers.BaseActivity;
import com.zallemex.story.R;
import com.zallemex.story.helper.ToolbarHelper;
import com.zallemex.story.listen.views.TopToBottomFinishLayout;

public class ListenActivity extends BaseActivity {
    private TopToBottomFinishLayout pullDownLayout;

    private boolean animateOnFinish = true;

    private PlayListDialog playListDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved "android:support:fragments" entry is removed before super.onCreate so the
        // fragment manager does not restore the previous fragments alongside the new
        // ListenFragment that initView starts.
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
        ToolbarHelper.setTransparentStatusBar(this);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_listen_pull_down;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        pullDownLayout = (TopToBottomFinishLayout) findViewById(R.id.parent_pull_down);
        startFragment(new ListenFragment());
        pullDownLayout.setOnFinishListener(new TopToBottomFinishLayout.OnFinishListener() {
            @Override
            public void onFinish() {
                // This must be cleared before finish() so the override below takes the branch with
                // a zero-duration transition instead of the default exit animation.
                animateOnFinish = false;
                UMengEventUtils.onEvent("audio_player_wipe_down_click");
                finish();
            }
        });
    }

    @Override
    protected String getUmengPageTitle() {
        return "音频播放页";
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("intent.extra.stories")) {
            startFragment(new ListenFragment());
        }
    }

    @Override
    public void finish() {
        if (animateOnFinish) {
            super.finish();
        } else {
            finishWithoutTransition();
            overridePendingTransition(0, 0);
        }
    }

    public void showPlayListDialog() {
        if (playListDialog == null) {
            playListDialog = new PlayListDialog();
        }
        // A dialog that is already added is not shown again, so repeated calls while it is open do
        // nothing.
        if (playListDialog.isAdded()) {
            return;
        }
        // Showing a fragment after the activity's state has been saved throws, and here that
        // exception is only printed.
        try {
            playListDialog.show(getSupportFragmentManager(),"");
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
