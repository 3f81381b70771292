/*
 * Shows keyword suggestions as a RecyclerView laid over the activity's fragment container while
 * the search box has focus. Each text change goes into a PublishSubject debounced by 250 ms, and
 * the last keyword reaches searchSuggest on the main thread, which restarts SearchSuggestProvider.
 * On success, a main-handler post updates the list only if the provider's keyword still equals the
 * trimmed box text. Tapping a suggestion calls SearchActivity.doSearch, and ON_DESTROY tears
 * everything down.
 */
package com.zallemex.story.search.controllers;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.support.quick.RecyclerQuickAdapter;
import com.zallemex.story.search.adapter.KeywordSuggestAdapter;
import com.zallemex.story.search.provider.SearchSuggestProvider;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 搜索关键词联想
 */

public class SearchKeywordAssociateFunction implements LifecycleObserver, ILoadPageEventListener,
		RecyclerQuickAdapter.OnItemClickListener {

	private SearchActivity activity;
	private EditText searchInput;

	private KeywordSuggestAdapter adapter;
	private SearchSuggestProvider suggestProvider;
	private RecyclerView listView;
	private ViewGroup container;
	private io.reactivex.disposables.Disposable subscription;
	private io.reactivex.subjects.PublishSubject<String> keywordSubject;
	/**
	 * Carries success callbacks to the main thread; its queue is emptied on destroy.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * With a null activity no observer is registered and ensureListView later refuses to build the
	 * list.
	 */
	SearchKeywordAssociateFunction(SearchActivity activity, EditText searchInput, final ViewGroup container) {
		this.activity = activity;
		if (this.activity != null) {
			this.activity.getLifecycle().addObserver(this);
		}
		this.searchInput = searchInput;
		this.container = container;

		keywordSubject = io.reactivex.subjects.PublishSubject.create();
		// Typing "a", "ab", "abc" less than 250 ms apart emits only "abc". The error consumer
		// ignores the error, which also ends the stream.
		subscription = keywordSubject.debounce(250L, TimeUnit.MILLISECONDS).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(new io.reactivex.functions.Consumer<String>() {
					@Override
					public void accept(final String keyword) {
						searchSuggest(keyword);
					}
				}, new io.reactivex.functions.Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) {

					}
				});

	}

	@OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
	public void searchActivityDestroy() {
		// Ends the subject and subscription, cancels any request in flight and drops pending
		// main-thread posts, so no suggestion refresh runs after the activity is destroyed.
		keywordSubject.onComplete();
		subscription.dispose();
		if (suggestProvider != null) {
			suggestProvider.cancelReuqest();
		}
		activity.getLifecycle().removeObserver(SearchKeywordAssociateFunction.this);
		mainHandler.removeCallbacksAndMessages(null);
	}

	void searchSuggest(String keyword) {
		// Blank keywords, including the empty string onTextChanged emits, send no request.
		if (keyword == null || keyword.trim().length() <= 0) {
			return;
		}

		if (suggestProvider == null) {
			suggestProvider = new SearchSuggestProvider();
		}

		// Cancels the previous request before the keyword changes, so only the newest keyword is
		// in flight.
		suggestProvider.cancelReuqest();
		suggestProvider.setKeyword(keyword);
		suggestProvider.reloadData(this);
	}

	void onFocusChanged(boolean isFocused) {
		if (!isFocused) {
			hideList();
		} else {
			// Regaining focus replays the current text to restart suggestions.
			onTextChanged(searchInput.getText());
		}
	}

	void onTextChanged(Editable input) {

		// Changes made while unfocused are ignored, e.g. setText("") from onBackPressed after
		// focus was cleared.
		if (searchInput.isFocused()) {
			// Empties the list at once, so old suggestions do not stay visible while new ones
			// load.
			updateList(null);

			String keyword = "";

			if (input != null) {
				keyword = input.toString().trim();
			}

			keywordSubject.onNext(keyword);

			if (TextUtils.isEmpty(keyword)) {
				hideList();
			} else {
				showList();
			}
		}

	}

	void showList() {
		if (!ensureListView()) {
			return;
		}

		// The parent check stops a second addView. bringChildToFront puts the list above the
		// fragments.
		if (listView.getParent() == null) {
			container.addView(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			container.bringChildToFront(listView);
		}

	}


	void hideList() {
		if (this.listView == null) {
			return;
		}
		if (this.listView.getParent() != null) {
			container.removeView(this.listView);
		}

	}

	private boolean ensureListView() {
		if (this.activity == null) {
			return false;
		}

		if (this.listView == null) {
			this.listView = new RecyclerView(activity);
			// Opaque white so the fragments underneath do not show through.
			listView.setBackgroundColor(0xffffffff);
			listView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
			this.adapter = new KeywordSuggestAdapter(this.listView);
			this.adapter.setOnItemClickListener(this);
			this.listView.setAdapter(this.adapter);
		}

		return true;
	}


	private void updateList(List<Object> models) {
		if (this.listView == null || this.adapter == null) {
			return;
		}
		if (models == null) {
			// A null list becomes an empty list, which clears the adapter.
			models = Collections.emptyList();
		}
		this.adapter.replaceAll(models);
	}

	@Override
	public void onBefore() {

	}

	@Override
	public void onSuccess() {
        mainHandler.post(() -> refreshSuggestions());
	}

	@Override
	public void onFailure(Throwable throwable, int statusCode, String content, int tipType,
			JSONObject header) {

	}

	private void refreshSuggestions() {
		Editable editable = searchInput.getText();
		// Drops late answers, e.g. a response for "ab" that arrives after the box reads "abc".
		if (TextUtils.equals(suggestProvider.getKeyword(), editable.toString().trim())) {
			updateList(suggestProvider.getResults());
		}
	}


	/**
	 * 关键字点击，直接进行搜索
	 */

	@Override
	public void onItemClick(View v, Object model, int position) {
		if (this.activity == null) {
			return;
		}

		// Provider results are the suggestion strings, so toString gives the word; searches use
		// type 0.
		this.activity.doSearch(model.toString(), 0);
	}
}
