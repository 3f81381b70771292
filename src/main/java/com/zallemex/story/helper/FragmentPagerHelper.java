/*
 * Finds the fragments a FragmentPagerAdapter has already added to a FragmentManager by rebuilding
 * the tags the adapter gives them, and can remove all of them in one transaction.
 * attachPagerFragments uses getPagerFragments to collect them, and getPagerFragments validates its
 * arguments first.
 */
package com.zallemex.story.helper;

import java.util.ArrayList;
import java.util.List;

public class FragmentPagerHelper {

    /**
     * Uses the same tag scheme as FragmentPagerAdapter; for example, container 5 and item id 3
     * give "android:switcher:5:3".
     */
    public static String makeFragmentTag(int viewId, long index) {
        return "android:switcher:" + viewId + ":" + index;
    }

    public static void attachPagerFragments(
            android.support.v4.app.FragmentPagerAdapter adapter,
            android.support.v4.app.FragmentManager fm,
            int containerId) {
        // Throws IllegalArgumentException, through checkArguments, for a null adapter, a null
        // manager or a container id that is not positive.
        List<android.support.v4.app.Fragment> fragments = getPagerFragments(adapter, fm, containerId);
        if (!fragments.isEmpty()) {
            android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
            for (android.support.v4.app.Fragment f : fragments) {
                ft.remove(f);
            }
            ft.commit();
            // Runs the removal immediately, so a later findFragmentByTag for these tags returns
            // null and the adapter creates new fragments through getItem.
            fm.executePendingTransactions();
        }
    }

    private static void checkArguments(android.support.v4.app.FragmentPagerAdapter adapter,
                                       android.support.v4.app.FragmentManager fm,
                                       int containerId) {
        if (adapter == null) {
            throw new IllegalArgumentException("FragmentPagerAdapter can not be null.");
        }
        if (fm == null) {
            throw new IllegalArgumentException("FragmentManager can not be null.");
        }
        if (containerId <= 0) {
            throw new IllegalArgumentException("containerId must be greater than 0.");
        }
    }

    public static List<android.support.v4.app.Fragment> getPagerFragments(android.support.v4.app.FragmentPagerAdapter adapter,
                                                                android.support.v4.app.FragmentManager fm,
                                                                int containerId) {
        checkArguments(adapter, fm, containerId);

        int count = adapter.getCount();
        final List<android.support.v4.app.Fragment> fragments = new ArrayList<>(count);
        for (int i = 0; i < count; ++i) {
            // Uses getItemId rather than the position, matching how the adapter names its
            // fragments; positions with no added fragment are skipped, so the list can be shorter
            // than count.
            String tag = makeFragmentTag(containerId, adapter.getItemId(i));
            android.support.v4.app.Fragment f = fm.findFragmentByTag(tag);
            if (f != null) {
                fragments.add(f);
            }
        }
        return fragments;
    }
}
