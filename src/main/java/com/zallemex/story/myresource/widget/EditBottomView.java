/*
 * Builds the bottom bar used in edit mode: a select-all checkbox and a delete button. It forwards
 * user actions to a single `EditEventListener`. Checkbox changes become `onSelectAll` or
 * `onDeselectAll`, and a delete tap becomes `onDelete`. Tapping the wrapper around the checkbox
 * toggles it, which widens the touch target. With no listener set, events are dropped; callers
 * push state back through `setChecked`, `setDeletable` and `reset`.
 */
package com.zallemex.story.myresource.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zallemex.story.R;
import com.zallemex.story.common.widget.CheckableView;

public class EditBottomView extends FrameLayout {

    private CheckableView selectAllCheckbox;
    private TextView deleteView;
    private EditEventListener editListener;

    public EditBottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // The layout is inflated without attaching to the root and then added explicitly, so the
        // view lookups run on the inflated layout itself.
        View contentView = LayoutInflater.from(context).inflate(R.layout.mtd_view_bottom_edit_select, this, false);
        selectAllCheckbox = (CheckableView) contentView.findViewById(R.id.v_edit_select_all);
        deleteView = (TextView) contentView.findViewById(R.id.v_edit_delete);
        addView(contentView);

        selectAllCheckbox.setOnCheckedStateChangedListener(new CheckableView.OnCheckedStateChangedListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                // The listener is read at event time, so one set or replaced after construction
                // still receives later events.
                if (editListener != null) {
                    if (checked) {
                        editListener.onSelectAll();
                    } else {
                        editListener.onDeselectAll();
                    }
                }
            }
        });

        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editListener != null) {
                    editListener.onDelete();
                }
            }
        });
        contentView.findViewById(R.id.v_edit_select_all_wrapper).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling goes through the checkbox, so its own change listener above is what
                // notifies `editListener`.
                selectAllCheckbox.toggle();
            }
        });
    }

    public void setChecked(boolean checked) {
        // Plain `setChecked` always animates; use `setCheckedAnimated` with `false` for silent
        // syncing.
        setCheckedAnimated(checked, true);
    }

    public void setCheckedAnimated(boolean checked, boolean animated) {
        selectAllCheckbox.updateChecked(checked, animated);
    }

    /**
     * Returns the bar to its idle state without animation: unchecked and with delete disabled.
     */
    public void reset() {
        setCheckedAnimated(false, false);
        setDeletable(false);
    }

    public void setDeletable(boolean deletable) {
        deleteView.setEnabled(deletable);
    }

    /**
     * No separate flag is kept; the delete view's enabled state is the single source of truth.
     */
    public boolean getDeletable() {
        return deleteView.isEnabled();
    }

    public void setOnEditEventListener(EditEventListener editListener) {
        this.editListener = editListener;
    }

    public void setDeleteViewText(int id) {
        deleteView.setText(id);
    }

    public interface EditEventListener {
        void onSelectAll();

        void onDeselectAll();

        void onDelete();
    }


}
