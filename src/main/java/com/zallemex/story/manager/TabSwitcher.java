/*
 * Shows one fragment at a time from a fixed list inside one container. The constructor adds each
 * fragment not yet added as hidden, then shows index 0. selectTab shows the chosen fragment and
 * hides the rest without removing any, so each fragment keeps its state.
 */
package com.zallemex.story.manager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;

public class TabSwitcher {
    private FragmentManager fragmentManager;
    private ArrayList<Fragment> fragments;
    private int containerId;
    private int currentIndex;

    public TabSwitcher(FragmentManager manager, int container, ArrayList<Fragment> fragments) {
        fragmentManager = manager;
        containerId = container;
        this.fragments = fragments;
        addFragments();
    }

    private void addFragments() {
        for (Fragment fragment : fragments) {
            if (!fragment.isAdded()) {
                // Added hidden, so nothing shows until selectTab(0) picks the first one.
                fragmentManager.beginTransaction().add(containerId, fragment).hide(fragment).commit();
            }
        }
        selectTab(0);
    }

    public void selectTab(int index) {
        for (int i = 0; i < fragments.size(); i++) {
            // Each fragment gets its own transaction, committed allowing state loss, so switching
            // still goes through after the host's state is saved.
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment fragment = fragments.get(i);
            if (i == index) {
                transaction.show(fragment);
            } else {
                transaction.hide(fragment);
            }
            transaction.commitAllowingStateLoss();
        }
        // The index is not range-checked. An index past the end hides every fragment, and
        // getCurrentFragment then throws IndexOutOfBoundsException; an empty list throws there
        // too.
        currentIndex = index;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public Fragment getCurrentFragment() {
        return fragments.get(currentIndex);
    }
}
