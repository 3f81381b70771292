/*
 * Pager adapter that keeps one fragment per page and, when a page is destroyed, keeps only that
 * fragment's saved state so it can be rebuilt later. The fragments list and the savedStates list
 * are both indexed by page position and padded with nulls as positions grow. instantiateItem and
 * destroyItem add to one lazily opened transaction, which finishUpdate commits and runs at once.
 * saveState writes the saved states and the live fragments into a Bundle, and restoreState
 * rebuilds both lists from that Bundle.
 */
package com.m4399.support.tablayout;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import common.logging.Logger;

import java.util.ArrayList;

/**
 * Implementation of {@link android.support.v4.view.PagerAdapter} that
 * uses a {@link Fragment} to manage each page. This class also handles
 * saving and restoring of fragment's state.
 *
 * <p>When pages are destroyed, only the saved state of their fragment
 * is kept.
 *
 * <p>Subclasses need to implement {@link #getItem(int)}
 * and {@link #getCount()} to have a working adapter.
 */
public abstract class FragmentStatePagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    /**
     * Opened by the first instantiateItem or destroyItem of an update and shared by both until
     * finishUpdate commits it and sets it back to null.
     */
    private FragmentTransaction curTransaction = null;
    /**
     * State of destroyed pages by position; a null entry means no state was saved there.
     */
    private ArrayList<Fragment.SavedState> savedStates = new ArrayList<Fragment.SavedState>();
    /**
     * Live fragments by position; null where a page was destroyed or never created.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private Fragment curFragment = null;

    public FragmentStatePagerAdapter(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    public abstract Fragment getItem(int position);

    @Override
    public void startUpdate(ViewGroup container) {
    }

    public ArrayList<Fragment> getFragments() {
        return fragments;
    }

    /**
     * Returns the cached fragment when the position already holds one, for example after
     * restoreState. Otherwise it asks getItem for a fragment, gives it any saved state, stores it
     * and queues it for adding to the container.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // If we already have this item instantiated, there is nothing
        // to do.  This can happen when we are restoring the entire pager
        // from its saved state, where the fragment manager has already
        // taken care of restoring the fragments we previously had instantiated.
        if (fragments.size() > position) {
            Fragment f = fragments.get(position);
            if (f != null) {
                return f;
            }
        }

        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }

        Fragment fragment = getItem(position);
        Log.v("FragStatePagerAdapter", "Adding item #" + position + ": f=" + fragment);
        // The saved state has to be set before the fragment is added, because a fragment that is
        // already added refuses setInitialSavedState; a failure there is logged and the page
        // starts fresh.
        if (savedStates.size() > position) {
            Fragment.SavedState fss = savedStates.get(position);
            if (fss != null) {
                try {
                    fragment.setInitialSavedState(fss);
                }catch(Exception e){
                    Log.v("FragStatePagerAdapter", e.toString());
                    e.printStackTrace();
                }
            }
        }
        // Pads with nulls so set works: with size 1 and position 3, three nulls are added to reach
        // size 4, then index 3 is set.
        while (fragments.size() <= position) {
            fragments.add(null);
        }

        // New pages start with menu and user-visible hint off; setPrimaryItem turns them on for
        // the current page only.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);

        fragments.set(position, fragment);/*这里将Fragment实例进行了存储*/
        curTransaction.add(container.getId(), fragment);
        return fragment;
    }

    /**
     * Saves the fragment's state under its position, clears its slot and queues its removal. If
     * saveFragmentInstanceState throws IllegalStateException, none of the three steps run and the
     * fragment stays in the list and in the container.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;

        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        Log.v("FragStatePagerAdapter", "Removing item #" + position + ": f=" + object + " v=" + ((Fragment) object).getView());
        while (savedStates.size() <= position) {
            savedStates.add(null);
        }
        try {
            savedStates.set(position, fragmentManager.saveFragmentInstanceState(fragment));
            fragments.set(position, null);
            curTransaction.remove(fragment);
        }catch (IllegalStateException e){
            e.printStackTrace();
        }
    }

    /**
     * Moves the menu visibility and user-visible hint from the old primary fragment to the new
     * one, so at most one page has them on; repeat calls with the same fragment do nothing.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != curFragment) {
            if (curFragment != null) {
                curFragment.setMenuVisibility(false);
                curFragment.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            curFragment = fragment;
        }
    }

    /**
     * Commits with state loss allowed so a commit after the host saved its state does not throw.
     * The pending transactions then run at once, so fragment views exist before isViewFromObject
     * is asked. The field is cleared before that step so the next update opens a new transaction.
     */
    @Override
    public void finishUpdate(ViewGroup container) {
        if (curTransaction != null) {
            try {
                curTransaction.commitAllowingStateLoss();
                curTransaction = null;
                fragmentManager.executePendingTransactions();
            }catch(Exception e){
                e.printStackTrace();
            }catch (Error e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    /**
     * Returns null when there are no saved states and no added fragments. Saved states go under
     * "states" and each added fragment under "f" plus its position, for example "f2" for position
     * 2.
     */
    @Override
    public Parcelable saveState() {
        Bundle state = null;
        if (savedStates.size() > 0) {
            state = new Bundle();
            Fragment.SavedState[] fss = new Fragment.SavedState[savedStates.size()];
            savedStates.toArray(fss);
            state.putParcelableArray("states", fss);
        }
        for (int i = 0; i < fragments.size(); i++) {
            Fragment f = fragments.get(i);
            if (f != null && f.isAdded()) {
                if (state == null) {
                    state = new Bundle();
                }
                String key = "f" + i;
                fragmentManager.putFragment(state, key, f);
            }
        }
        return state;
    }

    /**
     * Clears both lists, then refills savedStates from "states" and fragments from every key
     * starting with "f".
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state != null) {
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            Parcelable[] fss = bundle.getParcelableArray("states");
            savedStates.clear();
            fragments.clear();
            if (fss != null) {
                for (int i = 0; i < fss.length; i++) {
                    savedStates.add((Fragment.SavedState) fss[i]);
                }
            }
            Iterable<String> keys = bundle.keySet();
            for (String key : keys) {
                if (key.startsWith("f")) {
                    // The position is the number after "f", so "f2" puts the fragment back at
                    // index 2, padding with nulls as needed.
                    int index = Integer.parseInt(key.substring(1));
                    Fragment f = null;
                    try {
                        f = fragmentManager.getFragment(bundle, key);
                    }catch (Exception e){
                        Logger.e(e.toString());
                    }
                    if (f != null) {
                        while (fragments.size() <= index) {
                            fragments.add(null);
                        }
                        // Restored fragments start with their menu hidden until setPrimaryItem
                        // picks the current page.
                        f.setMenuVisibility(false);
                        fragments.set(index, f);
                    } else {
                        Log.w("FragStatePagerAdapter", "Bad fragment at key " + key);
                    }
                }
            }
        }
    }
}
