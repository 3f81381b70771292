/*
 * Combines a tab strip, a ViewPager of fragment pages and a pop-up menu listing the same page
 * titles as tags, so a page can be picked either by tab or by tag. setupWithAdapter must run
 * before the menu is useful: it binds the pager, links the tabs to it and builds the tag list from
 * the adapter's page titles. Clicking the switch area posts showPopupMenu, which marks the
 * currently selected tab's tag and animates the menu in. Clicking the mask, the bottom view or a
 * tag posts hidePopupMenu. Tab selections and menu show/hide events go to optional listeners.
 */
package com.zallemex.story.common.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallemex.story.R;

public class CommonSlidingTabTemplateView extends FrameLayout{
    private LinearLayout tabWrapper;
    private TabLayout tabLayout;
    private FrameLayout popupMenuSwitchWrapper;
    private FrameLayout contentWrapper;
    private ViewPager contentViewPager;
    private FrameLayout popupMenuWrapper;
    private View popupMenuMask;
    private FrameLayout popupMenuContentWrapper;
    private View bottomPutAwayView;
    private TagFlowLayout tagFlowLayout;

    private TabSelectedListener tabSelectedListener;
    private MenuOperationListener menuOperationListener;

    /**
     * Handler on the main looper; clicks post the show and hide tasks through it, so the menu
     * changes run on the UI thread as a later message rather than inside the click callback.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The two Runnables are created once and reused for every post.
     */
    private Runnable hideMenuTask = () -> hidePopupMenu();
    private Runnable showMenuTask = () -> showPopupMenu();

    public CommonSlidingTabTemplateView(Context context) {
        super(context);
        init(context);
    }

    public CommonSlidingTabTemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        // Inflated without attaching and then added below with explicit MATCH_PARENT params, so
        // the template always fills this FrameLayout.
        View root = LayoutInflater.from(context).inflate(R.layout.mtd_view_common_sliding_tab_layout_template,this,false);
        tabWrapper = root.findViewById(R.id.sliding_tab_layout_wrapper);
        tabLayout = root.findViewById(R.id.sliding_tab_layout);
        popupMenuSwitchWrapper = root.findViewById(R.id.popup_menu_switch_wrapper);
        popupMenuSwitchWrapper.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.post(showMenuTask);
            }
        });
        contentWrapper = root.findViewById(R.id.content_wrapper_view);
        contentViewPager = root.findViewById(R.id.content_view_pager);
        popupMenuWrapper = root.findViewById(R.id.popup_menu_wrapper);
        popupMenuMask = root.findViewById(R.id.popup_menu_mask);
        popupMenuMask.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.post(hideMenuTask);
            }
        });
        popupMenuContentWrapper = root.findViewById(R.id.popup_menu_content_wrapper);
        bottomPutAwayView = root.findViewById(R.id.v_bottom_put_away);
        bottomPutAwayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.post(hideMenuTask);
            }
        });
        // The menu starts fully hidden; showPopupMenu is the only method that makes the wrapper
        // visible again.
        popupMenuWrapper.setVisibility(GONE);
        popupMenuMask.setVisibility(GONE);
        popupMenuContentWrapper.setVisibility(GONE);
        tagFlowLayout = root.findViewById(R.id.tag_flow_layout);
        addView(root,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        // Only new selections are forwarded, with the tab's position and its text cast to String;
        // reselecting the current tab reports nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tabSelectedListener!=null){
                    tabSelectedListener.onTabSelected(tab.getPosition(), (String) tab.getText());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * A null adapter leaves the view untouched. startPosition is both the pager's first page and
     * the tag first selected in the menu; titles are read once, from the adapter's count at call
     * time.
     */
    public void setupWithAdapter(FragmentStatePagerAdapter adapter, int startPosition){
        if (adapter==null){
            return;
        }
        contentViewPager.setAdapter(adapter);
        // Linked after setAdapter so the TabLayout builds its tabs from this adapter, and before
        // setCurrentItem so the selected tab follows the start page.
        tabLayout.setupWithViewPager(contentViewPager);
        contentViewPager.setCurrentItem(startPosition);
        int itemCount = adapter.getCount();
        String[] titles = new String[itemCount];
        for(int i=0;i<itemCount;i++){
            titles[i] = (String) adapter.getPageTitle(i);
        }
        tagFlowLayout.setAdapter(new TagTitleAdapter(titles));
        // A tag click moves the pager, which the linked TabLayout follows, then posts the menu's
        // hide task.
        tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout2 parent) {
                contentViewPager.setCurrentItem(position);
                handler.post(hideMenuTask);
                return true;
            }
        });
        tagFlowLayout.getAdapter().select(new int[]{startPosition});
    }

    /**
     * Re-syncs the tag selection with the tab strip each time, since the page may have changed by
     * swipe or tab since the menu was last open. The wrapper is made visible along with the
     * content and mask, so they can be drawn while their in-animations run.
     */
    public void showPopupMenu(){
        if (tagFlowLayout.getAdapter()!=null){
            tagFlowLayout.getAdapter().select(new int[]{tabLayout.getSelectedTabPosition()});
        }
        Animation menuInAnim = AnimationUtils.loadAnimation(getContext(),R.anim.mtd_common_sliding_tab_template_popup_menu_content_in);
        Animation maskInAnim = AnimationUtils.loadAnimation(getContext(),R.anim.mtd_common_sliding_tab_template_popup_menu_mask_in);
        popupMenuWrapper.setVisibility(VISIBLE);
        popupMenuContentWrapper.setVisibility(VISIBLE);
        popupMenuMask.setVisibility(VISIBLE);
        popupMenuContentWrapper.startAnimation(menuInAnim);
        popupMenuMask.startAnimation(maskInAnim);
        if (menuOperationListener!=null){
            menuOperationListener.onMenuShown();
        }
    }

    /**
     * onMenuHidden is called as soon as the out-animations start, not when they finish.
     */
    public void hidePopupMenu(){
        Animation menuOutAnim = AnimationUtils.loadAnimation(getContext(),R.anim.mtd_common_sliding_tab_template_popup_menu_content_out);
        Animation maskOutAnim = AnimationUtils.loadAnimation(getContext(),R.anim.mtd_common_sliding_tab_template_popup_menu_mask_out);
        popupMenuContentWrapper.setVisibility(GONE);
        popupMenuMask.setVisibility(GONE);
        popupMenuContentWrapper.startAnimation(menuOutAnim);
        popupMenuMask.startAnimation(maskOutAnim);
        if (menuOperationListener!=null){
            menuOperationListener.onMenuHidden();
        }
    }

    public void setOnTabSelectedListener(TabSelectedListener l){
        this.tabSelectedListener = l;
    }

    public void setOnMenuOperationListener(MenuOperationListener l){
        this.menuOperationListener = l;
    }

    /**
     * Tag adapter whose items are the page titles; getView inflates the item layout and returns
     * the TextView found in it, filled with the title.
     */
    private class TagTitleAdapter extends SelectionAdapter<String>{

        public TagTitleAdapter(String[] datas) {
            super(datas);
        }

        @Override
        public View getView(FlowLayout2 parent, final int position, final String item) {
            View root = LayoutInflater.from(CommonSlidingTabTemplateView.this.getContext()).inflate(R.layout.mtd_textview_tag_flow_layout_item,parent,false);
            TextView textView = root.findViewById(R.id.tv_tag_title);
            textView.setText(item);
            return textView;
        }
    }

    /**
     * Receives the selected tab's position and its text as a String.
     */
    public interface TabSelectedListener{
        void onTabSelected(int position, String title);
    }

    public interface MenuOperationListener{
        void onMenuShown();
        void onMenuHidden();
    }

    /**
     * Both callbacks are empty, so a caller can subclass this and override only the one it needs.
     */
    public static class MenuOperationAdapter implements MenuOperationListener{
        @Override
        public void onMenuShown() {

        }

        @Override
        public void onMenuHidden() {

        }
    }
}
