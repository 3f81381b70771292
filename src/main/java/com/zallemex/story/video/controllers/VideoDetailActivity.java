/*
 * Hosts VideoDetailFragment as the video playback screen and ties the shared video and audio
 * players to the activity lifecycle. Back presses, outside touches and pauses become calls on the
 * fragment, so the speed panel, comment editor and keyboard close before the screen does. The
 * player manager is paused, resumed, destroyed and released from here, and permission results go
 * to PermissionRequester, whose config is cleared on destroy.
 */
package com.zallemex.story.video.controllers;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.m4399.framework.utils.KeyboardUtils;
import com.m4399.support.controllers.BaseActivity;
import com.zallemex.story.R;
import com.zallemex.story.comment.media.AudioPlayer;
import com.zallemex.story.helper.ToolbarHelper;
import com.zallemex.story.manager.PermissionRequester;
import com.zallemex.story.videoplayer.VideoPlayerManager;

public class VideoDetailActivity extends BaseActivity {

    /**
     * Created in initView; onBackPressed, finish and dispatchTouchEvent use it without a null
     * check, so they rely on initView having run.
     */
    private VideoDetailFragment detailFragment;
    private View fragmentContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Done before super.onCreate, so the window is out of full screen before the base setup
        // runs.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_container;
    }

    @Override
    protected String getUmengPageTitle() {
        return "视频播放";
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        ToolbarHelper.setTransparentStatusBar(this);
        fragmentContainer = findViewById(R.id.fragment_container);
        //开启播放页面
        startFragment(detailFragment = new VideoDetailFragment());
    }

    @Override
    public void onBackPressed() {
        // Back is taken by the first handler that returns true: speed panel, comment editor, the
        // player's full screen, then the comment editor once more. Only when all return false
        // does the activity close.
        if (detailFragment.dismissPlaySpeed()) {
            return;
        }
        if (detailFragment.hideCommentEditor()) {
            return;
        }
        if (VideoPlayerManager.getInstance().onBackPressed()) {
            return;
        }
        if (detailFragment.hideCommentEditor()) {
            return;
        }
        //最后走父类的flow
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //隐藏键盘
        KeyboardUtils.hideKeyboard(this, fragmentContainer);

        // Video is paused and comment audio stopped, so nothing plays while the screen is hidden;
        // onResume resumes only the video.
        VideoPlayerManager.getInstance().onPause();
        if (AudioPlayer.getInstance().isPlaying()) {
            AudioPlayer.getInstance().stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        VideoPlayerManager.getInstance().onResume();
    }

    @Override
    protected void onDestroy() {
        // Player teardown comes before super.onDestroy, and the config is cleared so the shared
        // requester holds nothing set up for this screen.
        VideoPlayerManager.getInstance().onDestroy();
        //清除播放资源
        VideoPlayerManager.getInstance().release();
        PermissionRequester.getInstance().setConfig(null);
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Restores the player controls before the activity closes.
        detailFragment.showPlayerControls();
        super.finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checked only on the first touch of a gesture, so moves and lifts never close the editor.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Raw coordinates are screen based, not relative to any view.
            int x = (int) ev.getRawX();
            int y = (int) ev.getRawY();
            if (!detailFragment.isTouchInCommentArea(x, y)) {
                //隐藏键盘
                KeyboardUtils.hideKeyboard(this, fragmentContainer);
                detailFragment.hideCommentPanel();
                detailFragment.hideCommentEditor();
            }
        }
        // The touch is always passed on, so a tap outside both closes the comment UI and reaches
        // the view underneath.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results go straight to the shared requester without calling super.
        PermissionRequester.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
