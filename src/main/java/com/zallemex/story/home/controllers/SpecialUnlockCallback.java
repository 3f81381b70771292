/*
 * Router callback that unlocks a topic. run takes the topic id from the params, hands it to an
 * unlock provider and starts a load with this object as the listener. The before, success and
 * failure stages are each re-posted on RxBus with the topic id, and failure also shows a retry
 * toast.
 */
package com.zallemex.story.home.controllers;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.router.Router;
import com.m4399.framework.rxbus.RxBus;
import com.zallemex.story.application.BunnyEarsStoryApplication;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.home.provider.SpecialUnlockProvider;

import java.util.Map;

import org.json.JSONObject;

/**
 * 专题解锁回调
 */
public class SpecialUnlockCallback extends Router.RouterCallback implements ILoadPageEventListener{

	/**
	 * 专题Id
	 */
	private String topicId;
	/**
	 * One provider belongs to each callback instance and is reused if run is called again.
	 */
	private SpecialUnlockProvider unlockProvider = new SpecialUnlockProvider();

	@Override
	public void run(Map<String, Object> params) {
		// A missing key gives a null id, and a non-String value makes this cast throw.
		topicId = (String) params.get("intent.extra.topic.id");
		unlockProvider.setId(topicId);
		unlockProvider.loadData(this);
	}

	@Override
	public void onBefore() {
		RxBus.get().post("tag.special.unlock.before",topicId);
	}

	@Override
	public void onSuccess() {
		RxBus.get().post("tag.special.unlock.success",topicId);
	}

	@Override
	public void onFailure(Throwable throwable, int i, String s, int i1, JSONObject jsonObject) {
		Toaster.showToast(BunnyEarsStoryApplication.getInstance(),"解锁失败，请重试");
		RxBus.get().post("tag.special.unlock.failure",topicId);
	}
}
