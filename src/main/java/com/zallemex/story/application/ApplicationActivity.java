package com.zallemex.story.application;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Keep;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.support.controllers.BaseActivity;
import com.zallemex.story.R;
import com.zallemex.story.forums.controllers.LearningFragment;
import com.zallemex.story.helper.IntentRouter;
import com.zallemex.story.home.controllers.HomeFragment;
import com.zallemex.story.listen.service.ListenService;
import com.zallemex.story.manager.TabSwitcher;
import com.zallemex.story.mycenter.controllers.MyCenterFragment;
import com.zallemex.story.navigation.controllers.AppUpgradeManager;

import java.util.ArrayList;

/**
 * The tab host (route application/home): home, learning and me, switched by the bottom bar.
 * Intents and deep links that open the app are handed to IntentRouter.
 */
public class ApplicationActivity extends BaseActivity implements View.OnClickListener {

    private TabSwitcher tabSwitcher;
    private TextView[] tabViews;
    private IntentRouter intentRouter;
    /**
     * The home tab shows its "hot" icon once the home header has scrolled away.
     */
    private boolean homeTabHot;
    /**
     * The story player service lives as long as the tab host: binding creates it (it restores the
     * last play queue) and unbinding stops it.
     */
    private final ServiceConnection listenConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_application;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(new HomeFragment());
        fragments.add(new LearningFragment());
        fragments.add(new MyCenterFragment());
        tabSwitcher = new TabSwitcher(getSupportFragmentManager(), R.id.fl_tab_content, fragments);
        tabViews = new TextView[]{(TextView) findViewById(R.id.tv_tab_home),
                (TextView) findViewById(R.id.tv_tab_learning), (TextView) findViewById(R.id.tv_tab_me)};
        for (TextView tabView : tabViews) {
            tabView.setOnClickListener(this);
        }
        selectTab(0);
        RxBus.get().register(this);
        intentRouter = new IntentRouter(this);
        dispatchIntent(getIntent());
        AppUpgradeManager.getInstance().checkUpgrade();
        bindService(new Intent(this, ListenService.class), listenConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        dispatchIntent(intent);
    }

    private void dispatchIntent(Intent intent) {
        intentRouter.dispatchIntent(intent);
        intentRouter.handleOpenWebUrl(intent);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabViews.length; i++) {
            if (tabViews[i] == v) {
                selectTab(i);
            }
        }
    }

    private void selectTab(int index) {
        tabSwitcher.selectTab(index);
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected(i == index);
        }
        setTabIconHighlight(homeTabHot);
    }

    /**
     * True when the window resizes its content for the soft keyboard.
     */
    public boolean isAdjustResize() {
        return (getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST)
                == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    }

    /**
     * Shows the home tab's "hot" icon while the home tab is selected and its header is away.
     */
    public void setTabIconHighlight(boolean isHot) {
        boolean hot = isHot && tabSwitcher.getCurrentIndex() == 0;
        tabViews[0].setCompoundDrawablesWithIntrinsicBounds(0,
                hot ? R.drawable.mtd_selector_tab_home_hot : R.drawable.mtd_selector_tab_home, 0, 0);
    }

    @Keep
    @Subscribe(tags = {@Tag("tag.application.current.tab")})
    public void onCurrentTab(Integer index) {
        selectTab(index);
    }

    @Keep
    @Subscribe(tags = {@Tag("tag.application.record.tab.icon")})
    public void onRecordTabIcon(Boolean isHot) {
        homeTabHot = isHot;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
        unbindService(listenConnection);
    }
}
