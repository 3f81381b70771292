/*
 * Builds a breadcrumb string for one BaseFragment and hands it to the host activity's tracer. The
 * full trace joins, with dashes, the parent fragment's full trace, a prefix, the trace title (or
 * the fragment title when none is set) and a suffix. Any change to a part rebuilds the string, and
 * each rebuild calls updateCurrentTrace, which reports only for the deepest visible, running
 * fragment. BaseFragment drives it from setTitle, onResume and its visibility changes.
 */
package com.m4399.support.controllers;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import java.util.List;

public class FragmentPageTracer {

    private String fullTrace = "";
    private String parentTrace = "";
    private String preTrace = "";
    private String traceTitle = "";
    private String sufTrace = "";
    private String fragmentTitle = "";

    private BaseFragment fragment;

    public FragmentPageTracer(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public String getFullTrace() {
        return fullTrace;
    }

    public void setPreTrace(String preTrace) {
        // Each setter rebuilds only when the value actually changes.
        if (!this.preTrace.equals(preTrace)) {
            this.preTrace = preTrace;
            buildFullTrace();
        }
    }

    public void setSufTrace(String sufTrace) {
        if (!this.sufTrace.equals(sufTrace)) {
            this.sufTrace = sufTrace;
            buildFullTrace();
        }
    }

    public void setTraceTitle(String traceTitle) {
        if (!this.traceTitle.equals(traceTitle)) {
            this.traceTitle = traceTitle;
            buildFullTrace();
        }
    }

    private void buildFullTrace() {
        String result = "";
        // Empty parts are skipped, but every later part adds its own dash. For example, a
        // top-level fragment titled Games gives -Games<P>, and a child of a fragment traced Home
        // with trace title Games and suffix Hot gives Home-Games-Hot.
        if (!TextUtils.isEmpty(parentTrace)) {
            result += parentTrace;
        }

        if (!TextUtils.isEmpty(preTrace)) {
            result += "-" + preTrace;
        }

        String suffix = "";
        // Only a top-level fragment whose activity tracer has no configured title gets its title
        // marked with <P>.
        BaseFragment parentFragment = (BaseFragment) fragment
                .getParentFragment();

        BaseActivity activity = (BaseActivity) fragment.getActivity();
        if (parentFragment == null && activity != null && !activity.getPageTracer().isConfigTitle()) {
            suffix = "<P>";
        }

        if (!TextUtils.isEmpty(traceTitle)) {
            result += "-" + traceTitle + suffix;
        } else if (!TextUtils.isEmpty(fragmentTitle)) {
            result += "-" + fragmentTitle + suffix;
        }

        if (!TextUtils.isEmpty(sufTrace)) {
            result += "-" + sufTrace;
        }

        fullTrace = result;

        // Every rebuild tries to report. updateCurrentTrace may rebuild once more if the parent
        // trace changed, but it stores the new parent trace first, so the second pass reports.
        updateCurrentTrace();
    }

    public void updateCurrentTrace() {
        // Reports only when this fragment's hint and its parent's hint are visible and the page is
        // running.
        if (fragment.getUserVisibleHint()) {
            BaseFragment parent = (BaseFragment) fragment.getParentFragment();
            if (parent != null && !parent.getUserVisibleHint()) {
                return;
            }
            if (!fragment.isPageRunning()) {
                return;
            }

            // If a visible BaseFragment child exists, the first one found reports instead, so the
            // activity gets the innermost visible page.
            List<Fragment> childFragments = fragment.getChildFragmentManager()
                    .getFragments();
            if (childFragments != null && childFragments.size() != 0) {

                for (Fragment childFragment : childFragments) {
                    if (childFragment instanceof BaseFragment
                            && childFragment.getUserVisibleHint()) {

                        ((BaseFragment) childFragment)
                                .getPageTracer().updateCurrentTrace();

                        return;
                    }
                }
            }

            BaseActivity activity = fragment.getContext();
            if (activity != null) {
                String parentTrace = getParentTrace();
                // A changed parent trace triggers a rebuild, which calls back here and then
                // reports; otherwise the current trace is reported directly.
                if (!parentTrace.equals(this.parentTrace)) {
                    this.parentTrace = parentTrace;
                    buildFullTrace();
                } else {
                    activity.getPageTracer()
                            .setFragmentTrace(fullTrace);
                }
            }
        }
    }

    private String getParentTrace() {
        String parentTrace = "";
        Fragment parentFragment = fragment
                .getParentFragment();
        if (parentFragment != null
                && parentFragment instanceof BaseFragment) {
            parentTrace =
                    ((BaseFragment) parentFragment).getPageTracer()
                            .getFullTrace();
        }

        return parentTrace;
    }

    public void onFragmentResume() {
        // Parent trace and title are re-read before rebuilding.
        parentTrace = getParentTrace();
        fragmentTitle = fragment.getTitle();

        buildFullTrace();
    }

    public void onSetFragmentTitle(String fragmentTitle) {
        // A null or unchanged title causes no rebuild.
        if (fragmentTitle != null && !fragmentTitle.equals(this.fragmentTitle)) {
            this.fragmentTitle = fragmentTitle;
            buildFullTrace();
        }
    }
}
