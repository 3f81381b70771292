/*
 * Builds the search landing page: a grid of hot words, a flex row of image tiles for words others
 * look for, and the user's recent searches as tags. initData picks the book or the general word
 * groups from ConfigManager by search type, and initView fills the hot and find sections from them
 * once. The history section is filled only through onHistoryChanged, which SearchHistoryManager
 * calls after each refresh, add or clear. onUserVisible triggers such a refresh each time the page
 * is shown. Every tap ends in SearchActivity.doSearch or a StoryNavigator page, plus an analytics
 * event chosen by search type.
 */
package com.zallemex.story.search.controllers;

import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.m4399.framework.utils.ActivityStateUtils;
import com.m4399.framework.utils.DensityUtils;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.controllers.BaseFragment;
import com.m4399.support.utils.ImageUtils;
import com.zallemex.story.R;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.common.widget.FlowLayout2;
import com.zallemex.story.common.widget.GridViewLayout;
import com.zallemex.story.common.widget.SelectionAdapter;
import com.zallemex.story.common.widget.TagFlowLayout;
import com.zallemex.story.common.widget.action.AlertAction;
import com.zallemex.story.common.widget.action.MessageDialog;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.navigation.model.HotSearchGroup;
import com.zallemex.story.navigation.model.HotSearchItem;
import com.zallemex.story.search.adapter.HotWordGridLayout;
import com.zallemex.story.search.views.FlexboxLayout;

import java.util.ArrayList;

/**
 * 搜索历史记录、热门搜索、大家都在找
 *
 */

public class SearchHistoryFragment extends BaseFragment implements View.OnClickListener,
        GridViewLayout.OnItemClickListener,
        TagFlowLayout.OnTagClickListener,
        SearchHistoryManager.HistoryChangeListener {

    private NestedScrollView scrollView;

    private int searchType;

    private View hotContainer;
    private GridViewLayout hotGrid;

    private View findContainer;
    private FlexboxLayout flexLayout;

    private RelativeLayout historyWrapper;
    private View clearHistoryView;

    private TagFlowLayout historyFlowLayout;

    private HotSearchGroup hotList;
    private HotSearchGroup everyoneList;
    private SearchHistoryManager historyManager;

    /**
     * Created lazily with this fragment as its listener, so a manager obtained here reports every
     * change back to onHistoryChanged.
     */
    public SearchHistoryManager getHistoryManager() {
        if (historyManager == null) {
            historyManager = new SearchHistoryManager(this);
        }
        return historyManager;
    }

    @Override
    protected void initData(Bundle bundle) {
        super.initData(bundle);
        searchType = bundle.getInt("intent.extra.search_type");
        // Type 3 uses the book word groups; every other type, including a missing extra that
        // getInt reads as 0, uses the general ones.
        if (searchType == 3) {
            hotList = ConfigManager.getInstance().getSearchWordBookHot();
            everyoneList = ConfigManager.getInstance().getSearchWordBookFind();
        } else {
            hotList = ConfigManager.getInstance().getSearchWordHot();
            everyoneList = ConfigManager.getInstance().getSearchWordFind();
        }
    }

    @Override
    protected void initView(ViewGroup container, Bundle savedInstanceState) {

        scrollView = (NestedScrollView)mainView.findViewById(R.id.scrollView);
        // 热门
        hotContainer = mainView.findViewById(R.id.ll_search_hot);
        hotGrid = (GridViewLayout) mainView.findViewById(R.id.gv_search_hot);
        // 大家都在找
        findContainer = mainView.findViewById(R.id.ll_search_find);
        flexLayout = (FlexboxLayout)mainView.findViewById(R.id.fl_search_find);

        historyWrapper = (RelativeLayout) mainView.findViewById(R.id.rl_search_history_wrapper);
        clearHistoryView = mainView.findViewById(R.id.v_search_clear_history);
        clearHistoryView.setOnClickListener(this);
        historyFlowLayout = (TagFlowLayout) mainView.findViewById(R.id.tfl_search_history);
        // Each section keeps its layout visibility unless its group is non-null with a non-empty
        // list; it is filled once here and not rebuilt later.
        if (hotList != null && !hotList.getList().isEmpty()) {
            hotContainer.setVisibility(View.VISIBLE);
            hotGrid.setAdapter(new HotWordGridLayout(getContext()));
            hotGrid.setOnItemClickListener(this);
            hotGrid.setNumRows(0);
            hotGrid.getAdapter().setItems(hotList.getList());
        }

        if (everyoneList != null && !everyoneList.getList().isEmpty()) {
            findContainer.setVisibility(View.VISIBLE);
            // One ImageView per entry, wrap-content wide and integer_33 dp tall (converted with
            // dip2px), with 16 dp below and 10 dp to the right as spacing inside the flex layout.
            for (int i = 0; i < everyoneList.getList().size(); i++){
                ImageView imageView = new ImageView(getContext());
                imageView.setClickable(true);
                FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        DensityUtils.dip2px(getContext(), getResources().getInteger(R.integer.integer_33)));

                params.bottomMargin = DensityUtils.dip2px(getContext(), 16);
                params.rightMargin = DensityUtils.dip2px(getContext(), 10);
                imageView.setLayoutParams(params);

                ImageUtils.loadImage(getContext(), imageView, everyoneList.getList().get(i).getPic(), R.drawable.mtd_patch_imageview_placeholder);

                // The loop index is copied into a final local so the click listener can read it;
                // the keyword is looked up again from everyoneList at click time.
                final int j = i;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getSearchActivity().doSearch(everyoneList.getList().get(j).getKeyword(),0);
                        // Book search (type 3) reports to the booksearch_ events and other types
                        // to the search_ events; history and hot-word taps use the same split.
                        if (searchType == 3) {
                            UMengEventUtils.onEvent("booksearch_module_click", "宝贝都在找");
                            UMengEventUtils.onEvent("booksearch_everyone_search_click", everyoneList.getList().get(j).getKeyword());
                        } else {
                            UMengEventUtils.onEvent("search_everyone_search_click", everyoneList.getList().get(j).getKeyword());
                            UMengEventUtils.onEvent("search_module_click", "宝贝都在找");

                        }
                    }
                });

                flexLayout.addView(imageView);
            }
        }

        // Any touch on the scroll area calls the activity's hideSearchKeyboard. Returning false
        // lets the scroll view still handle the touch.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                getSearchActivity().hideSearchKeyboard();
                return false;
            }
        });
    }

    /**
     * The cast requires the host activity to be a SearchActivity; every search, keyboard and
     * history tap goes through it.
     */
    private SearchActivity getSearchActivity() {
        return (SearchActivity)getActivity();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.v_search_clear_history) {
            showClearHistoryDialog();
        }
    }

    @Override
    public boolean onTagClick(View view, int position, FlowLayout2 parent) {
        HotSearchItem item = everyoneList.getList().get(position);
        getSearchActivity().doSearch(item.getKeyword(),0);
        return false;
    }

    /**
     * Confirm clears the stored history through the manager, which then calls onHistoryChanged
     * with null so the section is hidden; the cancel action has no callback.
     */
    private void showClearHistoryDialog(){
        MessageDialog dialog = new MessageDialog(getContext());
        dialog.setMessageResource(R.string.clear_all_search_history_tip);
        dialog.addAction(AlertAction.cancelBuilder(getContext()).build())
                .addAction(AlertAction.confirmBuilder(getContext()).setCallback(action -> onClearConfirmed(action)).build());
        dialog.show();
    }

    private void onClearConfirmed(AlertAction action){
        getHistoryManager().clearHistory();
    }

    @Override
    public void onHistoryChanged(final ArrayList<String> history) {

        // The manager calls this from inside its queued task, so UI work is posted to the main
        // thread. Without an activity the update is dropped, and it is dropped again if the
        // context is destroyed by the time the runnable runs.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ActivityStateUtils.isDestroy(getContext())) return;
                    // Null comes from clearHistory or an empty store and hides the whole section.
                    if (history != null && !history.isEmpty()) {
                        historyWrapper.setVisibility(View.VISIBLE);
                        historyFlowLayout.setAdapter(new SelectionAdapter<String>(history) {
                            @Override
                            public View getView(FlowLayout2 parent, final int position, final String item) {
                                TextView historyItem = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.mtd_view_search_history_flow_layout_item, null);
                                if (!TextUtils.isEmpty(item)) {
                                    // Tags show at most five characters plus an ellipsis; for
                                    // example "bedtime" becomes "bedti...". The full string is
                                    // still what gets searched on tap.
                                    if (item.length() > 5) {
                                        historyItem.setText(item.substring(0,5) + "...");
                                    } else {
                                        historyItem.setText(item);
                                    }
                                }
                                return historyItem;
                            }
                        });
                        historyFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                            @Override
                            public boolean onTagClick(View view, int position, FlowLayout2 parent) {
                                // Reads the list captured by this update, so positions match the
                                // tags that were built from it.
                                getSearchActivity().doSearch(history.get(position),0);
                                if (searchType == 3) {
                                    UMengEventUtils.onEvent("booksearch_module_click", "搜索记录");
                                } else {
                                    UMengEventUtils.onEvent("search_module_click", "搜索记录");
                                }
                                return false;
                            }
                        });
                    } else {
                        historyWrapper.setVisibility(View.GONE);
                    }
                }
            });
        }

    }

    @Override
    protected void onUserVisible(boolean isFirstVisible) {
        super.onUserVisible(isFirstVisible);
        // Reloads history every time the page becomes visible, so changes stored while the page
        // was hidden appear when it is shown again.
        getHistoryManager().refreshHistory();
    }

    @Override
    public void onItemClick(ViewGroup parent, View view, int position) {
        HotSearchItem item = hotList.getList().get(position);
        // An item without a value is a plain keyword search; one with a value instead opens the
        // page given by its value and type through StoryNavigator.
        if (TextUtils.isEmpty(item.getValue())) {
            getSearchActivity().doSearch(item.getKeyword(), 0);
        } else {
            StoryNavigator.getInstance().openByType(getContext(), item.getValue(), item.getType(), item.getKeyword(), "", false, "", "", false);
        }
        if (searchType == 3) {
            UMengEventUtils.onEvent("booksearch_big_ip_click",item.getKeyword());
            UMengEventUtils.onEvent("booksearch_module_click", "热门小主角");
        } else {
            UMengEventUtils.onEvent("search_big_ip_click",item.getKeyword());
            UMengEventUtils.onEvent("search_module_click", "热门小主角");
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_search_history;
    }

    @Override
    protected boolean isSupportToolBar() {
        return false;
    }

}
