/*
 * Horizontal LinearLayout that keeps a single checked CompoundButton among its children, even when
 * each button is nested inside a wrapper layout. When a child is added, addView records a button
 * that is already checked, and the hierarchy delegate hooks the button's check listener. A later
 * check change unchecks the previous button by id and reports the new id to the
 * RadioCheckListener. The ignoreChanges flag is raised around every programmatic uncheck so those
 * callbacks do not re-enter this logic. Selection is tracked only by id, so buttons need distinct
 * ids.
 */
package com.zallemex.story.comment.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

/**
 * 嵌套的RadioGroup
 *
 */
public class NestRadioGroup extends LinearLayout {

    /**
     * -1 means no button is checked.
     */
    private int checkedId = -1;
    private RadioCheckListener checkListener;
    private HierarchyDelegate hierarchyListener;
    private CompoundButton.OnCheckedChangeListener buttonListener;
    /**
     * True only while the group itself changes a button's state, so that ButtonCheckListener
     * ignores the change.
     */
    private boolean ignoreChanges = false;

    public NestRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        checkedId = -1;
        setOrientation(HORIZONTAL);
        buttonListener = new ButtonCheckListener();
        hierarchyListener = new HierarchyDelegate();
        super.setOnHierarchyChangeListener(hierarchyListener);
    }

    /**
     * A caller's listener is chained behind the internal delegate instead of replacing it, so new
     * buttons still get their check listener.
     */
    @Override
    public void setOnHierarchyChangeListener(OnHierarchyChangeListener l) {
        hierarchyListener.delegate = l;
    }

    /**
     * For children inflated from XML, the checked id recorded by addView is re-applied and
     * reported once more after inflation ends.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (checkedId != -1) {
            ignoreChanges = true;
            setButtonChecked(checkedId, true);
            ignoreChanges = false;
            setCheckedId(checkedId);
        }
    }

    /**
     * Depth-first search that returns the view itself if it is a CompoundButton, otherwise the
     * first one found below it, or null; any further buttons in the same child are ignored.
     */
    private static CompoundButton findCompoundButton(View view) {
        CompoundButton button = null;
        if (view instanceof CompoundButton) {
            button = (CompoundButton) view;
        } else if (view instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) view;
            int childCount = vp.getChildCount();
            for (int i = 0; i < childCount; i++) {
                CompoundButton childButton = findCompoundButton(vp.getChildAt(i));
                if (childButton != null) {
                    button = childButton;
                    break;
                }
            }
        }

        return button;
    }

    /**
     * A checked button arriving with the child takes over: the previous checked button is
     * unchecked under ignoreChanges, and the listener is told before the child is attached.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        CompoundButton button = findCompoundButton(child);
        if (button != null) {
            if (button.isChecked()) {
                ignoreChanges = true;
                if (checkedId != -1) {
                    setButtonChecked(checkedId, false);
                }
                ignoreChanges = false;
                setCheckedId(button.getId());
            }
        }

        super.addView(child, index, params);
    }

    private void setCheckedId(int id) {
        checkedId = id;
        if (checkListener != null) {
            checkListener.onCheckedChanged(this, checkedId);
        }
    }

    /**
     * Looks the id up anywhere in this group's subtree; ids that are not found, or that do not
     * name a CompoundButton, are ignored.
     */
    private void setButtonChecked(int id, boolean checked) {
        View view = findViewById(id);
        if (view != null && view instanceof CompoundButton) {
            ((CompoundButton) view).setChecked(checked);
        }
    }

    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    public void setOnCheckedChangeListener(RadioCheckListener listener) {
        checkListener = listener;
    }

    private class HierarchyDelegate implements OnHierarchyChangeListener {

        private OnHierarchyChangeListener delegate;

        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        public void onChildViewAdded(View parent, View child) {
            if (parent == NestRadioGroup.this) {
                CompoundButton button = findCompoundButton(child);
                if (button != null) {
                    // Buttons without an id get a generated one on API 17 and later, because
                    // selection is tracked by id.
                    if (button.getId() == NO_ID && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        button.setId(generateViewId());
                    }

                    button.setOnCheckedChangeListener(buttonListener);
                }
            }

            if (delegate != null) {
                delegate.onChildViewAdded(parent, child);
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            if (parent == NestRadioGroup.this) {
                CompoundButton button = findCompoundButton(child);
                if (button != null) {
                    // Removing a child detaches the listener, so a button no longer in the group
                    // cannot change checkedId.
                    button.setOnCheckedChangeListener(null);
                }
            }

            if (delegate != null) {
                delegate.onChildViewRemoved(parent, child);
            }
        }
    }

    private class ButtonCheckListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (ignoreChanges) {
                return;
            }

            ignoreChanges = true;
            if (checkedId != -1) {
                setButtonChecked(checkedId, false);
            }
            ignoreChanges = false;
            int id = buttonView.getId();
            setCheckedId(id);
        }
    }

    public interface RadioCheckListener {
        void onCheckedChanged(NestRadioGroup group, int checkedId);
    }

    /**
     * Params built from XML attributes go through NestLayoutParams, so missing sizes fall back to
     * a default instead of failing.
     */
    @Override
    public NestLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new NestLayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
        // Only NestLayoutParams count as valid for this group.
        return params instanceof NestLayoutParams;
    }

    @Override
    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
        return new NestLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public static class NestLayoutParams extends LayoutParams {

        public NestLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public NestLayoutParams(int width, int height) {
            super(width, height);
        }

        @Override
        protected void setBaseAttributes(TypedArray a, int widthAttr, int heightAttr) {
            if (a.hasValue(widthAttr)) {
                width = a.getLayoutDimension(widthAttr, "layout_width");
            } else {
                width = WRAP_CONTENT;
            }

            if (a.hasValue(heightAttr)) {
                height = a.getLayoutDimension(heightAttr, "layout_height");
            } else {
                height = WRAP_CONTENT;
            }
        }
    }
}
