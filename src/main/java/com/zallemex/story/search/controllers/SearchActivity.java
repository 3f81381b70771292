/*
 * The search screen has a search box above a container where a TabSwitcher switches between the
 * history fragment (tab 0) and the results fragment (tab 1). While the user types,
 * SearchKeywordAssociateFunction lays a suggestion list over the same container. initData sets
 * defaultKeyword and initView then shows it as the hint. The IME search action, the search button
 * and suggestion taps all end in doSearch, which records history, updates the results fragment and
 * shows tab 1. When speech search is enabled in ConfigManager, a speech fragment is added over the
 * history state and removed when results show.
 */
package com.zallemex.story.search.controllers;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.m4399.framework.utils.KeyboardUtils;
import com.m4399.framework.utils.RandomUtils;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.controllers.BaseActivity;
import com.zallemex.story.R;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.helper.ClickUtils;
import com.zallemex.story.helper.EditTextHelper;
import com.zallemex.story.helper.ToolbarHelper;
import com.zallemex.story.manager.PermissionRequester;
import com.zallemex.story.manager.PermissionRequester.PermissionRequestConfig;
import com.zallemex.story.manager.TabSwitcher;

import java.util.ArrayList;

/**
 * 搜索页面
 */

public class SearchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra read by initData; its value becomes the hint and the fallback keyword for empty
     * submissions.
     */
    private static final String ARGUMENT_DEFAULT_KEYWORD = "intent.extra.search.default.keyword";
    /**
     * Only used to pick a random default keyword when the intent supplies none.
     */
    private ArrayList<String> hotKeywords;
    //搜索页面关键词
    private String defaultKeyword;
    //返回按钮
    private View navBackView;
    //搜索框
    private EditText searchBar;
    // 清空按钮
    private View clearView;
    //搜索按钮
    private View searchButton;
    //搜索历史
    private SearchHistoryFragment historyFragment;
    //搜索结果
    private SearchResultFragment resultFragment;
    //语音搜索页面
    private SpeechSearchFragment speechSearchFragment;
    //搜索关键词联想
    private SearchKeywordAssociateFunction associateFunction;
    private ViewGroup fragmentContainer;
    private TabSwitcher pagerSwitcher;
    /**
     * Set only by showResults; onBackPressed uses it so back returns to history only after results
     * were shown once.
     */
    private boolean hasSearched = false;

    /**
     * Order matters: index 0 is history and index 1 is results, matching selectTab(0) and
     * selectTab(1).
     */
    private ArrayList<android.support.v4.app.Fragment> fragments = new ArrayList<>();

    @Override
    protected void initData(Intent intent) {
        // With no extras at all, defaultKeyword stays null and no hot keyword is drawn either.
        Bundle extras = intent.getExtras();
        hotKeywords = ConfigManager.getInstance().getHotKeywords();

        if (extras != null) {
            this.defaultKeyword = extras.getString(ARGUMENT_DEFAULT_KEYWORD);

            if (TextUtils.isEmpty(this.defaultKeyword) && !hotKeywords.isEmpty()) {
                // 从热词中随机指定一个
                int pos = RandomUtils.nextInt(0, hotKeywords.size());
                // The index is drawn with bounds 0 and the list size, e.g. 0 and 3 for three hot
                // words.
                this.defaultKeyword = hotKeywords.get(pos);
            }
        }

    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        navBackView = findViewById(R.id.v_nav_back);
        searchBar = (EditText) findViewById(R.id.et_search_bar_content);
        String noKeyword = getString(R.string.search_no_keyword_tip);

        // Only the hint is set and the text stays empty, so submitting blank input falls back to
        // defaultKeyword in doSearch.
        searchBar.setHint(!TextUtils.isEmpty(this.defaultKeyword) ? defaultKeyword : noKeyword);

        clearView = findViewById(R.id.v_search_clear_content);
        searchButton = findViewById(R.id.v_search);
        fragmentContainer = (ViewGroup) findViewById(R.id.fragment_container);

        navBackView.setOnClickListener(this);
        clearView.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        // Created before the listeners below because both forward focus and text events to it.
        associateFunction = new SearchKeywordAssociateFunction(this, searchBar, fragmentContainer);

        searchBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean flag) {

                Editable text = searchBar.getText();
                // The clear button shows only when the box has text and also holds focus.
                boolean isTextEmpty = !(text != null && text.length() > 0 && searchBar.isFocused());
                clearView.setVisibility(isTextEmpty ? View.GONE : View.VISIBLE);
                if (flag) {
                    // Gaining focus always returns to the history tab; passing false skips adding
                    // the speech fragment.
                    switchPage(false);
                }
                associateFunction.onFocusChanged(flag);
            }
        });

        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean isTextEmpty = !(s != null && s.length() > 0 && searchBar.isFocused());
                clearView.setVisibility(isTextEmpty ? View.GONE : View.VISIBLE);
                associateFunction.onTextChanged(s);
                // Empty or unfocused text re-adds the speech fragment if enabled; it does not
                // change the selected tab.
                if (isTextEmpty) {
                    showHistory();
                }
            }
        });
        searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    submitSearch();
                    // Both branches return false, so the IME still runs its default handling after
                    // a search.
                    return false;
                }
                return false;
            }
        });

        fragments.add(getHistoryFragment());
        fragments.add(getResultFragment());
        // Both fragments must be in the list before the switcher is built; switchPage(true) then
        // shows history and adds the speech fragment.
        pagerSwitcher = new TabSwitcher(getSupportFragmentManager(), R.id.fragment_container, fragments);
        switchPage(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the box is focused but the keyboard is closed on resume, a click on the box is
        // simulated 200 ms later.
        if (searchBar.isFocused() && !KeyboardUtils.isOpenInput(this, searchBar)) {
            searchBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ClickUtils.simulateClick(searchBar);
                }
            }, 200);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v_nav_back:
                onBackPressed();
                break;
            case R.id.v_search:
                // The analytics event is logged only for the button, not for the IME search
                // action.
                UMengEventUtils.onEvent("search_search_click");
                submitSearch();
                break;
            case R.id.v_search_clear_content:
                // Setting null text runs afterTextChanged with empty input, which hides the clear
                // button and calls showHistory.
                searchBar.setText(null);
                break;
            default:
                break;
        }
    }

    @Override
    protected void resolveContentImmersiveMode() {
        ToolbarHelper.setupStatusBar(this);
    }

    private void submitSearch() {
        if (searchBar.getText() != null) {
            doSearch(searchBar.getText().toString(), 0);
        }
    }

    /**
     * The parameter shadows the field. Input is trimmed, and blank input uses the field's default,
     * e.g. "  " with default "abc" searches "abc". With no default either, a toast is shown and
     * nothing is searched.
     */
    protected void doSearch(String defaultKeyword, int type) {
        String keyword = defaultKeyword;
        if (keyword != null) {
            keyword = keyword.trim();
        }
        if (TextUtils.isEmpty(keyword)) {
            if (TextUtils.isEmpty(this.defaultKeyword)) {
                Toaster.showToast(this, R.string.search_input_keyword_tip);
                return;
            } else {
                keyword = this.defaultKeyword;
            }
        }

        // setText runs the TextWatcher while the box still has focus, so the suggestion helper
        // also receives the final keyword.
        searchBar.setText(keyword);
        historyFragment.getHistoryManager().addHistory(keyword);
        EditTextHelper.clearFocusAndHideKeyboard(searchBar);
        // submitSearch and suggestion taps both pass type 0.
        getResultFragment().updateSearch(keyword, type);
        showResults();
    }

    /**
     * Always selects tab 0 (history); the flag only decides whether the speech fragment is added.
     */
    private void switchPage(boolean showAssociated) {
        // Guards calls made before initView creates the switcher.
        if (pagerSwitcher == null) {
            return;
        }

        pagerSwitcher.selectTab(0);

        if (showAssociated) {
            showHistory();
        }
    }

    private void showResults() {
        if (pagerSwitcher == null) {
            return;
        }
        hasSearched = true;
        pagerSwitcher.selectTab(1);
        if (!ConfigManager.getInstance().isSpeechSearchOpen()) {
            return;
        }
        // commitAllowingStateLoss lets the removal run even after the activity state was saved.
        getSupportFragmentManager().beginTransaction().remove(getSpeechSearchFragment()).commitAllowingStateLoss();

    }

    private void showHistory() {
        if (!ConfigManager.getInstance().isSpeechSearchOpen()) {
            return;
        }
        // The isAdded check stops the same speech fragment from being added twice.
        if (!getSpeechSearchFragment().isAdded()) {
           getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, getSpeechSearchFragment()).commitAllowingStateLoss();
        }
    }

    private boolean isShowingResult() {
        if (pagerSwitcher != null) {
            return pagerSwitcher.getCurrentFragment() == getResultFragment();
        }
        // Without a switcher this reports results, but hasSearched is then still false, so back
        // leaves the screen.
        return true;
    }

    @Override
    public void onAttachFragment(android.support.v4.app.Fragment fragment) {
        // Keeps the first attached instance of each type, so fragments re-attached by the fragment
        // manager are what the getters return.
        if (fragment instanceof SearchHistoryFragment && historyFragment == null) {
            this.historyFragment = (SearchHistoryFragment) fragment;
        } else if (fragment instanceof SearchResultFragment && resultFragment == null) {
            this.resultFragment = (SearchResultFragment) fragment;
        }
    }

    //获取页面中的历史记录页面
    public SearchHistoryFragment getHistoryFragment() {
        // Lazy creation; onAttachFragment may already have set it.
        if (this.historyFragment == null) {
            this.historyFragment = new SearchHistoryFragment();
        }
        return this.historyFragment;
    }

    //获取页面中的搜索结果页
    public SearchResultFragment getResultFragment() {
        if (this.resultFragment == null) {
            this.resultFragment = new SearchResultFragment();
        }
        return this.resultFragment;
    }

    //获取语音搜索页面
    public SpeechSearchFragment getSpeechSearchFragment() {
        if (this.speechSearchFragment == null) {
            this.speechSearchFragment = new SpeechSearchFragment();
        }
        return this.speechSearchFragment;
    }


    @Override
    public void onBackPressed() {
        if (this.searchBar.isFocused()) {
            EditTextHelper.clearFocusAndHideKeyboard(this.searchBar);
        }

        // The focus is cleared first, so setText("") reaches afterTextChanged as empty and re-adds
        // the speech fragment, even though switchPage(false) does not.
        if (isShowingResult() && hasSearched) {
            searchBar.setText("");
            switchPage(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     *  显示软键盘
     * */
    public void showSearchKeyboard() {
        KeyboardUtils.showKeyboard(searchBar, this);
    }

    /**
     *  隐藏软键盘
     * */
    public void hideSearchKeyboard() {
        // Hides the keyboard only when the box is focused and the keyboard is reported open.
        if (searchBar.isFocused() && KeyboardUtils.isOpenInput(this, this.searchBar)) {
            KeyboardUtils.hideKeyboard(this, this.searchBar);
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_search;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases only a speech fragment that was actually created.
        if (this.speechSearchFragment != null) {
            speechSearchFragment.release();
        }

        // Clears the shared PermissionRequester config when this screen goes away.
        PermissionRequester.getInstance().setConfig((PermissionRequestConfig) null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards permission results to the singleton requester.
        PermissionRequester.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected String getUmengPageTitle() {
        // Page title reported to analytics.
        return "搜索";
    }

}
