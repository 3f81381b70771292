/*
 * Shows a placeholder while a page loads and, after a failure, a tip and an action button whose
 * meaning depends on the error. Callers drive it with setLoadingStyle and setErrorStyle, and each
 * records a loadState that onClick later hands to the registered PageReloadClickListener. A nested
 * Handler plays the spinner by posting itself again every 60 ms to swap frames in the anim
 * ImageView. The error styles first queue a stop message, so the frame loop ends before the error
 * picture is set. releaseResourse stops the loop explicitly; otherwise it runs until the image
 * view is garbage-collected.
 */
package com.m4399.support.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import util.log.Logger;

import com.m4399.framework.manager.network.NetworkStatusManager;
import com.m4399.framework.utils.DensityUtils;
import com.m4399.support.R;

import java.lang.ref.WeakReference;

/**
 * 页面加载时的载入视图，其中包括载入、载入错误（重试），未登录提示
 */
public class LoadingView extends LinearLayout implements View.OnClickListener {
	
	/**
	 * Both constructors go through initView, so views built in code or from XML get the same
	 * children, click wiring and handler.
	 */
	public LoadingView(Context context) {
		super(context);
		initView(context);
	}
	
	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	/**
	 * 点击事件监听器
	 */
	public interface PageReloadClickListener {
		void onViewClick(int loadState);
	}
	/**
	 * Last state shown. It starts as LOADING and onClick passes it to the listener.
	 */
	private int loadState = 0x0000;
	public final static int LOADING = 0x0000;
	public final static int RELOAD = 0x0101;
	public final static int UNLOGIN = 0x0102;
	/**
	 * Offline state: 0x0101 | 0x0102 = 0x0103, so as a plain int it differs from both RELOAD and
	 * UNLOGIN; onClick compares by equality, not by bit test.
	 */
	public final static int NET_ERROR = RELOAD | UNLOGIN;
	/**
	 * Inflates the layout into this LinearLayout, then listens for clicks on the action button and
	 * on the loading area when they exist. The handler is built last because it needs the inflated
	 * image view; every style method uses it, so none may run before this.
	 */
	public void initView(Context context) {
		inflate(context, getLayoutId(), this);
		View btn = findViewById(R.id.btn_result_execute);
		View loadingBtn = findViewById(R.id.layout_loading);
		if (btn != null) {
			btn.setOnClickListener(this);
		}
		if (loadingBtn != null) {
			loadingBtn.setOnClickListener(this);
		}
		handler = new LoadingHandler(getAnimView());
	}
	
	/**
	 * A subclass may supply another layout, but it must contain iv_loading, tv_load_tip and
	 * btn_result_execute, because the style methods use them without null checks. The tip's parent
	 * must be a LinearLayout, because its layout params are cast to that type.
	 */
	protected int getLayoutId() {
		return R.layout.m4399_view_request_loading;
	}

	private PageReloadClickListener clickListener;
	public void onViewClickListener(PageReloadClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	/**
	 * These views are looked up by id on every call rather than cached.
	 */
	protected ImageView getAnimView() {
		return (ImageView) findViewById(R.id.iv_loading);
	}
	protected TextView getTipView() {
		return (TextView) findViewById(R.id.tv_load_tip);
	}
	protected Button getHandleButton() {
		return (Button) findViewById(R.id.btn_result_execute);
	}
	/**
	 * Tip strings and the button background are hooks, so a subclass can change text and look
	 * without touching the state logic.
	 */
	protected String getLoadingTip() {
		return getResources().getString(R.string.loading);
	}
	protected String getOfflineTip() {
		return getResources().getString(R.string.network_error_page_loading);
	}
	protected String getUnloginTip() {
		return getResources().getString(R.string.unlogin);
	}
	protected int getDefaultBtnRes() {
		return R.drawable.m4399_xml_selector_btn_green;
	}
	
	/**
	 * 切换到loading视图样式
	 */
	public void setLoadingStyle() {
		getAnimView().setVisibility(View.VISIBLE);
		getTipView().setVisibility(View.VISIBLE);
		((LinearLayout.LayoutParams) getTipView().getLayoutParams()).setMargins(0, DensityUtils.dip2px(getContext(), 14), 0, 0);
		getTipView().setText(getLoadingTip());
		getHandleButton().setVisibility(View.GONE);
		// Clearing any queued frame message before posting a new one keeps a second call from
		// starting a parallel loop that would advance frames twice as fast.
		handler.removeMessages(LoadingHandler.IN_LOADING);
		handler.sendEmptyMessage(LoadingHandler.IN_LOADING);
		this.loadState = LOADING;
	}

	/**
	 * 请求失败时切换到错误视图样式
	 *
	 * @param throwable 加载异常
	 * @param failCode  失败状态码
	 * @param failMsg   失败提示信息
	 */
	public void setErrorStyle(Throwable throwable, int failCode, String failMsg) {
		// Defaults showLoginButtom to true.
		setErrorStyle(throwable, failCode, failMsg, true);
	}

	/**
	 * 请求失败时切换到错误视图样式
	 *
	 * @param throwable 加载异常
	 * @param failCode  失败状态码
	 * @param failMsg   失败提示信息
	 */
	public void setErrorStyle(Throwable throwable, int failCode, String failMsg, boolean showLoginButtom) {
		((LinearLayout.LayoutParams) getTipView().getLayoutParams()).setMargins(0, DensityUtils.dip2px(getContext(), 20), 0, 0);
		// Queues a stop for the frame loop. The error picture message is queued after it on the
		// same handler, so the loop is removed first and cannot overwrite that picture.
		handler.sendEmptyMessage(LoadingHandler.FINISH_LOADING);
		// With a throwable, code 0 gives the offline style; -104 gives offline only when
		// NetworkStatusManager reports no network and reload otherwise; anything else gives reload
		// with failMsg. Without a throwable only 799 selects the login prompt, so (null, 500, msg)
		// shows reload with msg.
		if (throwable != null) {
			switch (failCode) {
				case 0:
					showOfflineStyle();
					break;
				case -104:
					// 网络不可用时显示离线样式，否则显示重试样式
					if (!NetworkStatusManager.checkIsAvalible()) {
						showOfflineStyle();
					} else {
						showReloadStyle(failMsg);
					}
					break;
				default:
					showReloadStyle(failMsg);
					break;
			}
		} else {
			switch (failCode) {
				case 799:// 需要登录
					showUnloginStyle(showLoginButtom);
					break;
				default:
					showReloadStyle(failMsg);
					break;
			}
		}
	}

	private void showOfflineStyle() {
		// Sets NET_ERROR. The button then reports 0x0103 to the listener, while a tap on the
		// loading area reports RELOAD.
		this.loadState = RELOAD | UNLOGIN;
		handler.sendEmptyMessage(LoadingHandler.SHOW_REQUEST_ERROR);
		getTipView().setVisibility(View.VISIBLE);
		getTipView().setText(getOfflineTip());
		getHandleButton().setBackgroundResource(getDefaultBtnRes());
		getHandleButton().setVisibility(View.VISIBLE);
		getHandleButton().setText(R.string.check_network);
	}
	
	/**
	 * Unlike the other error styles, this one keeps the button's current background.
	 */
	private void showUnloginStyle(boolean showLoginButtom) {
		this.loadState = UNLOGIN;
		handler.sendEmptyMessage(LoadingHandler.SHOW_NO_DATA);
		getTipView().setVisibility(View.VISIBLE);
		getTipView().setText(getUnloginTip());
		getHandleButton().setText(R.string.login_or_register);
		getHandleButton().setVisibility(showLoginButtom ? View.GONE : View.VISIBLE);
	}
	
	private void showReloadStyle(String failMsg) {
		this.loadState = RELOAD;
		handler.sendEmptyMessage(LoadingHandler.SHOW_NO_DATA);
		getTipView().setVisibility(View.VISIBLE);
		// failMsg is shown as given, so a null message leaves the tip blank.
		getTipView().setText(failMsg);
		getHandleButton().setBackgroundResource(getDefaultBtnRes());
		getHandleButton().setVisibility(View.VISIBLE);
		getHandleButton().setText(R.string.refresh);
	}
	
	@Override
	public void onClick(View v) {
		// The button forwards the current state whatever it is, including LOADING and UNLOGIN. The
		// loading area acts only in RELOAD or NET_ERROR, and then always reports RELOAD. Without a
		// listener both clicks are ignored.
		if(v.getId() == R.id.btn_result_execute) {
			if(clickListener != null) {
				clickListener.onViewClick(loadState);
			}
		}else if(v.getId() == R.id.layout_loading){
			if(loadState == RELOAD || loadState == (RELOAD | UNLOGIN)){
				if(clickListener != null) {
					clickListener.onViewClick(RELOAD);
				}
			}
		}
	}
	
	/**
	 * 释放资源
	 */
	public void releaseResourse() {
		// Stops the frame loop and resets its index; a later setLoadingStyle starts it again.
		handler.sendEmptyMessage(LoadingHandler.FINISH_LOADING);
	}
	
	private LoadingHandler handler;
	
	/**
	 * Bound to the looper of the thread that constructs the view. It holds the image view only
	 * weakly, so queued frame messages do not keep the view alive.
	 */
	protected static class LoadingHandler extends Handler {
		/**
		 * Spinner frames, shown in order and wrapping around.
		 */
		public final static int[] RES_IDS = new int[] { 
				 R.mipmap.m4399_png_loading_view_001,
				 R.mipmap.m4399_png_loading_view_002,
				 R.mipmap.m4399_png_loading_view_003,
				 R.mipmap.m4399_png_loading_view_004,
				 R.mipmap.m4399_png_loading_view_005,
				 R.mipmap.m4399_png_loading_view_006,
				 R.mipmap.m4399_png_loading_view_007,
				 R.mipmap.m4399_png_loading_view_008,
				 R.mipmap.m4399_png_loading_view_009,
				 R.mipmap.m4399_png_loading_view_010,
				 R.mipmap.m4399_png_loading_view_011,
				 R.mipmap.m4399_png_loading_view_012};

		protected final static int IN_LOADING = 0x0001;
		protected final static int FINISH_LOADING = 0x0002;
		protected final static int SHOW_NO_DATA = 0x0003;
		protected final static int SHOW_REQUEST_ERROR = 0x0004;

		private final WeakReference<ImageView> animViewRef;

		/**
		 * Milliseconds between frames.
		 */
		private int frameDelay = 60;
		private int frameIndex;
		public LoadingHandler(ImageView animView) {
			animViewRef = new WeakReference<>(animView);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case IN_LOADING:
					ImageView animView = animViewRef.get();
					// Returning without posting again ends the loop once the view has been
					// collected.
					if (animView == null) {
						return;
					}
					// The index advances before drawing, so after a reset to 0 the first frame
					// shown is the second entry. At index 11 it becomes 12, equals the length and
					// wraps to 0.
					frameIndex++;
					if (frameIndex >= RES_IDS.length) {
						frameIndex = 0;
					}
					// Failures while setting a frame, including OutOfMemoryError, are logged and
					// the next frame is still scheduled.
					try {
						animView.setImageResource(RES_IDS[frameIndex]);
					} catch (Exception e) {
						e.printStackTrace();
						Logger.e("handleMessage=Exception=" + e);
					} catch (OutOfMemoryError e) {
                        Logger.e("handleMessage=OutOfMemoryError=" + e.getMessage());
					}
					sendEmptyMessageDelayed(IN_LOADING, frameDelay);
					break;
				case FINISH_LOADING:
					// Dropping the pending frame posts is what actually stops the loop.
					removeMessages(IN_LOADING);
					frameIndex = 0;
					break;
				// Picture shared by the reload and login styles; the offline style uses
				// SHOW_REQUEST_ERROR.
				case SHOW_NO_DATA:
					ImageView shape = animViewRef.get();
					if (shape != null) {
						shape.setImageResource(R.mipmap.m4399_png_douwa_no_data);
					}
					break;
				case SHOW_REQUEST_ERROR:
					ImageView imageView = animViewRef.get();
					if (imageView != null) {
						imageView.setImageResource(R.mipmap.m4399_png_request_error);
					}
					break;
			}
		}
	}
}
