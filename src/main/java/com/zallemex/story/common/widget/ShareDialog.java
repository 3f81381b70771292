/*
 * A bottom-sheet dialog that offers share targets and passes the chosen one to a ShareManager
 * built from a BaseTransaction. Showing it through showShare or showShareChannels sets the
 * ShareManager. A click records an analytics event, schedules or runs the share, and dismisses.
 * dismiss drops the ShareManager, so clicks only act between a show call and the next dismiss. QQ
 * and WeChat targets appear only when AppInstallChecker reports those apps installed.
 */
package com.zallemex.story.common.widget;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.m4399.framework.utils.DeviceUtils;
import com.m4399.framework.utils.UMengEventUtils;
import com.zallemex.story.R;
import com.zallemex.story.thirdparty.utils.AppInstallChecker;
import com.zallemex.story.thirdparty.share.ShareManager;
import com.zallemex.story.thirdparty.share2.BaseTransaction;

public class ShareDialog extends BottomSheetDialog implements View.OnClickListener {
    /**
     * Bound to the main looper, so delayed shares run on the UI thread whichever thread posts
     * them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private View qqFriendView;
    private View qzoneView;
    private View wechatView;
    private View momentsView;
    private View weiboView;
    private View urlView;
    private View cancelView;

    private ShareManager shareTask;

    /**
     * True after an app share target was picked; the URL and cancel targets reset it to false.
     */
    private boolean shared;

    public ShareDialog(Context context) {
        this(context, R.style.BottomSheetDialog);
    }

    public ShareDialog(Context context, int theme) {
        super(context, theme);
        initViews(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds a translucent status bar flag on API 19 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    private void initViews(Context context) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.mtd_view_share_window, null);
        qqFriendView = view.findViewById(R.id.v_share_content_qq_friend);
        qzoneView = view.findViewById(R.id.v_share_content_qzone);
        wechatView = view.findViewById(R.id.v_share_content_wechat);
        momentsView = view.findViewById(R.id.v_share_content_moments);
        weiboView = view.findViewById(R.id.v_share_content_weibo);
        urlView = view.findViewById(R.id.v_share_content_url);
        cancelView = view.findViewById(R.id.v_share_content_cancel);
        qqFriendView.setOnClickListener(this);
        qzoneView.setOnClickListener(this);
        wechatView.setOnClickListener(this);
        momentsView.setOnClickListener(this);
        weiboView.setOnClickListener(this);
        urlView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        // One check covers both targets of each app: QQ gates the friend and Qzone views, WeChat
        // gates the chat and Moments views.
        int qqVisible = AppInstallChecker.isQqInstalled(context) ? View.VISIBLE : View.GONE;
        int wechatVisible = AppInstallChecker.isWechatInstalled(context) ? View.VISIBLE : View.GONE;
        qqFriendView.setVisibility(qqVisible);
        qzoneView.setVisibility(qqVisible);
        wechatView.setVisibility(wechatVisible);
        momentsView.setVisibility(wechatVisible);
        // The sheet content is as wide as the device's pixel width, with its height wrapped to
        // content.
        setContentView(view, new ViewGroup.LayoutParams(
                DeviceUtils.getDeviceWidthPixels(context),
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onClick(View v) {
        // A local copy is needed because dismiss at the end clears shareTask, while the method
        // references below stay bound to this ShareManager.
        ShareManager share = shareTask;
        if (share == null) {
            dismiss();
            return;
        }
        switch (v.getId()) {
            case R.id.v_share_content_qq_friend:
                UMengEventUtils.onEvent("share_operation_click", "QQ好友");
                shared = true;
                // The app share runs 250 ms later, after dismiss has already run at the end of
                // this method.
                postDelayed(share::shareQq);
                break;
            case R.id.v_share_content_qzone:
                UMengEventUtils.onEvent("share_operation_click", "QQ空间");
                shared = true;
                postDelayed(share::shareQzone);
                break;
            case R.id.v_share_content_wechat:
                UMengEventUtils.onEvent("share_operation_click", "微信");
                shared = true;
                postDelayed(share::shareWechat);
                break;
            case R.id.v_share_content_moments:
                UMengEventUtils.onEvent("share_operation_click", "朋友圈");
                shared = true;
                postDelayed(share::shareMoments);
                break;
            case R.id.v_share_content_weibo:
                UMengEventUtils.onEvent("share_operation_click", "微博");
                shared = true;
                postDelayed(share::shareWeibo);
                break;
            case R.id.v_share_content_url:
                UMengEventUtils.onEvent("share_operation_click", "复制链接");
                shared = false;
                // Copying the link runs right away and does not count as shared.
                share.shareUrl();
                break;
            case R.id.v_share_content_cancel:
                shared = false;
                break;
        }
        dismiss();
    }

    void postDelayed(Runnable r) {
        // The delay is fixed at 250 ms for every delayed share.
        handler.postDelayed(r, 250L);
    }

    public void showShare(BaseTransaction transaction) {
        this.shareTask = new ShareManager(transaction);
        show();
    }

    public void showShareChannels(BaseTransaction transaction, String channels) {
        this.shareTask = new ShareManager(transaction);
        // channels is a comma-separated list; empty tokens are skipped. For example, "wx,,weibo"
        // shows WeChat if it is installed, plus Weibo.
        String[] shareChannels = channels.split(",");

        // Every share target starts hidden so that only the listed channels show; the cancel view
        // is left as it is.
        qqFriendView.setVisibility(View.GONE);
        qzoneView.setVisibility(View.GONE);
        wechatView.setVisibility(View.GONE);
        momentsView.setVisibility(View.GONE);
        weiboView.setVisibility(View.GONE);
        urlView.setVisibility(View.GONE);

        for (String shareChannel : shareChannels) {
            if (TextUtils.isEmpty(shareChannel)) continue;
            // "wx" and "moments" only match while WeChat is installed, and "qq" and "qzone" only
            // while QQ is installed. Otherwise the token falls through to the checks below,
            // matches nothing and shows nothing.
            if (AppInstallChecker.isWechatInstalled(getContext())) {
                if ("wx".equals(shareChannel)) {
                    wechatView.setVisibility(View.VISIBLE);
                    continue;
                }
                if ("moments".equals(shareChannel)) {
                    momentsView.setVisibility(View.VISIBLE);
                    continue;
                }
            }
            if (AppInstallChecker.isQqInstalled(getContext())) {
                if ("qq".equals(shareChannel)) {
                    qqFriendView.setVisibility(View.VISIBLE);
                    continue;
                }
                if ("qzone".equals(shareChannel)) {
                    qzoneView.setVisibility(View.VISIBLE);
                    continue;
                }
            }
            // Weibo and the copy-link target need no installed app; unknown tokens are ignored.
            if ("weibo".equals(shareChannel)) {
                weiboView.setVisibility(View.VISIBLE);
            } else if ("shareUrl".equals(shareChannel)) {
                urlView.setVisibility(View.VISIBLE);
            }
        }

        show();
    }

    @Override
    public void dismiss() {
        // Clearing the manager makes later clicks just dismiss until another show call sets a new
        // one.
        this.shareTask = null;
        super.dismiss();
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }
}
