/*
 * Base list page for the edit-mode tabs. It lazily builds a selectable adapter on a vertical
 * RecyclerView. When the host opens the edit bar, it puts the adapter into select mode, handles
 * the bar's select-all, deselect-all and delete events, and turns off pull-to-refresh. While the
 * bar is attached, selection counts keep the bar's all-checked and deletable states current. The
 * host's empty-state listener is given to the adapter only while this page is the editable one.
 * Delete shows a confirm dialog, and subclasses do the actual deletion and supply the selected
 * items.
 */
package com.zallemex.story.myresource.controller;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.m4399.support.controllers.BaseFragment;
import com.m4399.support.quick.RecyclerQuickAdapter;
import com.zallemex.story.R;
import com.zallemex.story.base.LoadingPtrFragment;
import com.zallemex.story.common.adapter.SelectableAdapter;
import com.zallemex.story.common.widget.LoadingDialog;
import com.zallemex.story.common.widget.action.ActionCallback;
import com.zallemex.story.common.widget.action.AlertAction;
import com.zallemex.story.common.widget.action.MessageDialog;
import com.zallemex.story.myresource.widget.EditBottomView;

import java.util.Collection;

public abstract class EditableListFragment<E extends SelectableAdapter, M>
        extends LoadingPtrFragment
        implements RecyclerQuickAdapter.OnItemClickListener<M>,
        SelectableAdapter.SelectCountListener,
        EditModeTabFragment.EditBarListener,
        EditBottomView.EditEventListener {

    private E adapter;
    protected EditBottomView bottomEditView;
    /**
     * 0 means there is no fallback delete message; only positive ids are formatted.
     */
    private int deleteTipRes = 0;
    /**
     * Stays null until setEditable runs before the adapter exists. initView then reapplies a
     * deferred true.
     */
    private Boolean pendingEditMode;
    private SelectableAdapter.EmptyStateListener editListener;
    private LoadingDialog loadingDialog;

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_mycenter_edit_base_list;
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        return getListAdapter();
    }

    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
            loadingDialog.setCancelable(false);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.setMessage(R.string.loading);
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog == null) {
            return;
        }
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    protected E getListAdapter() {
        // Creates the adapter once and wires the click and selection-count listeners onto it a
        // single time.
        if (adapter == null) {
            adapter = createAdapter(recyclerView);
            adapter.setOnItemClickListener(this);
            adapter.setCountListener(this);
        }
        return adapter;
    }

    @Override
    protected void initView(ViewGroup container, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) mainView.findViewById(R.id.recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        // Applies an editable state that arrived before the adapter existed, by attaching the
        // host's empty-state listener.
        if (pendingEditMode != null && pendingEditMode) {
            getListAdapter().setEmptyListener(editListener);
        }
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new BaseFragment.DefaultSpaceItemDecoration(0);
    }

    /**
     * With fewer than 8 items, loads more when more data exists. For example, a size of 0 with
     * more data reloads and skips onDataSetChanged, a size of 5 reloads and still notifies, and a
     * size of 0 with no more data calls onDataSetEmpty and then notifies.
     */
    protected void onDataChanged(int dataSize) {
        if (dataSize < 8) {
            if (hasMoreData()) {
                onPageReload();
                if (dataSize <= 0) return;
            } else {
                if (dataSize <= 0) onDataSetEmpty();
            }
        }
        onDataSetChanged();
    }

    @Override
    protected boolean isSupportToolBar() {
        return false;
    }

    public void setEditListener(SelectableAdapter.EmptyStateListener editListener) {
        this.editListener = editListener;

    }

    public void setItemAnimatorListener(ValueAnimator.AnimatorUpdateListener listener) {
        if (adapter == null) return;
        adapter.addAnimatorListener(listener);
    }

    /**
     * Without an adapter the value is only stored. Otherwise only the editable page forwards
     * empty-state changes, and pull-to-refresh follows the adapter's current select mode.
     */
    public void setEditable(boolean editable) {
        if (adapter == null) {
            pendingEditMode = editable;
            return;
        }
        adapter.setEmptyListener(editable ? editListener : null);
        updatePullMode(adapter.isSelectMode());
    }

    @Override
    public void onEditBarToggled(EditBottomView editBar, boolean isOpening) {
        if (isOpening) {
            bottomEditView = editBar;
            editBar.setOnEditEventListener(this);
            getListAdapter().enterSelectMode(true);
        } else {
            getListAdapter().exitSelectMode(true);
            editBar.setOnEditEventListener(null);
            bottomEditView = null;
        }
        updatePullMode(isOpening);
    }

    protected void updatePullMode(boolean isOpening) {
        // Pull-to-refresh is only toggled for pull modes 0 and 2
        if (getPullMode() != 0 &&
                getPullMode() != 2) {
            return;
        }

        if (getPtrFrameLayout() == null) {
            return;
        }

        getPtrFrameLayout().setEnabled(!isOpening);
    }

    @Override
    public void onSelectAll() {
        getListAdapter().selectAll();
    }

    @Override
    public void onDeselectAll() {
        getListAdapter().unselectAll();
    }

    @Override
    public void onCountChanged(int selectedCount) {
        E adapter = getListAdapter();
        boolean canEdit = bottomEditView != null && adapter.getData() != null && !adapter.getData().isEmpty();
        if (!canEdit) {
            return;
        }

        bottomEditView.setCheckedAnimated(selectedCount == getListAdapter().getData().size(), false);
        bottomEditView.setDeletable(selectedCount > 0);
    }

    @Override
    public void onDelete() {

        MessageDialog dialog = new MessageDialog(getContext());
        dialog.setTitle(R.string.dialog_title_warm_prompt);
        String tip = getDeleteTip();
        // A tip from getDeleteTip wins. Otherwise a positive deleteTipRes is formatted with the
        // number of selected items, and a null selection gives an empty message.
        if (TextUtils.isEmpty(tip) && deleteTipRes > 0) {
            Collection<?> selectedItems = getSelectedItems();
            tip = (selectedItems != null ? getString(deleteTipRes, selectedItems.size()) : "");
        }

        dialog.setMessage(tip);
        AlertAction deleteAction = AlertAction.confirmBuilder(getContext())
                .setCallback(new ActionCallback() {
                    @Override
                    public void onActionClick(AlertAction action) {
                        onDeleteConfirmed();
                    }
                })
                .build();
        // Cancel is added before the confirm action, which calls onDeleteConfirmed.
        dialog.addAction(AlertAction.cancelBuilder(getContext()).build());
        dialog.addAction(deleteAction);
        dialog.show();
    }

    protected abstract void onDeleteConfirmed();

    protected String getDeleteTip() {
        return "";
    }

    protected abstract Collection<?> getSelectedItems();

    protected abstract E createAdapter(RecyclerView recyclerView);

    /**
     * Posts the work to the UI thread, and drops it when the fragment has no activity or the
     * runnable is null.
     */
    protected void runOnUi(Runnable runnable) {
        if (getActivity() == null || runnable == null) {
            return;
        }
        getActivity().runOnUiThread(runnable);
    }

    public void setDeleteTipRes(int resId) {
        deleteTipRes = resId;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.onDestroy();
        }
    }
}
