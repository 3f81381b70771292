/*
 * Builds the settings screen. initView binds the rows, wires two cellular switches to
 * ConfigManager and routes row clicks through onClick, then calls refreshSettings to fill in the
 * switch states, the cache size and the rows that depend on login. Cache measuring and clearing go
 * through a CacheCleaner, and each of its callbacks is moved onto the UI thread before it touches
 * a view. The fragment registers with RxBus in onCreate and unregisters in onDestroy, so a
 * current-user-changed event re-runs refreshSettings while the fragment is alive. When the app's
 * release mode equals 2, an extra panel of test controls appears; these controls rewrite the
 * server environment, the use-time mode and debug flags in Config.
 */
package com.zallemex.story.mycenter.controllers;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;
import com.m4399.framework.manager.network.NetworkStatusManager;
import com.m4399.framework.manager.udid.UdidManager;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.framework.utils.DeviceUtils;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.controllers.BaseFragment;
import com.zallemex.story.R;
import com.zallemex.story.application.AppConfig;
import com.zallemex.story.application.BunnyEarsStoryApplication;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.common.config.PreferenceKey;
import com.zallemex.story.common.widget.LoadingDialog;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.common.widget.action.AlertAction;
import com.zallemex.story.common.widget.action.MessageDialog;
import com.zallemex.story.helper.ToolbarHelper;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.mycenter.account.LoginOutRequest;
import com.zallemex.story.navigation.controllers.AppUpgradeManager;

import org.json.JSONObject;

/**
 * 设置
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Both cellular switches write their state to ConfigManager on every change, including the
     * changes refreshSettings makes.
     */
    private SwitchCompat switchCellularPlay;
    private SwitchCompat switchCellularDownload;
    /**
     * True only while refreshSettings sets the switches in code; the listeners check it to skip
     * the analytics event, so only real taps are counted.
     */
    private boolean refreshingSwitches;
    /**
     * Container for the test-only controls; initView sets its visibility from the release mode.
     */
    private View testDevView;

    /**
     * Shows the cache size in megabytes with one decimal, such as "5.0M", and is set to "0.0M"
     * after a clear.
     */
    private TextView cachesSizeText;
    private View clearCachesView;
    private View checkUpdateView;
    private View aboutView;
    /**
     * refreshSettings shows exactly one of loginView and logoutView, depending on whether a user
     * is logged in.
     */
    private View loginView;
    private View logoutView;
    private View accountSecurityView;
    /**
     * These icons are enabled when the current user has bound a phone number or WeChat;
     * refreshSettings updates them only while a user is logged in.
     */
    private ImageView bindPhoneIcon;
    private ImageView bindWeChatIcon;
    private CacheCleaner cacheCleaner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RxBus.get().register(this);
    }

    @Override
    protected void initView(ViewGroup viewGroup, Bundle bundle) {
        // Every lookup goes through mainView, the layout inflated from getLayoutID; the casts
        // assume the layout declares these widget types.
        switchCellularPlay = (SwitchCompat) mainView.findViewById(R.id.switch_cellular_network_play);
        switchCellularDownload = (SwitchCompat) mainView.findViewById(R.id.switch_cellular_network_download);
        clearCachesView = mainView.findViewById(R.id.v_clear_local_caches);
        cachesSizeText = (TextView) mainView.findViewById(R.id.tv_caches_size);
        checkUpdateView = mainView.findViewById(R.id.v_check_update);
        aboutView = mainView.findViewById(R.id.v_about_tuer_story);
        loginView = mainView.findViewById(R.id.v_login);
        logoutView = mainView.findViewById(R.id.v_logout);
        bindPhoneIcon = (ImageView) mainView.findViewById(R.id.view_bind_phone);
        bindWeChatIcon = (ImageView) mainView.findViewById(R.id.view_bind_wechat);
        accountSecurityView = mainView.findViewById(R.id.v_account_security);

        switchCellularPlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setChecked in code also fires this listener, so the flag keeps refreshSettings
                // from logging a click; the value is written back to ConfigManager either way.
                if (!refreshingSwitches) {
                    UMengEventUtils.onEvent("mine_system_settings_network_settings_click","网络控制");
                }
                ConfigManager.getInstance().setPlayWithCellular(isChecked);
            }
        });
        switchCellularDownload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!refreshingSwitches) {
                    UMengEventUtils.onEvent("mine_system_settings_network_settings_click","网络控制");
                }
                ConfigManager.getInstance().setDownloadWithCellular(isChecked);
            }
        });
        // These rows all share onClick, which dispatches on the view id.
        clearCachesView.setOnClickListener(this);
        checkUpdateView.setOnClickListener(this);
        aboutView.setOnClickListener(this);
        loginView.setOnClickListener(this);
        logoutView.setOnClickListener(this);
        mainView.findViewById(R.id.v_privacy_policy).setOnClickListener(this);
        mainView.findViewById(R.id.v_account_security).setOnClickListener(this);

        //init inner test dev view
        testDevView = mainView.findViewById(R.id.view_test_dev);
        // Release mode 2 shows and wires the test panel and mode 1 hides it; any other value
        // leaves the visibility the layout declares.
        if (AppConfig.getInstance().getReleaseMode() == 2) {
            testDevView.setVisibility(View.VISIBLE);
            initTestDevView();
        } else if (AppConfig.getInstance().getReleaseMode() == 1) {
            testDevView.setVisibility(View.GONE);
        }

        // This must be created before refreshSettings, because refreshSettings reaches
        // cacheCleaner through showCacheSize.
        cacheCleaner = new CacheCleaner();
        refreshSettings();
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_settting;
    }

    @Override
    protected void initToolBar() {
        setupNavigationToolBar();
        setTitle(getContext().getString(R.string.settings));
        ToolbarHelper.setupFragmentToolbar(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering stops RxBus from delivering user-changed events to this fragment once it
        // is destroyed.
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    /**
     * Re-reads everything from ConfigManager: the switch states, the cache size and which
     * login-dependent rows show. initView calls it, and so does each current-user-changed event.
     */
    private void refreshSettings() {
        ConfigManager lazyLoader = ConfigManager.getInstance();
        // The flag is raised only around the two setChecked calls, so the listeners store the
        // values but log no event; it is cleared before any real tap can arrive.
        refreshingSwitches = true;
        switchCellularPlay.setChecked(lazyLoader.getPlayWithCellular());
        switchCellularDownload.setChecked(lazyLoader.getDownloadWithCellular());
        refreshingSwitches = false;
        // The cache size is measured asynchronously, so the text changes only when CacheCleaner
        // calls back.
        showCacheSize();

        // When logged in, login is hidden and logout and account security are shown; when logged
        // out, the reverse.
        boolean isLogin = lazyLoader.isLoggedIn();
        loginView.setVisibility(isLogin ? View.GONE : View.VISIBLE);
        logoutView.setVisibility(isLogin ? View.VISIBLE : View.GONE);
        accountSecurityView.setVisibility(isLogin ? View.VISIBLE : View.GONE);

        // The bind icons are updated only while logged in; after logout they keep their last
        // state.
        if (isLogin) {
            bindWeChatIcon.setEnabled(ConfigManager.getInstance().getCurrentUser().isBindWeChat());
            bindPhoneIcon.setEnabled(!TextUtils.isEmpty(ConfigManager.getInstance().getCurrentUser().getBindPhone()));
        }
    }

    /**
     * Asks CacheCleaner for the cache size in bytes and shows it in megabytes.
     */
    private void showCacheSize() {
        cacheCleaner.measureCache(new CacheCleaner.SizeCallback() {

            @Override
            public void onSizeResult(long cacheSize) {
                // Converts bytes to megabytes with one decimal: 5,242,880 / 1,048,576 = 5.0 gives
                // "5.0M", and 1,572,864 gives "1.5M".
                final String cacheString = String.format("%.1fM", cacheSize / (1024f * 1024f));

                // The view is touched only through runOnUiThread, so the callback may arrive on
                // any thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cachesSizeText.setText(cacheString);
                    }
                });
            }
        });
    }

    /**
     * Starts the clear; when it finishes, the label is set to zero without measuring again and a
     * completion toast is shown.
     */
    private void clearCache() {
        cacheCleaner.clearCache(new CacheCleaner.ClearCallback() {
            @Override
            public void onClearStart() {

            }

            @Override
            public void onClearFinish() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cachesSizeText.setText("0.0M");
                        Toaster.showToast(getContext(), R.string.setting_clear_cache_completed);
                    }
                });
            }
        });
    }

    /**
     * Posts the runnable to the activity's UI thread. If the fragment has no activity, the
     * runnable is dropped silently, so late cache callbacks after leaving the screen do nothing.
     */
    private void runOnUiThread(Runnable runnable) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(runnable);
    }

    @Override
    public void onClick(View v) {
        // Every branch logs the same event id with its own label before acting; clearing the cache
        // and logging out first ask for confirmation in a cancel/confirm dialog.
        switch (v.getId()) {
            case R.id.v_clear_local_caches:
                UMengEventUtils.onEvent("mine_system_settings_network_settings_click","清除缓存");
                MessageDialog messageDialog = new MessageDialog(getContext());
                messageDialog.setMessageResource(R.string.clear_local_caches_tip);
                messageDialog.addAction(AlertAction.cancelBuilder(getContext()).build())
                        .addAction(AlertAction.confirmBuilder(getContext()).setCallback(action -> onClearCacheConfirmed(action)).build());
                messageDialog.show();
                break;

            case R.id.v_check_update:
                UMengEventUtils.onEvent("mine_system_settings_network_settings_click","检测更新");
                new AppUpgradeManager().checkUpgradeManually(getContext());
                break;

            case R.id.v_about_tuer_story:
                UMengEventUtils.onEvent("mine_system_settings_network_settings_click","关于兔耳");
                StoryNavigator.getInstance().openAbout(getContext(), null);
                break;

            case R.id.v_login:
                UMengEventUtils.onEvent("mine_system_settings_network_settings_click","登录");
                StoryNavigator.getInstance().openLogin(getContext(), null);
                break;

            case R.id.v_logout:
                UMengEventUtils.onEvent("mine_system_settings_network_settings_click","退出登录");
                // Reuses the local variable declared in the cache case, because all cases share
                // one scope.
                messageDialog = new MessageDialog(getContext());
                messageDialog.setMessageResource(R.string.logout_tip);
                messageDialog.addAction(AlertAction.cancelBuilder(getContext()).build())
                        .addAction(AlertAction.confirmBuilder(getContext()).setCallback(action -> onLogoutConfirmed(action)).build());
                messageDialog.show();
                break;

            case R.id.v_privacy_policy:
                UMengEventUtils.onEvent("mine_system_settings_network_settings_click","隐私政策");
                StoryNavigator.getInstance().openPrivacyPolicy(getContext());
                break;

            case R.id.v_account_security:
                UMengEventUtils.onEvent("mine_system_settings_network_settings_click","账号安全");
                StoryNavigator.getInstance().openAccountSecurity(getContext(), null);
                break;

            default:
                break;
        }
    }

    /**
     * The action argument is not used; confirming alone starts the clear.
     */
    private void onClearCacheConfirmed(AlertAction action) {
        clearCache();
    }

    private void onLogoutConfirmed(AlertAction action) {
        logout();
    }

    @Subscribe(tags = @Tag("tag.current.user.changed"))
    @Keep
    public void currentUserChanged(Bundle bundle) {
        refreshSettings();
    }

    /**
     * Wires the test panel: a server environment picker, a use-time mode picker, two debug
     * checkboxes, and two read-only text blocks of push and device identifiers.
     */
    private void initTestDevView() {
        testDevView.setVisibility(View.VISIBLE);
        final View netChoiceView = mainView.findViewById(R.id.view_test_net_choice);
        final TextView netText = (TextView) mainView.findViewById(R.id.tv_test_net_text);
        // The label shows the environment currently stored in Config.
        netText.setText((String) Config.getValue(SysConfigKey.HTTP_ENVIRONMENT));
        netChoiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These are the display labels; the index the dialog returns is mapped to a stored
                // key below.
                final String[] strs = {"dev(服务端调试专用)", "t2", "test", "ot", "online"};
                AlertDialog.Builder build = new AlertDialog.Builder(getContext())
                        .setTitle("网络环境选择").setIcon((Drawable) null)
                        .setItems(strs, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Toaster.showToast(getActivity(), strs[i]);
                                // Starts as "online", so an index outside 0 to 4 stores the online
                                // environment.
                                String s = "online";
                                switch (i) {
                                    case 0:
                                        s = "dev";
                                        break;
                                    case 1:
                                        s = "t2";
                                        break;
                                    case 2:
                                        s = "test";
                                        break;
                                    case 3:
                                        s = "ot";
                                        break;
                                    case 4:
                                        s = "online";
                                        break;
                                    default:
                                        break;
                                }
                                // The new environment is stored first, then the API host is reset
                                // so later requests use it; the label is re-read from Config to
                                // show what was saved.
                                Config.setValue(SysConfigKey.HTTP_ENVIRONMENT, s);
                                BunnyEarsStoryApplication.getInstance().getServerHostManager().resetApiServerHost();
                                netText.setText((String) Config.getValue(SysConfigKey.HTTP_ENVIRONMENT));
                            }
                        });
                build.create().show();
            }
        });

        final View useTimeChoiceView = mainView.findViewById(R.id.v_test_use_time_choice);
        final TextView useTimeText = (TextView) mainView.findViewById(R.id.tv_test_use_time_text);
        // The cast assumes Config holds a Boolean for this key; true shows the test label.
        boolean boolValue = ((Boolean) Config.getValue(PreferenceKey.LIMITED_USE_TIME_TEST_SWITCH)).booleanValue();
        useTimeText.setText(boolValue ? "测试" : "线上");
        useTimeChoiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String[] strs = {"线上", "测试"};
                AlertDialog.Builder build =
                        new AlertDialog.Builder(getContext())
                                .setTitle("使用时长环境选择").setIcon((Drawable) null)
                                .setItems(strs, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Toaster.showToast(getActivity(), strs[i]);
                                        // Index 0, the first label, gives false and index 1 gives
                                        // true.
                                        boolean selected = i == 0 ? false : true;
                                        Config.setValue(PreferenceKey.LIMITED_USE_TIME_TEST_SWITCH,
                                                selected);
                                        useTimeText.setText(selected ? "测试" : "线上");
                                        // Clears the stored use-time limit; the second toast tells
                                        // the tester the change takes effect after a restart.
                                        ConfigManager.getInstance().setLimitedUseTime(null);
                                        Toaster.showToast(getContext(), "重启后生效");
                                    }
                                });
                build.create().show();
            }
        });

        AppCompatCheckBox allowTestUMengEvent = (AppCompatCheckBox) mainView.findViewById(R.id.cb_umeng_toast);
        // Each checkbox starts from its Config value and writes back to Config on every toggle,
        // with no confirmation.
        allowTestUMengEvent.setChecked((Boolean) Config.getValue(PreferenceKey.IS_OPEN_TOAST_UMENG_EVENT));
        allowTestUMengEvent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Config.setValue(PreferenceKey.IS_OPEN_TOAST_UMENG_EVENT, isChecked);
            }
        });

        AppCompatCheckBox allowTestHttps = (AppCompatCheckBox) mainView.findViewById(R.id.cb_setting_https);
        allowTestHttps.setChecked((Boolean) Config.getValue(SysConfigKey.SETTING_HTTPS_TOGGLE));
        allowTestHttps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Config.setValue(SysConfigKey.SETTING_HTTPS_TOGGLE, isChecked);
            }
        });

        ((TextView) mainView.findViewById(R.id.tv_test_push_content))
                .setText(AppConfig.getInstance().getPushKeysDescription() + "\nClientId(个推):"
                        + (String) Config.getValue(SysConfigKey.GETUI_PUSH_ID));
        ((TextView) mainView.findViewById(R.id.tv_test_ids_content))
                .setText("android id:" + DeviceUtils.getAndroidId() + "\n"
                        + "device id:" + DeviceUtils.getUniqueID() + "\n"
                        + "udid:" + UdidManager.getInstance().getUdid() + "\n"
                        + "UA:" + BaseApplication.getApplication().getHttpAgent().getHttpRequestAgent() + "\n"
                        + "umeng key:" + AppConfig.getInstance().getUmengAppKey() + "\n"
                        + "umeng channel:" + AppConfig.getInstance().getChannel() + "\n");
    }

    /**
     * Needs a network connection; without one it shows a toast and returns without sending the
     * request.
     */
    private void logout() {
        if (!NetworkStatusManager.checkIsAvalible()) {
            Toaster.showToast(getContext(), R.string.network_error);
            return;
        }
        // The loading dialog covers the request: it is shown in onBefore and dismissed on both
        // success and failure.
        final LoadingDialog loadingDialog =
                new LoadingDialog(getContext());
        LoginOutRequest loginOutRequest = new LoginOutRequest();
        loginOutRequest.loadData(new ILoadPageEventListener() {
            @Override
            public void onBefore() {
                loadingDialog.show();
            }

            @Override
            public void onSuccess() {
                // The local logout happens only after the server request succeeds; on failure the
                // user stays logged in and sees a network error.
                loadingDialog.dismiss();
                //退出登录
                ConfigManager.getInstance().logout();
            }

            @Override
            public void onFailure(Throwable e, int statusCode, String content,
                                  int errorCode, JSONObject errorBody) {
                loadingDialog.dismiss();
                Toaster.showToast(getContext(), R.string.network_error);
            }
        });
    }

}
