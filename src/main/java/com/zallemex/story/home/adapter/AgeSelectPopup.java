/*
 * Shows a full-width popup at the top-left of the window where the user picks one of three age
 * options or closes it. Before each show, onBeforeShow marks the option that matches the stored
 * recommend age as selected. A click marks the tapped option, logs an analytics event and
 * schedules the dismissal. For an age option it also stores, persists and broadcasts the new age
 * code. The three view fields are set in onCreate, so onBeforeShow and onClick depend on onCreate
 * having run first.
 */
package com.zallemex.story.home.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.utils.UMengEventUtils;
import com.zallemex.story.R;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.helper.PopupHelper.PopupDelegate;

/**
 * 首页年龄选择的弹出框。
 */
public class AgeSelectPopup extends PopupDelegate implements View.OnClickListener {
	
	/**
	 * Option views looked up in onCreate; onBeforeShow and onClick keep their selected states
	 * mutually exclusive by setting one true and the other two false.
	 */
	private View ageUnder3View;
	private View age3To6View;
	private View age6PlusView;

	public AgeSelectPopup(Context context) {
		super(context);
	}

	@Override
	public int getLayoutId() {
		return R.layout.mtd_view_popwindow_age_select;
	}

	@Override
	public void onCreate(View rootView) {
		ageUnder3View = rootView.findViewById(R.id.parent_age_select_0);
		age3To6View = rootView.findViewById(R.id.parent_age_select_3);
		age6PlusView = rootView.findViewById(R.id.parent_age_select_6);
		View closeIcon = rootView.findViewById(R.id.iv_age_select_back);
		
		ageUnder3View.setOnClickListener(this);
		age3To6View.setOnClickListener(this);
		age6PlusView.setOnClickListener(this);
		closeIcon.setOnClickListener(this);
	}

	@Override
	protected void onPopupReady(PopupWindow popupWindow) {
		// With clipping off, the popup window may extend beyond the screen bounds instead of being
		// pushed inside them.
		popupWindow.setClippingEnabled(false);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void onShow(PopupWindow popupWindow, View anchor) {
		// START|TOP with zero offsets pins the popup to the top-left corner of the anchor's
		// window, and the width set in onPopupReady makes it span the full width.
		popupWindow.showAtLocation(anchor, Gravity.START | Gravity.TOP, 0, 0);
	}

	@Override
	public int getAnimationStyle() {
		return R.style.popupWindowTopShowAnim;
	}

	@Override
	protected void onBeforeShow() {
		// 如果已选择年龄，刷新按钮状态。
		int age = ConfigManager.getInstance().getRecommendAge();
		// Only codes 1, 2 and 4 are handled, the same values onClick writes; 0, negatives or any
		// other code leave the three selected states unchanged.
		if (age > 0) {
			switch (age) {
			case 1:
				ageUnder3View.setSelected(true);
				age3To6View.setSelected(false);
				age6PlusView.setSelected(false);
				break;
			case 2:
				age3To6View.setSelected(true);
				ageUnder3View.setSelected(false);
				age6PlusView.setSelected(false);
				break;
			case 4:
				age6PlusView.setSelected(true);
				ageUnder3View.setSelected(false);
				age3To6View.setSelected(false);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		
		// 0 means no age was chosen, and the close icon leaves it at 0, so nothing is saved or
		// broadcast. For example, tapping parent_age_select_3 sets age to 2, which is then stored,
		// persisted and posted.
		int age = 0;
		switch (v.getId()) {
		
		case R.id.parent_age_select_0:
			age = 1;
			ageUnder3View.setSelected(true);
			age3To6View.setSelected(false);
			age6PlusView.setSelected(false);
			UMengEventUtils.onEvent("home_age_choose_click", "0-3岁");
			break;
		case R.id.parent_age_select_3:
			age = 2;
			age3To6View.setSelected(true);
			ageUnder3View.setSelected(false);
			age6PlusView.setSelected(false);
			UMengEventUtils.onEvent("home_age_choose_click", "3-6岁");
			break;
		case R.id.parent_age_select_6:
			age = 4;
			age6PlusView.setSelected(true);
			ageUnder3View.setSelected(false);
			age3To6View.setSelected(false);
			UMengEventUtils.onEvent("home_age_choose_click", "6岁+");
			break;
		case R.id.iv_age_select_back:
			UMengEventUtils.onEvent("home_age_choose_click", "未选择关闭页面");
			break;
		}

		// The dismissal runs 50 ms later on a Handler for the current thread's looper, after the
		// rest of this method has already stored and posted the age.
		new Handler().postDelayed(() -> AgeSelectPopup.this.dismissPopup(), 50);
		
		if (age != 0) {
			// Updates the in-memory value before persisting it; subscribers of
			// "tag.current.age.changed" then receive the same code as the event payload.
			ConfigManager.getInstance().setRecommendAge(age);
			ConfigManager.getInstance().persistRecommendAge();
			RxBus.get().post("tag.current.age.changed", age);
		}
	}

	private void dismissPopup() {
		getPopupWindow().dismiss();
	}
}
