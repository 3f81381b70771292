/*
 * Abstract host screen that shows tabs over a swipeable pager of list pages and switches them all
 * into a shared edit mode from a toolbar button. Subclasses supply the pager adapter through
 * createPagerAdapter. That adapter tracks which pages exist and which one is in front, and makes
 * the host the empty-state listener of each page it instantiates. That lets a page with an empty
 * list grey out the edit button and force the screen out of edit mode. Toggling edit mode locks
 * the tabs, player and pager swiping, enables the bottom edit bar, and gives the front page the
 * bar together with a height animator that swaps tab-strip space for edit-bar space. Refresh
 * requests made while the screen is not running are held until the next onStart.
 */
package com.zallemex.story.myresource.controller;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.ArraySet;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.m4399.framework.utils.DensityUtils;
import com.m4399.support.controllers.BaseFragment;
import com.zallemex.story.R;
import com.zallemex.story.common.adapter.SelectableAdapter;
import com.zallemex.story.common.widget.ScrollableViewPager;
import com.zallemex.story.helper.FragmentPagerHelper;
import com.zallemex.story.helper.ToolbarHelper;
import com.zallemex.story.myresource.widget.EditBottomView;

import java.util.Set;

public abstract class EditModeTabFragment extends BaseFragment implements SelectableAdapter.EmptyStateListener {

    private SlidingTabLayout tabLayout;
    private ScrollableViewPager viewPager;
    protected EditBottomView editBottomView;
    protected ViewGroup tabWrapper;

    private View editMenuItem;
    private TextView editTextView;

    private View bottomShadow;
    private View playerView;
    /**
     * Lets the first onStart discard any refresh that was requested before the screen was ever
     * started.
     */
    private boolean firstStart = true;
    /**
     * Set by refreshTabs and consumed either at once, when the page is running, or by the next
     * onStart.
     */
    private boolean needsRefresh = false;
    private boolean editMode = false;
    /**
     * Mirrors the enabled state of the toolbar edit item. It starts true, so a first
     * setEditEnabled(true) does nothing.
     */
    private boolean editEnabled = true;

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_mycenter_base_edit;
    }

    @Override
    protected void initView(ViewGroup container, Bundle savedInstanceState) {
        editMenuItem = getToolBar().findViewById(R.id.menu_edit_item);
        editTextView = (TextView) getToolBar().findViewById(R.id.tv_edit);

        tabWrapper = (ViewGroup) mainView.findViewById(R.id.v_sliding_tab_wrapper);
        tabLayout = (SlidingTabLayout) mainView.findViewById(R.id.sliding_tab_layout);
        viewPager = (ScrollableViewPager) mainView.findViewById(R.id.vp_content);
        editBottomView = (EditBottomView) mainView.findViewById(R.id.v_bottom_edit);
        bottomShadow = mainView.findViewById(R.id.v_bottom_edit_shadow);
        playerView = mainView.findViewById(R.id.v_bottom_player);

        // Must follow setAdapter, because the tab layout builds its tabs from the pager's adapter.
        viewPager.setAdapter(createPagerAdapter());
        tabLayout.setViewPager(viewPager);

        editMenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEditMode();
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        // The first start only clears the flag. Later starts run a refresh only if refreshTabs
        // asked for one while the screen was not running.
        if (firstStart) {
            firstStart = false;
            needsRefresh = false;
        } else if (needsRefresh) {
            needsRefresh = false;
            refreshItems();
        }
    }

    /**
     * Marks a refresh as pending, then runs it at once when the page is running so it is not
     * deferred to onStart.
     */
    public void refreshTabs() {
        needsRefresh = true;
        if (isPageRunning()) {
            needsRefresh = false;
            refreshItems();
        }
    }

    private void refreshItems() {
        EditPagerAdapter pagerAdapter = createPagerAdapter();
        if (pagerAdapter == null) return;
        pagerAdapter.refreshAll();
    }

    private void toggleEditMode() {
        // A toggle while the pager is dragging or settling is ignored, so the mode never flips
        // while the front page is still changing.
        if (viewPager.getScrollState() != ViewPager.SCROLL_STATE_IDLE) {
            return;
        }

        editMode = !editMode;
        editTextView.setText(getContext().getString(editMode ? R.string.complete : R.string.edit));
        applyEditMode(editMode);
    }

    /**
     * Makes the given page the only editable one among the tracked pages, so only it forwards
     * empty-state changes to the host. A null page or adapter does nothing.
     */
    private void selectItem(EditableListFragment item) {
        EditPagerAdapter pagerAdapter = createPagerAdapter();
        if (pagerAdapter == null || item == null) return;

        Set<EditableListFragment> fragments = pagerAdapter.getItems();
        if (fragments == null) return;

        for (EditableListFragment fragment : fragments) {
            if (fragment != item) {
                fragment.setEditable(false);
            } else {
                fragment.setEditable(true);
            }
        }
    }

    /**
     * The parameter is true when entering edit mode. Tabs, player and pager swiping are then
     * disabled while the edit bar is enabled, and the opposite happens when leaving.
     */
    protected void applyEditMode(boolean visible) {

        setViewEnabledRecursive(tabLayout, !visible);
        setViewEnabledRecursive(editBottomView, visible);
        setViewEnabledRecursive(playerView, !visible);
        viewPager.setCanScroll(!visible);

        editBottomView.reset();
        // The bar stays visible in both modes because its height, not its visibility, is animated.
        // Only the shadow is hidden outside edit mode.
        editBottomView.setVisibility(View.VISIBLE);
        bottomShadow.setVisibility(!visible ? View.GONE : View.VISIBLE);

        EditPagerAdapter pagerAdapter = createPagerAdapter();
        if (pagerAdapter == null || pagerAdapter.getCurrentItem() == null) return;

        EditableListFragment item = pagerAdapter.getCurrentItem();
        // When entering, the expand animator shrinks the tab wrapper from the tab height to 0 and
        // grows the bar from 0 to the bar height. The collapse animator runs the reverse.
        item.setItemAnimatorListener(visible ? createExpandAnimator() : createCollapseAnimator());
        item.onEditBarToggled(editBottomView, visible);
    }

    protected int getTabWrapperHeight() {
        return getResources().getDimensionPixelSize(R.dimen.dp_44);
    }

    protected int getEditBarHeight() {
        return DensityUtils.dip2px(getContext(),
                getResources().getInteger(R.integer.integer_48));
    }

    /**
     * Walks the whole view subtree so nested children stop taking touches too. A null view is
     * ignored.
     */
    private void setViewEnabledRecursive(View parent, boolean enabled) {
        if (parent == null) return;
        parent.setEnabled(enabled);
        if (!(parent instanceof ViewGroup)) return;
        ViewGroup group = (ViewGroup) parent;
        for (int i = 0, count = group.getChildCount(); i < count; i++) {
            setViewEnabledRecursive(group.getChildAt(i), enabled);
        }
    }

    public ValueAnimator.AnimatorUpdateListener createExpandAnimator() {
        int tabHeight = getTabWrapperHeight();
        int bottomHeight = getEditBarHeight();
        return new HeightAnimatorListener(tabHeight, 0, 0, bottomHeight);
    }

    public ValueAnimator.AnimatorUpdateListener createCollapseAnimator() {
        int tabHeight = getTabWrapperHeight();
        int bottomHeight = getEditBarHeight();
        return new HeightAnimatorListener(0, tabHeight, bottomHeight, 0);
    }

    @Override
    public void onEmptyChanged(boolean enabled) {
        setEditEnabled(enabled);
    }

    /**
     * Returns early when the state is unchanged. Disabling greys the edit text and leaves edit
     * mode, so an empty list cannot stay in edit mode.
     */
    public void setEditEnabled(Boolean enabled) {
        if (editEnabled == enabled) return;

        editEnabled = enabled;
        setViewEnabledRecursive(editMenuItem, enabled);
        editTextView.setTextColor(enabled ? getResources().getColor(R.color.toolBarTextColor) :
                getResources().getColor(R.color.toolBarDisEnableTextColor));
        if (!enabled) {
            exitEditMode();
        }
    }

    public void exitEditMode() {
        // Goes through toggleEditMode, so the exit is also skipped while the pager is not idle.
        if (!editMode) return;
        toggleEditMode();
    }

    protected abstract EditPagerAdapter createPagerAdapter();

    @Override
    protected void initToolBar() {
        setupNavigationToolBar();
        ToolbarHelper.setupFragmentToolbar(this);
        ToolbarHelper.addMenuItems(getToolBar(), R.layout.mtd_menu_edit, null);
    }

    /**
     * Pager adapter whose pages that are EditableListFragment instances take part in edit mode. It
     * records the front page and the set of instantiated pages.
     */
    protected abstract class EditPagerAdapter extends FragmentPagerAdapter {

        private EditableListFragment currentItem;
        /**
         * Holds the editable pages that are currently instantiated. They are added in
         * instantiateItem and removed in destroyItem.
         */
        private Set<EditableListFragment> items =
                new ArraySet<>(16);
        private FragmentManager fragmentManager;

        public EditPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        public void refreshAll() {
            // Refreshes each fragment that FragmentPagerHelper finds for this pager's view id,
            // skipping any that are not editable list pages.
            for (Fragment fragment : FragmentPagerHelper.getPagerFragments(this, fragmentManager, viewPager.getId())) {
                if (!(fragment instanceof EditableListFragment)) {
                    continue;
                }

                EditableListFragment editableListFragment = (EditableListFragment) fragment;
                editableListFragment.onRefresh();
            }
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // ViewPager calls this repeatedly for the same page. The identity check makes sure
            // activation, and the editable swap in selectItem, runs only when the front page
            // actually changes.
            super.setPrimaryItem(container, position, object);

            if (!(object instanceof EditableListFragment)) {
                return;
            }

            if (currentItem == object) {
                return;
            }

            activateItem(position, (EditableListFragment) object);
        }

        private void activateItem(int position, EditableListFragment fragment) {
            // currentItem is set before selectItem and the onItemActivated hook run, so both
            // already see the new front page.
            currentItem = fragment;
            selectItem(currentItem);
            onItemActivated(position, fragment);
        }

        /**
         * Hook for subclasses, run after the newly fronted page has been made the editable one. It
         * is empty by default.
         */
        protected void onItemActivated(int position, EditableListFragment fragment) {

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object object = super.instantiateItem(container, position);
            if (object instanceof EditableListFragment) {
                EditableListFragment fragment = (EditableListFragment) object;
                // The host becomes the page's empty-state listener so an empty list can disable
                // editing. destroyItem clears this again.
                fragment.setEditListener(EditModeTabFragment.this);
                items.add(fragment);
            }
            return object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            if (object instanceof EditableListFragment) {
                ((EditableListFragment) object).setEditListener(null);
            }
            items.remove(object);
        }

        public EditableListFragment getCurrentItem() {
            return currentItem;
        }

        public Set<EditableListFragment> getItems() {
            return items;
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * On each animation frame, sets the tab wrapper and edit bar heights between their from and to
     * values by the animator's fraction, and requests a layout for each.
     */
    protected class HeightAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

        final int fromTabHeight;
        final int toTabHeight;
        final int fromBottomHeight;
        final int toBottomHeight;

        public HeightAnimatorListener(int fh, int th, int fbh, int tbh) {
            fromTabHeight = fh;
            toTabHeight = th;
            fromBottomHeight = fbh;
            toBottomHeight = tbh;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float factor = animation.getAnimatedFraction();
            int height = interpolate(fromTabHeight, toTabHeight, factor);
            tabWrapper.getLayoutParams().height = height;
            tabWrapper.requestLayout();

            height = interpolate(fromBottomHeight, toBottomHeight, factor);
            editBottomView.getLayoutParams().height = height;
            editBottomView.requestLayout();
        }
    }

    /**
     * Steps from the start value toward the end value by the given fraction, truncating toward the
     * start. For example, from 120 to 0 at a factor of 0.25 gives 120 - (int)(30.0) = 90. From 0
     * to 120 at 0.25 gives 30.
     */
    private int interpolate(int from, int to, float factor) {
        if (from == to) {
            return from;
        }

        if (from > to) {
            return from - (int) ((from - to) * factor);
        }

        return from + (int) ((to - from) * factor);
    }

    /**
     * Implemented by pages that must react when the host opens or closes the shared edit bar.
     */
    public interface EditBarListener {
        void onEditBarToggled(EditBottomView editBar, boolean toggled);
    }
}
